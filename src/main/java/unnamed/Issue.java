package unnamed;

public interface Issue {
    /**
     * Declaration order fixes the ordinals, so reordering changes comparisons between levels.
     */
    enum Severity {
        TIP,
        LOG,
        WARNING,
        ERROR,
        DEBUG;
    }

    String tag();

    int code();

    String message();

    Severity level();
}
