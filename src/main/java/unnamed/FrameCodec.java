package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table ("frame") of every play-control message between the phone and the box. On the wire
 * each frame follows a 4-byte big-endian length of the frame alone.
 * Slots: 0 sender (string: the phone's device id, or "heartbeat"/"playStatus"), 1 version (byte,
 * always 0), 2 command (byte, the message type), 3 payload (offset of the message's body table).
 */
public final class FrameCodec extends Table {

    /**
     * Reads the frame whose root offset is at the buffer's position. Returns null when the buffer
     * is too short or the offsets point outside it. The buffer is switched to little-endian.
     */
    public static FrameCodec parse(ByteBuffer bb) {
        bb.order(ByteOrder.LITTLE_ENDIAN);
        int start = bb.position();
        int limit = bb.limit();
        if (limit - start < 8) {
            return null;
        }
        int root = bb.getInt(start) + start;
        if (root < start || root > limit - 4) {
            return null;
        }
        int vtable = root - bb.getInt(root);
        if (vtable < start || vtable > limit - 4 || vtable + (bb.getShort(vtable) & 0xFFFF) > limit) {
            return null;
        }
        FrameCodec frame = new FrameCodec();
        frame.__reset(root, bb);
        return frame;
    }

    /**
     * The sender id; an absent sender reads as "" so callers can compare it without a null check.
     */
    public String getSender() {
        int o = __offset(4);
        String sender = o != 0 ? __string(o + bb_pos) : null;
        return sender != null ? sender : "";
    }

    public byte getCommand() { int o = __offset(8); return o != 0 ? bb.get(o + bb_pos) : 0; }

    /**
     * Points obj at the payload table and returns it, or returns null when the frame has none.
     */
    public <T extends Table> T readPayload(T obj) {
        int o = __offset(10);
        if (o == 0) {
            return null;
        }
        __union(obj, o + bb_pos);
        return obj;
    }

    public static void startFrame(FlatBufferBuilder builder) { builder.startTable(4); }

    public static void addSender(FlatBufferBuilder builder, int senderOffset) { builder.addOffset(0, senderOffset, 0); }

    public static void addVersion(FlatBufferBuilder builder, byte version) { builder.addByte(1, version, 0); }

    public static void addCommand(FlatBufferBuilder builder, byte command) { builder.addByte(2, command, 0); }

    public static void addPayload(FlatBufferBuilder builder, int payloadOffset) { builder.addOffset(3, payloadOffset, 0); }

    public static int endFrame(FlatBufferBuilder builder) { return builder.endTable(); }

    // The names the play-control screens use for the same four slots.
    public static void start(FlatBufferBuilder builder) { startFrame(builder); }

    public static int end(FlatBufferBuilder builder) { return endFrame(builder); }

    public static void addSource(FlatBufferBuilder builder, int senderOffset) { addSender(builder, senderOffset); }

    public static void addSessionId(FlatBufferBuilder builder, int senderOffset) { addSender(builder, senderOffset); }

    public static void addDeviceUuid(FlatBufferBuilder builder, int senderOffset) { addSender(builder, senderOffset); }

    public static void addUuid(FlatBufferBuilder builder, int senderOffset) { addSender(builder, senderOffset); }

    public static void addSrcUuid(FlatBufferBuilder builder, int senderOffset) { addSender(builder, senderOffset); }

    public static void addApplicationId(FlatBufferBuilder builder, int senderOffset) { addSender(builder, senderOffset); }

    public static void addOffset(FlatBufferBuilder builder, int senderOffset) { addSender(builder, senderOffset); }

    public static void addFlag(FlatBufferBuilder builder, byte version) { addVersion(builder, version); }

    public static void addFlags(FlatBufferBuilder builder, byte version) { addVersion(builder, version); }

    public static void addType(FlatBufferBuilder builder, byte command) { addCommand(builder, command); }

    public static void addMessageType(FlatBufferBuilder builder, byte command) { addCommand(builder, command); }

    public static void addBody(FlatBufferBuilder builder, int payloadOffset) { addPayload(builder, payloadOffset); }

    public static void addSize(FlatBufferBuilder builder, int payloadOffset) { addPayload(builder, payloadOffset); }

    // The names the upload screen's audio tab (UploadAudioFragment) uses.
    public static void startMessage(FlatBufferBuilder builder) { startFrame(builder); }

    public static int endMessage(FlatBufferBuilder builder) { return endFrame(builder); }

    public static void addStatus(FlatBufferBuilder builder, byte version) { addVersion(builder, version); }

    public static void addControl(FlatBufferBuilder builder, int payloadOffset) { addPayload(builder, payloadOffset); }
}
