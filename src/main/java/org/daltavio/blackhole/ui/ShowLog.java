/*
 * Activity that creates an AppData from the application context, enables edge-to-edge drawing, and
 * leaves the rest of its UI to setShowLogContent.
 */
package org.daltavio.blackhole.ui;

import data.AppData;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.compose.runtime.State;

import java.util.List;

public final class ShowLog extends ComponentActivity {
    public AppData data;
    public State<Integer> logLimit;
    public State<List<String>> logList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.data = new AppData(getApplicationContext());
        // Called before the content is set, so the content is laid out with edge-to-edge already
        // in effect.
        EdgeToEdge.enable(this);
        ShowLogContentKt.setShowLogContent(this);
    }
}
