package unnamed;

/**
 * Callback for a single string value, which is annotated as non-null.
 */
public interface StringListener {
    void onValue(@NonNull2 String str);
}
