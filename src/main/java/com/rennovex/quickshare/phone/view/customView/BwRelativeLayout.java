/*
 * A RelativeLayout that stops back-key events at itself while other keys dispatch normally. It
 * also stores the listener passed to setOnKeyListener in a public field, so other code can read
 * it.
 */
package com.rennovex.quickshare.phone.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class BwRelativeLayout extends RelativeLayout {
    /**
     * Null until setOnKeyListener is called; afterwards holds the most recent listener, which may
     * itself be null.
     */
    public View.OnKeyListener keyListener = null;

    public BwRelativeLayout(Context context) {
        super(context);
    }

    public BwRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public BwRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("BwRelativeLayout", "keyCode " + event.getKeyCode());
            Log.d("BwRelativeLayout", "KEYCODE_BACK");
            // The back key is reported as not handled and not passed to children
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        keyListener = l;
        // Still registered with the base view, so the listener keeps receiving key events.
        super.setOnKeyListener(l);
    }
}
