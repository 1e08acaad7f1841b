package com.rennovex.andisplay.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.rennovex.andisplay.android.R;

/**
 * Shown while the PIN server looks the box up: the app's loading dialog (a spinner) saying
 * "Connecting".
 */
public class ConnectingDialog extends Dialog {

    public ConnectingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.tv_loading_msg)).setText(R.string.connecting);
    }
}
