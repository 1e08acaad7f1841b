/*
 * Turns on forward-only window filling for an SQLiteCursor on API 28 and later; the call sits in a
 * nested @DoNotInline class, so the API 28 method is referenced only behind the version check.
 */
package unnamed;

import android.database.sqlite.SQLiteCursor;
import android.os.Build;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

public final class SQLiteCursorCompat {

    @RequiresApi(28)
    public static class Api28Impl {

        @DoNotInline
        public static void setFillWindowForwardOnly(SQLiteCursor sqLiteCursor, boolean forwardOnly) {
            sqLiteCursor.setFillWindowForwardOnly(forwardOnly);
        }
    }

    /**
     * Calls {@link SQLiteCursor#setFillWindowForwardOnly(boolean)} on Android SDK level 28 and up only.
     */
    public static void setForwardOnly(@NonNull SQLiteCursor cursor, boolean enabled) {
        // Below API 28 the setting is silently skipped.
        if (Build.VERSION.SDK_INT >= 28) {
            Api28Impl.setFillWindowForwardOnly(cursor, enabled);
        }
    }
}
