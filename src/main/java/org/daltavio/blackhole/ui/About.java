package org.daltavio.blackhole.ui;

import K.H0_2;

import L2.e_2;

import N.U_2;
import N.l0_2;
import N.o_2;
import N.r0_2;

import Z.a;
import Z.c_2;
import Z.n_2;
import Z.q_2;

import android.os.Bundle;

import androidx.compose.foundation.layout.b_2;

import b.k_2;

import common.SharedLambda;

import screens.AboutActions;
import screens.AboutScreen;
import screens.AboutTexts;
import screens.RecomposeWithPadding;

import x.H_2;
import x.j_2;
import x.r_2;

import y0.g_2;
import y0.h_2;
import y0.i;
import y0.y_2;

/**
 * Activity that shows the about page: a column with a header, five link rows and a footer.
 */
public final class About extends k_2 {
    public static final int DEFAULT_FLAGS = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutScreen content = new AboutScreen(1, this);
        // The group key must stay stable between builds, or saved composition state will not
        // match.
        c.a.a(this, new V.d_2(240880573, true, content));
    }

    /**
     * The composer bookkeeping below must stay paired: every start call needs its matching end, or
     * the tree state gets corrupted.
     */
    public final void AboutContent(final H_2 paddingValues, final o_2 $composer, final int $changed) {
        l4.k_2.e("paddingValues", paddingValues);
        $composer.U(-2084163562);
        int $dirty = $changed;
        // Two bits per parameter: 4 means changed and 2 means unchanged; they are filled in only
        // when the caller did not already know.
        if (($changed & 6) == 0) $dirty |= $composer.g(paddingValues) ? 4 : 2;
        if (($changed & 0x30) == 0) $dirty |= $composer.i(this) ? 32 : 16;
        // 参数未变化时跳过重组
        if (($dirty & 0x13) == 18 && $composer.x()) {
            $composer.N();
        } else {
            q_2 modifier = b_2.e(e_2.I(n_2.a, e_2.G($composer)), paddingValues);
            r_2 measurePolicy = x.q_2.a(j_2.b, c_2.p, $composer, 0);
            int compositeKeyHash = $composer.P;
            l0_2 localMap = $composer.m();
            q_2 materialized = a.c($composer, modifier);
            i.g.getClass();
            y_2 constructor = h_2.b;
            $composer.W();
            // Inserting creates a new layout node; otherwise the existing node is reused.
            if ($composer.O_3) {
                $composer.l(constructor);
            } else {
                $composer.g0();
            }
            N.b_2.s($composer, measurePolicy, h_2.e);
            N.b_2.s($composer, localMap, h_2.d);
            g_2 setCompositeKeyHash = h_2.f;
            // The key hash is written only when the node is new or the hash differs, which avoids
            // needless updates.
            if ($composer.O_3 || !l4.k_2.a($composer.H(), compositeKeyHash)) {
                l4.i.h(compositeKeyHash, $composer, compositeKeyHash, setCompositeKeyHash);
            }
            N.b_2.s($composer, materialized, h_2.c);

            $composer.S(1849434622);
            Object headerClick = $composer.H();
            U_2 empty = N.k_2.a;
            // The header and footer handlers capture nothing, so they are cached once and never
            // rebuilt.
            if (headerClick == empty) {
                headerClick = new SharedLambda(7);
                $composer.d0(headerClick);
            }
            k4.a onHeaderClick = (k4.a) headerClick;
            $composer.p(false);
            H0_2.f(onHeaderClick, null, false, null, null, null, AboutTexts.headerText, $composer, 805306374, 510);

            $composer.S(5004770);
            boolean firstLinkChanged = $composer.i(this);
            Object firstLinkClick = $composer.H();
            // Link handlers capture this activity, so they are rebuilt whenever the activity
            // instance changes.
            if (firstLinkChanged || firstLinkClick == empty) {
                // The integer picks which link this handler opens: 0 to 4 map to the first to
                // fifth link.
                firstLinkClick = new AboutActions(this, 0);
                $composer.d0(firstLinkClick);
            }
            k4.a onFirstLinkClick = (k4.a) firstLinkClick;
            $composer.p(false);
            H0_2.f(onFirstLinkClick, null, false, null, null, null, AboutTexts.firstLinkText, $composer, 805306368, 510);

            $composer.S(5004770);
            boolean secondLinkChanged = $composer.i(this);
            Object secondLinkClick = $composer.H();
            if (secondLinkChanged || secondLinkClick == empty) {
                secondLinkClick = new AboutActions(this, 1);
                $composer.d0(secondLinkClick);
            }
            k4.a onSecondLinkClick = (k4.a) secondLinkClick;
            $composer.p(false);
            H0_2.f(onSecondLinkClick, null, false, null, null, null, AboutTexts.secondLinkText, $composer, 805306368, 510);

            $composer.S(5004770);
            boolean thirdLinkChanged = $composer.i(this);
            Object thirdLinkClick = $composer.H();
            if (thirdLinkChanged || thirdLinkClick == empty) {
                thirdLinkClick = new AboutActions(this, 2);
                $composer.d0(thirdLinkClick);
            }
            k4.a onThirdLinkClick = (k4.a) thirdLinkClick;
            $composer.p(false);
            H0_2.f(onThirdLinkClick, null, false, null, null, null, AboutTexts.thirdLinkText, $composer, 805306368, 510);

            $composer.S(5004770);
            boolean fourthLinkChanged = $composer.i(this);
            Object fourthLinkClick = $composer.H();
            if (fourthLinkChanged || fourthLinkClick == empty) {
                fourthLinkClick = new AboutActions(this, 3);
                $composer.d0(fourthLinkClick);
            }
            k4.a onFourthLinkClick = (k4.a) fourthLinkClick;
            $composer.p(false);
            H0_2.f(onFourthLinkClick, null, false, null, null, null, AboutTexts.fourthLinkText, $composer, 805306368, 510);

            $composer.S(5004770);
            boolean fifthLinkChanged = $composer.i(this);
            Object fifthLinkClick = $composer.H();
            if (fifthLinkChanged || fifthLinkClick == empty) {
                fifthLinkClick = new AboutActions(this, 4);
                $composer.d0(fifthLinkClick);
            }
            k4.a onFifthLinkClick = (k4.a) fifthLinkClick;
            $composer.p(false);
            H0_2.f(onFifthLinkClick, null, false, null, null, null, AboutTexts.fifthLinkText, $composer, 805306368, 510);

            $composer.S(1849434622);
            Object footerClick = $composer.H();
            if (footerClick == empty) {
                footerClick = new SharedLambda(7);
                $composer.d0(footerClick);
            }
            k4.a onFooterClick = (k4.a) footerClick;
            $composer.p(false);
            H0_2.f(onFooterClick, null, false, null, null, null, AboutTexts.footerText, $composer, 805306374, 510);
            // Closes the column node opened above.
            $composer.p(true);
        }
        r0_2 scope = $composer.r();
        if (scope != null) {
            // Lets the runtime rerun this method with the same padding when its state changes.
            scope.d = new RecomposeWithPadding(this, paddingValues, $changed, 0);
        }
    }
}
