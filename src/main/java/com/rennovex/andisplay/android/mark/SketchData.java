package com.rennovex.andisplay.android.mark;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * What is drawn on a SketchView: its strokes, oldest first.
 */
public class SketchData {
    public final List<Stroke> strokes = new ArrayList<>();

    public static class Stroke {
        public final Path path = new Path();
        public final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }
}
