/*
 * Declares how a Typeface is looked up from a font source, a weight and a style.
 */
package unnamed;

import android.graphics.Typeface;

public interface FontProvider extends ProviderBase {

    Typeface getTypeface(FontSource source, int weight, int style);

}
