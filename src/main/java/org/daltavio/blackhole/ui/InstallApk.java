package org.daltavio.blackhole.ui;

import K.H0_2;

import N.U_2;
import N.b_2;
import N.h0_2;
import N.l0_2;
import N.o_2;
import N.r0_2;

import V.d_2;

import tasks.AppTasks;

import Z.a;
import Z.c_2;
import Z.n_2;
import Z.q_2;

import data.DataRepository;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import b.k_2;
import b.l_2;

import common.Dialogs;
import common.SharedLambda;

import screens.InstallActions;
import screens.InstallRows;
import screens.InstallScreen;
import screens.InstallTexts;
import screens.RecomposeInfo;
import screens.RecomposeWithPadding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import l4.v_2;

import x.H_2;
import x.L_2;
import x.M_2;
import x.N_2;
import x.j_2;
import x.r_2;
import x.s_2;

import y0.g_2;
import y0.h_2;
import y0.i;
import y0.y_2;

/**
 * Activity that reads an APK from a view intent, shows its label, version, package and size, and
 * offers an action on it.
 */
public final class InstallApk extends k_2 {
    public static final int $stable = 0;
    /**
     * Observable text states start empty and are filled in by the background query started in
     * onCreate.
     */
    public final h0_2 labelState = b_2.o("");
    public final h0_2 versionState = b_2.o("");
    public final h0_2 packageState = b_2.o("");
    public final h0_2 sizeState = b_2.o("");
    public final h0_2 loadingState = b_2.o(Boolean.FALSE);
    public File apkFile;
    /**
     * Set only after the default icon loads; it stays null if onCreate returns early.
     */
    public h0_2 iconState;
    public DataRepository installer;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注入数据源
        final Context context = getApplicationContext();
        l4.k_2.d("getApplicationContext(...)", context);
        this.installer = new DataRepository(context);
        // This call must come before content is set.
        l_2.a(this);
        c.a.a(this, new d_2(1245108725, true, new InstallScreen(this, 1)));
        // 获取输入参数
        final v_2 uri = new v_2();
        final Intent intent = this.getIntent();
        // Only ACTION_VIEW supplies the file; any other action leaves the uri null and shows an
        // error.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri.a = intent.getData();
        }
        if (uri.a == null) {
            Dialogs.showMessage(new Dialogs(this), "无法获取需要打开的应用文件地址", null, 6);
            return;
        }
        // 获取初始的图标
        final Drawable icon = getDrawable(android.R.drawable.sym_def_app_icon);
        if (icon == null) {
            Dialogs.showMessage(new Dialogs(this), "无法获取初始化图标", null, 6);
            return;
        }
        this.iconState = b_2.o(icon);

        // 初始化内容
        Dialogs.showProgress(new Dialogs(this), "正在查询安装包信息", new AppTasks(this, uri, null, 3));
    }

    public final void InstallContent(final H_2 paddingValues, final o_2 $composer, final int $changed) {
        l4.k_2.e("paddingValues", paddingValues);
        $composer.U(-920214770);
        int $dirty = $changed;
        if (($changed & 6) == 0) $dirty |= $composer.g(paddingValues) ? 4 : 2;
        if (($changed & 0x30) == 0) $dirty |= $composer.i(this) ? 32 : 16;
        // 参数未变化时跳过重组
        if (($dirty & 0x13) == 18 && $composer.x()) {
            $composer.N();
        } else {
            q_2 modifier = androidx.compose.foundation.layout.b_2.e(n_2.a, paddingValues);
            r_2 measurePolicy = x.q_2.a(j_2.b, c_2.p, $composer, 0);
            int compositeKeyHash = $composer.P;
            l0_2 localMap = $composer.m();
            q_2 materialized = a.c($composer, modifier);
            i.g.getClass();
            y_2 constructor = h_2.b;
            $composer.W();
            if ($composer.O_3) {
                $composer.l(constructor);
            } else {
                $composer.g0();
            }
            b_2.s($composer, measurePolicy, h_2.e);
            b_2.s($composer, localMap, h_2.d);
            g_2 setCompositeKeyHash = h_2.f;
            if ($composer.O_3 || !l4.k_2.a($composer.H(), compositeKeyHash)) {
                l4.i.h(compositeKeyHash, $composer, compositeKeyHash, setCompositeKeyHash);
            }
            b_2.s($composer, materialized, h_2.c);
            // Keeps only the bits for this activity from dirty and marks the column scope, a fixed
            // singleton, as static with 6.
            InstallInfo(($dirty & 0x70) | 6, $composer);
            $composer.p(true);
        }

        r0_2 scope = $composer.r();
        if (scope != null) {
            scope.d = new RecomposeWithPadding(this, paddingValues, $changed, 1);
        }
    }

    public final void InstallInfo(final int $changed, final o_2 $composer) {
        s_2 columnScope = s_2.a_3;
        $composer.U(363241722);
        int $dirty = $changed;
        if (($changed & 6) == 0) $dirty |= $composer.g(columnScope) ? 4 : 2;
        if (($changed & 0x30) == 0) $dirty |= $composer.i(this) ? 32 : 16;
        // 参数未变化时跳过重组
        if (($dirty & 0x13) == 18 && $composer.x()) {
            $composer.N();
        } else {
            n_2 baseModifier = n_2.a;
            // Rows take the column's weight/fill modifier from the scope.
            q_2 modifier = s_2.a();
            r_2 measurePolicy = x.q_2.a(j_2.b, c_2.p, $composer, 0);
            int compositeKeyHash = $composer.P;
            l0_2 localMap = $composer.m();
            q_2 materialized = a.c($composer, modifier);
            i.g.getClass();
            y_2 constructor = h_2.b;
            $composer.W();
            if ($composer.O_3) {
                $composer.l(constructor);
            } else {
                $composer.g0();
            }
            g_2 setMeasurePolicy = h_2.e;
            b_2.s($composer, measurePolicy, setMeasurePolicy);
            g_2 setLocalMap = h_2.d;
            b_2.s($composer, localMap, setLocalMap);
            g_2 setCompositeKeyHash = h_2.f;
            if ($composer.O_3 || !l4.k_2.a($composer.H(), compositeKeyHash)) {
                l4.i.h(compositeKeyHash, $composer, compositeKeyHash, setCompositeKeyHash);
            }
            g_2 setModifier = h_2.c;
            b_2.s($composer, materialized, setModifier);

            $composer.S(1849434622);
            Object headerClick = $composer.H();
            U_2 empty = N.k_2.a;
            // The row click handlers capture nothing and are created once, then reused for every
            // recomposition.
            if (headerClick == empty) {
                headerClick = new SharedLambda(10);
                $composer.d0(headerClick);
            }
            k4.a onHeaderClick = (k4.a) headerClick;
            $composer.p(false);
            H0_2.f(onHeaderClick, androidx.compose.foundation.layout.c_2.a, false, null, null, null,
                    InstallTexts.headerText, $composer, 805306422, 508);

            $composer.S(1849434622);
            Object firstRowClick = $composer.H();
            if (firstRowClick == empty) {
                firstRowClick = new SharedLambda(10);
                $composer.d0(firstRowClick);
            }
            k4.a onFirstRowClick = (k4.a) firstRowClick;
            $composer.p(false);
            H0_2.f(onFirstRowClick, null, false, null, null, null,
                    V.j_2.d(-823717980, new InstallRows(this, 0), $composer), $composer, 805306374, 510);

            $composer.S(1849434622);
            Object secondRowClick = $composer.H();
            if (secondRowClick == empty) {
                secondRowClick = new SharedLambda(10);
                $composer.d0(secondRowClick);
            }
            k4.a onSecondRowClick = (k4.a) secondRowClick;
            $composer.p(false);
            H0_2.f(onSecondRowClick, null, false, null, null, null,
                    V.j_2.d(141844837, new InstallRows(this, 1), $composer), $composer, 805306374, 510);

            $composer.S(1849434622);
            Object thirdRowClick = $composer.H();
            if (thirdRowClick == empty) {
                thirdRowClick = new SharedLambda(10);
                $composer.d0(thirdRowClick);
            }
            k4.a onThirdRowClick = (k4.a) thirdRowClick;
            $composer.p(false);
            H0_2.f(onThirdRowClick, null, false, null, null, null,
                    V.j_2.d(1107407654, new InstallRows(this, 2), $composer), $composer, 805306374, 510);
            $composer.p(true);

            // 底部按钮行
            M_2 rowPolicy = L_2.a(j_2.a, c_2.m, $composer, 0);
            int rowKeyHash = $composer.P;
            l0_2 rowLocalMap = $composer.m();
            q_2 rowMaterialized = a.c($composer, baseModifier);
            $composer.W();
            if ($composer.O_3) {
                $composer.l(constructor);
            } else {
                $composer.g0();
            }
            b_2.s($composer, rowPolicy, setMeasurePolicy);
            b_2.s($composer, rowLocalMap, setLocalMap);
            if ($composer.O_3 || !l4.k_2.a($composer.H(), rowKeyHash)) {
                l4.i.h(rowKeyHash, $composer, rowKeyHash, setCompositeKeyHash);
            }
            b_2.s($composer, rowMaterialized, setModifier);
            N_2 rowScope = N_2.a_3;

            $composer.S(5004770);
            boolean leftChanged = $composer.i(this);
            Object leftClick = $composer.H();
            if (leftChanged || leftClick == empty) {
                leftClick = new InstallActions(this, 0);
                $composer.d0(leftClick);
            }
            k4.a onLeftClick = (k4.a) leftClick;
            $composer.p(false);
            H0_2.f(onLeftClick, N_2.a(rowScope, baseModifier), false, null, null, null,
                    InstallTexts.leftButtonText, $composer, 805306368, 508);
            // The loading flag swaps the action button; each branch is in its own group with a
            // distinct key so the two versions do not share cached slots.
            if ((Boolean) loadingState.getValue()) {
                $composer.S(-1903385611);
                $composer.S(5004770);
                boolean actionChanged = $composer.i(this);
                Object actionClick = $composer.H();
                if (actionChanged || actionClick == empty) {
                    actionClick = new InstallActions(this, 1);
                    $composer.d0(actionClick);
                }
                k4.a onActionClick = (k4.a) actionClick;
                $composer.p(false);
                H0_2.f(onActionClick, N_2.a(rowScope, baseModifier), false, null, null, null,
                        InstallTexts.loadingButtonText, $composer, 805306368, 508);
                $composer.p(false);
            } else {
                $composer.S(-1902654724);
                $composer.S(5004770);
                boolean actionChanged = $composer.i(this);
                Object actionClick = $composer.H();
                if (actionChanged || actionClick == empty) {
                    actionClick = new InstallActions(this, 2);
                    $composer.d0(actionClick);
                }
                k4.a onActionClick = (k4.a) actionClick;
                $composer.p(false);
                H0_2.f(onActionClick, N_2.a(rowScope, baseModifier), false, null, null, null,
                        InstallTexts.actionButtonText, $composer, 805306368, 508);
                $composer.p(false);
            }
            $composer.p(true);
        }

        r0_2 scope = $composer.r();
        if (scope != null) {
            scope.d = new RecomposeInfo(this, $changed, 2);
        }
    }

    /**
     * 将 Uri 指向的内容复制到缓存目录中的临时 APK 文件
     */
    public final File copyUriToTempFile(final Uri uri) {
        try {
            l4.k_2.e("uri", uri);
            // The file goes in the app cache directory with a unique name; nothing here deletes
            // it, so the caller owns the cleanup.
            final File tempFile = File.createTempFile("temp_apk", ".apk", this.getApplicationContext().getCacheDir());
            // Both streams are closed even when the copy throws; a null stream from the resolver
            // is reported as IOException.
            try (InputStream inputStream = this.getApplicationContext().getContentResolver().openInputStream(uri)) {
                try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                    if (inputStream == null) {
                        throw new IOException("无法打开 Uri 的输入流: " + uri);
                    }
                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
            }
            // Made world-readable so another component can open the file by path.
            tempFile.setReadable(true);
            return tempFile;
        } catch (Throwable thrown) {
            // Rethrows checked exceptions unchanged, without wrapping, while the method declares
            // none.
            throw rethrow$(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception pass through without a throws clause.
        throw (T) thrown;
    }
}
