package unnamed;

import kotlin.jvm.internal.Lambda;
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
        String id = String.valueOf(item.getItemId());
        ReceivedHistoryCodec codec = ReceivedHistoryCodec.INSTANCE;
        String name = ReceivedHistoryCodec.escapeOf(codec, item.getDisplayName());
        String size = String.valueOf(item.getBytesSize());
        String timestamp = String.valueOf(item.getTimestamp());
        String isText = item.isTextItem() ? "1" : "0";
        String fileString = item.getTextContent();

        // Null is written as an empty field, which decodeLine reads back as null.
        if (fileString == null) {
            fileString = "";
        }

        String text = ReceivedHistoryCodec.escapeOf(codec, fileString);
        String file = item.getFileLocation();

        if (file == null) {
            file = "";
        }

        return CollectionsKt___CollectionsKt.joinToString$default((Iterable) CollectionsKt__CollectionsKt.listOf(id, name, size, timestamp, isText, text, ReceivedHistoryCodec.escapeOf(codec, file)), "\t", null, null, 0, null, null, 62, null);
    }
}
