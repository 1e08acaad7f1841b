/*
 * Stand-in for ru.noties:debug (not served by a registry): hands every message on to
 * android.util.Log.
 */
package ru.noties.debug.out;

import android.util.Log;

public class AndroidLogDebugOutput implements DebugOutput {

    private final boolean enabled;

    public AndroidLogDebugOutput(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void log(int priority, String tag, String message, Throwable throwable) {
        if (!enabled) {
            return;
        }
        Log.println(priority, tag, throwable == null ? message : message + '\n' + Log.getStackTraceString(throwable));
    }
}
