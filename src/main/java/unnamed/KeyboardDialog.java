package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import com.rennovex.andisplay.android.net.ConnectionManager;
import com.rennovex.quickshare.phone.R;

/**
 * The remote control's keyboard: what is typed in its field goes to the box's focused text field
 * as it is typed (sendTextToFocus), and what is deleted is deleted there too
 * (sendDeleteSurroudingText, the characters before the box's cursor).
 */
public class KeyboardDialog {
    public final AlertDialog dialog;
    public final EditText input;
    public final ConnectionManager connectionManager;

    public KeyboardDialog(Context context, Activity activity, ConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
        input = new EditText(context);
        input.setSingleLine(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (before > 0) {
                    KeyboardDialog.this.connectionManager.sendDeleteSurroudingText(before, 0);
                }
                if (count > 0) {
                    KeyboardDialog.this.connectionManager.sendTextToFocus(s.subSequence(start, start + count).toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.remote_control_keyboard_label_text)
                .setView(input)
                .setPositiveButton(R.string.keyboard_complete_label_text, null)
                .setNegativeButton(R.string.keyboard_quit_label_text, null)
                .create();
        dialog.setOwnerActivity(activity);
        // The phone's keyboard comes up with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    public void show() {
        dialog.show();
        input.requestFocus();
    }
}
