package com.rennovex.andisplay.android;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import butterknife.ButterKnife;

/**
 * The base of the andisplay screens that name their layout and title: it shows the layout, binds
 * its views and titles the screen, and gives them messages and a confirmation dialog.
 */
public abstract class BaseActivity2 extends BaseActivity {

    protected abstract int getLayoutId();

    protected abstract String getTitleText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        setTitle(getTitleText());
    }

    /** The screen's state changed (for subclasses). */
    protected void onStateChanged(int state) {
    }

    /** A result came in (for subclasses). */
    protected void onResultReceived(int result) {
    }

    protected Context getActivityContext() {
        return this;
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Asks to confirm: OK runs ok; the other button (cancelText) runs cancel, if any, and closes. */
    protected void showConfirmDialog(String title, String message, DialogInterface.OnClickListener ok, String cancelText, DialogInterface.OnClickListener cancel) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, ok)
                .setNegativeButton(cancelText, cancel)
                .show();
    }

    /** Whether path names a file that can be read. */
    protected boolean isFileAvailable(String path) {
        File file = new File(path);
        return file.isFile() && file.canRead();
    }
}
