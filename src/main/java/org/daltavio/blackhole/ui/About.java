/*
 * Screen activity that runs the standard creation step, then passes itself to
 * AboutContentKt.setAboutContent to build its content.
 */
package org.daltavio.blackhole.ui;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

public final class About extends ComponentActivity {
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutContentKt.setAboutContent(this);
    }
}
