package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class AnchorPopupWindow extends PopupWindow {
    /**
     * While this is false, overlap goes to PopupWindowHelper and every y offset below passes
     * through unchanged.
     */
    public static final boolean USE_OVERLAP_ANCHOR_FIX = false;

    public boolean overlapAnchor;

    public AnchorPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs, @AttrResource int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle(context, attrs, defStyleAttr, 0);
    }

    public AnchorPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs, @AttrResource int defStyleAttr, @StyleResource int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStyle(context, attrs, defStyleAttr, defStyleRes);
    }

    public final void initStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final StyledAttributes a = StyledAttributes.obtainAttributes(context, attrs, AppcompatR.styleable.PopupWindow, defStyleAttr, defStyleRes);
        // Only an explicitly set overlapAnchor attribute is applied; otherwise the platform
        // default stays.
        if (a.hasValue(AppcompatR.styleable.PopupWindow_overlapAnchor)) {
            setOverlapAnchor(a.getBoolean(AppcompatR.styleable.PopupWindow_overlapAnchor, false));
        }

        setBackgroundDrawable(a.getDrawable(AppcompatR.styleable.PopupWindow_android_popupBackground));

        // The styled attributes are read once here and must be recycled after use.
        a.recycle();
    }

    /**
     * Either stores the flag for the offset emulation below or hands it to PopupWindowHelper,
     * depending on USE_OVERLAP_ANCHOR_FIX.
     */
    public final void setOverlapAnchor(boolean overlapAnchor) {
        if (USE_OVERLAP_ANCHOR_FIX) {
            this.overlapAnchor = overlapAnchor;
        } else {
            PopupWindowHelper.setOverlapAnchor(this, overlapAnchor);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // The emulated overlap moves the popup up by one anchor height: yOff 0 with a 48 px anchor
        // becomes -48.
        super.showAsDropDown(anchor, xOff, USE_OVERLAP_ANCHOR_FIX && overlapAnchor ? yOff - anchor.getHeight() : yOff);
    }

    @Override
    public void showAsDropDown(View anchor, int xOff, int yOff, int gravity) {
        super.showAsDropDown(anchor, xOff, USE_OVERLAP_ANCHOR_FIX && overlapAnchor ? yOff - anchor.getHeight() : yOff, gravity);
    }

    @Override
    public void update(View anchor, int xOff, int yOff, int width, int height) {
        super.update(anchor, xOff, USE_OVERLAP_ANCHOR_FIX && overlapAnchor ? yOff - anchor.getHeight() : yOff, width, height);
    }
}
