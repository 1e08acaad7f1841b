package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The box's answer with its storage state (command 29; the phone posts it as a FileList under
 * event 309). Slot 0: storage (StorageInfo).
 */
public final class StorageStateResponse extends Table {

    public StorageInfo getStorage(StorageInfo obj) { int o = __offset(4); return o != 0 ? obj.init(__indirect(o + bb_pos), bb) : null; }

    public static void startStorageStateResponse(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addStorage(FlatBufferBuilder builder, int storageOffset) { builder.addOffset(0, storageOffset, 0); }

    public static int endStorageStateResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
