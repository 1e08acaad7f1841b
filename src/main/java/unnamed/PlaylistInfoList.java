package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The box's custom playlists (command 51; the phone posts them as List<CustomPlayListInfo>
 * under event 329), and the playlists the phone deletes (request 56, by their ids; the box
 * answers with 57). Slot 0: items (vector of FileInfoTable).
 */
public final class PlaylistInfoList extends Table {

    public FileInfoTable getItem(FileInfoTable obj, int j) { int o = __offset(4); return o != 0 ? (FileInfoTable) obj.init(__indirect(__vector(o) + j * 4), bb) : null; }

    public int getItemsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

    public static void startPlaylistInfoList(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addItems(FlatBufferBuilder builder, int itemsOffset) { builder.addOffset(0, itemsOffset, 0); }

    public static int createItemsVector(FlatBufferBuilder builder, int[] offsets) { return builder.createVectorOfTables(offsets); }

    public static int endPlaylistInfoList(FlatBufferBuilder builder) { return builder.endTable(); }
}
