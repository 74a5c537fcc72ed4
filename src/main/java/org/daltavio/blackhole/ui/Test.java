package org.daltavio.blackhole.ui;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

/**
 * Test screen with a row of buttons and a timer that counts the time the activity spends paused.
 */
public final class Test extends ComponentActivity {
    public static final int DEFAULT_VALUE = 0;
    public final MutableState<Long> startTime;
    public final MutableState<Long> elapsedSeconds;
    public final MutableState<Boolean> timerActive;
    public final MutableState<Long> pausedAt;
    public Thread timerThread;

    public Test() {
        Long l = 0L;
        this.startTime = SnapshotStateKt.mutableStateOf(l, SnapshotStateKt.structuralEqualityPolicy());
        this.elapsedSeconds = SnapshotStateKt.mutableStateOf(l, SnapshotStateKt.structuralEqualityPolicy());
        this.timerActive = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
        // The pause time starts at the creation time, so a value exists before the first pause.
        this.pausedAt = SnapshotStateKt.mutableStateOf(System.currentTimeMillis(), SnapshotStateKt.structuralEqualityPolicy());
        // A thread object is ready even if onResume interrupts before any pause has started a new
        // one.
        this.timerThread = new Thread(() -> { });
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        EdgeToEdge.enable(this);
        TestContentKt.setTestContent(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // While the timer is active, note the pause time and start a background thread
        if (((Boolean) this.timerActive.getValue()).booleanValue()) {
            Long now = Long.valueOf(System.currentTimeMillis());
            MutableState<Long> pausedState = this.pausedAt;
            pausedState.setValue(now);
            this.timerThread = new Thread(() -> TestContentKt.countPaused(this));
            this.timerThread.start();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        MutableState<Boolean> active = this.timerActive;
        // Stop the background thread and store the seconds spent away
        if (((Boolean) active.getValue()).booleanValue()) {
            this.timerThread.interrupt();
            active.setValue(false);
            // Whole seconds since the last pause, truncated: a gap of 4,999 ms gives 4.
            this.elapsedSeconds.setValue(Long.valueOf((System.currentTimeMillis() - ((Number) this.pausedAt.getValue()).longValue()) / 1000));
        }
    }
}
