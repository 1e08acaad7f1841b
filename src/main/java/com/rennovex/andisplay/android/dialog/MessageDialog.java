package com.rennovex.andisplay.android.dialog;

import android.content.Context;

import com.rennovex.andisplay.android.R;

/**
 * Tells the user something; OK closes it.
 */
public class MessageDialog extends ConfirmDialog {

    public MessageDialog(Context context) {
        super(context);
        setConfirmButton(context.getString(R.string.ok), this::dismiss);
    }
}
