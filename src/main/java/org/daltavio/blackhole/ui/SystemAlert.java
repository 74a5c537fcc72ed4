package org.daltavio.blackhole.ui;

import K.H0_2;

import N.b_2;
import N.l0_2;
import N.o_2;
import N.r0_2;

import V.d_2;

import Z.a;
import Z.c_2;
import Z.n_2;

import android.os.Bundle;

import b.k_2;

import f5.R2_2;
import f5.c0_2;

import util.Logger;

import x.j_2;
import x.q_2;
import x.r_2;

import y0.g_2;
import y0.h_2;
import y0.y_2;

/**
 * Activity that shows a message passed in the starting intent.
 */
public final class SystemAlert extends k_2 {
    public static final int DEFAULT_VALUE = 0;
    public String message;

    public SystemAlert() {
        this.message = "";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message arrives as the "message" string extra.
        final String msgInput = getIntent().getStringExtra("message");
        Logger.log("接收到的 intent：" + getIntent());
        // A missing extra and an empty one each get their own fixed text, so the screen never
        // shows a blank message.
        if (msgInput == null) {
            this.message = "消息不能为 null";
        } else if (msgInput.length() == 0) {
            this.message = "消息不能为空";
        } else {
            this.message = msgInput;
        }
        R2_2 content = new R2_2(this, 1);
        c.a.a(this, new d_2(-877560003, true, content));
    }

    public final void Content(int transitionKey, o_2 composer) {
        composer.U(936258205);
        // Skip the group when nothing changed and the composer allows skipping
        if ((((composer.i(this) ? 4 : 2) | transitionKey) & 3) != 2 || !composer.x()) {
            n_2 modifier = n_2.a;
            r_2 columnPolicy = q_2.a(j_2.b, c_2.p, composer, DEFAULT_VALUE);
            int compositeKey = composer.P;
            l0_2 localMap = composer.m();
            Z.q_2 materialized = a.c(composer, modifier);
            y0.i.g.getClass();
            y_2 nodeFactory = h_2.b;
            composer.W();
            if (composer.O_3) {
                composer.l(nodeFactory);
            } else {
                composer.g0();
            }
            b_2.s(composer, columnPolicy, h_2.e);
            b_2.s(composer, localMap, h_2.d);
            g_2 setKeyHash = h_2.f;
            if (composer.O_3 || !l4.k_2.a(composer.H(), Integer.valueOf(compositeKey))) {
                l4.i.h(compositeKey, composer, compositeKey, setKeyHash);
            }
            b_2.s(composer, materialized, h_2.c);
            composer.S(1849434622);
            Object remembered = composer.H();
            // The click handler carries no reference to this activity, so it is created once and
            // kept for every later pass.
            if (remembered == N.k_2.a) {
                remembered = new E4.a(13);
                composer.d0(remembered);
            }
            k4.a onClick = (k4.a) remembered;
            composer.p(false);
            H0_2.f(onClick, null, false, null, null, null, V.j_2.d(1676126218, new f5.c_2(3, this), composer), composer, 805306374, 510);
            // Closes the column group opened at the node start above.
            composer.p(true);
        } else {
            composer.N();
        }
        r0_2 scope = composer.r();
        if (scope != null) {
            // Registers how to rerun this group on recomposition, reusing the same key and this
            // activity.
            scope.d = new c0_2(transitionKey, 6, this);
        }
    }

}
