package unnamed;

/**
 * A file size for the play-control lists, as FileUtils.formatFileSize writes it.
 */
public final class SizeFormatter {

    private SizeFormatter() {
    }

    public static String format(long bytes) {
        return FileUtils.formatFileSize(bytes);
    }
}
