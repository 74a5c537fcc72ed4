/*
 * Activity that shows a message passed in through the launching intent's "message" extra. A
 * missing or empty extra is replaced with a fixed notice, so the message field is never empty when
 * the content setter runs.
 */
package org.daltavio.blackhole.dialog;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import logging.Logger;

public final class SystemAlert extends ComponentActivity {
    public String message;

    public SystemAlert() {
        this.message = "";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read once here, and the intent is logged whether or not the extra is
        // present.
        final String msgInput = getIntent().getStringExtra("message");
        Logger.log("接收到的 intent：" + getIntent());
        if (msgInput == null) {
            this.message = "消息不能为 null";
        } else if (msgInput.length() == 0) {
            this.message = "消息不能为空";
        } else {
            this.message = msgInput;
        }
        SystemAlertContentKt.setSystemAlertContent(this);
    }
}
