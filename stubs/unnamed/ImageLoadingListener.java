/*
 * Stand-in for the image viewer library's loading indicator (see ImageRequestBuilder); the
 * stand-in viewer shows its loading placeholder instead.
 */
package unnamed;

public class ImageLoadingListener {
}
