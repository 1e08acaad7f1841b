/*
 * Click handler that dismisses the object returned by FunctionActivity.getShareTaskU3 and then
 * stores null in its place through setShareTaskU3.
 */
package com.rennovex.quickshare.phone.view.activity;

import android.view.View;

public class FunctionActivity$ShareTaskNegativeListener implements View.OnClickListener {
    public final FunctionActivity activity;

    public FunctionActivity$ShareTaskNegativeListener(final FunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FunctionActivity.getShareTaskU3(this.activity).dismiss();
        // The reference is cleared after dismiss, because the getter is how this handler reaches
        // the object.
        FunctionActivity.setShareTaskU3(this.activity, null);
    }
}
