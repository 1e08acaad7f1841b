package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Asks the box for the files of one custom playlist (command 64, answered with 65; and 52, the
 * playlist screen's request, answered with 53).
 * Slot 0: the playlist's record (FileInfoTable; its id names the playlist).
 */
public final class TransferCommandTable extends Table {

    public FileInfoTable getFileInfo(FileInfoTable obj) { int o = __offset(4); return o != 0 ? (FileInfoTable) __union(obj, o + bb_pos) : null; }

    public static void startTransferCommand(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addFileInfo(FlatBufferBuilder builder, int fileInfoOffset) { builder.addOffset(0, fileInfoOffset, 0); }

    public static int endTransferCommand(FlatBufferBuilder builder) { return builder.endTable(); }

    public static void addFile(FlatBufferBuilder builder, int fileInfoOffset) { addFileInfo(builder, fileInfoOffset); }
}
