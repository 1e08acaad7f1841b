package unnamed;

import java.util.Locale;

/**
 * A play time as h:mm:ss, the form of a DIDL resource's duration (MediaContentDao) that the media
 * lists show too.
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    public static String format(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
    }
}
