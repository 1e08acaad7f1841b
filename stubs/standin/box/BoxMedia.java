/*
 * Part of the receiver-box stand-in (see ReceiverBox): the files the box holds, from --media
 * (files, or folders whose files are taken), each a video, audio file or photo by its extension,
 * with the box's id for it. Deleting takes a file off the box's lists; the file on this machine
 * is left alone. Also the box's player: what it plays, whether it plays, pauses or stopped, and
 * its play mode.
 */
package standin.box;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class BoxMedia {
    static final byte VIDEO = 0;
    static final byte AUDIO = 1;
    static final byte PHOTO = 2;
    /** Player states as the phone reads them. */
    static final byte PLAYING = 0;
    static final byte PAUSED = 1;
    static final byte STOPPED = 2;

    /** One file on the box. */
    static class Item {
        final int id;
        final byte type;
        final File file;

        Item(int id, byte type, File file) {
            this.id = id;
            this.type = type;
            this.file = file;
        }

        /** The name the box lists: the file name without its extension. */
        String title() {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            return dot > 0 ? name.substring(0, dot) : name;
        }

        /** The path the box lists: its folder for the kind of file, then the file name. */
        String boxPath() {
            return "/media/" + folder(type) + "/" + file.getName();
        }
    }

    private final List<Item> items = new ArrayList<>();
    private int nextId = 1;
    byte state = STOPPED;
    byte playMode;
    Item playing;

    BoxMedia(List<String> paths) {
        for (String path : paths) {
            File file = new File(path);
            File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
            if (files != null) {
                java.util.Arrays.sort(files);
                for (File f : files) {
                    add(f);
                }
            }
        }
    }

    synchronized Item add(File file) {
        byte type = typeOf(file.getName());
        if (type < 0 || !file.isFile()) {
            return null;
        }
        Item item = new Item(nextId++, type, file);
        items.add(item);
        return item;
    }

    synchronized List<Item> list(byte type) {
        List<Item> list = new ArrayList<>();
        for (Item item : items) {
            if (item.type == type) {
                list.add(item);
            }
        }
        return list;
    }

    /** The file of that kind with the name (with or without its extension) or box path given. */
    synchronized Item find(byte type, String name) {
        for (Item item : items) {
            if (item.type == type && name != null
                    && (name.equals(item.title()) || name.equals(item.file.getName()) || name.equals(item.boxPath()))) {
                return item;
            }
        }
        return null;
    }

    /** The file an address of the media server names: its folder, then its file name. */
    synchronized Item byFileName(String folder, String fileName) {
        for (Item item : items) {
            if (folder(item.type).equals(folder) && item.file.getName().equals(fileName)) {
                return item;
            }
        }
        return null;
    }

    synchronized Item byId(int id) {
        for (Item item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    synchronized boolean delete(Item item) {
        if (item == playing) {
            playing = null;
            state = STOPPED;
        }
        return items.remove(item);
    }

    static String folder(byte type) {
        return type == VIDEO ? "Video" : type == AUDIO ? "Audio" : "Photo";
    }

    static byte typeOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp4": case "mkv": case "avi": case "mov": case "3gp": case "webm": case "ts":
                return VIDEO;
            case "mp3": case "wav": case "m4a": case "aac": case "flac": case "ogg":
                return AUDIO;
            case "jpg": case "jpeg": case "png": case "gif": case "bmp":
                return PHOTO;
            default:
                return -1;
        }
    }
}
