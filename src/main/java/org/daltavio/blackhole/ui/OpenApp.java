package org.daltavio.blackhole.ui;

import service.AppLoader;

import locks.Locks;

import data.DataRepository;

import android.content.Context;
import android.os.Bundle;

import b.k_2;

import screens.OpenAppTask;

import v4.z_2;

public final class OpenApp extends k_2 {
    public final AppLoader loader = new AppLoader();

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = this.getApplicationContext();
        l4.k_2.d("getApplicationContext(...)", context);
        final DataRepository layoutInflater = new DataRepository(context);
        // 同步加载
        synchronized (Locks.LOCK) {
            z_2.v(new OpenAppTask(layoutInflater, this, null));
        }
    }
}
