/*
 * Activity holding observable state for a timer: a start time, elapsed seconds, an active flag and
 * a pause timestamp, plus a background thread. onCreate hands c.a.a a content object built from
 * this activity. Content makes ten H0_2.f calls inside a padded layout. Eight of them get a click
 * object that is read from composer.H() or newly created as E4.a(14). The two built as S2_2 from
 * this activity are also rebuilt whenever composer.i(this) reports a change. Pausing while the
 * flag is true records the time and starts a thread; resuming interrupts it, clears the flag and
 * stores the whole seconds away.
 */
package org.daltavio.blackhole.ui;

import A3.f;

import K.H0_2;

import N.U_2;
import N.b_2;
import N.h0_2;
import N.l0_2;
import N.o_2;
import N.r0_2;

import V.d_2;

import Z.a;
import Z.c_2;
import Z.n_2;
import Z.q_2;

import android.os.Bundle;

import androidx.compose.foundation.layout.FillElement;

import b.k_2;
import b.l_2;

import f5.E_2;
import f5.S2_2;
import f5.T2_2;
import f5.U2;
import f5.V2_2;

import x.H_2;
import x.j_2;
import x.r_2;

import y0.g_2;
import y0.h_2;
import y0.i;
import y0.y_2;

public final class Test extends k_2 {
    /**
     * Its only use is as the final argument to x.q_2.a in Content.
     */
    public static final int DEFAULT_VALUE = 0;
    public final h0_2 startTime;
    /**
     * Each resume overwrites this value rather than adding to it, so it holds only the most recent
     * pause-to-resume gap.
     */
    public final h0_2 elapsedSeconds;
    public final h0_2 timerActive;
    /**
     * Starts at construction time in milliseconds, so it has a value even before any pause is
     * recorded.
     */
    public final h0_2 pausedAt;
    /**
     * Starts as an unstarted thread running T2_2, so onResume always has a non-null thread to
     * interrupt. Each qualifying onPause replaces it.
     */
    public Thread timerThread;

    public Test() {
        Long l = 0L;
        this.startTime = b_2.o(l);
        this.elapsedSeconds = b_2.o(l);
        this.timerActive = b_2.o(Boolean.FALSE);
        this.pausedAt = b_2.o(System.currentTimeMillis());
        this.timerThread = new Thread(new T2_2());
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        l_2.a(this);
        V2_2 content = new V2_2(this, 1);
        c.a.a(this, new d_2(-1710036845, true, content));
    }

    public final void Content(H_2 paddings, o_2 composer, final int transitionKey) {
        l4.k_2.e("paddingValues", paddings);
        composer.U(-94580948);
        int dirty;
        // When bits 2 and 4 of transitionKey are clear, bit 4 or bit 2 is added to dirty depending
        // on composer.g(paddings); otherwise transitionKey is used as is.
        if ((transitionKey & 6) == 0) {
            dirty = (composer.g(paddings) ? 4 : 2) | transitionKey;
        } else {
            dirty = transitionKey;
        }
        // Skip the group when nothing changed and the composer allows skipping
        if ((((transitionKey & 0x30) == 0 ? dirty | (composer.i(this) ? 32 : 16) : dirty) & 0x13) != 18 || !composer.x()) {
            q_2 paddedModifier = androidx.compose.foundation.layout.b_2.e(n_2.a, paddings);
            r_2 columnPolicy = x.q_2.a(j_2.b, c_2.p, composer, DEFAULT_VALUE);
            int compositeKey = composer.P;
            l0_2 localMap = composer.m();
            q_2 materialized = a.c(composer, paddedModifier);
            i.g.getClass();
            y_2 nodeFactory = h_2.b;
            composer.W();
            if (composer.O_3) {
                // The node factory is passed only when composer.O_3 is true; otherwise g0 is
                // called instead.
                composer.l(nodeFactory);
            } else {
                composer.g0();
            }
            b_2.s(composer, columnPolicy, h_2.e);
            b_2.s(composer, localMap, h_2.d);
            g_2 setKeyHash = h_2.f;
            // l4.i.h runs when O_3 is set or the stored value differs from compositeKey, and is
            // skipped when they match.
            if (composer.O_3 || !l4.k_2.a(composer.H(), Integer.valueOf(compositeKey))) {
                l4.i.h(compositeKey, composer, compositeKey, setKeyHash);
            }
            b_2.s(composer, materialized, h_2.c);
            composer.S(1849434622);
            U_2 empty = N.k_2.a;
            Object onClick = composer.H();
            // A new E4.a(14) is made and handed to d0 only when H() returns the N.k_2.a marker.
            // Otherwise the returned object is used as is.
            if (onClick == empty) {
                onClick = new E4.a(14);
                composer.d0(onClick);
            }
            // Each S call is closed by p(false) before the matching H0_2.f call.
            composer.p(false);
            // Passed only to the first call and the one using onClick8; the rest pass null.
            FillElement fillWidth = androidx.compose.foundation.layout.c_2.a;
            H0_2.f((k4.a) onClick, fillWidth, false, null, null, null, E_2.a, composer, 805306422, 508);
            composer.S(1849434622);
            Object onClick2 = composer.H();
            if (onClick2 == empty) {
                onClick2 = new E4.a(14);
                composer.d0(onClick2);
            }
            composer.p(false);
            H0_2.f((k4.a) onClick2, null, false, null, null, null, E_2.b, composer, 805306374, 510);
            composer.S(1849434622);
            Object onClick3 = composer.H();
            if (onClick3 == empty) {
                onClick3 = new E4.a(14);
                composer.d0(onClick3);
            }
            composer.p(false);
            H0_2.f((k4.a) onClick3, null, false, null, null, null, E_2.c, composer, 805306374, 510);
            composer.S(1849434622);
            Object onClick4 = composer.H();
            if (onClick4 == empty) {
                onClick4 = new E4.a(14);
                composer.d0(onClick4);
            }
            composer.p(false);
            H0_2.f((k4.a) onClick4, null, false, null, null, null, E_2.d, composer, 805306374, 510);
            composer.S(1849434622);
            Object onClick5 = composer.H();
            if (onClick5 == empty) {
                onClick5 = new E4.a(14);
                composer.d0(onClick5);
            }
            composer.p(false);
            H0_2.f((k4.a) onClick5, null, false, null, null, null, V.j_2.d(1554334809, new U2(this, 0), composer), composer, 805306374, 510);
            composer.S(1849434622);
            Object onClick6 = composer.H();
            if (onClick6 == empty) {
                onClick6 = new E4.a(14);
                composer.d0(onClick6);
            }
            composer.p(false);
            H0_2.f((k4.a) onClick6, null, false, null, null, null, V.j_2.d(1080308826, new U2(this, 1), composer), composer, 805306374, 510);
            composer.S(1849434622);
            Object onClick7 = composer.H();
            if (onClick7 == empty) {
                onClick7 = new E4.a(14);
                composer.d0(onClick7);
            }
            composer.p(false);
            H0_2.f((k4.a) onClick7, null, false, null, null, null, E_2.e, composer, 805306374, 510);
            composer.S(5004770);
            boolean changedThis = composer.i(this);
            Object onClick8 = composer.H();
            // Unlike the E4.a objects, S2_2 captures this activity, so it is replaced when
            // composer.i(this) reports a change, not just on the marker.
            if (changedThis || onClick8 == empty) {
                onClick8 = new S2_2(this, 0);
                composer.d0(onClick8);
            }
            composer.p(false);
            H0_2.f((k4.a) onClick8, fillWidth, false, null, null, null, E_2.f, composer, 805306416, 508);
            composer.S(1849434622);
            Object onClick9 = composer.H();
            if (onClick9 == empty) {
                onClick9 = new E4.a(14);
                composer.d0(onClick9);
            }
            composer.p(false);
            H0_2.f((k4.a) onClick9, null, false, null, null, null, E_2.g, composer, 805306374, 510);
            composer.S(5004770);
            boolean changedThis2 = composer.i(this);
            Object onClick10 = composer.H();
            if (changedThis2 || onClick10 == empty) {
                onClick10 = new S2_2(this, 1);
                composer.d0(onClick10);
            }
            composer.p(false);
            H0_2.f((k4.a) onClick10, null, false, null, null, null, E_2.h, composer, 805306368, 510);
            // Closes the group opened by W before the children were added.
            composer.p(true);
        } else {
            // Reached only when the dirty check matched and composer.x() was true.
            composer.N();
        }
        r0_2 scope = composer.r();
        // The restart object captures this activity, paddings and transitionKey and is stored in
        // the scope's d field.
        if (scope != null) {
            f5.b_2 restart = new f5.b_2(this, paddings, transitionKey, 4);
            scope.d = restart;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // While the timer is active, note the pause time and start a background thread
        if (((Boolean) this.timerActive.getValue()).booleanValue()) {
            Long now = Long.valueOf(System.currentTimeMillis());
            h0_2 pausedState = this.pausedAt;
            pausedState.setValue(now);
            // A fresh thread is created for each qualifying pause; the previous reference is
            // dropped and is not interrupted here.
            this.timerThread = new Thread(new f(13, this));
            this.timerThread.start();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        h0_2 active = this.timerActive;
        // Stop the background thread and store the seconds spent away
        if (((Boolean) active.getValue()).booleanValue()) {
            this.timerThread.interrupt();
            // Clearing the flag means a later onPause starts no thread unless something sets it
            // true again.
            active.setValue(false);
            // Integer division truncates. Example: paused at 10000 ms and resumed at 73500 ms
            // gives 63500 / 1000 = 63 seconds.
            this.elapsedSeconds.setValue(Long.valueOf((System.currentTimeMillis() - ((Number) this.pausedAt.getValue()).longValue()) / 1000));
        }
    }
}
