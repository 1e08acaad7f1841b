/*
 * Part of the stand-in for the styled custom-dialog builder (see CustomDialogBuilder).
 */
package lib.dialog.styled.custom.builder;

import android.view.View;

public interface OnButtonClickListener {

    /** button: the button clicked; dialogView: the caller's view inside the dialog. */
    void onClick(View button, View dialogView);
}
