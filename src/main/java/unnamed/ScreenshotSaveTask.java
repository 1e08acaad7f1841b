/*
 * Executor job that writes the captured bitmap to a JPEG file off the UI thread, then posts a
 * ScreenshotResultRunnable with the file or null to the UI thread. If the activity is finishing,
 * it only clears the capture flag so later screenshots are not blocked.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;

public class ScreenshotSaveTask implements Runnable {
	public final Activity activity;

	public ScreenshotSaveTask(final SynchronizeDesktopFragment fragment, final Bitmap bitmap, final Activity activity) {
		this.fragment = fragment;
		this.bitmap = bitmap;
		this.activity = activity;
	}
	public final SynchronizeDesktopFragment fragment;
	public final Bitmap bitmap;

	@Override
	public void run() {
		final File file = SynchronizeDesktopFragment.saveScreenshotFor(this.fragment, this.bitmap);
		if (this.activity.isFinishing()) {
			SynchronizeDesktopFragment.getCapturing(this.fragment).set(false);
			return;
		}
		this.activity.runOnUiThread(new ScreenshotResultRunnable(this, file));
	}
}
