/*
 * Click handler that dismisses the share-task object held by FunctionActivity, clears that
 * reference, and then confirms the share task through the activity's shareScreenService.
 */
package com.rennovex.quickshare.phone.view.activity;

import android.view.View;

public class FunctionActivity$ShareTaskConfirmListener implements View.OnClickListener {
    public final FunctionActivity activity;

    public FunctionActivity$ShareTaskConfirmListener(final FunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FunctionActivity.getShareTaskU3(this.activity).dismiss();
        FunctionActivity.setShareTaskU3(this.activity, null);
        // Confirmation comes last, after the stored reference has already been set to null.
        this.activity.shareScreenService.confirmShareTask();
    }
}
