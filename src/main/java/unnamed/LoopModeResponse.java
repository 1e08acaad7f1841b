package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The box's answer with its loop mode.
 * Command 69; the phone posts the value as event 342. Slot 0: value (byte).
 */
public final class LoopModeResponse extends Table {

    public byte getValue() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public static void startLoopModeResponse(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addValue(FlatBufferBuilder builder, byte value) { builder.addByte(0, value, 0); }

    public static int endLoopModeResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
