package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The phone's request to play one file on the box: commands 30 (a video, item FileInfoTable), 32
 * (an audio file, item AudioItemWriter) and 34 (a photo, item PhotoItemWriter). The box answers
 * with its player state (49).
 * Slot 0: item (table).
 */
public final class SingleFileTable extends Table {

    /**
     * Points obj at the item and returns it, or returns null when the request holds none.
     */
    public <T extends Table> T readItem(T obj) { int o = __offset(4); return o != 0 ? (T) __union(obj, o + bb_pos) : null; }

    public static void start(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addItem(FlatBufferBuilder builder, int itemOffset) { builder.addOffset(0, itemOffset, 0); }

    public static int end(FlatBufferBuilder builder) { return builder.endTable(); }
}
