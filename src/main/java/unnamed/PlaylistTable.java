package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * A list of files the phone hands the box: command 22 (videos to delete, EntryTable items) and 24
 * (audio files to delete, AudioItemWriter items); the box answers with 23 or 25.
 * Slot 0: items (vector of tables).
 */
public final class PlaylistTable extends Table {

    public <T extends Table> T readItem(T obj, int j) { int o = __offset(4); return o != 0 ? (T) __union(obj, __vector(o) + j * 4) : null; }

    public int getItemsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

    public static void start(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addItems(FlatBufferBuilder builder, int itemsOffset) { builder.addOffset(0, itemsOffset, 0); }

    public static int createItemsVector(FlatBufferBuilder builder, int[] offsets) { return builder.createVectorOfTables(offsets); }

    public static int end(FlatBufferBuilder builder) { return builder.endTable(); }

    // The names the play-control screens use for the same slot.
    public static void startList(FlatBufferBuilder builder) { start(builder); }

    public static void startPlaylist(FlatBufferBuilder builder) { start(builder); }

    public static int endList(FlatBufferBuilder builder) { return end(builder); }

    public static int endPlaylist(FlatBufferBuilder builder) { return end(builder); }

    public static void addEntries(FlatBufferBuilder builder, int itemsOffset) { addItems(builder, itemsOffset); }

    public static int createVector(FlatBufferBuilder builder, int[] offsets) { return createItemsVector(builder, offsets); }

    public static int createEntriesVector(FlatBufferBuilder builder, int[] offsets) { return createItemsVector(builder, offsets); }
}
