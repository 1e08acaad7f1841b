package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ItemTable extends eob {
  public static void register() {
    xv1.a();
  }
  public static ItemTable getRootAsItemTable(ByteBuffer _bb) { return getRootAsItemTable(_bb, new ItemTable()); }
  /**
   * Sets the caller's buffer to little-endian. The int at position is an offset relative to
   * position.
   */
  public static ItemTable getRootAsItemTable(ByteBuffer _bb, ItemTable obj) { _bb.order(ByteOrder.LITTLE_ENDIAN); return (obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb)); }
  public static int indirect(int offset, ByteBuffer _bb) { return eob.c(offset, _bb); }
  public void initAt(int o, ByteBuffer _bb) { g(o, _bb); }
  public ItemTable init(int _i, ByteBuffer _bb) { initAt(_i, _bb); return this; }

  /**
   * Reads slot 2, offset 8, which createItemTable fills from itemsCount. Returns 0 when the field
   * is absent.
   */
  public int getValue() { int o = d(8); return o != 0 ? b.getInt(o + a) : 0; }
  /**
   * 获取对应的词条
   */
  public EntryTable getItem(int j) { return getItem(new EntryTable(), j); }
  /**
   * Items are 4-byte offsets read from slot 1, so j must be below getItemsLength(). Returns null
   * when the vector is absent.
   */
  public EntryTable getItem(EntryTable obj, int j) { int o = d(6); return o != 0 ? obj.init(b(l(o) + j * 4), b) : null; }
  public int getItemsLength() { int o = d(6); return o != 0 ? o(o) : 0; }
  /**
   * 获取位置
   */
  public EntryTable.EntryVector getLocation() { return getLocation(new EntryTable.EntryVector()); }
  public EntryTable.EntryVector getLocation(EntryTable.EntryVector obj) { int o = d(6); return o != 0 ? obj.initVector(l(o), 4, b) : null; }
  /**
   * 获取对应的属性
   */
  public byte getFlag() { int o = d(4); return o != 0 ? b.get(o + a) : 0; }

  public static int createItemTable(tp3 builder,
      byte flag,
      int location,
      int itemsCount) {
    // Three slots are declared. The 4-byte fields go in before the byte field, and location must
    // be a vector offset because getItem reads slot 1 as one.
    builder.g0(3);
    ItemTable.addPriority(builder, itemsCount);
    ItemTable.addCount(builder, location);
    ItemTable.addFlag(builder, flag);
    return ItemTable.endObject(builder);
  }

  public static void startObject(tp3 builder) { builder.g0(3); }
  public static void addFlag(tp3 builder, byte flag) { builder.e(0, flag, 0); }
  public static void addPriority(tp3 builder, int priority) { builder.k(2, priority, 0); }
  public static void addCount(tp3 builder, int count) { builder.o(1, count, 0); }
  public static void addOffset(tp3 builder, int items) { builder.h0(4, items, 4); }
  /**
   * Elements are pushed from last to first so they read back in array order. An empty array gives
   * a zero-length vector.
   */
  public static int createIdsVector(tp3 builder, int[] data) { builder.h0(4, data.length, 4); for (int i = data.length - 1; i >= 0; i--) builder.n(data[i]); return builder.E(); }
  public static int endObject(tp3 builder) {
    return builder.D();
  }
  public static final class ItemVector extends fb0 {
    public ItemVector initVector(int _vector, int _element_size, ByteBuffer _bb) { b(_vector, _element_size, _bb); return this; }

    public ItemTable getItem(int j) { return getItemInto(new ItemTable(), j); }
    /**
     * Each element is an offset that is resolved through indirect before init.
     */
    public ItemTable getItemInto(ItemTable obj, int j) { return obj.init(ItemTable.indirect(a(j), d), d); }
  }
}
