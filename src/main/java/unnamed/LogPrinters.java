package unnamed;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import ru.noties.debug.out.DebugOutput;

/**
 * Log outputs that write into a file of a LogFileWriter.
 */
public class LogPrinters {

    public static class CreateException extends Exception {
        public CreateException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * @param enabled      whether messages are written at all
     * @param withThrowables whether stack traces are written after their messages
     */
    public static DebugOutput create(final boolean enabled, final boolean withThrowables, LogFileWriter writer) throws CreateException {
        final PrintWriter out;
        try {
            out = new PrintWriter(new FileWriter(writer.newFile(), true), true);
        } catch (IOException e) {
            throw new CreateException("cannot open log file", e);
        }
        return new DebugOutput() {
            @Override
            public void log(int priority, String tag, String message, Throwable throwable) {
                if (!enabled) {
                    return;
                }
                out.println(System.currentTimeMillis() + " " + priority + " " + tag + ": " + message);
                if (withThrowables && throwable != null) {
                    out.println(Log.getStackTraceString(throwable));
                }
            }
        };
    }
}
