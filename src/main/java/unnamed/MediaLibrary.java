/*
 * Reads the device media store to build lists of audio, image and video items, and loads album art
 * bitmaps. The audio and video lists are paged by limit and offset, through a query Bundle on API
 * 26 and above or through the sort clause below it. Each row is copied into an item object, with
 * extra per-row lookups for album art paths or video thumbnails. Album art is read from a stream
 * or a file descriptor: a bounds-only decode picks a sample size through calculateInSampleSize,
 * then the bitmap is decoded. A bundled default image is used when the caller allows it. Every
 * query goes through the application context held by DisplayApplication.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class MediaLibrary {
    public static final String LOG_TAG = "PlayControlContentDAO";
    public static final String VIDEO_ITEM_PREFIX = "video-item-";
    public static final String AUDIO_ITEM_PREFIX = "audio-item-";
    public static final String IMAGE_ITEM_PREFIX = "image-item-";
    public static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    /**
     * Returns a decode sample factor from the bounds in options. It takes the larger of
     * height/target and width/target by integer division, with a minimum of 1. It then lowers the
     * factor by one for each side that exceeds target but would fall below it after sampling.
     * Example with target 600 and a 1300x700 image: max(2, 1) is 2. The width stays at 650 with no
     * change, but the height would drop to 350, so 1 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int target) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = Math.max(height / target, width / target);
        // Both sides are smaller than target, for example 500x400 against 600, so the image
        // decodes at full size.
        if (inSampleSize == 0) {
            return 1;
        }
        if (inSampleSize > 1 && width > target && (width / inSampleSize) < target) {
            inSampleSize--;
        }
        if (inSampleSize > 1 && height > target && (height / inSampleSize) < target) {
            return inSampleSize - 1;
        }
        return inSampleSize;
    }

    /**
     * Queries the album_art column under the albums URI with the given id appended. It returns
     * null when there is no row, when the value is null, or when anything throws, because every
     * exception is caught.
     */
    public static String getAlbumArtPath(int audioId) {
        String path = null;
        try {
            Cursor cursor = DisplayApplication.appContext.getContentResolver()
                .query(Uri.parse("content://media/external/audio/albums/" + audioId), new String[]{"album_art"}, null, null, null);
            String albumArt = null;
            if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
                // Only the first row is read. moveToNext moves from before the first row onto it.
                cursor.moveToNext();
                albumArt = cursor.getString(0);
            }
            cursor.close();
            if (albumArt != null) {
                path = albumArt;
            }
        } catch (Exception err) {
            // A missing or unreadable album row leaves the path unset
        }
        return path;
    }

    /**
     * Returns album art for a song or an album. With a negative albumId, only the song's own art
     * is tried. Otherwise the album's art stream is read first and a file descriptor after that.
     * allowDefault returns the bundled image instead of null when nothing decodes. small picks a
     * 40-pixel rather than a 600-pixel sampling target, on the stream path only.
     */
    public static Bitmap loadAlbumArt(long songId, long albumId, boolean allowDefault, boolean small) {
        InputStream is = null;

        if (albumId < 0) {
            if (songId >= 0) {
                // A negative albumId makes decodeAlbumArt read the per-song albumart URI.
                Bitmap bitmap = decodeAlbumArt(DisplayApplication.appContext, songId, -1);
                if (bitmap != null) {
                    // Album art looked up through the song itself
                    return bitmap;
                }
            }
            if (allowDefault) {
                return getDefaultAlbumArt(DisplayApplication.appContext, small);
            }
            return null;
        }

        ContentResolver resolver = DisplayApplication.appContext.getContentResolver();
        Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
        if (uri != null) {
            try {
                // Try reading the album art stream of the album first
                is = resolver.openInputStream(uri);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                opts.inJustDecodeBounds = true;
                // This bounds-only pass fills outWidth and outHeight without allocating pixels, so
                // the sample size can be chosen before the real decode.
                BitmapFactory.decodeStream(is, null, opts);
                if (small) {
                    opts.inSampleSize = calculateInSampleSize(opts, 40);
                } else {
                    opts.inSampleSize = calculateInSampleSize(opts, 600);
                }
                opts.inJustDecodeBounds = false;
                opts.inDither = false;
                opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try {
                    if (is != null) {
                        is.close();
                        is = null;
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                is = resolver.openInputStream(uri);
                // The bounds pass consumed the first stream, so a new one is opened for this
                // decode, and the finally block closes it after the return. A null result here is
                // returned as it is. Only FileNotFoundException moves on to the descriptor path
                // below.
                return BitmapFactory.decodeStream(is, null, opts);
            } catch (FileNotFoundException ex) {
                // no album art stored in the data stream, or no album art at all.
            } finally {
                try {
                    if (is != null) {
                        is.close();
                        is = null;
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            // Try reading the artwork through a file descriptor
            Bitmap bitmap = decodeAlbumArt(DisplayApplication.appContext, songId, albumId);
            // Because albumId is not negative here, decodeAlbumArt reads the album art URI, and
            // songId only takes part in its guard.
            if (bitmap != null) {
                // Check to ensure that the bitmap has a config, otherwise it's not going to work
                // when we try to do any operations on it.
                if (bitmap.getConfig() == null) {
                    // A bitmap with no config is copied into an immutable RGB_565 bitmap. If the
                    // copy fails and allowDefault is false, null is returned through the next
                    // line.
                    bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
                    if (bitmap == null && allowDefault) {
                        // Failed to copy into a usable bitmap.
                        return getDefaultAlbumArt(DisplayApplication.appContext, small);
                    }
                }
                return bitmap;
            }
            if (allowDefault) {
                return getDefaultAlbumArt(DisplayApplication.appContext, small);
            }
        }
        return null;
    }

    /**
     * Decodes art through a read-only file descriptor. It uses the per-song albumart URI when
     * albumId is negative, and otherwise the album art URI with albumId appended. It throws
     * IllegalArgumentException when both ids are negative. A FileNotFoundException is printed and
     * yields null.
     */
    public static Bitmap decodeAlbumArt(Context context, long songId, long albumId) {
        if (albumId < 0 && songId < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        Bitmap bm = null;
        ParcelFileDescriptor pfd = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            FileDescriptor fd = null;
            if (albumId < 0) {
                Uri uri = Uri.parse("content://media/external/audio/media/"
                    + songId + "/albumart");
                pfd = context
                    .getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            } else {
                Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
                pfd = context
                    .getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    fd = pfd.getFileDescriptor();
                }
            }
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            // This bounds-only pass reads the descriptor, and the full decode below reads the same
            // descriptor again.
            BitmapFactory.decodeFileDescriptor(fd, null, options);

            // Sample size from the bounds read above, using the full-size target of loadAlbumArt.
            options.inSampleSize = calculateInSampleSize(options, 600);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bm = BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            // The finally block closes the descriptor both after a decode and after a
            // FileNotFoundException.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bm;
    }

    /**
     * Counts the external audio rows. Only _ID is projected because just the row count is used.
     */
    public static int getAudioCount() {
        ContentResolver resolver = DisplayApplication.appContext.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * On API 26 and above, returns one page of audio items, most recently modified first. Below 26
     * the query bundle is not passed, so limit, offset and sort order are written into the sort
     * clause instead. Any exception is logged, and the items collected so far are returned.
     */
    public static ArrayList<AudioItem> queryAudioList(int limit, int offset) {
        ArrayList<AudioItem> audioList = new ArrayList<>();
        Cursor cursor = null;
        try {

            String[] projection = new String[]{MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID};
            // The bundle is filled on every API level but is passed to the query only on 26 and
            // above.
            Bundle queryBundle = new Bundle();
            queryBundle.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
            queryBundle.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Audio.Media.DATE_MODIFIED});
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                cursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, queryBundle, null);
            } else {
                // Below 26 the paging rides on the sort clause. For example, limit 20 and offset
                // 40 give date_modified DESC limit 20 offset 40.
                cursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC limit " + limit + " offset " + offset);
            }
            if (cursor == null) {
                return audioList;
            }

            // Column indexes are resolved once, before the loop. getColumnIndex returns -1 for a
            // missing column.
            int audioIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int audioTitleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int audioDataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int audioArtistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int audioMimeTypeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
            int audioSizeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int audioDurationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int audioAlbumNameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            // The album id is read from the ALBUM_ID column.
            int audioAlbumIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
            while (cursor.moveToNext()) {
                String audioPath = cursor.getString(audioDataIndex);
                // Substring match: ".flac" anywhere in the path, including directory names, skips
                // the row. A null DATA value also skips the row.
                if (audioPath == null || audioPath.contains(".flac")) {
                    continue;
                }
                AudioItem audio = new AudioItem();
                int audioId = cursor.getInt(audioIdIndex);
                String audioTitle = cursor.getString(audioTitleIndex);
                String audioArtist = cursor.getString(audioArtistIndex);
                String audioMimeType = cursor.getString(audioMimeTypeIndex);
                long audioSize = cursor.getLong(audioSizeIndex);
                long audioDuration = cursor.getLong(audioDurationIndex);
                String audioAlbumName = cursor.getString(audioAlbumNameIndex);
                int audioAlbumId = cursor.getInt(audioAlbumIdIndex);
                Log.e(LOG_TAG, "" + audioAlbumId);
                // This issues one more query for every row kept, and its result may be null.
                String audioAlbumArtPath = MediaLibrary.getAlbumArtPath(audioAlbumId);
                audio.setTitle(audioTitle);
                audio.setMediaType((byte) 1);
                audio.setPath(audioPath);
                audio.setSize(audioSize);

                // The thumb path and the extra bytes hold the literal text "null", not a null
                // reference, so a null check on them does not match.
                audio.setThumbPath("null");
                audio.setAlbumArtPath(audioAlbumArtPath);
                // Both the item id and the media id take the row's _ID.
                audio.setId(audioId);
                audio.setAlbumId(audioAlbumId);
                audio.setDuration(audioDuration);
                audio.setMediaId(audioId);
                audio.setExtra("null".getBytes());
                audioList.add(audio);
            }
            // The cursor is closed here on success, and by the catch when a row throws.
            cursor.close();
        } catch (Exception e) {
            Log.e("Exception:", e.toString());
            if (cursor != null) {
                cursor.close();
            }
        }
        return audioList;
    }

    /**
     * Decodes the bundled default art in RGB_565, at two bytes per pixel. The same resource and
     * options are used whichever value small has.
     */
    @SuppressLint("ResourceType")
    public static Bitmap getDefaultAlbumArt(Context context, boolean small) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = null;
        if (small) {
            bitmap = decodeDefaultAlbumArt(context, opts);
        } else {
            bitmap = decodeDefaultAlbumArt(context, opts);
        }
        return bitmap;
    }

    @SuppressLint("ResourceType")
    static Bitmap decodeDefaultAlbumArt(Context context, BitmapFactory.Options opts) {
        // The finally block closes the raw resource stream even when decoding throws. A failure to
        // close is only printed.
        InputStream in = context.getResources().openRawResource(R.drawable.av_music_album_defalut);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Lists the images whose file sits directly in the directory path, newest first and with no
     * paging. Rows with a null MIME type are skipped. Each item gets id 0, album id 0 and media
     * type 2.
     */
    public static ArrayList<PhotoItem> queryImageList(String path) {
        ArrayList<PhotoItem> imageList = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Images.Media._ID,
            MediaStore.Images.Media.TITLE,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DESCRIPTION};

        Cursor cursor = null;
        Bundle queryBundle = new Bundle();
        queryBundle.putInt(ContentResolver.QUERY_ARG_OFFSET, 0);
        queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
        queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.Media.DATE_MODIFIED});
        // On 26 and above the bundle sorts by DATE_MODIFIED, while below 26 the sort uses the
        // datetaken column, so the order can differ between API levels.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            cursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, queryBundle, null);
        } else {
            cursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "datetaken DESC ");
        }
        if (cursor == null) {
            return imageList;
        }

        String[] thumbColumns = {
            MediaStore.Images.Thumbnails.IMAGE_ID,
            MediaStore.Images.Thumbnails.DATA
        };
        // All image thumbnails are loaded once, before the main loop, rather than one query per
        // row.
        Cursor thumbCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, null, null, null);

        HashMap<Integer, String> thumbMap = new HashMap<Integer, String>();

        if (thumbCursor != null && thumbCursor.moveToFirst()) {
            do {
                // Maps each image id to its thumbnail path. A later row with the same image id
                // replaces the earlier one.
                thumbMap.put(thumbCursor.getInt(0), thumbCursor.getString(1));
            } while (thumbCursor.moveToNext());

            if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                thumbCursor.close();
            }
        }
        // The isClosed check skips a cursor already closed in the branch above and closes the
        // cursor in every other case.
        if (thumbCursor != null && !thumbCursor.isClosed()) {
            thumbCursor.close();
        }

        while (cursor.moveToNext()) {
            PhotoItem videoItem = new PhotoItem();
            String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File parentFile = new File(videoPath).getParentFile();
            // The parent directory must match exactly; a prefix is not enough. With path /a/pics,
            // /a/pics/x.jpg is kept and /a/pics/sub/y.jpg is skipped.
            if (parentFile == null || !path.equals(parentFile.getAbsolutePath())) {
                continue;
            }

            int videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String videoTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
            String videoMimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
            long videoSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
            // getColumnIndexOrThrow throws if DESCRIPTION is missing, and nothing in this method
            // catches it.
            String videoDescription = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DESCRIPTION));

            if (videoMimeType == null) {
                continue;
            }

            videoItem.setTitle(videoTitle);
            videoItem.setMediaType((byte) 2);
            videoItem.setPath(videoPath);
            videoItem.setSize(videoSize);
            videoItem.setThumbPath("null");
            videoItem.setAlbumArtPath("null");
            videoItem.setId((long) 0);
            videoItem.setAlbumId((long) 0);
            videoItem.setDuration(0);
            videoItem.setExtra("null".getBytes());
            imageList.add(videoItem);
        }
        cursor.close();
        return imageList;
    }

    /**
     * Counts the external video rows. The null projection requests every column, though only the
     * count is read.
     */
    public static int getVideoCount() {
        ContentResolver resolver = DisplayApplication.appContext.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static ArrayList<VideoItem2> queryVideoList(int limit, int offset) {
        ArrayList<VideoItem2> videoList = new ArrayList<>();
        String[] projection = new String[]{MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.ARTIST,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DESCRIPTION};

        String[] thumbColumns = {
            MediaStore.Video.Thumbnails.DATA,
            MediaStore.Video.Thumbnails.VIDEO_ID
        };
        // Used only below API 26. It orders by datetaken, while the bundle used on 26 and above
        // orders by DATE_MODIFIED.
        String sortOrder = "datetaken DESC limit " + limit + " offset " + offset;
        Cursor cursor;
        Bundle queryBundle = new Bundle();
        queryBundle.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
        queryBundle.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
        queryBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
        queryBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Video.Media.DATE_MODIFIED});
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            cursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, queryBundle, null);
        } else {
            cursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
        }

        if (cursor == null) {
            return videoList;
        }

        int videoIdIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        int videoTitleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
        int videoDataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        int videoArtistIndex = cursor.getColumnIndex(MediaStore.Video.Media.ARTIST);
        int videoMimeTypeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
        int videoSizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
        int videoDurationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        int videoResolutionIndex = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
        // This throws IllegalArgumentException if DESCRIPTION is missing, and unlike
        // queryAudioList this method has no catch.
        int videoDescriptionIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION);
        HashSet<String> dataSet = new HashSet<String>();
        while (cursor.moveToNext()) {
            VideoItem2 videoItem = new VideoItem2();
            int videoId = cursor.getInt(videoIdIndex);
            String videoTitle = cursor.getString(videoTitleIndex);
            String videoPath = cursor.getString(videoDataIndex);
            String videoArtist = cursor.getString(videoArtistIndex);
            String videoMimeType = cursor.getString(videoMimeTypeIndex);
            long videoSize = cursor.getLong(videoSizeIndex);
            long videoDuration = cursor.getLong(videoDurationIndex);
            String videoResolution = cursor.getString(videoResolutionIndex);
            String videoDescription = cursor.getString(videoDescriptionIndex);

            // Runs one thumbnail query per video row, filtered on VIDEO_ID. Only the first match
            // is read, and the thumbnail cursor is closed on each iteration.
            Cursor thumbCursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId, null, null);
            String videoThumbPath = null;
            if (thumbCursor != null && thumbCursor.moveToFirst()) {
                {
                    videoThumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                };
            }
            if (thumbCursor != null) {
                thumbCursor.close();
            }
            videoItem.setTitle(videoTitle);
            videoItem.setMediaType((byte) 0);
            videoItem.setPath(videoPath);
            videoItem.setSize(videoSize);

            // Here the thumb path is a real null when no thumbnail row exists, unlike the literal
            // "null" set on the other fields.
            videoItem.setThumbPath(videoThumbPath);
            videoItem.setAlbumArtPath("null");
            videoItem.setId((long) 0);
            videoItem.setAlbumId((long) 0);
            videoItem.setDuration(videoDuration);
            // The row's _ID goes into media id, while id and album id stay 0, and these items use
            // media type 0.
            videoItem.setMediaId(videoId);
            videoItem.setExtra("null".getBytes());
            videoList.add(videoItem);
        }
        cursor.close();
        return videoList;
    }
}
