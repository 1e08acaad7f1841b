package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The box's answer to a photo upload chunk (command 15). Slots: 0 result (byte: 1 the file is already
 * on the box, 3 the upload failed, anything else go on), 1 pointer (long: file offset of the next
 * chunk to send, -1 to send nothing more).
 */
public final class PhotoUploadResponse extends Table {

    public byte getResult() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public long getPointer() { int o = __offset(6); return o != 0 ? bb.getLong(o + bb_pos) : 0L; }

    public static void startPhotoUploadResponse(FlatBufferBuilder builder) { builder.startTable(2); }

    public static void addResult(FlatBufferBuilder builder, byte result) { builder.addByte(0, result, 0); }

    public static void addPointer(FlatBufferBuilder builder, long pointer) { builder.addLong(1, pointer, 0L); }

    public static int endPhotoUploadResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
