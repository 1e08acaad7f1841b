/*
 * Part of the stand-in for the styled custom-dialog builder (see CustomDialogBuilder).
 */
package lib.dialog.styled.custom.builder;

import android.view.View;

public interface OnViewCreatedListener {

    /** The caller's view, inflated inside the dialog. */
    void onViewCreated(View view);
}
