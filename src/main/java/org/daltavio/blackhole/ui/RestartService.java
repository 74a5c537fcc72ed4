/*
 * Activity that finishes itself and starts MyService as a foreground service from the application
 * context.
 */
package org.daltavio.blackhole.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import org.daltavio.blackhole.service.MyService;

public final class RestartService extends ComponentActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish only schedules the activity's end, so the start call below still runs.
        finish();
        startForegroundService(new Intent(getApplicationContext(), MyService.class));
    }
}
