/*
 * Turns one ReceivedItem into a single history line of seven tab-joined fields, in the order
 * ReceivedHistoryCodec.decodeLine reads them back; encodeAll applies the shared INSTANCE to each
 * item it keeps.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class ItemLineFormatter extends Lambda<CharSequence> implements Function1<ReceivedItem, CharSequence> {
    public static final ItemLineFormatter INSTANCE = new ItemLineFormatter();

    public ItemLineFormatter() {
        super(1);
    }

    @Override
    @NotNull
    public final CharSequence invoke(@NotNull ReceivedItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        String id = String.valueOf(item.getId());
        ReceivedHistoryCodec codec = ReceivedHistoryCodec.INSTANCE;
        // The name is escaped so that a tab or newline inside it cannot split the field or the
        // line.
        String name = ReceivedHistoryCodec.escapeOf(codec, item.getName());
        String size = String.valueOf(item.getSizeBytes());
        String timestamp = String.valueOf(item.getTimeMillis());
        // decodeLine treats only "1" as true, so this flag round-trips.
        String isText = item.isText() ? "1" : "0";
        String fileString = item.getText();

        // Null text is written as empty, and decodeLine maps empty back to null, so null and an
        // empty string read back the same.
        if (fileString == null) {
            fileString = "";
        }

        String text = ReceivedHistoryCodec.escapeOf(codec, fileString);
        String file = item.getFilePath();

        if (file == null) {
            file = "";
        }

        // A limit of -1 means no truncation; id, size and timestamp are decimal numbers and need
        // no escaping.
        return CollectionsKt.joinToString((Iterable) CollectionsKt.listOf(id, name, size, timestamp, isText, text, ReceivedHistoryCodec.escapeOf(codec, file)), "\t", "", "", -1, "...", null);
    }
}
