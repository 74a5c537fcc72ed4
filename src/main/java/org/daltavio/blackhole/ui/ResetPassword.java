package org.daltavio.blackhole.ui;

import K.O0_2;

import N.b_2;
import N.h0_2;
import N.o_2;
import N.r0_2;

import V.d_2;
import V.j_2;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.K_2;

import b.k_2;

import c.a;

import data.AppData;
import data.SessionStore;

import f5.c0_2;
import f5.c_2;
import f5.n2_2;
import f5.o2_2;

import v4.z_2;

/**
 * Activity holding the password-reset form; its three text fields live in observable state holders
 * created empty, so the form opens blank.
 */
public final class ResetPassword extends k_2 {
    public static final int DEFAULT_VALUE = 0;
    public final h0_2 newPassword;
    public final h0_2 confirmPassword;
    public final h0_2 verifyCode;
    public AppData store;
    public SessionStore session;

    public ResetPassword() {
        this.newPassword = b_2.o("");
        this.confirmPassword = b_2.o("");
        this.verifyCode = b_2.o("");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context applicationContext = getApplicationContext();
        l4.k_2.d("getApplicationContext(...)", applicationContext);
        // Both stores get the application context rather than the activity, so they do not hold on
        // to this activity.
        this.store = new AppData(applicationContext);
        Context applicationContext2 = getApplicationContext();
        l4.k_2.d("getApplicationContext(...)", applicationContext2);
        this.session = new SessionStore(applicationContext2);
        n2_2 content = new n2_2(this, 1);
        a.a(this, new d_2(103742109, true, content));
        // Work launched here is tied to this activity's lifecycle scope, so it is cancelled when
        // the activity is destroyed.
        z_2.q(K_2.f(this), null, new o2_2(this, null), 3);
    }

    public final void Content(int transitionKey, o_2 composer) {
        composer.U(1934030333);
        // Skip the group when nothing changed and the composer allows skipping
        if ((((composer.i(this) ? 4 : 2) | transitionKey) & 3) != 2 || !composer.x()) {
            O0_2.a(null, null, null, null, null, DEFAULT_VALUE, 0L, 0L, null,
                    j_2.d(1515018894, new c_2(2, this), composer),
                    composer, 805306368, 511);
        } else {
            composer.N();
        }
        r0_2 scope = composer.r();
        if (scope != null) {
            // Registers how to rerun this group on recomposition, reusing the same key and this
            // activity.
            scope.d = new c0_2(transitionKey, 5, this);
        }
    }
}
