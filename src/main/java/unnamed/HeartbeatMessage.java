package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

/**
 * Body of a heartbeat (command 4, both ways). Slot 0: message (string).
 */
public final class HeartbeatMessage extends Table {

    public String getMessage() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }

    public static void startHeartbeatMessage(FlatBufferBuilder builder) { builder.startTable(1); }

    public static void addMessage(FlatBufferBuilder builder, int messageOffset) { builder.addOffset(0, messageOffset, 0); }

    public static int endHeartbeatMessage(FlatBufferBuilder builder) { return builder.endTable(); }
}
