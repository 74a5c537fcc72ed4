/*
 * Login activity. onCreate builds the data repository and user store, registers the callback for
 * results from a web login, checks the stored token, then sets up the content. The email, password
 * and loading states back the form. login runs a basic email check before running the login task
 * under a loading dialog. webLogin opens a web view on a login URL built from the app config, and
 * its result comes back through the registered launcher.
 */
package org.daltavio.blackhole.ui;

import data.UserStore;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import callbacks.LoginResultCallback;

import com.lantevia.android.library.MyDialog;
import com.lantevia.android.library.MyWebView;
import com.lantevia.android.library.MyTransportSend;

import kotlin.Unit;

import data.DataRepository;

import kotlin.jvm.internal.Intrinsics;
import org.daltavio.blackhole.tool.Tool;

public final class Login extends ComponentActivity {
    public final MutableState<String> emailState = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
    public final MutableState<String> passwordState = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
    public final MutableState<Boolean> loadingState = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
    public DataRepository data;
    public ActivityResultLauncher<Intent> launcher;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.data = new DataRepository(getApplicationContext());
        final UserStore userStore = new UserStore(getApplicationContext());
        // 注册 Activity 结果回调
        // The counter makes each registration key unique, so repeat registrations never collide.
        // Registration has to happen before the activity reaches STARTED; later calls throw.
        this.launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LoginResultCallback(this));
        // The token check runs before the content is set, with the repository already assigned.
        LoginContentKt.checkToken(this, userStore);
        LoginContentKt.setLoginContent(this);
    }

    /**
     * Throws the uninitialized-property exception if called before onCreate assigns the
     * repository; the throw null after it is never reached.
     */
    public final DataRepository getData() {
        DataRepository data = this.data;
        if (data == null) {
            Intrinsics.throwUninitializedPropertyAccessException("data");
            throw null;
        }
        return data;
    }

    /**
     * 网页登录
     */
    public final void webLogin() {
        // launcher is assigned in onCreate, so this must run after it. The web view's result goes
        // to LoginResultCallback.
        launcher.launch(new Intent(this, MyWebView.class).putExtra("Url",
                MyTransportSend.INSTANCE.getWebUrl(this, Tool.INSTANCE.getAppConfig(this), "/user/android/login-android")));
    }

    public final void login() {
        if (!emailState.getValue().contains("@") || !emailState.getValue().contains(".")) {
            new MyDialog(this).alert("请输入正确的电子邮箱");
            return;
        }
        new MyDialog(this).load("正在登录", true, null, null, console -> {
            LoginContentKt.loginTask(this);
            return Unit.INSTANCE;
        });
    }
}
