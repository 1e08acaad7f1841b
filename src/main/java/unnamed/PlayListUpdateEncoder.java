package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Changes a custom playlist on the box (command 58): the playlist's record and the files, with
 * the change asked for: 1 renames it to the record's name; 2 (items deleted or moved), 3 (files
 * added on the playlist screens) and 4 (files added from the file manager) make the files its
 * items. The box answers with 59.
 * Slots: 0 action (byte), 1 playlist (FileInfoTable), 2 items (vector of PlayItemTable).
 */
public final class PlayListUpdateEncoder extends Table {

    public byte getAction() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public FileInfoTable getPlayListInfo(FileInfoTable obj) { int o = __offset(6); return o != 0 ? (FileInfoTable) __union(obj, o + bb_pos) : null; }

    public PlayItemTable getItem(PlayItemTable obj, int j) { int o = __offset(8); return o != 0 ? (PlayItemTable) __union(obj, __vector(o) + j * 4) : null; }

    public int getItemsLength() { int o = __offset(8); return o != 0 ? __vector_len(o) : 0; }

    public static void startPlayListUpdate(FlatBufferBuilder builder) { builder.startTable(3); }

    public static void addAction(FlatBufferBuilder builder, byte action) { builder.addByte(0, action, 0); }

    public static void addPlayListInfo(FlatBufferBuilder builder, int playListInfoOffset) { builder.addOffset(1, playListInfoOffset, 0); }

    public static void addItems(FlatBufferBuilder builder, int itemsOffset) { builder.addOffset(2, itemsOffset, 0); }

    public static int endPlayListUpdate(FlatBufferBuilder builder) { return builder.endTable(); }

    // The names the play-control screens use for the same slots.
    public static void startUpdate(FlatBufferBuilder builder) { startPlayListUpdate(builder); }

    public static int endUpdate(FlatBufferBuilder builder) { return endPlayListUpdate(builder); }

    public static void addPlayMode(FlatBufferBuilder builder, byte action) { addAction(builder, action); }

    public static void addUpdateType(FlatBufferBuilder builder, byte action) { addAction(builder, action); }

    public static void addFileInfo(FlatBufferBuilder builder, int playListInfoOffset) { addPlayListInfo(builder, playListInfoOffset); }

    public static void addTracks(FlatBufferBuilder builder, int itemsOffset) { addItems(builder, itemsOffset); }
}
