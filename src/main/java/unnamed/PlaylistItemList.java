package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The items of one of the box's custom playlists (command 53; the phone posts them as
 * List<PlaylistItem> under event 333). Slot 0: items (vector of PlayItemTable).
 */
public final class PlaylistItemList extends Table {

    public PlayItemTable getItem(PlayItemTable obj, int j) { int o = __offset(4); return o != 0 ? (PlayItemTable) obj.init(__indirect(__vector(o) + j * 4), bb) : null; }

    public int getItemsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

    public static void startPlaylistItemList(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addItems(FlatBufferBuilder builder, int itemsOffset) { builder.addOffset(0, itemsOffset, 0); }

    public static int createItemsVector(FlatBufferBuilder builder, int[] offsets) { return builder.createVectorOfTables(offsets); }

    public static int endPlaylistItemList(FlatBufferBuilder builder) { return builder.endTable(); }
}
