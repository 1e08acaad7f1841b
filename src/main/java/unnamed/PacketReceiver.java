package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Data of annotation type 4, the box's answer to a pen down: 0 the pen is free and this phone
 * holds it, 1 another device holds it, 2 the device asked for is not there.
 */
public final class PacketReceiver extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public PacketReceiver __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  /** status */
  public byte i() { int o = __offset(4); return o != 0 ? bb.get(o + bb_pos) : 0; }

  public static int createPacketReceiver(FlatBufferBuilder builder, byte status) {
    builder.startTable(1);
    builder.addByte(0, status, 0);
    return builder.endTable();
  }
}
