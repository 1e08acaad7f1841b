/*
 * Click handler that dismisses the share-task object kept by FunctionActivity, clears the
 * reference, and asks shareScreenService to confirm the share task.
 */
package com.rennovex.quickshare.phone.view.activity;

import android.view.View;

public class FunctionActivity$ShareTaskPositiveListener implements View.OnClickListener {
    public final FunctionActivity activity;

    public FunctionActivity$ShareTaskPositiveListener(final FunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FunctionActivity.getShareTaskU3(this.activity).dismiss();
        FunctionActivity.setShareTaskU3(this.activity, null);
        // Runs after the reference is cleared, so the confirm step does not use the stored object.
        this.activity.shareScreenService.confirmShareTask();
    }
}
