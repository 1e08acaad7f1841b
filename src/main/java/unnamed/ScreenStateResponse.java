package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The box's answer to the phone's list of audio files to delete (command 24): 0 when all are
 * deleted. Command 25; the phone posts the value as event 311. Slot 0: value (byte).
 */
public final class ScreenStateResponse extends Table {

    public byte getValue() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public static void startScreenStateResponse(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addValue(FlatBufferBuilder builder, byte value) { builder.addByte(0, value, 0); }

    public static int endScreenStateResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
