package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Files the box is to play in order, or a new custom playlist: commands 36 (videos,
 * FileInfoTable items), 38 (audio files, AudioItemWriter items) and 42 (the phone's play list,
 * PlayItemTable items), each with a play mode; and 54 (create a playlist: its name and
 * PlayItemTable items; the box answers with 55).
 * Slots: 0 name (string), 1 items (vector of tables), 2 mode (byte: 0 to 4, as the on-demand
 * screen's MODE_* constants).
 */
public final class FileListTable extends Table {

    public String getName() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }

    public <T extends Table> T readItem(T obj, int j) { int o = __offset(6); return o != 0 ? (T) __union(obj, __vector(o) + j * 4) : null; }

    public int getItemsLength() { int o = __offset(6); return o != 0 ? __vector_len(o) : 0; }

    public byte getMode() { int o = __offset(8); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public static void startFileList(FlatBufferBuilder builder) { builder.startTable(3); }

    public static void addName(FlatBufferBuilder builder, int nameOffset) { builder.addOffset(0, nameOffset, 0); }

    public static void addItems(FlatBufferBuilder builder, int itemsOffset) { builder.addOffset(1, itemsOffset, 0); }

    public static void addMode(FlatBufferBuilder builder, byte mode) { builder.addByte(2, mode, 0); }

    public static int createItemsVector(FlatBufferBuilder builder, int[] offsets) { return builder.createVectorOfTables(offsets); }

    public static int endFileList(FlatBufferBuilder builder) { return builder.endTable(); }

    // The names the play-control screens use for the same slots.
    public static void start(FlatBufferBuilder builder) { startFileList(builder); }

    public static int end(FlatBufferBuilder builder) { return endFileList(builder); }

    public static void addFolderName(FlatBufferBuilder builder, int nameOffset) { addName(builder, nameOffset); }

    public static int createTracksVector(FlatBufferBuilder builder, int[] offsets) { return createItemsVector(builder, offsets); }
}
