/*
 * Converts received items to and from newline-separated text. encodeAll keeps the items
 * ReceivedHistoryFilter accepts and formats each through ItemLineFormatter; decodeAll splits the
 * text into lines and decodes each through DecodeLineFunction, dropping lines that yield null.
 * Escaping backslash, tab, newline and carriage return keeps every item on one line with its field
 * count intact, and unescape reverses it.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One item per line, seven tab-separated fields:
 * id, name, size, timestamp, text flag, text content, file location.
 */
@StabilityInferred(parameters = 1)
public final class ReceivedHistoryCodec {
    public static final int STABILITY = 0;
    @NotNull
    public static final ReceivedHistoryCodec INSTANCE = new ReceivedHistoryCodec();

    public ReceivedHistoryCodec() {
    }

    @NotNull
    public final List<ReceivedItem> decodeAll(@NotNull String raw) {
        Intrinsics.checkNotNullParameter(raw, "raw");
        // Empty or whitespace-only input returns an empty list without parsing any line.
        if (StringsKt.isBlank(raw)) {
            return CollectionsKt.emptyList();
        }
        // lineSequence splits on \n, \r\n and \r; the lazy sequence is materialized into a list
        // before returning.
        return SequencesKt.toList(SequencesKt.mapNotNull(StringsKt.lineSequence(raw), new DecodeLineFunction(this)));
    }

    public final ReceivedItem decodeLine(String line) {
        // A limit of 0 keeps empty pieces, so a line with empty text and file fields still gives 7
        // parts; any other count, such as 8 from an extra tab, rejects the line.
        List parts = StringsKt.split(line, new char[]{'\t'}, false, 0);
        if (parts.size() != 7) {
            return null;
        }
        // A non-numeric id, size or timestamp rejects the whole line instead of throwing.
        Long id = StringsKt.toLongOrNull((String) parts.get(0));
        if (id == null) {
            return null;
        }
        long idVal = id.longValue();
        Long size = StringsKt.toLongOrNull((String) parts.get(2));
        if (size == null) {
            return null;
        }
        long sizeVal = size.longValue();
        Long timestamp = StringsKt.toLongOrNull((String) parts.get(3));
        if (timestamp == null) {
            return null;
        }
        long ts = timestamp.longValue();
        // Any flag other than exactly "1", including "true" or an empty field, reads as false.
        boolean isText = Intrinsics.areEqual(parts.get(4), "1");
        String textContent = unescape((String) parts.get(5));
        if (textContent.length() == 0) {
            textContent = null;
        }
        String fileLocation = unescape((String) parts.get(6));
        if (fileLocation.length() == 0) {
            fileLocation = null;
        }
        // Decoded items get state SAVED and zero for the two long fields that follow the
        // timestamp.
        ReceivedItem item = new ReceivedItem(idVal, unescape((String) parts.get(1)), sizeVal, ts, TransferState.SAVED, 0L, 0L, fileLocation, null, isText, textContent, 352, null);
        // The same filter encodeAll uses is applied again, so a line that parses but fails
        // isSavedWithContent is dropped.
        if (ReceivedHistoryFilter.INSTANCE.isSavedWithContent(item)) {
            return item;
        } else {
            return null;
        }
    }

    @NotNull
    public final String encodeAll(@NotNull List<ReceivedItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        Iterable<ReceivedItem> iterable = items;
        ReceivedHistoryFilter receivedHistoryFilter = ReceivedHistoryFilter.INSTANCE;
        Collection destination = new ArrayList();
        for (Object element : iterable) {
            ReceivedItem item = (ReceivedItem) element;
            if (receivedHistoryFilter.isSavedWithContent(item)) {
                destination.add(element);
            }
        }
        // An empty list yields an empty string, which decodeAll turns back into an empty list.
        return CollectionsKt.joinToString(destination, "\n", "", "", -1, "...", ItemLineFormatter.INSTANCE);
    }

    public final String escape(String value) {
        // Backslashes are doubled first; doing it after the other replacements would double the
        // backslashes just added. For example, a tab becomes the two characters backslash and t,
        // and a backslash becomes two backslashes.
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(value, "\\", "\\\\", false), "\t", "\\t", false), "\n", "\\n", false), "\r", "\\r", false);
    }

    /**
     * Scans left to right and consumes each backslash with its next character as a pair, so
     * backslash, backslash, t decodes to a backslash followed by t, not a tab.
     */
    public final String unescape(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        int i = 0;
        while (i < value.length()) {
            char current = value.charAt(i);
            if (current == '\\' && i + 1 < value.length()) {
                char next = value.charAt(i + 1);
                // Every branch below overwrites this initial value.
                char replacement = '\\';
                if (next == 't') {
                    replacement = '\t';
                } else if (next == 'n') {
                    replacement = '\n';
                } else if (next == 'r') {
                    replacement = '\r';
                } else if (next == '\\') {
                    replacement = '\\';
                } else {
                    // An unknown escape such as backslash x yields just x; a lone backslash at the
                    // end of the string falls through to the else branch and is copied as is.
                    replacement = value.charAt(i + 1);
                }
                sb.append(replacement);
                i += 2;
            } else {
                sb.append(current);
                i++;
            }
        }
        String result = sb.toString();
        Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
        return result;
    }

    /**
     * Static entry points used by DecodeLineFunction and ItemLineFormatter to reach the instance
     * methods.
     */
    public static final ReceivedItem decodeLineOf(ReceivedHistoryCodec codec, String line) {
        return codec.decodeLine(line);
    }

    public static final String escapeOf(ReceivedHistoryCodec codec, String value) {
        return codec.escape(value);
    }
}
