package unnamed;

public final class TextSelectionKt {

    /**
     * Returns the selected text.
     */
    @NonNullValue
    public static final StyledText rangeText(@NonNullValue TextInputValue value) {
        return value.getAnnotatedText().sliceRange(value.getSelection());
    }

    /**
     * Returns the text just before the selection.
     *
     * @param maxChars maximum characters before the selection.
     */
    @NonNullValue
    public static final StyledText textBefore(@NonNullValue TextInputValue value, int maxChars) {
        // Clamped at 0. Example: a selection starting at 3 with maxChars 10 yields range 0 to 3.
        int start = Math.min(TextRanges.getStart(value.getSelection()), TextRanges.getEnd(value.getSelection()));
        return value.getAnnotatedText().subSequence(Math.max(0, start - maxChars), start);
    }

    /**
     * Returns the text just after the selection.
     *
     * @param maxChars maximum characters after the selection.
     */
    @NonNullValue
    public static final StyledText textAfter(@NonNullValue TextInputValue value, int maxChars) {
        int end = Math.max(TextRanges.getStart(value.getSelection()), TextRanges.getEnd(value.getSelection()));
        // Clamped to the text length. Example: end 8, maxChars 5 and length 10 yield range 8 to
        // 10.
        return value.getAnnotatedText().subSequence(end, Math.min(end + maxChars, value.getText().length()));
    }
}
