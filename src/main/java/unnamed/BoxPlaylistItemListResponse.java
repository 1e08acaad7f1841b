package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The items of a playlist stored on the box (command 65, the answer to request 64; the
 * phone posts them as List<PlaylistItem> under event 341). Slot 0: items (vector of
 * PlayItemTable).
 */
public final class BoxPlaylistItemListResponse extends Table {

    public PlayItemTable getItem(PlayItemTable obj, int j) { int o = __offset(4); return o != 0 ? (PlayItemTable) obj.init(__indirect(__vector(o) + j * 4), bb) : null; }

    public int getItemsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

    public static void startBoxPlaylistItemListResponse(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addItems(FlatBufferBuilder builder, int itemsOffset) { builder.addOffset(0, itemsOffset, 0); }

    public static int createItemsVector(FlatBufferBuilder builder, int[] offsets) { return builder.createVectorOfTables(offsets); }

    public static int endBoxPlaylistItemListResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
