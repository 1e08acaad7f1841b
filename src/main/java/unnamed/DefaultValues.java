/*
 * Shared default values and small static helpers. The float constants are defaults for alpha,
 * translation, scale, rotation, pivot, shadow offset and elevation. The int, long and list
 * defaults are computed once, during class initialisation, from each value type's companion
 * object. The getters return the same static fields as the constants.
 */
package unnamed;

import androidx.annotation.NonNull;
import java.util.List;

public final class DefaultValues {
  public final static float DEFAULT_ALPHA = 0.0f;
  public final static float DEFAULT_TRANSLATION_X = 0.0f;
  public final static float DEFAULT_TRANSLATION_Y = 0.0f;
  public final static float DEFAULT_SCALE_X = 1.0f;
  public final static float DEFAULT_SCALE_Y = 1.0f;
  public final static float DEFAULT_ROTATION = 0.0f;
  public final static float DEFAULT_PIVOT_X = 0.0f;
  public final static float DEFAULT_PIVOT_Y = 0.0f;
  public final static float DEFAULT_ELEVATION = 4.0f;
  public final static float DEFAULT_SHADOW_X = 0.0f;
  public final static float DEFAULT_SCALE = 1.0f;
  public final static float DEFAULT_SHADOW_Y = 0.0f;
  /**
   * Reading these defaults makes the companion classes of WeightType, ModeType, ColorMode and
   * PackedValue load before this class finishes initialising.
   */
  public final static int DEFAULT_WEIGHT = WeightType.Companion.defaultValue();
  public final static int DEFAULT_MODE = ModeType.Companion.defaultValue();
  public final static int DEFAULT_COLOR = ColorMode.Companion.defaultValue();
  public final static long DEFAULT_SIZE = PackedValue.Companion.defaultValue();

  /**
   * This one list instance is returned by getEMPTY_LIST and parseList.
   */
  @NonNull
  public final static List<Node> EMPTY_LIST = ListUtils.emptyList();

  public final static int DEFAULT_FLAGS = FlagsType.Companion.defaultValue();
  @NonNull public final static String EMPTY_STRING = "";
  @NonNull
  public final static String DEFAULT_NAME = EMPTY_STRING;

  public final static int getDEFAULT_WEIGHT() {
    return DEFAULT_WEIGHT;
  }

  public final static int getDEFAULT_MODE() {
    return DEFAULT_MODE;
  }

  public final static int getDEFAULT_FLAGS() {
    return DEFAULT_FLAGS;
  }

  public final static int getDEFAULT_COLOR() {
    return DEFAULT_COLOR;
  }

  public final static long getDEFAULT_SIZE() {
    return DEFAULT_SIZE;
  }

  @NonNull
  public final static List<Node> getEMPTY_LIST() {
    return EMPTY_LIST;
  }

  /**
   * Creates a new builder on each call, hands it to init to fill, and returns what build()
   * produces once init has returned.
   */
  @NonNull
  public final static List<Node> buildList(@NonNull Block<? super NodeListBuilder, NoResult> init) {
    NodeListBuilder sb = new NodeListBuilder();
        init.call(sb);
    return sb.build();
  }

  public final static boolean isSameValue(long a, long b) {
    // Two packed values match only when their first, second and third components, read through the
    // PackedValue accessors, are all equal.
    return PackedValue.first(a) == PackedValue.first(b) && PackedValue.second(a) == PackedValue.second(b) && PackedValue.third(a) == PackedValue.third(b);
  }

  @NonNull
  public final static List<Node> parseList(@NullableValue String source) {
    // A null source skips the parser and yields the shared EMPTY_LIST.
    if (source == null) {
      return EMPTY_LIST;
    }
    return new NodeParser().parse(source).toList();
  }

  public final static boolean isEmptyValue(@NullableValue Fill fill) {
    // A SolidFill counts as empty when its colour mode matches either the default or the alternate
    // value. Any other non-null fill is not empty, and null is.
    return fill instanceof SolidFill ? ColorMode.isSame(((SolidFill)fill).colorMode(), ColorMode.Companion.defaultValue()) || ColorMode.isSame(((SolidFill)fill).colorMode(), ColorMode.Companion.alternateValue()) : fill == null;
  }
}
