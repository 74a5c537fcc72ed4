package org.daltavio.blackhole;

import service.AppService;

import kotlin.Lazy;
import kotlin.LazyKt;

import android.app.Application;

import org.daltavio.blackhole.data.Data;

public final class MyApplication extends Application {
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Created lazily on first getService call, then reused for the life of the process.
     */
    public final Lazy<AppService> serviceLazy = LazyKt.lazy(AppService::new);

    /**
     * The shell service that screens run their commands through.
     */
    public final AppService getService() {
        return serviceLazy.getValue();
    }

    public final Lazy<Data> repositoryLazy = LazyKt.lazy(() -> new Data(this));
}
