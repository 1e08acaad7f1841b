package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Captures the app's log into a file while log capture is switched on in the settings.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";
    private static Process catchProcess;

    public static File getLogFile(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "logs");
        dir.mkdirs();
        return new File(dir, "quickshare_log.txt");
    }

    public static synchronized void startCatchLog(Context context) {
        if (catchProcess != null) {
            return;
        }
        try {
            catchProcess = new ProcessBuilder("logcat", "-f", getLogFile(context).getAbsolutePath(), "-v", "time").start();
        } catch (IOException e) {
            Log.e(TAG, "log capture not started: " + e.getMessage());
        }
    }

    public static synchronized void stopCatchLog(Context context) {
        if (catchProcess != null) {
            catchProcess.destroy();
            catchProcess = null;
        }
    }
}
