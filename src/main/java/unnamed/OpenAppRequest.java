package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * Data of request type 3: open the box app with this package name.
 */
public final class OpenAppRequest extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public OpenAppRequest __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String packageName() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }

  public static void startOpenAppRequest(FlatBufferBuilder builder) { builder.startTable(1); }
  public static void addPackageName(FlatBufferBuilder builder, int packageNameOffset) { builder.addOffset(0, packageNameOffset, 0); }
  public static int endOpenAppRequest(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
}
