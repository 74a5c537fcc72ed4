package org.daltavio.blackhole;

import service.AppService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import android.app.Application;

import org.daltavio.blackhole.data.Data;

import com.melvovo.android.library.MyAndroidJoinsKt;

import data.AppData;
import data.DataKey;

public final class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Every logged line is kept for the log screen too.
        final AppData logs = new AppData(this);
        MyAndroidJoinsKt.setLogSink(line -> {
            logs.addToListLater(DataKey.LogList, line);
            return Unit.INSTANCE;
        });
    }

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
