package com.rennovex.andisplay.config;

/**
 * How the mirror views fit a box's picture: orientation 0 follows the view (1 turns it by
 * getRotation degrees), the aspect ratio is kept and the picture is not stretched.
 */
public class DisplayConfig {
    private static final DisplayConfig INSTANCE = new DisplayConfig();

    private int orientation;
    private int rotation;
    private boolean keepAspectRatio = true;
    private boolean stretched;

    public static DisplayConfig getInstance() {
        return INSTANCE;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isKeepAspectRatio() {
        return keepAspectRatio;
    }

    public boolean isStretched() {
        return stretched;
    }
}
