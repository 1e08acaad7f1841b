/*
 * Stand-in for multi-image-selector's MultiImageSelectorActivity (me.nereo, not served by a
 * registry): the photo picker that the andisplay client opens for a file receiver's code. Not
 * finished yet: only the screen the callers name; the file-sending issue gives it its picking.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;

public class MultiImageSelectorActivity extends Activity {
}
