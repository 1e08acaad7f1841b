package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root table of a command-channel message: cmd (RequestCommand in requests, ResponseStatus in
 * responses), cmdType (1 request, 2 response, 3 command, 4 result), dataType and the data table.
 */
public final class CommandMessage extends Table {
  public static CommandMessage parse(ByteBuffer _bb) { return parse(_bb, new CommandMessage()); }
  public static CommandMessage parse(ByteBuffer _bb, CommandMessage obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public CommandMessage __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public Table cmd(Table obj) { int o = __offset(4); return o != 0 ? __union(obj, o + bb_pos) : null; }
  public byte cmdType() { int o = __offset(6); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public byte dataType() { int o = __offset(8); return o != 0 ? bb.get(o + bb_pos) : 0; }
  public Table data(Table obj) { int o = __offset(10); return o != 0 ? __union(obj, o + bb_pos) : null; }

  public static void start(FlatBufferBuilder builder) { builder.startTable(4); }
  public static void addCmd(FlatBufferBuilder builder, int cmdOffset) { builder.addOffset(0, cmdOffset, 0); }
  public static void addCmdType(FlatBufferBuilder builder, byte cmdType) { builder.addByte(1, cmdType, 0); }
  public static void addDataType(FlatBufferBuilder builder, byte dataType) { builder.addByte(2, dataType, 0); }
  public static void addData(FlatBufferBuilder builder, int dataOffset) { builder.addOffset(3, dataOffset, 0); }
  public static int end(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
