package com.bumptech.glide.load;

import androidx.annotation.RequiresApi;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import unnamed.bg9;
import unnamed.ed8;
import unnamed.zx;

/**
 * A utility class for obtaining the orientation and type of an image header from a list of {@link
 * ImageHeaderParser}s.
 */
public final class a_2 {
  // 5mb.
  public static final int a = 5 * 1024 * 1024;

  /**
   * Returns the orientation for the image data in the provided {@link InputStream}. This method
   * does not close the provided stream and expects the caller to clean up the stream.
   * 解析image图片的角度
   * @param parsers The list of parsers to consider.
   * @param is      The InputStream to part.
   * @param byteArrayPool The pool to get byte[] to use for reading the image header.
   */
  public static int b(@NonNull List<ImageHeaderParser> parsers,
      @Nullable InputStream is, @NonNull final zx byteArrayPool) throws IOException {
    // A null stream yields -1, the same value as when no parser recognises the data.
    if (is == null) {
      return -1;
    }

    // Each parser must read from the start of the header, so the stream needs mark/reset. Streams
    // without it are wrapped.
    if (!is.markSupported()) {
      is = new bg9(is, byteArrayPool);
    }

    // With a 5 MB mark limit, a parser that reads further than that before reset may leave the
    // mark invalid under the InputStream contract.
    is.mark(a);
    final InputStream finalIs = is;
    return c(
        parsers,
        new f() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(finalIs, byteArrayPool);
            } finally {
              // Resetting in finally puts the next parser back at the header, even if this one
              // threw or returned -1.
              finalIs.reset();
            }
          }
        });
  }

  /**
   * Returns the orientation for the image data in the file descriptor.
   * 解析image图片的角度
   * @param parsers       The list of parsers to consider.
   * @param rewinder The opened file descriptor.
   * @param byteArrayPool The pool to get byte[] to use for reading the image header.
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  public static int a(
      @NonNull List<ImageHeaderParser> parsers,
      @NonNull final ed8 rewinder,
      @NonNull final zx byteArrayPool)
      throws IOException {
    return c(
        parsers,
        new f() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            // Instead of mark/reset, a fresh stream is opened on the descriptor for each parser.
            InputStream is = null;
            try {
              is =
                  new bg9(
                      new FileInputStream(rewinder.a().getFileDescriptor()),
                      byteArrayPool);
              return parser.getOrientation(is, byteArrayPool);
            } finally {
              if (is != null) {
                try {
                  // Close errors are ignored so they cannot hide the parser's result or its
                  // exception.
                  is.close();
                } catch (IOException e) {
                  // Do nothing.
                }
              }
              // rewinder.a() is called again after every parser, whether that parser returned or
              // threw.
              rewinder.a();
            }
          }
        });
  }

  public static int c(@NonNull List<ImageHeaderParser> parsers, f callback)
      throws IOException {
    // List order is priority: the first parser answering other than -1 wins. An empty list gives
    // -1.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int orientation = callback.a(parser);
      if (orientation != -1) {
        return orientation;
      }
    }
    return -1;
  }

  /**
   * Returns the type for the image data in the provided {@link InputStream}. This method does not
   * close the provided stream and expects the caller to clean up the stream.
   * 解析图片类型
   * @param parsers       The list of parsers to consider.
   * @param is            The InputStream to part.
   * @param byteArrayPool The pool to get byte[] to use for reading the image header.
   */
  @NonNull
  public static ImageHeaderParser.ImageType e(@NonNull List<ImageHeaderParser> parsers,
      @Nullable InputStream is, @NonNull final zx byteArrayPool) throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    if (!is.markSupported()) {
      is = new bg9(is, byteArrayPool);
    }

    is.mark(a);
    final InputStream finalIs = is;
    return g(
        parsers,
        new g() {
          @Override
          public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(finalIs);
            } finally {
              finalIs.reset();
            }
          }
        });
  }

  /**
   * Returns the type for the image data in the provided {@link ByteBuffer}.
   * 解析图片类型
   * @param parsers The list of parsers to consider.
   * @param byteBuffer The image data.
   */
  @NonNull
  public static ImageHeaderParser.ImageType f(@NonNull List<ImageHeaderParser> parsers,
      @Nullable final ByteBuffer byteBuffer) throws IOException {
    if (byteBuffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    return g(
        parsers,
        new g() {
          @Override
          public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            return parser.getType(byteBuffer);
          }
        });
  }

  /**
   * Returns the type for the image in the given file descriptor.
   * 解析图片类型
   * @param parsers       The list of parsers to consider.
   * @param rewinder The opened file descriptor.
   * @param byteArrayPool The pool to get byte[] to use for reading the image header.
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  @NonNull
  public static ImageHeaderParser.ImageType d(
      @NonNull List<ImageHeaderParser> parsers,
      @NonNull final ed8 rewinder,
      @NonNull final zx byteArrayPool)
      throws IOException {
    return g(
        parsers,
        new g() {
          @Override
          public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            InputStream is = null;
            try {
              is = new bg9(
                  new FileInputStream(rewinder.a().getFileDescriptor()),
                  byteArrayPool);
              return parser.getType(is);
            } finally {
              if (is != null) {
                try {
                  is.close();
                } catch (IOException e) {
                  // Do nothing.
                }
              }
              rewinder.a();
            }
          }
        });
  }

  @NonNull
  public static ImageHeaderParser.ImageType g(@NonNull List<ImageHeaderParser> parsers,
      g callback)
      throws IOException {
    // Same rule as c: the first type other than UNKNOWN wins, and an empty list gives UNKNOWN.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type = callback.a(parser);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  /**
   * Callback shapes that let c and g share one loop across the stream, buffer and descriptor
   * variants.
   */
  public interface f {
    int a(ImageHeaderParser imageHeaderParser) throws IOException;
  }

  public interface g {
    ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
  }
}
