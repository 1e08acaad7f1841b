package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Screen size and full-screen helpers for the mirrored-desktop screen and its drawing layer.
 */
public class ScreenUtil {

    /**
     * Full width of the screen in pixels, system bars included.
     */
    public static int getScreenWidth(Context context) {
        return realSize(context).x;
    }

    /**
     * Full height of the screen in pixels, system bars included.
     */
    public static int getScreenHeight(Context context) {
        return realSize(context).y;
    }

    /**
     * Hides the navigation bar of the activity behind context; a swipe shows it for a moment.
     */
    public static void hideNavigation(Context context) {
        WindowInsetsControllerCompat controller = controller(context);
        if (controller != null) {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.navigationBars());
        }
    }

    /**
     * Hides the status bar of the activity behind context, so its content fills the screen.
     */
    public static void setFullScreen(Context context) {
        WindowInsetsControllerCompat controller = controller(context);
        if (controller != null) {
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.statusBars());
        }
    }

    private static Point realSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = windowManager.getMaximumWindowMetrics().getBounds();
            return new Point(bounds.width(), bounds.height());
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    private static WindowInsetsControllerCompat controller(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return null;
        }
        Window window = ((Activity) context).getWindow();
        return WindowCompat.getInsetsController(window, window.getDecorView());
    }
}
