package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Circular loading dialog shown by the settings screens while the app upgrade downloads: a ring in
 * the progress colour with a message under it. Until setProgress gives a value the ring's arc keeps
 * turning; after that the ring fills to progress / max and shows the percentage in its middle
 * (unless the progress text is hidden). Views are built in code, so no layout resource is needed.
 */
public class CircleProgressDialog extends Dialog {

    public final RingView ringView;
    public final TextView messageView;

    public CircleProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(context, 24);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);

        ringView = new RingView(context);
        int ringSize = dp(context, 64);
        layout.addView(ringView, new LinearLayout.LayoutParams(ringSize, ringSize));

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.GONE);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(context, 16);
        layout.addView(messageView, messageParams);

        setContentView(layout);
    }

    public static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** The value that fills the ring; callers use 100 for a percentage. */
    public void setMaxProgress(int max) {
        ringView.max = Math.max(1, max);
        ringView.invalidate();
    }

    /** Ring thickness in pixels. */
    public void setStrokeWidth(int width) {
        ringView.paint.setStrokeWidth(width);
        ringView.invalidate();
    }

    public void setProgressColor(int color) {
        ringView.color = color;
        ringView.invalidate();
    }

    /** View.VISIBLE or View.GONE/INVISIBLE for the percentage in the ring's middle. */
    public void setProgressTextVisibility(int visibility) {
        ringView.textVisible = visibility == View.VISIBLE;
        ringView.invalidate();
    }

    /** The text under the ring; an empty message hides it. */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    /**
     * The ring itself. progress is -1 while unknown, and then a quarter arc turns once every
     * 1.2 s; otherwise the arc covers progress / max of the circle.
     */
    public static class RingView extends View {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final RectF bounds = new RectF();
        public int color = Color.BLUE;
        public int max = 100;
        public int progress = -1;
        public boolean textVisible = true;

        public RingView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(dp(context, 4));
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float inset = paint.getStrokeWidth() / 2f;
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);

            // Faint full circle as the track, then the arc in full colour.
            paint.setColor(color);
            paint.setAlpha(0x33);
            canvas.drawOval(bounds, paint);
            paint.setAlpha(0xff);
            if (progress < 0) {
                float start = (SystemClock.uptimeMillis() % 1200L) * 360f / 1200f;
                canvas.drawArc(bounds, start, 90f, false, paint);
                postInvalidateOnAnimation();
                return;
            }
            canvas.drawArc(bounds, -90f, 360f * progress / max, false, paint);
            if (textVisible) {
                textPaint.setColor(color);
                textPaint.setTextSize(getHeight() / 4f);
                float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(progress * 100 / max + "%", getWidth() / 2f, baseline, textPaint);
            }
        }
    }
}
