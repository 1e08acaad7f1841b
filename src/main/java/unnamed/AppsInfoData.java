package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * The apps list: empty in the request (data type 11), the box's apps in the response (data
 * type 12).
 */
public final class AppsInfoData extends Table {
  public void __init(int _i, ByteBuffer _bb) { __reset(_i, _bb); }
  public AppsInfoData __assign(int _i, ByteBuffer _bb) { __init(_i, _bb); return this; }

  public AppItem apps(int j) { return apps(new AppItem(), j); }
  public AppItem apps(AppItem obj, int j) { int o = __offset(4); return o != 0 ? obj.__assign(__indirect(__vector(o) + j * 4), bb) : null; }
  public int appsLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }

  public static void startRequest(FlatBufferBuilder builder) { builder.startTable(1); }
  public static int endRequest(FlatBufferBuilder builder) {
    int o = builder.endTable();
    return o;
  }
  public static int createAppsInfoData(FlatBufferBuilder builder, int appsOffset) {
    builder.startTable(1);
    builder.addOffset(0, appsOffset, 0);
    return builder.endTable();
  }
}
