package org.daltavio.blackhole;

import common.SharedLambda;

import service.AppService;

import X3.k_2;

import android.app.Application;

import androidx.datastore.preferences.protobuf.l0_2;

public final class MyApplication extends Application {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Created lazily on first getService call, then reused for the life of the process.
     */
    public final k_2 serviceLazy = l0_2.r(new SharedLambda(2));

    /**
     * Casts the lazy value, so the shared lambda with argument 2 must produce an AppService or
     * this throws ClassCastException.
     */
    public final AppService getService() {
        return (AppService) serviceLazy.getValue();
    }

    public final k_2 repositoryLazy = l0_2.r(new SharedLambda(3));
}
