/*
 * Converts an integer vertex-mode value into the matching Android Canvas.VertexMode.
 */
package unnamed;

import androidx.annotation.NonNull;
import android.graphics.Canvas;

public final class VertexModeKt {
    @NonNull
    public static final Canvas.VertexMode toVertexMode(int $this$toVertexMode) {
        CanvasVertexModes.VertexModeSet b = CanvasVertexModes.MODES;
        // Checks triangles, then triangle strip, then triangle fan, and the first match wins; a
        // value matching none falls back to TRIANGLES.
        return CanvasVertexModes.contains($this$toVertexMode, b.triangles()) ? Canvas.VertexMode.TRIANGLES : CanvasVertexModes.contains($this$toVertexMode, b.triangleStrip()) ? Canvas.VertexMode.TRIANGLE_STRIP : CanvasVertexModes.contains($this$toVertexMode, b.triangleFan()) ? Canvas.VertexMode.TRIANGLE_FAN : Canvas.VertexMode.TRIANGLES;
    }
}
