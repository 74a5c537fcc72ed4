/*
 * Activity that installs an APK given as the data Uri of a VIEW intent. If that Uri or the default
 * app icon is missing, it shows an alert and stops. Otherwise it shows a loading dialog that runs
 * AppTasks.query on the Uri. The public state fields hold the label, version, package, size,
 * loading flag and icon that the content reads, and copyUriToTempFile turns the Uri into a
 * readable file in the cache.
 */
package org.daltavio.blackhole.ui;

import tasks.AppTasks;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import com.lantevia.android.library.MyDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;

import data.DataRepository;

public final class InstallApk extends ComponentActivity {
    public final MutableState<String> labelState = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
    public final MutableState<String> versionState = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
    public final MutableState<String> packageState = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
    public final MutableState<String> sizeState = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
    public final MutableState<Boolean> loadingState = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
    public File apkFile;
    /**
     * Set only after the default icon loads in onCreate, so it stays null when onCreate returns
     * early.
     */
    public MutableState<Drawable> iconState;
    public DataRepository dataRepository;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注入数据源
        this.dataRepository = new DataRepository(getApplicationContext());
        EdgeToEdge.enable(this);
        InstallApkContentKt.setInstallApkContent(this);
        // 获取输入参数
        final Intent intent = this.getIntent();
        // Any other action, or a VIEW intent with no data, gives null and leads to the alert
        // below.
        final Uri uri = Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getData() : null;
        if (uri == null) {
            new MyDialog(this).alert("无法获取需要打开的应用文件地址");
            return;
        }
        // 获取初始的图标
        final Drawable icon = getDrawable(android.R.drawable.sym_def_app_icon);
        if (icon == null) {
            new MyDialog(this).alert("无法获取初始化图标");
            return;
        }
        this.iconState = SnapshotStateKt.mutableStateOf(icon, SnapshotStateKt.structuralEqualityPolicy());

        // 初始化内容
        new MyDialog(this).load("正在查询安装包信息", true, null, null, console -> {
            AppTasks.query(this, uri);
            return Unit.INSTANCE;
        });
    }

    /**
     * 将 Uri 指向的内容复制到缓存目录中的临时 APK 文件
     */
    public final File copyUriToTempFile(final Uri uri) {
        try {
            // createTempFile adds a unique middle part to the name, so each call makes a new cache
            // file, and this method never deletes it.
            final File tempFile = File.createTempFile("temp_apk", ".apk", this.getApplicationContext().getCacheDir());
            try (InputStream inputStream = this.getApplicationContext().getContentResolver().openInputStream(uri)) {
                try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                    // openInputStream can return null. The check sits inside both try blocks, so
                    // the new output stream is still closed when it throws.
                    if (inputStream == null) {
                        throw new IOException("无法打开 Uri 的输入流: " + uri);
                    }
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // read returns -1 at end of stream, and only bytesRead bytes are written each
                    // time. A 2500-byte file is copied as 1024, 1024 and 452.
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
            }
            tempFile.setReadable(true);
            return tempFile;
        } catch (Throwable thrown) {
            // rethrow lets a checked exception such as IOException escape unchanged, without being
            // declared or wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to T is erased at run time, so the original throwable is thrown as it is. The
     * RuntimeException return type exists only so callers can write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
