/*
 * Extends the platform PopupWindow so that the overlap-anchor flag and popup background come from
 * the appcompat PopupWindow styleable at construction. Both constructors call initStyle after
 * super, and initStyle calls setOverlapAnchor only when the attribute is present. The setter and
 * the three show/update overrides share one compile-time switch. When it is on, the flag is kept
 * in overlapAnchor and applied by moving each y offset up by the anchor's height.
 */
package unnamed;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.R;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.widget.PopupWindowCompat;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class AnchorPopupWindow extends PopupWindow {
    /**
     * While this is false, overlap goes to PopupWindowCompat and every y offset below passes
     * through unchanged.
     */
    public static final boolean USE_OVERLAP_ANCHOR_FIX = false;

    /**
     * Read only by the three offset overrides and written only while USE_OVERLAP_ANCHOR_FIX is
     * true, so with the switch off it stays false.
     */
    public boolean overlapAnchor;

    public AnchorPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs, defStyleAttr, 0);
    }

    public AnchorPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyle(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The attribute array is recycled at the end and must not be read after that. The background
     * is set even when the style has no popupBackground, using whatever getDrawable returns for a
     * missing value.
     */
    public final void initStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, R.styleable.PopupWindow, defStyleAttr, defStyleRes);
        // Only an explicitly set attribute changes the overlap state; without it the window keeps
        // its default.
        if (a.hasValue(R.styleable.PopupWindow_overlapAnchor)) {
            setOverlapAnchor(a.getBoolean(R.styleable.PopupWindow_overlapAnchor, false));
        }

        setBackgroundDrawable(a.getDrawable(R.styleable.PopupWindow_android_popupBackground));

        a.recycle();
    }

    /**
     * Either stores the flag for the offset emulation below or hands it to PopupWindowCompat,
     * depending on USE_OVERLAP_ANCHOR_FIX.
     */
    public final void setOverlapAnchor(boolean overlapAnchor) {
        if (USE_OVERLAP_ANCHOR_FIX) {
            this.overlapAnchor = overlapAnchor;
        } else {
            PopupWindowCompat.setOverlapAnchor(this, overlapAnchor);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // Example with the switch on and overlapAnchor true: an anchor height of 48 and a yOff of
        // 10 give 10 - 48 = -38, which lifts the popup from below the anchor to the anchor's top.
        super.showAsDropDown(anchor, xOff, USE_OVERLAP_ANCHOR_FIX && overlapAnchor ? yOff - anchor.getHeight() : yOff);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        // Same shift as the three-argument form, with gravity passed through unchanged.
        super.showAsDropDown(anchor, xOff, USE_OVERLAP_ANCHOR_FIX && overlapAnchor ? yOff - anchor.getHeight() : yOff, gravity);
    }

    @Override
    public void update(View anchor, int xOff, int yOff, int width, int height) {
        // update applies the same shift, so a repositioned popup lines up the same way as when it
        // was first shown.
        super.update(anchor, xOff, USE_OVERLAP_ANCHOR_FIX && overlapAnchor ? yOff - anchor.getHeight() : yOff, width, height);
    }
}
