package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Captures the app's log into a file while log capture is switched on in the settings, and
 * exports or shares that file.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";
    private static Process catchProcess;

    private static File logFile(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "logs");
        dir.mkdirs();
        return new File(dir, "quickshare_log.txt");
    }

    public static synchronized void startCatchLog(Context context) {
        if (catchProcess != null) {
            return;
        }
        try {
            catchProcess = new ProcessBuilder("logcat", "-f", logFile(context).getAbsolutePath(), "-v", "time").start();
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

    /**
     * The captured log, or null when nothing has been captured.
     */
    public static File findLogFile(Context context) {
        File file = logFile(context);
        return file.length() > 0 ? file : null;
    }

    /**
     * The name an exported or shared log gets, with the time of export in it.
     */
    public static String getLogFileName() {
        return "quickshare_log_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
    }

    /**
     * Copies the captured log to uri (a document the user picked).
     */
    public static void exportLog(Context context, Uri uri) throws IOException {
        File file = findLogFile(context);
        if (file == null) {
            throw new IOException("no log captured");
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("cannot write " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * A copy of the captured log, named for sharing, that capture does not write to any more;
     * null when nothing has been captured.
     */
    public static File getShareableLogFile(Context context) throws IOException {
        File file = findLogFile(context);
        if (file == null) {
            return null;
        }
        File shared = new File(file.getParentFile(), getLogFileName());
        Files.copy(file.toPath(), shared.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return shared;
    }

    /**
     * A share chooser for file, handed to the receiving app through the app's FileProvider.
     */
    public static Intent createShareIntent(Context context, File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(send, file.getName());
    }
}
