package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * View helpers for screens.
 */
public class ViewUtils {

    /**
     * Keeps a screen's content view clear of the status bar, navigation bar and display cutout
     * when the window draws behind them (edge to edge, the default from Android 15): the bar
     * sizes are added to the view's own padding. Without such insets nothing changes.
     */
    public static void adaptContentView(View content) {
        if (content == null) {
            return;
        }
        final int left = content.getPaddingLeft();
        final int top = content.getPaddingTop();
        final int right = content.getPaddingRight();
        final int bottom = content.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(content, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout());
            view.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(content);
    }
}
