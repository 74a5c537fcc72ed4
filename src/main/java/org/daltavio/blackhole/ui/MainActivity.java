package org.daltavio.blackhole.ui;

import android.os.Bundle;

import b.k_2;

import c.a;

import screens.MainScreens;

public final class MainActivity extends k_2 {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole UI comes from the shared content block.
        a.a(this, MainScreens.content);
    }
}
