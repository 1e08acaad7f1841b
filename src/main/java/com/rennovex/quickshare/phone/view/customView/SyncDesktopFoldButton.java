package com.rennovex.quickshare.phone.view.customView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A button of the desktop-sync toolbar (quit, fold): an image button, laid out in
 * fragment_synchronize_desktop.
 */
public class SyncDesktopFoldButton extends AppCompatImageButton {

    public SyncDesktopFoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
