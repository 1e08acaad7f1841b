package unnamed;

import org.jupnp.util.MimeType;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.TextItem;
import org.jupnp.support.model.item.VideoItem;

/**
 * Holds only static queries and helpers. The Range lint suppression covers getColumnIndex results
 * used directly as column positions; such a position would be -1 for a column the cursor lacks.
 */
@SuppressLint("Range")
public class MediaContentDao {
    public static final String TAG = "ContentDAO";
    /**
     * Container IDs given as the parent of each DIDL item built below: videos use "1", audio "2",
     * images "3" and documents "5".
     */
    public static final String ROOT_PARENT_ID = "0";
    public static final String VIDEO_PARENT_ID = "1";
    public static final String AUDIO_PARENT_ID = "2";
    public static final String IMAGE_PARENT_ID = "3";
    public static final String TEXT_PARENT_ID = "5";
    public static final String VIDEO_ITEM_PREFIX = "video-item-";
    public static final String AUDIO_ITEM_PREFIX = "audio-item-";
    public static final String IMAGE_ITEM_PREFIX = "image-item-";
    public static final String TEXT_ITEM_PREFIX = "text-item-";
    /**
     * MIME strings compared with equals against the MediaStore MIME_TYPE column, so they must
     * match it character for character.
     */
    public final static String MIME_OCTET_STREAM = "application/octet-stream";
    public final static String MIME_PDF = "application/pdf";
    public final static String MIME_DOC = "application/msword";
    public final static String MIME_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public final static String MIME_TEXT_PLAIN = "text/plain";
    public final static String MIME_HTML = "text/html";
    public final static String MIME_XHTML = "application/xhtml+xml";

    public final static String MIME_XLS = "application/vnd.ms-excel";
    public final static String MIME_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public final static String MIME_PPT = "application/vnd.ms-powerpoint";

    public final static String MIME_MS_POWERPOINT = "application/mspowerpoint";
    public final static String MIME_MS_PPT_ALT = "application/ms-powerpoint";
    public final static String MIME_X_POWERPOINT = "application/x-powerpoint";
    public final static String MIME_MSPOWERPNT = "application/mspowerpnt";
    public final static String MIME_VND_MSPOWERPOINT = "application/vnd-mspowerpoint";
    public final static String MIME_X_MSPOWERPOINT = "application/x-mspowerpoint";
    public final static String MIME_X_M = "application/x-m";
    public final static String MIME_PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

    /**
     * Default MIME set for getDocumentItems. Its nine entries fill, in order, the nine
     * placeholders of that method's selection.
     */
    public static String[] DOCUMENT_MIME_TYPES = new String[]{
            MIME_DOC,
            MIME_DOCX,
            MIME_PDF,

            MIME_XLS,
            MIME_XLSX,

            MIME_PPT,
            MIME_PPTX,

            MIME_TEXT_PLAIN
    };

    /**
     * Per-category MIME sets passed as selection arguments to getDocumentItems, which binds one
     * value per placeholder in its nine-placeholder selection.
     */
    public static String[] WORD_MIME_TYPES = new String[]{MIME_DOC, MIME_DOCX};
    public static String[] PDF_MIME_TYPES = new String[]{MIME_PDF};
    public static String[] EXCEL_MIME_TYPES = new String[]{MIME_XLS, MIME_XLSX};

    /**
     * Groups the several MIME strings used for PowerPoint files. getDocumentItems assigns a suffix
     * only to MIME_PPT and MIME_PPTX, so rows of the other seven types get IDs with no suffix.
     */
    public static String[] PPT_MIME_TYPES = new String[]{
            MIME_PPT,
            MIME_MS_POWERPOINT,
            MIME_MS_PPT_ALT,
            MIME_X_POWERPOINT,
            MIME_MSPOWERPNT,
            MIME_VND_MSPOWERPOINT,
            MIME_X_MSPOWERPOINT,
            MIME_X_M,
            MIME_PPTX
    };

    public static String[] TEXT_MIME_TYPES = new String[]{MIME_TEXT_PLAIN};

    /**
     * Picks an integer downscale factor, not limited to powers of two, using reqWidth as the
     * target for both sides. Call it after a bounds-only decode has filled outWidth and outHeight.
     * It starts from the larger of the two integer ratios and returns 1 when both sides are below
     * the target. It then steps down once for each side that the factor would shrink below the
     * target. Example: 2000x1500 with 600 gives max(3, 2) = 3. 2000/3 = 666 keeps the width, but
     * 1500/3 = 500 drops below 600, so 2 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = Math.max(width / reqWidth, height / reqWidth);
        if (inSampleSize == 0) {
            return 1;
        }
        if (inSampleSize > 1 && width > reqWidth && width / inSampleSize < reqWidth) {
            inSampleSize--;
        }
        if (inSampleSize > 1 && height > reqWidth && height / inSampleSize < reqWidth) {
            inSampleSize--;
        }
        return inSampleSize;
    }

    /**
     * Base URI for per-album art; callers append the album ID as the last path segment.
     */
    public static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Stores the bitmap once per name under the app's external cache pics folder and returns the
     * absolute path. If name.jpg already exists, its path is returned without writing, so a
     * different bitmap under the same name is not stored. Returns null when the stream cannot be
     * opened, flushed or closed; an IOException from createNewFile propagates to the caller.
     */
    public static String saveBitmapToCache(Bitmap bitmap, String name) throws IOException {
        //保存的图片到前还有一道工序，就是准备保存图片的路径、文件名等信息，
        //因为要保存图片，首先得有个保存图片的路径。有了保存路径后，把你要保存的图片放到这个路径下，并为这个图片取一个唯一的图片名
        String Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + DisplayApplication.appContext.getPackageName() + "/cache/pics";
        File file = new File(Path + "/" + name + ".jpg");
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        // Folders are made first because createNewFile throws when the parent directory is
        // missing.
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        file.createNewFile();
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // The data is encoded as PNG even though the file name ends in .jpg. Bitmap.compress
        // ignores the quality value for lossless PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 60, stream);
        try {
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }


    /**
     * Returns str unchanged, or a reinterpreted copy, depending on which charset encoder accepts
     * it first. The order is fixed: GB2312, ISO-8859-1, GBK, UTF-8, UTF-16. Plain ASCII is
     * accepted by GB2312 and returned at the first check.
     */
    public static String repairCharset(String str) {
        Charset charset_GB2312 = Charset.forName("GB2312");
        boolean IfCanEncode = charset_GB2312.newEncoder().canEncode(str);
        if (IfCanEncode) {
            Log.d(TAG, "GB2312...");
            return str;
        }

        // A string that fits only ISO-8859-1 is treated as misread bytes. Its Latin-1 bytes, one
        // per char, are decoded again as GBK, so two such chars can merge into one GBK character.
        // If GBK is unsupported, str is returned as is.
        Charset charset_ISO_8859_1 = Charset.forName("ISO-8859-1");
        IfCanEncode = charset_ISO_8859_1.newEncoder().canEncode(str);
        if (IfCanEncode) {
            Log.d(TAG, "ISO-8859-1...");
            String repair = null;
            try {
                repair = new String(str.getBytes("ISO-8859-1"), "GBK");
                return repair;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return str;
        }

        // GBK extends GB2312, so this branch accepts strings with characters that GB2312 lacks but
        // GBK has.
        Charset charset_GBK = Charset.forName("GBK");
        IfCanEncode = charset_GBK.newEncoder().canEncode(str);
        if (IfCanEncode) {
            Log.d(TAG, "GBK...");
            return str;
        }

        // The UTF-8 round trip yields the same text. The GBK round trip then swaps every character
        // GBK cannot map for the replacement byte, because String.getBytes substitutes rather than
        // throws. The GBK check above failed, so at least one character is replaced.
        Charset charset_UTF8 = Charset.forName("UTF-8");
        IfCanEncode = charset_UTF8.newEncoder().canEncode(str);
        if (IfCanEncode) {
            Log.d(TAG, "UTF-8...");
            String repair = str;
            try {
                repair = new String(str.getBytes("UTF-8"), "UTF-8");
                String temp = new String(repair.getBytes("GBK"), "GBK");
                return temp;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return repair;
            }

        }

        // Reached only when the UTF-8 encoder rejects the string; both outcomes return str as is.
        Charset charset_UTF16 = Charset.forName("UTF-16");
        IfCanEncode = charset_UTF16.newEncoder().canEncode(str);
        if (IfCanEncode) {
            Log.d(TAG, "UTF-16...");
            return str;
        }

        return str;
    }

    /**
     * Evaluated once when the class initializes, from DisplayApplication.appContext. It names the
     * same folder that saveBitmapToCache builds by hand and that loadCachedPic and saveJpegToCache
     * use.
     */
    public static final String PIC_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + DisplayApplication.appContext.getPackageName() + "/cache/pics";

    /**
     * Walks every image, newest taken first, and submits one TaskExecutor task per row. Each task
     * captures values copied out of the cursor, so closing the cursor after the loop does not
     * affect tasks that run later.
     */
    public static void compressLargeImages() {
        String[] proj = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DESCRIPTION};
        ContentResolver contentResolver = DisplayApplication.appContext.getContentResolver();
        Cursor mediaCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC ");
        if (mediaCursor == null) {
            return;
        }
        while (mediaCursor.moveToNext()) {
            final String[] localPath = {mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA))};
            final String title = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.TITLE));
            final long size = mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Only images larger than 2048000 bytes are re-encoded. An existing cache file
                    // named after the title skips the work, so two images with the same title
                    // share one cache file.
                    if (size > 2048000) {
                        if (fileExists(PIC_CACHE_DIR + "/" + title + ".jpg")) {
                            localPath[0] = PIC_CACHE_DIR + "/" + title + ".jpg";
                            return;
                        }
                        // Decodes the whole image at full resolution, then saveJpegToCache stores
                        // it as a quality 25 JPEG under title.jpg.
                        Bitmap bitmap = BitmapFactory.decodeFile(localPath[0]);
                        saveJpegToCache(title + ".jpg", bitmap);
                        localPath[0] = PIC_CACHE_DIR + "/" + title + ".jpg";
                    }
                }
            });

        }
        mediaCursor.close();
    }

    /**
     * Returns false for a missing path, and also when constructing or checking the File throws,
     * such as for a null path.
     */
    public static boolean fileExists(String file) {
        try {
            File output = new File(file);
            if (!output.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reads the album_art column from the album's row and returns the first row's value. Returns
     * null when there is no row, when the value is null, or when the query or cursor access
     * throws, including on a null cursor.
     */
    public static String getAlbumArtPath(int albumId) {
        String url = null;
        try {
            Cursor cursor = DisplayApplication.appContext.getContentResolver().query(
                    Uri.parse("content://media/external/audio/albums/" + albumId), new String[]{"album_art"}, null, null, null);
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                cursor.moveToNext();
                url = cursor.getString(0);
            }

            cursor.close();
            if (url != null) {
                return url;
            }
        } catch (Exception e) {
            new StringBuilder().append("Exception:").append(e.toString());
            return null;
        }

        return url;
    }

    /**
     * Returns album art sized for small use (target 40 px) or large use (target 600 px). A
     * negative album_id tries the song's own art, then the default art when allowdefalut is set.
     * Otherwise the album art URI is decoded, and a FileNotFoundException falls back to
     * decodeAlbumArt and then the default art. Without allowdefalut the result can be null.
     */
    public static Bitmap getAlbumArtBitmap(long song_id, long album_id, boolean allowdefalut, boolean small) {
        if (album_id < 0) {
            if (song_id >= 0) {
                Bitmap bm = decodeAlbumArt(DisplayApplication.appContext, song_id, -1);
                if (bm != null) {
                    return bm;
                }
            }

            if (allowdefalut) {
                return getDefaultAlbumArt(DisplayApplication.appContext, small);
            }

            return null;
        }

        ContentResolver res = DisplayApplication.appContext.getContentResolver();
        Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, album_id);
        if (uri != null) {
            InputStream in = null;
            try {
                in = res.openInputStream(uri);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                opts.inJustDecodeBounds = true;
                // Bounds-only pass: this fills outWidth and outHeight without allocating pixels,
                // so calculateInSampleSize can choose the factor before the real decode.
                BitmapFactory.decodeStream(in, null, opts);

                if (small) {
                    opts.inSampleSize = calculateInSampleSize(opts, 40);
                } else {
                    opts.inSampleSize = calculateInSampleSize(opts, 600);
                }
                opts.inJustDecodeBounds = false;
                opts.inDither = false;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // The bounds pass consumed the stream, so it is closed here and reopened for the
                // pixel decode. The finally block closes the second stream.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                in = res.openInputStream(uri);
                return BitmapFactory.decodeStream(in, null, opts);
            } catch (FileNotFoundException ex) {
                // When the song is known, -1 for the album makes decodeAlbumArt use the per-song
                // art URI. Otherwise it retries the same album URI through a file descriptor.
                Bitmap bm = decodeAlbumArt(DisplayApplication.appContext, song_id, song_id >= 0 ? -1 : album_id);
                if (bm != null) {
                    // A bitmap with no config is copied to RGB_565. If that copy yields null, the
                    // default art is returned when allowed; otherwise null is returned.
                    if (bm.getConfig() == null) {
                        bm = bm.copy(Bitmap.Config.RGB_565, false);
                        if (bm == null && allowdefalut) {
                            return getDefaultAlbumArt(DisplayApplication.appContext, small);
                        }
                    }
                } else if (allowdefalut) {
                    bm = getDefaultAlbumArt(DisplayApplication.appContext, small);
                }

                return bm;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;

    }


    /**
     * Opens a read-only descriptor on the per-song art URI when album_id is negative, else on the
     * album art URI, and decodes it in two passes with a fixed 600 px target. Throws
     * IllegalArgumentException when both IDs are negative. A missing URI is printed and yields
     * null. The descriptor is closed in finally after decoding.
     */
    public static Bitmap decodeAlbumArt(final Context context, final long song_id,
                                        long album_id) {
        FileDescriptor fd = null;
        ParcelFileDescriptor pfd = null;
        if (album_id < 0 && song_id < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }

        Bitmap b = null;
        try {
            BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
            if (album_id < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/" + song_id + "/albumart");
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, album_id);
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            }
            sBitmapOptions.inSampleSize = 1;
            sBitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, sBitmapOptions);
            final int sSampleSize = calculateInSampleSize(sBitmapOptions, 600);
            sBitmapOptions.inSampleSize = sSampleSize;
            sBitmapOptions.inJustDecodeBounds = false;
            sBitmapOptions.inDither = false;
            sBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            b = BitmapFactory.decodeFileDescriptor(fd, null, sBitmapOptions);


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return b;
    }

    /**
     * Counts external audio rows, projecting only _ID because only the row count is used. SDK 26
     * to 29 and SDK below 26 use the five-argument query; above 29 the Bundle overload is used
     * with null arguments.
     */
    public static int countAudioTracks() {
        String[] mediaColumns = new String[]{MediaStore.Audio.Media._ID};
        Cursor audioAllCursor = null;

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.O && sdkVersion <= Build.VERSION_CODES.Q) {
            audioAllCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);
        } else if (sdkVersion > 29) {
            audioAllCursor = DisplayApplication.appContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns,
                    null, null);
        } else {
            audioAllCursor = DisplayApplication.appContext.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns,
                    null, null, null);
        }
        int count = audioAllCursor.getCount();
        audioAllCursor.close();
        return count;
    }

    /**
     * Builds one page of MediaItems wrapping MusicTracks. index is used as the LIMIT and limit as
     * the OFFSET: index 20 with limit 40 yields rows 41 to 60. Above SDK 29 the page comes from
     * query arguments sorted by DATE_MODIFIED descending. SDK 26 to 29 use the sortOrder text with
     * LIMIT/OFFSET appended. Below 26 every row is returned unsorted. Exceptions outside the
     * per-row MIME parsing end the loop and return the items gathered so far.
     */
    public static ArrayList<MediaItem> queryAudioItems(String hostIpPlusPort, int index, int limit) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        Log.e(TAG, "00001");
        try {
            String[] mediaColumns = new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.MIME_TYPE,
                    MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID};
            Cursor audioAllCursor = null;
            // The paging clause travels inside the sort-order text, because the five-argument
            // query has no paging parameters.
            String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC "
                    + "limit" + " " + index
                    + " " + "offset" + " " + limit;
            Log.e(TAG, "00002");
            Bundle queryArgs = new Bundle();
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, limit);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, index);
            // 0 代表升序，1 代表降序。
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.MediaColumns.DATE_MODIFIED});
            Log.e(TAG, "00003");
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion >= Build.VERSION_CODES.O) {
                if (sdkVersion > 29) {
                    audioAllCursor = DisplayApplication.appContext.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns,
                            queryArgs, null);
                } else {
                    audioAllCursor = DisplayApplication.appContext.getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, sortOrder);
                }
            } else {
                audioAllCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);
            }
            Log.e(TAG, "00002");
            if (audioAllCursor == null)
                return items;
            final int idColIndex = audioAllCursor
                    .getColumnIndex(MediaStore.Audio.Media._ID);
            final int titleColIndex = audioAllCursor
                    .getColumnIndex(MediaStore.Audio.Media.TITLE);
            final int dataColIndex = audioAllCursor
                    .getColumnIndex(MediaStore.Audio.Media.DATA);
            final int artistColIndex = audioAllCursor
                    .getColumnIndex(MediaStore.Audio.Media.ARTIST);
            final int mimetypeColIndex = audioAllCursor
                    .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
            final int sizeColIndex = audioAllCursor
                    .getColumnIndex(MediaStore.Audio.Media.SIZE);
            final int durationColIndex = audioAllCursor
                    .getColumnIndex(MediaStore.Audio.Media.DURATION);
            final int albumColIndex = audioAllCursor
                    .getColumnIndex(MediaStore.Audio.Media.ALBUM);
            // getColumnIndexOrThrow: a missing ALBUM_ID column throws to the outer catch, which
            // returns an empty list.
            final int albumIdColIndex = audioAllCursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            Log.e(TAG, "11111");

            while (audioAllCursor.moveToNext()) {
                Log.e(TAG, "2222");
                MediaItem mediaItem = new MediaItem();
                final int id = audioAllCursor.getInt(idColIndex);
                final String cacheId = AUDIO_ITEM_PREFIX + id;
                final String title = audioAllCursor.getString(titleColIndex);
                final String localPath = audioAllCursor.getString(dataColIndex);
                final String artist = audioAllCursor.getString(artistColIndex);
                final String mimeType = audioAllCursor
                        .getString(mimetypeColIndex);
                final long size = audioAllCursor.getLong(sizeColIndex);
                final long durationMs = audioAllCursor.getLong(durationColIndex);
                final String album = audioAllCursor.getString(albumColIndex);
                final int album_id = audioAllCursor.getInt(albumIdColIndex);
                final String albumArtPath = null;
                new StringBuilder().append("albumArtPath:").append(albumArtPath).append(",mimeType:").append(mimeType).append(",filepath:").append(localPath).append(",album:").append(album);
                Log.e(TAG, "albumArtPath:" + albumArtPath + ",mimeType:" + mimeType + ",filepath:"+localPath+",album:" + album);
                Res res;
                try {
                    // Splits e.g. "audio/mpeg" into "audio" and "mpeg". A MIME type with no slash
                    // makes substring(0, -1) throw, and the row is skipped. A null MIME type
                    // throws NullPointerException, which the second handler catches, also skipping
                    // the row.
                    String mt = mimeType.substring(0, mimeType.indexOf('/'));
                    String ct = mimeType.substring(mimeType.indexOf('/') + 1);
                    MimeType protocol = new MimeType(mt, ct);
                    res = new Res(protocol, size, "http://" + hostIpPlusPort
                            + "/" + cacheId);
                } catch (StringIndexOutOfBoundsException e) {
                    e.toString();
                    continue;
                } catch (Exception e) {
                    e.toString();
                    continue;
                }
                // failures from here on end the whole query
                res.setDuration(DurationFormatter.format(durationMs));
                // The DIDL title and display title are the file name after the last '/', e.g.
                // "/sdcard/Music/a.mp3" gives "a.mp3", rather than the TITLE column read above.
                mediaItem.setItem(new MusicTrack(cacheId, AUDIO_PARENT_ID, localPath.substring(localPath.lastIndexOf("/") + 1), artist, album, new PersonWithRole(artist, "Performer"), res));
                mediaItem.setTitle(localPath.substring(localPath.lastIndexOf("/") + 1));
                mediaItem.setFilePath(localPath);
                // albumArtPath is the literal null assigned above, so every audio item here
                // carries no art path. The album ID is stored separately.
                mediaItem.setAlbumArtPath(albumArtPath);
                mediaItem.setAudioId(id);
                mediaItem.setAlbumId(album_id);
                mediaItem.setMimeType(mimeType);
                items.add(mediaItem);
            }
            audioAllCursor.close();
        } catch (Exception e) {
            new StringBuilder().append("Exception:").append(e.toString());
        }
        return items;
    }


    /**
     * Decodes a file by name from PIC_CACHE_DIR, such as one written by saveJpegToCache. Returns
     * null when the file is absent or when opening or decoding throws; the stream is closed even
     * if decoding throws.
     */
    public static Bitmap loadCachedPic(String fileName) {
        try {
            File file = new File(PIC_CACHE_DIR, fileName);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes the bundled default art through MediaLibrary with RGB_565, two bytes per pixel. Both
     * branches of small make the same call with the same options.
     */
    @SuppressLint("ResourceType")
    public static Bitmap getDefaultAlbumArt(Context context, boolean small) {
        Bitmap bm = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        if (small) {

            bm = MediaLibrary.decodeDefaultAlbumArt(context, opts);
        } else {
            bm = MediaLibrary.decodeDefaultAlbumArt(context, opts);
        }

        return bm;
    }

    /**
     * Returns images whose immediate parent folder's absolute path equals folderPath as a string.
     * A trailing slash in folderPath, or an image in a subfolder, does not match. All images are
     * queried, then filtered in memory. On SDK 26 and up, query arguments sort by DATE_MODIFIED
     * descending; below 26, DATE_TAKEN is used.
     */
    public static ArrayList<MediaItem> getImageItems(String hostIpPlusPort, String folderPath) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();

        // Clears the shared image list before the scan.
        SharedMediaState.imageItems.clear();
        String[] proj = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DESCRIPTION};
        Bundle options = new Bundle();
        options.putInt(ContentResolver.QUERY_ARG_OFFSET, 0);
        // 0代表升序，1可以代表降序
        options.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
        options.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.MediaColumns.DATE_MODIFIED});
        Cursor mediaCursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, options, null);
        } else {
            mediaCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC ");
        }

        if (mediaCursor == null) {
            return items;
        }
        // Loads the whole thumbnails table once into a map from image ID to thumbnail path, so
        // each image row needs a lookup instead of a query. When an image ID repeats, the last
        // path wins.
        String[] thumbColumns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor thumbCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null);
        HashMap<Integer, String> thumbnailList = new HashMap<Integer, String>();
        if (thumbCursor != null && thumbCursor.moveToFirst()) {
            do {
                int image_id = thumbCursor.getInt(0);
                String thumbCache_id = thumbCursor.getString(1);
                thumbnailList.put(image_id, thumbCache_id);
            } while (thumbCursor.moveToNext());
        }
        if (thumbCursor != null) {
            thumbCursor.close();
        }
        while (mediaCursor.moveToNext()) {
            MediaItem mediaItem = new MediaItem();
            String localPath = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File parentFile = new File(localPath).getParentFile();
            if (parentFile != null) {
                // Exact string comparison against the parent's absolute path, e.g.
                // "/sdcard/DCIM/Camera" matches only files directly inside that folder.
                if (folderPath.equals(parentFile.getAbsolutePath())) {
                    String cacheId = IMAGE_ITEM_PREFIX + mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String title = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                    String mimeType = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                    long fileSize = mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    String description = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DESCRIPTION));
                    Res res = null;
                    // Rows are skipped for a null MIME type, a MIME type without a slash, or any
                    // other failure building the Res, which leaves res null for the check below.
                    if (mimeType != null) {
                        try {
                            String mt = mimeType.substring(0, mimeType.indexOf('/'));
                            String ct = mimeType.substring(mimeType.indexOf('/') + 1);
                            MimeType protocol = new MimeType(mt, ct);
                            res = new Res(protocol, Long.valueOf(fileSize), "http://" + hostIpPlusPort + "/" + cacheId);
                        } catch (StringIndexOutOfBoundsException e) {
                            e.toString();
                            continue;
                        } catch (Exception e) {
                            e.toString();
                        }
                    } else {
                        continue;
                    }

                    if (res == null) {
                        continue;
                    }
                    ImageItem imageItem = new ImageItem(cacheId, IMAGE_PARENT_ID, title, "unknown", res);
                    // A known thumbnail becomes both the item's thumbnail path and an
                    // ALBUM_ART_URI of host + "/" + path. A map entry holding null still adds a
                    // URI ending in "/null".
                    if (thumbnailList.containsKey(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Images.Media._ID)))) {
                        String thumbPropety = thumbnailList.get(mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Images.Media._ID)));
                        if (thumbPropety != null) {
                            mediaItem.setThumbnailPath(thumbPropety);
                        }
                        imageItem.addProperties(new DIDLObject.Property[]{new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create("http://" + hostIpPlusPort + "/" + thumbPropety))});
                    }
                    imageItem.setDescription(description);
                    mediaItem.setItem(imageItem);
                    mediaItem.setTitle(title);
                    mediaItem.setSize(fileSize);
                    mediaItem.setFilePath(localPath);
                    mediaItem.setMimeType(mimeType);
                    items.add(mediaItem);
                }
            }

        }
        mediaCursor.close();

        return items;
    }

    /**
     * Counts external video rows; the null projection requests all columns, but only the count is
     * read.
     */
    public static int countVideos() {
        Cursor videoCursor = null;

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.O && sdkVersion <= Build.VERSION_CODES.Q) {
            videoCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        } else if (sdkVersion > 29) {
            videoCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null);
        } else {
            videoCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        }
        int count = videoCursor.getCount();
        videoCursor.close();
        return count;
    }

    /**
     * Pages like queryAudioItems: index is the LIMIT and limit the OFFSET. Unlike audio, SDK below
     * 26 also applies the LIMIT/OFFSET sort-order text. Each row triggers one extra thumbnail
     * query on SDK 26 and up.
     */
    public static ArrayList<MediaItem> getVideoItems(String hostIpPlusPort, int index, int limit) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        Cursor videoCursor = null;
        String[] videoColumns = new String[]{MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DESCRIPTION};
        String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID};
        // 拼装排序规则：orderBy字段拼装
        String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC "
                + "limit" + " " + index
                + " " + "offset" + " " + limit;
        Bundle queryArgs = new Bundle();
        queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, limit);
        queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, index);
        // 0 代表升序，1 代表降序。
        queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.MediaColumns.DATE_MODIFIED});
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.O) {
            if (sdkVersion > 29) {
                videoCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, queryArgs, null);
            } else {
                videoCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, null, null, sortOrder);
            }
        } else {
            videoCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns, null, null, sortOrder);
        }

        if (videoCursor == null)
            return items;

        final int idColIndex = videoCursor
                .getColumnIndex(MediaStore.Video.Media._ID);
        final int titleColIndex = videoCursor
                .getColumnIndex(MediaStore.Video.Media.TITLE);
        final int dataColIndex = videoCursor
                .getColumnIndex(MediaStore.Video.Media.DATA);
        final int artistColIndex = videoCursor
                .getColumnIndex(MediaStore.Video.Media.ARTIST);
        final int mimetypeColIndex = videoCursor
                .getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
        final int sizeColIndex = videoCursor
                .getColumnIndex(MediaStore.Video.Media.SIZE);
        final int durationColIndex = videoCursor
                .getColumnIndex(MediaStore.Video.Media.DURATION);
        final int resolutionColIndex = videoCursor
                .getColumnIndex(MediaStore.Video.Media.RESOLUTION);
        final int descriptionIndex = videoCursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION);
        // Creates an unreferenced set; it has no effect on the result.
        new HashSet<>();

        while (videoCursor.moveToNext()) {
            MediaItem mediaItem = new MediaItem();
            final int id = videoCursor.getInt(idColIndex);
            final String cacheId = VIDEO_ITEM_PREFIX + id;
            final String title = videoCursor.getString(titleColIndex);
            final String localPath = videoCursor.getString(dataColIndex);
            new StringBuilder().append("filePath:").append(localPath);
            final String artist = videoCursor.getString(artistColIndex);
            final String mimeType = videoCursor.getString(mimetypeColIndex);
            final long size = videoCursor.getLong(sizeColIndex);
            final long durationMs = videoCursor.getLong(durationColIndex);
            final String resolution = videoCursor.getString(resolutionColIndex);
            final String description = videoCursor.getString(descriptionIndex);
            Cursor cursor = null;
            // Per-row thumbnail lookup by VIDEO_ID; below SDK 26 no query runs, so the thumbnail
            // path stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle thumkQueryArgs = new Bundle();
                thumkQueryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?");
                thumkQueryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, new String[]{String.valueOf(id)});
                cursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, thumkQueryArgs, null);
            }
            String videoSavePath = null;
            if (cursor != null && cursor.moveToFirst()) {
                videoSavePath = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                Log.d("videoSavePath", "videoSavePath = " + videoSavePath);
            } else {
                videoSavePath = null;
                Log.d("videoSavePath", "filePath = " + localPath);
                Log.d("videoSavePath", "title = " + title);
                Log.d("videoSavePath", "videoSavePath = " + videoSavePath);
            }
            if (cursor != null) {
                cursor.close();
            }
            // A MIME type without a slash skips the row. Other failures, such as a null MIME type,
            // leave res null, and the check below drops the row.
            Res res = null;
            try {
                String mt = mimeType.substring(0, mimeType.indexOf('/'));
                String ct = mimeType.substring(mimeType.indexOf('/') + 1);
                MimeType protocol = new MimeType(mt, ct);
                res = new Res(protocol, size, "http://" + hostIpPlusPort + "/" + cacheId);
            } catch (StringIndexOutOfBoundsException e) {
                e.toString();
                continue;
            } catch (Exception e) {
                e.toString();
            }
            if (res != null) {
                String duration = DurationFormatter.format(durationMs);
                res.setDuration(duration);
                res.setResolution(resolution);
                DIDLObject.Property property[] = new DIDLObject.Property[]{new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create("http://" + hostIpPlusPort + videoSavePath))};
                VideoItem item = new VideoItem(cacheId, VIDEO_PARENT_ID, title, artist, new Res[]{res});
                item.addProperties(property);
                item.setDescription(description);
                mediaItem.setItem(item);
                mediaItem.setTitle(title);
                mediaItem.setFilePath(localPath);
                mediaItem.setThumbnailPath(videoSavePath);
                mediaItem.setMimeType(mimeType);
                mediaItem.setDuration(duration);
                mediaItem.setVideoId(id);
                items.add(mediaItem);
            }
        }
        videoCursor.close();
        return items;
    }

    //当sdk版本大于 android 8.0，使用MediaMetadataRetriever获取视频缩略图
    @RequiresApi(api = Build.VERSION_CODES.O_MR1)
    public static Bitmap getVideoFrame(String videoFilePath) {
        // Takes the frame closest to 1000 microseconds with OPTION_CLOSEST, which may be a non-key
        // frame, scaled to fit within 256x192 with its aspect ratio kept. The retriever is
        // released afterwards, and release errors are only printed.
        MediaMetadataRetriever retrT = new MediaMetadataRetriever();
        retrT.setDataSource(videoFilePath);
        Bitmap bitmap = retrT.getScaledFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST, 256, 192);
        try {
            retrT.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes a quality 25 JPEG into PIC_CACHE_DIR under fileName, replacing any existing file.
     * Every error is printed and swallowed, so callers get no signal on failure.
     */
    public static void saveJpegToCache(String fileName, Bitmap bm) {
        try {
            File file = new File(PIC_CACHE_DIR, fileName);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            FileOutputStream os = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 25, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes b as PNG to the given path, creating missing folders first. An IOException from
     * createNewFile propagates; flush and close errors are only printed.
     */
    public static void savePngToFile(String thumbSavePath, Bitmap b) throws IOException {
        File file = new File(thumbSavePath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        file.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fOut = null;
        }
        b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns files from the MediaStore Files table whose MIME_TYPE matches one of mime, each as a
     * MediaItem wrapping a TextItem. The selection has nine placeholders bound to mime in order,
     * so the array supplies those nine values. SDK 26 and up sorts by DATE_MODIFIED descending
     * through query arguments; below 26 the selection string and DATE_TAKEN descending are used.
     */
    public static ArrayList<MediaItem> getDocumentItems(String[] mime, String hostIpPlusPort) {
        String[] proj = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE,
        };
        Uri uri = MediaStore.Files.getContentUri("external");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Environment.isExternalStorageLegacy();
        }

        // 检索路径
        Uri uri2 = Uri.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath());
        String IMAGE_SELECTION = MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                + "or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? "
                + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?"
                + " or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
        new StringBuilder().append("搜索uri:").append(uri.toString());
        new StringBuilder().append("搜索uri2:").append(uri2.toString());
        Bundle queryArgs = new Bundle();
        queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 0);
        queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.MediaColumns.DATE_MODIFIED});
        queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, IMAGE_SELECTION);
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, mime);
        Cursor cursor = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cursor = DisplayApplication.appContext.getContentResolver().query(uri, proj, queryArgs, null);
        } else {
            cursor = DisplayApplication.appContext.getContentResolver().query(uri, proj, IMAGE_SELECTION, mime, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC ");
        }
        if (cursor.getCount() != 0) {
            Log.e("ContentDao", "Cursor:true");
        } else {
            Log.e("ContentDao", "Cursor:false");
        }
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        while (cursor.moveToNext()) {

            final String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            final long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
            final String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
            new StringBuilder().append("查询到的文件:title:").append(title).append(" filePath:").append(filePath).append(" size:").append(size).append(" mimeType:").append(mimeType);
            // The suffix comes from eight known MIME types and is placed between prefix and _ID.
            // "application/pdf" with _ID 57 gives "text-item-pdf57"; an unmapped type, such as the
            // extra PowerPoint variants, gives "text-item-57".
            String suffix = "";
            if (mimeType.equals(MIME_DOC)) {
                suffix = "doc";
            }
            if (mimeType.equals(MIME_DOCX)) {
                suffix = "docx";
            }
            if (mimeType.equals(MIME_PDF)) {
                suffix = "pdf";
            }
            if (mimeType.equals(MIME_XLS)) {
                suffix = "xls";
            }
            if (mimeType.equals(MIME_XLSX)) {
                suffix = "xlsx";
            }
            if (mimeType.equals(MIME_PPT)) {
                suffix = "ppt";
            }
            if (mimeType.equals(MIME_PPTX)) {
                suffix = "pptx";
            }
            if (mimeType.equals(MIME_TEXT_PLAIN)) {
                suffix = "txt";
            }
            String cacheId = TEXT_ITEM_PREFIX + suffix + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            Res res = null;
            try {
                // Same MIME split as the other queries: a MIME type with no slash skips the row,
                // and other failures leave res null, so the row is dropped below.
                String mt = mimeType.substring(0, mimeType.indexOf('/'));
                String ct = mimeType.substring(mimeType.indexOf('/') + 1);
                MimeType protocol = new MimeType(mt, ct);
                res = new Res(protocol, Long.valueOf(size), "http://" + hostIpPlusPort + "/" + cacheId);
            } catch (StringIndexOutOfBoundsException e) {
                e.toString();
                continue;
            } catch (Exception e) {
                e.toString();
            }
            if (res != null) {
                // Uses the TITLE column, the MIME type, the path and the size from this row;
                // "UNKNOWN" is passed as the TextItem's creator.
                MediaItem mediaItem = new MediaItem(title, mimeType, filePath, size);
                TextItem item = new TextItem(cacheId, TEXT_PARENT_ID, title, "UNKNOWN", res);
                mediaItem.setItem(item);
                items.add(mediaItem);
            }
        }
        cursor.close();
        return items;
    }


}
