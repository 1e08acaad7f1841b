/*
 * Static helpers on a zr1 signal: size, payload and count return 0, null and 0 for any signal, the
 * get methods delegate to them, and withPayload forwards to wr1.a.
 */
package unnamed;

import org.jetbrains.annotations.Nullable;

public final class SignalUtils {

  public static int size(zr1 signal) {
    return 0;
  }

  @androidx.annotation.Nullable
  public static Object payload(zr1 signal) {
    return null;
  }

  public static int count(zr1 signal) {
    return 0;
  }

  public static zr1 withPayload(zr1 signal, Object payload) {
    return wr1.a(signal, payload);
  }

  public static int getSize(zr1 signal) {
    return size(signal);
  }

  public static Object getPayload(zr1 signal) {
    return payload(signal);
  }

  public static int getCount(zr1 signal) {
    return count(signal);
  }
}
