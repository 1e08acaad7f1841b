package com.rennovex.quickshare.phone.view.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line title that scrolls its text sideways when it is wider than the view: the title of
 * the file the box is playing on the on-demand screen.
 */
public class ScrollTextView extends AppCompatTextView {

    /** Pixels moved per frame; negative scrolls the text to the left. */
    public int speed = -2;
    public float offset;

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textWidth = getPaint().measureText(getText().toString());
        float room = getWidth() - getPaddingLeft() - getPaddingRight();
        if (textWidth <= room || speed == 0) {
            offset = 0;
            super.onDraw(canvas);
            return;
        }
        // The line is drawn here: TextView clips to its own bounds, and on a moved canvas the clip
        // would move with the text.
        getPaint().setColor(getCurrentTextColor());
        canvas.drawText(getText().toString(), getPaddingLeft() + offset, getBaseline(), getPaint());
        // Once the text has left the view on one side it comes back in from the other.
        offset += speed;
        if (offset < -textWidth) {
            offset = room;
        } else if (offset > room) {
            offset = -textWidth;
        }
        postInvalidateOnAnimation();
    }
}
