/*
 * Stand-in for the image viewer library's full-screen viewer (see ImageRequestBuilder): a dialog
 * showing the photo at the configured position with the overlay view over it. A fling left or
 * right shows the next or previous photo (and tells ConnectionMonitor's listeners); a long press
 * goes to the long-click listener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ActionSheet {
    private final Context context;
    private ImageRequestBuilder config;
    private Dialog dialog;
    private ImageView imageView;

    public interface ItemLongClickListener {
        void onItemLongClick(ImageView imageView, String path, int position);
    }

    public interface ActionSheetDismissListener {
        void onDismiss();

        void onCancel();
    }

    private ActionSheet(Context context) {
        this.context = context;
    }

    public static ActionSheet create(Context context) {
        return new ActionSheet(context);
    }

    public ActionSheet bindTo(ImageRequestBuilder config) {
        this.config = config;
        return this;
    }

    public void show(final ActionSheetDismissListener listener) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(config.backgroundColor);
        imageView = new ImageView(context);
        frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.overlayView != null) {
            if (config.overlayView.getParent() != null) {
                ((ViewGroup) config.overlayView.getParent()).removeView(config.overlayView);
            }
            frame.addView(config.overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0x51));
        }
        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int next = config.getCurrentPosition() + (velocityX < 0 ? 1 : -1);
                if (next >= 0 && next < config.filePaths.size()) {
                    config.setCurrentPosition(next);
                    showCurrent();
                    ConnectionMonitor.select(next);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (config.longClickListener != null) {
                    int position = config.getCurrentPosition();
                    config.longClickListener.onItemLongClick(imageView, config.filePaths.get(position), position);
                }
            }
        });
        imageView.setOnTouchListener((view, event) -> gestures.onTouchEvent(event));
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frame);
        dialog.setOnDismissListener(d -> listener.onDismiss());
        dialog.setOnCancelListener(d -> listener.onCancel());
        showCurrent();
        dialog.show();
    }

    private void showCurrent() {
        imageView.setImageResource(config.loadingImage);
        String path = config.filePaths.get(config.getCurrentPosition());
        if (config.downloader == null || !config.downloader.load(path, imageView)) {
            imageView.setImageResource(config.errorImage);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
