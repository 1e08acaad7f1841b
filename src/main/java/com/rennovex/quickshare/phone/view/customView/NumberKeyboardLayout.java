package com.rennovex.quickshare.phone.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the cast-code keypad at the bottom of the cast-code screen.
 */
public class NumberKeyboardLayout extends FrameLayout {
    public NumberKeyboardView keyboardView;

    public NumberKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        keyboardView = new NumberKeyboardView(context, null);
        addView(keyboardView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIOnKeyboardListener(NumberKeyboardView.IOnKeyboardListener listener) {
        keyboardView.setIOnKeyboardListener(listener);
    }
}
