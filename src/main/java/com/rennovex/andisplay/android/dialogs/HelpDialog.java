package com.rennovex.andisplay.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.rennovex.andisplay.android.R;
import com.rennovex.andisplay.events.CancelDialogEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The box search screens' help. Its close button posts a CancelDialogEvent, on which the screen
 * that opened it dismisses it.
 */
public class HelpDialog extends Dialog {

    public HelpDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_help);
        findViewById(R.id.help_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new CancelDialogEvent());
            }
        });
    }
}
