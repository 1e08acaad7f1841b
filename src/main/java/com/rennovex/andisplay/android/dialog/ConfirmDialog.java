package com.rennovex.andisplay.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rennovex.andisplay.android.R;

/**
 * Asks the user to confirm: an optional header, a message, an optional second message and the
 * confirm and cancel buttons, each with its listener.
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmOkListener {
        void onConfirm();
    }

    public interface ConfirmCancelListener {
        void onCancel();
    }

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_confirm);
    }

    public void setHeader(String header) {
        showText(R.id.confirm_header, header);
    }

    public void setMessage(String message) {
        showText(R.id.confirm_message, message);
    }

    public void setSubMessage(String message) {
        showText(R.id.confirm_sub_message, message);
    }

    public void setConfirmButton(String text, final ConfirmOkListener listener) {
        Button button = findViewById(R.id.confirm_ok);
        button.setText(text);
        button.setOnClickListener(v -> listener.onConfirm());
    }

    public void setCancelButton(String text, final ConfirmCancelListener listener) {
        Button button = findViewById(R.id.confirm_cancel);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> listener.onCancel());
    }

    private void showText(int id, String text) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }
}
