/*
 * Shifts span text up or down by scale times the font ascent, adding the same shift when measuring
 * and when drawing so that layout and rendering agree.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that shifts the text baseline by a multiple of the font ascent.
 */
@StabilityInferred(parameters = 1)
public class BaselineShiftSpan extends MetricAffectingSpan {
    public static final int $stable = 0;
    public final float scale;

    public final float getScale() {
        return scale;
    }

    public BaselineShiftSpan(float scale) {
        this.scale = scale;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Ascent is negative, so a positive scale raises text: an ascent of -21 with scale 0.5
        // gives -10.5, which ceil rounds to -10.
        ds.baselineShift += (int) Math.ceil(ds.ascent() * scale);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint ds) {
        ds.baselineShift += (int) Math.ceil(ds.ascent() * scale);
    }
}
