package org.daltavio.blackhole.ui;

import common.Dialogs;

import K.O0_2;

import N.b_2;
import N.h0_2;
import N.o_2;
import N.r0_2;

import P2.d_2;

import V.j_2;

import data.DataRepository;
import data.UserStore;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.K_2;
import androidx.lifecycle.x_2;

import b.i;
import b.k_2;

import b5.a;

import callbacks.LoginResultCallback;

import screens.LoginForm;
import screens.LoginScreen;
import screens.LoginTask;
import screens.RecomposeLogin;
import screens.TokenCheckTask;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import t4.e_2;

import v4.z_2;

/**
 * Login activity: checks a saved token at start, then takes email and password input.
 */
public final class Login extends k_2 {
    public static final int $stable = 0;

    public final h0_2 emailState = b_2.o("");
    public final h0_2 passwordState = b_2.o("");
    public final h0_2 loadingState = b_2.o(Boolean.FALSE);
    public DataRepository data;
    public d_2 launcher;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context applicationContext = getApplicationContext();
        l4.k_2.d("getApplicationContext(...)", applicationContext);
        this.data = new DataRepository(applicationContext);
        Context storeContext = getApplicationContext();
        l4.k_2.d("getApplicationContext(...)", storeContext);
        final UserStore register = new UserStore(storeContext);
        a contract = new a(3);
        LoginResultCallback callback = new LoginResultCallback(this);

        // 注册 Activity 结果回调
        i registry = this.l;
        l4.k_2.e("registry", registry);
        // The counter makes each registration key unique, so repeat registrations never collide.
        String key = "activity_rq#" + k.getAndIncrement();
        l4.k_2.e("key", key);
        x_2 lifecycle = this.a_3;
        // Registration has to happen before the activity reaches STARTED; later calls throw.
        if (lifecycle.d.compareTo(androidx.lifecycle.o_2.STARTED) >= 0) {
            String message = ("LifecycleOwner " + this + " is attempting to register while current state is "
                    + lifecycle.d + ". LifecycleOwners must call register before they are STARTED.").toString();
            throw new IllegalStateException(message);
        }
        LinkedHashMap keyToRequestCode = registry.b;
        // Picks request codes from the sequence until one is not yet in use, then records the
        // mapping both ways so lookups work from either side.
        if ((Integer) keyToRequestCode.get(key) == null) {
            e.e_2 seed = e.e_2.b;
            f2.a nextValue = new f2.a(2);
            s4.e_2 sequence = new s4.e_2(seed, nextValue);
            Iterator iterator = new s4.a(sequence).iterator();
            Number number;
            int intValue;
            Map requestCodeToKey;
            do {
                if (!iterator.hasNext()) {
                    throw new NoSuchElementException("Sequence contains no element matching the predicate.");
                }
                number = (Number) iterator.next();
                intValue = number.intValue();
                requestCodeToKey = registry.a;
            } while (requestCodeToKey.containsKey(intValue));
            int requestCode = number.intValue();
            requestCodeToKey.put(requestCode, key);
            keyToRequestCode.put(key, requestCode);
        }
        LinkedHashMap keyToContainer = registry.c;
        e.d_2 container = (e.d_2) keyToContainer.get(key);
        // Reuses the existing container for the key, so several observers can share one lifecycle
        // binding.
        if (container == null) {
            container = new e.d_2(lifecycle);
        }
        e.b_2 observer = new e.b_2(registry, key, callback, contract);
        container.a.a(observer);
        container.b.add(observer);
        keyToContainer.put(key, container);
        this.launcher = new d_2(18, registry, contract, key);

        // The token check is tied to this activity's lifecycle scope and is cancelled when it is
        // destroyed.
        z_2.q(K_2.f(this), null, new TokenCheckTask(this, register, null), 3);
        c.a.a(this, new V.d_2(-490364355, true, new LoginScreen(this, 1)));
    }

    /**
     * 登录页面
     */
    public final void LoginContent(final int $changed, final o_2 $composer) {
        $composer.U(-1358930531);
        // Skips work when this activity is unchanged and recomposition is not forced.
        if (((($composer.i(this) ? 4 : 2) | $changed) & 3) == 2 && $composer.x()) {
            $composer.N();
        } else {
            O0_2.a(null, null, null, null, null, 0, 0L, 0L, null, j_2.d(-707001298, new LoginForm(this, 1), $composer),
                    $composer, 805306368, 511);
        }
        r0_2 scope = $composer.r();
        if (scope != null) {
            scope.d = new RecomposeLogin($changed, 1, this);
        }
    }

    /**
     * Throws if called before onCreate has set the repository.
     */
    public final DataRepository getData() {
        DataRepository data = this.data;
        if (data == null) {
            l4.k_2.i("data");
            throw null;
        }
        return data;
    }

    public final void login() {
        final h0_2 email = this.emailState;
        if (!e_2.D((CharSequence) email.getValue(), "@") || !e_2.D((CharSequence) email.getValue(), ".")) {
            Dialogs.showMessage(new Dialogs(this), "请输入正确的电子邮箱", null, 6);
            return;
        }
        Dialogs.showProgress(new Dialogs(this), "正在登录", new LoginTask(this, null));
    }
}
