/*
 * Groups stateless boolean predicates and millisecond timing constants behind one shared INSTANCE,
 * so calls need no particular order. shouldShow and shouldTrigger fold several flags into one
 * decision. Their static $default companions substitute false for the last flag when its mask bit
 * is set, then delegate. The rest are one-line negations and conjunctions of their arguments.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(
   parameters = 1
)
public final class ConditionEvaluator {
   @NonNull
   public static final ConditionEvaluator INSTANCE = new ConditionEvaluator();
   /**
    * STATE_ACTIVE and STATE_ON share the value 1; STATE_NONE is 0.
    */
   public static final int STATE_ACTIVE = 1;
   public static final int STATE_ON = 1;
   public static final int STATE_NONE = 0;
   /**
    * All durations here are milliseconds: 60000 is 60 s, 6000 is 6 s and 3000 is 3 s.
    */
   public static final long MAX_TIMEOUT_MS = 60000L;
   public static final long TIMEOUT_MS = 6000L;
   public static final long SHORT_TIMEOUT_MS = 3000L;
   public static final long LONG_DELAY_MS = 20000L;
   public static final long MEDIUM_DELAY_MS = 15000L;
   public static final long SHORT_DELAY_MS = 3000L;
   public static final long BRIEF_DELAY_MS = 1500L;
   public static final long MIN_DELAY_MS = 800L;

   // Default-argument bridge: when bit 0x20 of mask is set, isEdgeBack defaults to false.
   public static boolean shouldShow$default(ConditionEvaluator evaluator, boolean isAvailable, boolean isAttached, boolean hasConfiguration, boolean isDismissed, boolean hasError, boolean isEdgeBack, int mask, Object marker) {
      return evaluator.shouldShow(isAvailable, isAttached, hasConfiguration, isDismissed, hasError, (mask & 0x20) != 0 ? false : isEdgeBack);
   }

   // Default-argument bridge: when bit 0x80 of mask is set, isForced defaults to false.
   public static boolean shouldTrigger$default(ConditionEvaluator evaluator, boolean isOn, boolean wasPreviouslyActive, boolean isExplicitlyClosed, boolean isActionInProgress, boolean isRelevantStateOn, long currentTimeMs, long thresholdTimeMs, boolean isForced, int mask, Object marker) {
      return evaluator.shouldTrigger(isOn, wasPreviouslyActive, isExplicitlyClosed, isActionInProgress, isRelevantStateOn, currentTimeMs, thresholdTimeMs, (mask & 0x80) != 0 ? false : isForced);
   }

   public final boolean andBoth(boolean a, boolean b) {
      return a && b;
   }

   public final boolean negate(boolean value) {
      return !value;
   }

   public final boolean alwaysFalse(boolean ignored, int unusedCount) {
      return false;
   }

   public final boolean passThrough(boolean value) {
      return value;
   }

   public final boolean alwaysTrue(boolean ignored) {
      return true;
   }

    /**
     * Treats every count below 1 as zero, so a negative value such as -3 also returns true.
     */
    public final boolean isZero(int count) {
        return count < 1;
    }

    public final boolean isFalse(boolean value) {
        return !value;
    }

    public final boolean shouldTrigger(boolean isOn, boolean wasPreviouslyActive, boolean isExplicitlyClosed, boolean isActionInProgress, boolean isRelevantStateOn, long currentTimeMs, long thresholdTimeMs, boolean isForced) {
        // Any one of these four blockers ends the check before activation or time is looked at,
        // and isForced cannot override them.
        if (!isOn || isExplicitlyClosed || isActionInProgress || !isRelevantStateOn) {
            return false;
        }

        // isForced lets a first-time trigger through when wasPreviouslyActive is false.
        if (!wasPreviouslyActive && !isForced) {
            return false;
        }

        // Reaching the threshold exactly counts: current 5000 with threshold 5000 gives true, and
        // 4999 gives false.
        return currentTimeMs >= thresholdTimeMs;
    }

   public final boolean shouldShow(boolean isAvailable, boolean isAttached, boolean hasConfiguration, boolean isDismissed, boolean hasError, boolean isEdgeBack) {
       // isEdgeBack vetoes showing even when every other flag favors it.
       if (isEdgeBack) {
           return false;
       }
       // Example: (true, true, true, false, false) gives true, and setting either isDismissed or
       // hasError turns it false.
       return isAvailable && isAttached && hasConfiguration && !isDismissed && !hasError;
   }

   public final boolean isOnlyFirst(boolean isFirst, boolean shouldIgnore) {
      return isFirst && !shouldIgnore;
   }

   public final boolean bothTrue(boolean a, boolean b) {
      return a && b;
   }

   public final boolean isZeroWhen(int count, boolean condition) {
      return condition && count < 1;
   }

   public final boolean allClear(boolean a, boolean b, boolean c, boolean d) {
      // Example: (true, false, true, false) gives false because c is set; only (true, false,
      // false, false) gives true.
      return a && !b && !c && !d;
   }

    public final boolean isNotActive(boolean isActive) {
        return !isActive;
    }

    public final boolean isNotVisible(boolean visible) {
        return !visible;
    }
}
