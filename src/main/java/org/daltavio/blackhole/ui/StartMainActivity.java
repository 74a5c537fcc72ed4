package org.daltavio.blackhole.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

/**
 * Started again after an update is installed: it opens the app from its start screen.
 */
public final class StartMainActivity extends ComponentActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Prepare.class));
        // Finishes so going back from Prepare doesn't return to this empty screen.
        finish();
    }
}
