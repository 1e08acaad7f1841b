/*
 * Runs on the UI thread after ScreenshotSaveTask and reports the save result. A detached fragment
 * only gets its capture flag cleared. A saved file goes to the media scanner with a success toast,
 * and a null file gets a failure toast.
 */
package unnamed;

import android.widget.Toast;

import com.rennovex.quickshare.phone.R;

import java.io.File;

public class ScreenshotResultRunnable implements Runnable {
    public final ScreenshotSaveTask saveTask;
    public final File file;

    public ScreenshotResultRunnable(final ScreenshotSaveTask task, final File file) {
        this.saveTask = task;
        this.file = file;
    }
    
    @Override
    public void run() {
        if (!this.saveTask.fragment.isAdded()) {
            SynchronizeDesktopFragment.getCapturing(this.saveTask.fragment).set(false);
            return;
        }
        if (this.file != null) {
            SynchronizeDesktopFragment.scanMediaFileFor(this.saveTask.fragment, this.saveTask.activity, this.file);
            Toast.makeText(this.saveTask.activity, this.saveTask.fragment.getString(R.string.toast_sync_desktop_cut_screen_save_label_text), Toast.LENGTH_SHORT).show();
            // Passing true keeps the preview dialog open until its own timer dismisses it; the
            // failure path passes false to close it now.
            SynchronizeDesktopFragment.finishCaptureFor(this.saveTask.fragment, this.saveTask.activity, true);
        }
        else {
            Toast.makeText(this.saveTask.activity, this.saveTask.fragment.getString(R.string.toast_sync_desktop_cut_screen_fail_label_text), Toast.LENGTH_SHORT).show();
            SynchronizeDesktopFragment.finishCaptureFor(this.saveTask.fragment, this.saveTask.activity, false);
        }
    }
}
