/*
 * Click handler that calls dismiss on the share-task object returned by
 * FunctionActivity.getShareTaskU3, then clears the activity's reference to it.
 */
package com.rennovex.quickshare.phone.view.activity;

import android.view.View;

public class FunctionActivity$ShareTaskCancelListener implements View.OnClickListener {
    public final FunctionActivity activity;

    public FunctionActivity$ShareTaskCancelListener(final FunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FunctionActivity.getShareTaskU3(this.activity).dismiss();
        // Cleared only after dismiss, so the getter still returns the object being dismissed.
        FunctionActivity.setShareTaskU3(this.activity, null);
    }
}
