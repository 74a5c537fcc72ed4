/*
 * Does all its work inside onCreate while holding Locks.LOCK, so it never overlaps with other code
 * that holds the same lock. It then closes itself and removes its task.
 */
package org.daltavio.blackhole.ui.hide;

import locks.Locks;

import data.DataRepository;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.melvovo.android.library.MyAndroidTool;

import org.daltavio.blackhole.command.Command;
import org.daltavio.blackhole.tool.Tool;

/**
 * Shortcut target with no screen: unfreezes the app named by the "PackageName" extra and opens it.
 */
public final class OpenApp extends ComponentActivity {
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = this.getApplicationContext();
        final DataRepository dataRepository = new DataRepository(context);
        // 同步加载
        synchronized (Locks.LOCK) {
            // Root mode needs both the stored setting and Command's root check; if either is
            // false, the app opens without root.
            final boolean root = dataRepository.getRoot().getValue() && Command.INSTANCE.isRoot();
            // String.valueOf turns a missing extra into the text "null" instead of passing null.
            final String error = Tool.INSTANCE.openApp(context, root, String.valueOf(getIntent().getStringExtra("PackageName")));
            // openApp reports failure as a non-empty message, which is shown as a toast.
            if (!error.isEmpty()) MyAndroidTool.INSTANCE.showToast(context, error);
        }
        // Runs whether or not opening failed, so no blank screen remains in recents.
        finishAndRemoveTask();
    }
}
