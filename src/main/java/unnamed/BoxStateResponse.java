package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The box's current playlist (command 63, the answer to the play-list status request 62; the
 * phone posts it as a CustomPlayListInfo under event 340, or null when its id is -1, meaning none).
 * Slot 0: item (FileInfoTable).
 */
public final class BoxStateResponse extends Table {

    public FileInfoTable getItem(FileInfoTable obj) { int o = __offset(4); return o != 0 ? obj.init(__indirect(o + bb_pos), bb) : null; }

    public static void startBoxStateResponse(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addItem(FlatBufferBuilder builder, int itemOffset) { builder.addOffset(0, itemOffset, 0); }

    public static int endBoxStateResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
