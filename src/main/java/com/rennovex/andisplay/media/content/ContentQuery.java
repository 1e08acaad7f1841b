package com.rennovex.andisplay.media.content;

import android.database.Cursor;
import android.provider.MediaStore;

import com.rennovex.andisplay.content.model.ContentItem;
import com.rennovex.andisplay.media.ContentCache;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.MediaContentDao;
import unnamed.MediaItem;

/**
 * The phone's media as the local media server at address ("ip:port") offers it, through the
 * app's media-store queries (MediaContentDao), as the older client's content entries.
 */
public class ContentQuery {

    /**
     * Every photo, folder by folder; the folders themselves become ContentCache.imageFolders.
     */
    public static ArrayList<ContentItem> queryImages(String address) {
        Set<File> folders = new LinkedHashSet<>();
        try (Cursor cursor = DisplayApplication.appContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                File folder = new File(cursor.getString(0)).getParentFile();
                if (folder != null) {
                    folders.add(folder);
                }
            }
        }
        ArrayList<ContentItem> images = new ArrayList<>();
        Set<String> names = new LinkedHashSet<>();
        for (File folder : folders) {
            images.addAll(items(MediaContentDao.getImageItems(address, folder.getAbsolutePath()), folder.getName()));
            names.add(folder.getName());
        }
        ContentCache.imageFolders.clear();
        for (String name : names) {
            ContentCache.imageFolders.add(new ContentItem(name));
        }
        return images;
    }

    public static ArrayList<ContentItem> queryAudio(String address) {
        return items(MediaContentDao.queryAudioItems(address, Integer.MAX_VALUE, 0), null);
    }

    public static ArrayList<ContentItem> queryVideos(String address) {
        return items(MediaContentDao.getVideoItems(address, Integer.MAX_VALUE, 0), null);
    }

    /** The documents of these MIME types. */
    public static ArrayList<ContentItem> queryDocuments(String[] mimeTypes, String address) {
        return items(MediaContentDao.getDocumentItems(mimeTypes, address), null);
    }

    /** The phone's media of every kind: photos, audio, videos and documents. */
    public static ArrayList<ContentItem> queryItems(String address) {
        ArrayList<ContentItem> items = queryImages(address);
        items.addAll(queryAudio(address));
        items.addAll(queryVideos(address));
        items.addAll(queryDocuments(MediaContentDao.DOCUMENT_MIME_TYPES, address));
        return items;
    }

    private static ArrayList<ContentItem> items(List<MediaItem> media, String folderName) {
        ArrayList<ContentItem> items = new ArrayList<>();
        for (MediaItem item : media) {
            items.add(new ContentItem(item, folderName));
        }
        return items;
    }
}
