package unnamed;

import com.nostra13.universalimageloader.core.ImageLoader;
import android.util.Log;

/**
 * Text logging utility. Delegate to {#link android.util.Log} by default.
 * 
 */
public final class LogUtil {
	/**
	 * Message first, then the stack trace on the following line.
	 */
	public static final String MESSAGE_FORMAT = "%1$s\n%2$s";

	public static volatile boolean loggingEnabled = true;
	public static volatile boolean debugEnabled = false;

	/**
	 * Send a {@link android.util.Log#DEBUG} log message when debug output is enabled.
	 * @see {@link #setDebugEnabled(boolean)}
	 */
	public static void debug(String message, Object... args) {
		// A debug line is logged only when debugEnabled and loggingEnabled are both true.
		if(debugEnabled) {
			println(Log.DEBUG, null, message, args);
		}
	}

	/**
	 * @deprecated Use {#link #setLoggingEnabled(boolean)}
	 */
	@Deprecated
	public static void disableLogging() {
		setLoggingEnabled(false);
	}

	/**
	 * Send an {@link android.util.Log#ERROR} log message.
	 */
	public static void error(String message, Object... args) {
		println(Log.ERROR, null, message, args);
	}

	/**
	 * Logs an throwable object to {#link Log#ERROR}.
	 */
	public static void logThrowable(final Throwable throwable) {
		println(Log.ERROR, throwable, null);
	}

	/**
	 * Logs an throwable object to {#link Log#ERROR}.
	 * @param message See {#link String#format(String, Object...)}.
	 */
	public static void errorWithThrowable(final Throwable throwable, String message, Object... args) {
		println(Log.ERROR, throwable, message, args);
	}

	/**
	 * @deprecated Use {#link #setLoggingEnabled(boolean)}
	 */
	@Deprecated
	public static void enableLogging() {
		setLoggingEnabled(true);
	}

	/**
	 * Send an {@link android.util.Log#INFO} log message.
	 */
	public static void info(String message, Object... args) {
		println(Log.INFO, null, message, args);
	}

	/**
	 * Both switches are read on every call, so a change from any thread applies to the next
	 * message. With no args the message is logged unformatted, so a literal '%' needs no escaping
	 * then.
	 */
	public static void println(int priority, Throwable throwable, String message, Object... args) {
		if(!loggingEnabled) {
			return;
		}

		if(args.length > 0) {
			message = String.format(message, args);
		}
		if (throwable != null) {
			// With a throwable and no message, its own message is used. If that is null too, the
			// text becomes "null" followed by the stack trace.
			if(message == null) {
				message = throwable.getMessage();
			}
			message = String.format(MESSAGE_FORMAT, message,
					Log.getStackTraceString(throwable));
		}
		Log.println(priority, ImageLoader.TAG, message);
	}

	/**
	 * Send a {@link android.util.Log#WARN} log message.
	 */
	public static void warn(String message, Object... args) {
		println(Log.WARN, null, message, args);
	}

	/**
	 * Enables debug output. After this method is invoked with <i>true</i> passed in, {@link #debug} is able
	 * to output messages.
	 */
	public static void setDebugEnabled(boolean debugEnabled) {
		LogUtil.debugEnabled = debugEnabled;
	}

	/**
	 * Set logging enable or not. Default logging enabled state is <b>true</b>.
	 */
	public static void setLoggingEnabled(boolean enable) {
		loggingEnabled = enable;
	}
}
