package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.rennovex.quickshare.phone.R;

/**
 * Shows and dismisses the app's loading dialog: a spinner with a message (layout dialog_loading
 * on the transparent loading_dialog style, as the box file fragments build it).
 */
public class DialogFactory {

    /**
     * Builds the dialog, shows it and returns it. cancelOnTouchOutside: a touch outside closes
     * it; cancelable: the back key closes it. The context must be an activity.
     */
    public static Dialog showLoadingDialog(Context context, String message, boolean cancelOnTouchOutside, boolean cancelable) {
        Dialog dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setContentView(R.layout.dialog_loading);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView messageView = dialog.findViewById(R.id.tv_loading_msg);
        if (messageView != null) {
            messageView.setText(message);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses the dialog if it is showing; null is allowed. A dialog whose activity is already
     * gone throws on dismiss, which is ignored.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            // The window was already detached.
        }
    }
}
