/*
 * Activity for resetting a password. It keeps three string states for the new password, its
 * confirmation and a verification code, all starting empty. onCreate builds AppData and
 * SessionStore from the application context, then installs the content before calling
 * checkSession, so both stores exist when either Kotlin function runs.
 */
package org.daltavio.blackhole.ui;

import data.AppData;
import data.SessionStore;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

public final class ResetPassword extends ComponentActivity {
    public final MutableState<String> newPassword;
    public final MutableState<String> confirmPassword;
    public final MutableState<String> verifyCode;
    /**
     * Null until onCreate assigns it, like session below.
     */
    public AppData store;
    public SessionStore session;

    public ResetPassword() {
        // Structural equality means assigning an equal string does not count as a change, so it
        // triggers no recomposition.
        this.newPassword = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
        this.confirmPassword = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
        this.verifyCode = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.store = new AppData(getApplicationContext());
        this.session = new SessionStore(getApplicationContext());
        ResetPasswordContentKt.setResetPasswordContent(this);
        // Runs after the content is installed.
        ResetPasswordContentKt.checkSession(this);
    }
}
