package com.rennovex.andisplay.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.rennovex.andisplay.android.R;

/**
 * Shown while the PIN server looks the box up, or the box screen waits for the box: the app's
 * loading dialog (a spinner) saying "Connecting" or what the caller sets.
 */
public class ConnectingDialog extends Dialog {

    public ConnectingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.tv_loading_msg)).setText(R.string.connecting);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.tv_loading_msg)).setText(message);
    }
}
