package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The box's answer to the phone's list of videos to delete (command 22): 0 when all are deleted.
 * Command 23; the phone posts the value as event 310. Slot 0: value (byte).
 */
public final class ModeResponse extends Table {

    public byte getValue() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public static void startModeResponse(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addValue(FlatBufferBuilder builder, byte value) { builder.addByte(0, value, 0); }

    public static int endModeResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
