/*
 * Stand-in for ru.noties:debug (not served by a registry): the static logging calls the app makes.
 * Messages are formatted with String.format when arguments are given, tagged with the calling
 * class, and handed to the output given to init (android.util.Log until then).
 */
package ru.noties.debug;

import android.util.Log;

import ru.noties.debug.out.AndroidLogDebugOutput;
import ru.noties.debug.out.DebugOutput;

public final class Debug {

    private static volatile DebugOutput output = new AndroidLogDebugOutput(true);

    private Debug() {
    }

    public static void init(DebugOutput debugOutput) {
        output = debugOutput;
    }

    public static void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void e(Throwable throwable) {
        log(Log.ERROR, throwable, String.valueOf(throwable));
    }

    private static void log(int priority, Throwable throwable, String message, Object... args) {
        String text = message;
        if (args != null && args.length > 0) {
            try {
                text = String.format(message, args);
            } catch (RuntimeException e) {
                StringBuilder sb = new StringBuilder(String.valueOf(message));
                for (Object arg : args) sb.append(' ').append(arg);
                text = sb.toString();
            }
        }
        output.log(priority, callerTag(), text, throwable);
    }

    private static String callerTag() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(Debug.class.getName())) {
                String name = element.getClassName();
                return name.substring(name.lastIndexOf('.') + 1);
            }
        }
        return "Debug";
    }
}
