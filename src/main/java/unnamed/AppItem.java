package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * One app installed on the box: name, package, version and icon (PNG or JPEG bytes).
 */
public final class AppItem extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public AppItem __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public String appName() { int o = __offset(4); return o != 0 ? __string(o + bb_pos) : null; }
  public String pkgName() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }
  public String version() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }
  public byte icon(int j) { int o = __offset(10); return o != 0 ? bb.get(__vector(o) + j * 1) : 0; }
  public int iconLength() { int o = __offset(10); return o != 0 ? __vector_len(o) : 0; }

  public static int createAppItem(FlatBufferBuilder builder, int appNameOffset, int pkgNameOffset, int versionOffset, int iconOffset) {
    builder.startTable(4);
    builder.addOffset(3, iconOffset, 0);
    builder.addOffset(2, versionOffset, 0);
    builder.addOffset(1, pkgNameOffset, 0);
    builder.addOffset(0, appNameOffset, 0);
    return builder.endTable();
  }
}
