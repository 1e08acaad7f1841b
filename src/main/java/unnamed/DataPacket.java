package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table of an annotation packet (SocketClient): a flag byte (sent as 0), the data type and
 * the data table. Types: 1 points (PointEncoder), 2 eraser shape (ShapeEncoder), 3 pen down
 * (PenDownEncoder), 4 status (PacketReceiver), 5 pen up (PenUpEncoder), 6 end of drawing (no data).
 */
public final class DataPacket extends Table {
  public static DataPacket getRootAsDataPacket(ByteBuffer _bb) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (new DataPacket().__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public DataPacket __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public byte dataType() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public Table data(Table obj) { int o = __offset(8); return o != 0 ? __union(obj, o + bb_pos) : null; }

  /** start */
  public static void j(FlatBufferBuilder builder) { builder.startTable(3); }
  /** addFlag */
  public static void c(FlatBufferBuilder builder, byte flag) { builder.addByte(0, flag, 0); }
  public static void addDataType(FlatBufferBuilder builder, byte dataType) { builder.addByte(1, dataType, 0); }
  public static void addData(FlatBufferBuilder builder, int dataOffset) { builder.addOffset(2, dataOffset, 0); }
  /** end */
  public static int f(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
