/*
 * checkEnabled delegates to isEnabled, which returns false for any span; combine passes its four
 * arguments to sqc.a.
 */
package unnamed;

public final class SpanSupport {
  public static boolean isEnabled(zqc reportingSpan) {
    return false;
  }

  public static mp combine(
      zqc reportingSpan,
      mp name,
      mp context,
      mp yielded) {
    return sqc.a(reportingSpan, name, context, yielded);
  }

  public static boolean checkEnabled(zqc reportingSpan) {
    return isEnabled(reportingSpan);
  }
}
