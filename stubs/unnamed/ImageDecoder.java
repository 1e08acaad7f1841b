/*
 * Stand-in for the image viewer library's position indicator (see ImageRequestBuilder); the
 * stand-in viewer shows no indicator.
 */
package unnamed;

public class ImageDecoder {
}
