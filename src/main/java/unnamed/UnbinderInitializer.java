/*
 * Loading the class runs a static block that reads Unbinder.EMPTY; calling init() only forces that
 * load.
 */
package unnamed;

import butterknife.Unbinder;

public final class UnbinderInitializer {
  static {
    Unbinder unbinder = Unbinder.EMPTY;
  }

  public static void init() {}
}
