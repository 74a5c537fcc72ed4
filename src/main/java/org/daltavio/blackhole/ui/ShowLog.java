package org.daltavio.blackhole.ui;

import K.H0_2;

import N.U_2;
import N.Z_2;
import N.b_2;
import N.l0_2;
import N.o_2;
import N.r0_2;

import V.d_2;

import W1.e_2;

import Y3.y_2;

import Z.a;
import Z.c_2;
import Z.n_2;
import Z.q_2;

import android.content.Context;
import android.os.Bundle;

import b.k_2;
import b.l_2;

import data.AppData;
import data.DataKey;

import f5.N2;
import f5.Q2;

import x.H_2;
import x.j_2;
import x.r_2;

import y0.g_2;
import y0.h_2;

/**
 * Screen listing logged entries next to a button, with the visible count limited by a stored
 * setting.
 */
public final class ShowLog extends k_2 {
    public static final int DEFAULT_VALUE = 0;
    public AppData data;
    public Z_2 logLimit;
    public Z_2 logList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context applicationContext = getApplicationContext();
        l4.k_2.d("getApplicationContext(...)", applicationContext);
        this.data = new AppData(applicationContext);
        l_2.a(this);
        Q2 content = new Q2(this, 1);
        c.a.a(this, new d_2(160484221, true, content));
    }

    public final void Content(H_2 paddings, o_2 composer, final int transitionKey) {
        l4.k_2.e("paddingValues", paddings);
        composer.U(-974152874);
        int dirty;
        // Bits 1 and 2 carry the state of the paddings argument; they are computed here only when
        // the caller left them unset.
        if ((transitionKey & 6) == 0) {
            dirty = (composer.g(paddings) ? 4 : 2) | transitionKey;
        } else {
            dirty = transitionKey;
        }
        // Skip the group when nothing changed and the composer allows skipping
        if ((((transitionKey & 0x30) == 0 ? dirty | (composer.i(this) ? 32 : 16) : dirty) & 0x13) != 18 || !composer.x()) {
            AppData appData = this.data;
            // The store is set in onCreate; reaching here first raises the uninitialized-property
            // error.
            if (appData == null) {
                l4.k_2.i("data");
                throw null;
            }
            // The limit falls back to 5 when no value is stored, and the state starts at -1 until
            // the flow emits.
            this.logLimit = b_2.i(appData.intFlow(DataKey.LogListLimit, 5), -1, composer, 48);
            AppData appData2 = this.data;
            if (appData2 == null) {
                l4.k_2.i("data");
                throw null;
            }
            // The list state starts from an empty placeholder until the stored list arrives.
            this.logList = b_2.i(appData2.listFlow(DataKey.LogList), y_2.a, composer, 48);
            q_2 paddedModifier = androidx.compose.foundation.layout.b_2.e(n_2.a, paddings);
            r_2 columnPolicy = x.q_2.a(j_2.b, c_2.p, composer, DEFAULT_VALUE);
            int compositeKey = composer.P;
            l0_2 localMap = composer.m();
            q_2 materialized = a.c(composer, paddedModifier);
            y0.i.g.getClass();
            y0.y_2 nodeFactory = h_2.b;
            composer.W();
            // On first composition the layout node is created; on later passes the existing node
            // is reused.
            if (composer.O_3) {
                composer.l(nodeFactory);
            } else {
                composer.g0();
            }
            b_2.s(composer, columnPolicy, h_2.e);
            b_2.s(composer, localMap, h_2.d);
            g_2 setKeyHash = h_2.f;
            // The composite key is written again only when it is new or differs from the one
            // remembered.
            if (composer.O_3 || !l4.k_2.a(composer.H(), Integer.valueOf(compositeKey))) {
                l4.i.h(compositeKey, composer, compositeKey, setKeyHash);
            }
            b_2.s(composer, materialized, h_2.c);
            composer.S(5004770);
            boolean changedThis = composer.i(this);
            Object rememberedClick = composer.H();
            U_2 empty = N.k_2.a;
            // A new click handler is made only when this activity changed or nothing is remembered
            // yet, so later passes reuse it.
            if (changedThis || rememberedClick == empty) {
                rememberedClick = new e_2(4, this);
                composer.d0(rememberedClick);
            }
            composer.p(false);
            k4.a onClick = (k4.a) rememberedClick;
            H0_2.f(onClick, androidx.compose.foundation.layout.c_2.a, false, null, null, null, V.j_2.d(1228700169, new N2(this, 0), composer), composer, 805306416, 508);
            composer.S(5004770);
            boolean changedThis2 = composer.i(this);
            Object rememberedItems = composer.H();
            if (changedThis2 || rememberedItems == empty) {
                rememberedItems = new Y3.a(4, this);
                composer.d0(rememberedItems);
            }
            composer.p(false);
            L2.e_2.b(0, 511, composer, null, null, (k4.c_2) rememberedItems, null, null, null, null, null, false);
            // Closes the column group opened at the node start above.
            composer.p(true);
        } else {
            composer.N();
        }
        r0_2 scope = composer.r();
        if (scope != null) {
            scope.d = new f5.b_2(this, paddings, transitionKey, 3);
        }
    }

}
