package com.rennovex.andisplay.content.model;

import org.jupnp.support.model.item.Item;

import unnamed.MediaItem;

/**
 * An entry of the older client's local content lists: a file of the phone's media as the local
 * media server offers it (a MediaItem of the app's media-store queries), or a folder of photos.
 */
public class ContentItem {
    /** The photo folder this entry is, or lies in; null for other files. */
    public String folderName;
    private final MediaItem media;

    public ContentItem(MediaItem media, String folderName) {
        this.media = media;
        this.folderName = folderName;
    }

    /** A folder of photos. */
    public ContentItem(String folderName) {
        this(null, folderName);
    }

    public boolean isContainer() {
        return media == null;
    }

    public boolean isBrowsable() {
        return isContainer();
    }

    public String getTitle() {
        return media == null ? folderName : media.getTitle();
    }

    /** A file's DIDL item, whose first resource is the local media server's URL of the file. */
    public Item getItem() {
        return media.getItem();
    }

    public Item getDidlObject() {
        return getItem();
    }

    /** A file's MIME type; a folder's is the kind of file it holds, "image". */
    public String getMimeType() {
        return media == null ? "image" : media.mimeType;
    }

    /** The kind before the MIME type's '/': "image", "audio", "video", "application"... */
    public String getMediaType() {
        return getMimeType().split("/")[0];
    }

    public String getFilePath() {
        return media == null ? null : media.getPath();
    }

    public String getThumbnailPath() {
        return media == null ? null : media.thumbnailPath;
    }

    public String getDuration() {
        return media == null ? null : media.getDuration();
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
