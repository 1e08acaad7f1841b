package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * The box's answer with its projection state.
 * Command 27; the phone posts the value as event 312. Slot 0: value (byte).
 */
public final class ProjectionStateResponse extends Table {

    public byte getValue() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

    public static void startProjectionStateResponse(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addValue(FlatBufferBuilder builder, byte value) { builder.addByte(0, value, 0); }

    public static int endProjectionStateResponse(FlatBufferBuilder builder) { return builder.endTable(); }
}
