/*
 * Builds TimedFloatMap instances holding zero to five time/value pairs. The get- and of- methods
 * return the read-only TimedFloatMap type, while the new- methods return MutableTimedFloatMap so
 * callers can keep editing. Every of- and new- builder creates a fresh map and passes its pairs to
 * put in argument order. getEmpty and getEmptyShared both return one shared instance.
 */
package unnamed;

import androidx.annotation.NonNull;

public final class TimedFloatFactory {

  /**
   * Built with the capacity argument 0 and returned by both getEmpty and getEmptyShared; it is
   * declared as the mutable type, so a put on it changes what every later caller receives.
   */
  public static final MutableTimedFloatMap emptyInstance = new MutableTimedFloatMap(0);

  public static final @NonNull TimedFloatMap getEmpty() {
    return emptyInstance;
  }

  public static final @NonNull TimedFloatMap getEmptyShared() {
    return emptyInstance;
  }

  public static final @NonNull TimedFloatMap ofOneEntry(long time0, float val0) {
    // Uses the no-argument constructor, not the capacity-0 one that builds the shared empty
    // instance.
    MutableTimedFloatMap instance = new MutableTimedFloatMap();
    instance.put(time0, val0);
    return instance;
  }

  public static final @NonNull TimedFloatMap ofTwoEntries(long time0, float val0, long time1, float val1) {
    MutableTimedFloatMap instance = new MutableTimedFloatMap();
    instance.put(time0, val0);
    instance.put(time1, val1);
    return instance;
  }

  public static final @NonNull TimedFloatMap ofThreeEntries(
      long time0, float val0, long time1, float val1, long time2, float val2) {
    MutableTimedFloatMap instance = new MutableTimedFloatMap();
    instance.put(time0, val0);
    instance.put(time1, val1);
    instance.put(time2, val2);
    return instance;
  }

  public static final @NonNull TimedFloatMap ofFourEntries(
      long time0, float val0, long time1, float val1, long time2, float val2, long time3,
      float val3) {
    MutableTimedFloatMap instance = new MutableTimedFloatMap();
    instance.put(time0, val0);
    instance.put(time1, val1);
    instance.put(time2, val2);
    instance.put(time3, val3);
    return instance;
  }

  public static final @NonNull TimedFloatMap ofFiveEntries(
      long time0, float val0, long time1, float val1, long time2, float val2, long time3, float val3,
      long time4, float val4) {
    MutableTimedFloatMap instance = new MutableTimedFloatMap();
    instance.put(time0, val0);
    instance.put(time1, val1);
    instance.put(time2, val2);
    instance.put(time3, val3);
    instance.put(time4, val4);
    return instance;
  }

  /**
   * Unlike getEmpty, returns a new map on each call, so filling it does not affect other callers.
   */
  public static final @NonNull MutableTimedFloatMap newEmpty() {
    return new MutableTimedFloatMap();
  }

  /**
   * Builds the same contents as ofOneEntry but is typed as the mutable map, so callers can keep
   * adding entries.
   */
  public static final @NonNull MutableTimedFloatMap newOneEntry(long time0, float val0) {
    MutableTimedFloatMap instance = new MutableTimedFloatMap();
    instance.put(time0, val0);
    return instance;
  }

  public static final @NonNull MutableTimedFloatMap newTwoEntries(long time0, float val0, long time1, float val1) {
    MutableTimedFloatMap instance = new MutableTimedFloatMap();
    instance.put(time0, val0);
    instance.put(time1, val1);
    return instance;
  }

  public static final @NonNull MutableTimedFloatMap newThreeEntries(
      long time0, float val0, long time1, float val1, long time2, float val2) {
    MutableTimedFloatMap instance = new MutableTimedFloatMap();
    instance.put(time0, val0);
    instance.put(time1, val1);
    instance.put(time2, val2);
    return instance;
  }

  public static final @NonNull MutableTimedFloatMap newFourEntries(
      long time0, float val0, long time1, float val1, long time2, float val2, long time3,
      float val3) {
    MutableTimedFloatMap instance = new MutableTimedFloatMap();
    instance.put(time0, val0);
    instance.put(time1, val1);
    instance.put(time2, val2);
    instance.put(time3, val3);
    return instance;
  }

  /**
   * The largest builder; maps with more than five pairs have to be grown with put on the result of
   * newEmpty or one of these builders.
   */
  public static final @NonNull MutableTimedFloatMap newFiveEntries(
      long time0, float val0, long time1, float val1, long time2, float val2, long time3, float val3,
      long time4, float val4) {
    MutableTimedFloatMap instance = new MutableTimedFloatMap();
    instance.put(time0, val0);
    instance.put(time1, val1);
    instance.put(time2, val2);
    instance.put(time3, val3);
    instance.put(time4, val4);
    return instance;
  }
}
