package com.rennovex.andisplay.media;

import com.rennovex.andisplay.content.model.ContentItem;

import java.util.ArrayList;

/**
 * The lists the older client's content screens show, and the place of the entry chosen in them.
 */
public class ContentCache {
    /** The photo folders of the last photo query (ContentQuery.queryImages). */
    public static ArrayList<ContentItem> imageFolders = new ArrayList<>();
    /** The photos shown; imageIndex is the chosen one's place in them. */
    public static ArrayList<ContentItem> folderImages = new ArrayList<>();
    /** The audio files, videos or documents shown; mediaIndex is the chosen one's place in them. */
    public static ArrayList<ContentItem> currentItems = new ArrayList<>();
    /** Entries the box screen lists in place of a fresh query while there are any. */
    public static ArrayList<ContentItem> savedItems = new ArrayList<>();
    public static int imageIndex;
    public static int mediaIndex;
}
