/*
 * Part of the receiver-box stand-in (see ReceiverBox): the box's custom playlists, kept in memory
 * while it runs (--playlist gives some at its start), and the one it plays (--playing names it;
 * the box then plays its first file). On the play-control channel the phone lists them (request
 * 50, answer 51), reads the files of one (52 and 64, answers 53 and 65), creates one (54, 55),
 * deletes some (56, 57), changes one (58, 59: type 1 renames it, the other types make the files
 * sent its files) and asks which one the box plays (62, 63: id -1 for none). Results are 0 for
 * done and 1 for refused: a name that is empty or taken, or a playlist the box does not hold.
 */
package standin.box;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.google.flatbuffers.FlatBufferBuilder;

import unnamed.BoxPlaylistItemListResponse;
import unnamed.BoxStateResponse;
import unnamed.CreatePlaylistResponse;
import unnamed.DeletePlaylistResponse;
import unnamed.FileInfoTable;
import unnamed.FileListTable;
import unnamed.FrameCodec;
import unnamed.PlayItemTable;
import unnamed.PlayListUpdateEncoder;
import unnamed.PlaylistInfoList;
import unnamed.PlaylistItemList;
import unnamed.TransferCommandTable;
import unnamed.UpdatePlaylistResponse;

class BoxPlaylists {
    /** One file of a playlist: the fields of PlayItemTable, kept as the phone sent them. */
    static class Entry {
        String path;
        byte type;
        long id;
        int flag;
        String name;
        long size;
        long duration;
        String thumbPath;
        long data;
        String extra;
    }

    static class PlayList {
        final int id;
        String name;
        final long createTime = System.currentTimeMillis();
        long modifyTime = createTime;
        List<Entry> entries = new ArrayList<>();

        PlayList(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final ReceiverBox box;
    private final List<PlayList> lists = new ArrayList<>();
    private int nextId = 1;
    PlayList playing;

    /** Playlists given as "Name|file|file..." (files named as --media gave them). */
    BoxPlaylists(ReceiverBox box, List<String> given, String playingName) {
        this.box = box;
        for (String spec : given) {
            String[] parts = spec.split("\\|");
            PlayList list = create(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                BoxMedia.Item item = box.media.find(BoxMedia.typeOf(parts[i]), parts[i]);
                if (item != null) {
                    list.entries.add(entryOf(item));
                }
            }
            if (list.name.equals(playingName) && !list.entries.isEmpty()) {
                playing = list;
                box.media.playing = box.media.find(list.entries.get(0).type, list.entries.get(0).name);
                box.media.state = BoxMedia.PLAYING;
            }
        }
    }

    private static Entry entryOf(BoxMedia.Item item) {
        Entry entry = new Entry();
        entry.path = item.boxPath();
        entry.type = item.type;
        entry.id = item.id;
        entry.name = item.title();
        entry.size = item.file.length();
        entry.thumbPath = "/media/" + BoxMedia.folder(item.type) + "/cache/" + item.title() + ".jpg";
        entry.data = item.file.lastModified();
        entry.extra = "";
        return entry;
    }

    private PlayList create(String name) {
        PlayList list = new PlayList(nextId++, name);
        lists.add(list);
        return list;
    }

    private PlayList byId(int id) {
        return lists.stream().filter(list -> list.id == id).findFirst().orElse(null);
    }

    private boolean taken(String name, PlayList except) {
        return name == null || name.isEmpty() || lists.stream().anyMatch(list -> list != except && list.name.equals(name));
    }

    synchronized void onFrame(PlayControl control, String sender, int command, FrameCodec frame) throws IOException {
        FlatBufferBuilder b = new FlatBufferBuilder(1024);
        switch (command) {
            case 50: {
                int[] records = new int[lists.size()];
                for (int i = 0; i < records.length; i++) {
                    records[i] = writeRecord(b, lists.get(i));
                }
                int vector = PlaylistInfoList.createItemsVector(b, records);
                PlaylistInfoList.startPlaylistInfoList(b);
                PlaylistInfoList.addItems(b, vector);
                box.print("play control: sent " + lists.size() + " playlists: "
                        + lists.stream().map(list -> list.name + " (" + list.entries.size() + " files)").collect(Collectors.joining(", ")));
                control.send(b, sender, 51, PlaylistInfoList.endPlaylistInfoList(b));
                break;
            }
            case 52:
            case 64: {
                PlayList list = byId(frame.readPayload(new TransferCommandTable()).getFileInfo(new FileInfoTable()).getId());
                List<Entry> entries = list != null ? list.entries : new ArrayList<>();
                int[] items = new int[entries.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = writeEntry(b, entries.get(i));
                }
                box.print("play control: sent the files of " + (list != null ? list.name : "no playlist") + ": "
                        + entries.stream().map(entry -> entry.name).collect(Collectors.joining(", ")));
                if (command == 52) {
                    int vector = PlaylistItemList.createItemsVector(b, items);
                    PlaylistItemList.startPlaylistItemList(b);
                    PlaylistItemList.addItems(b, vector);
                    control.send(b, sender, 53, PlaylistItemList.endPlaylistItemList(b));
                } else {
                    int vector = BoxPlaylistItemListResponse.createItemsVector(b, items);
                    BoxPlaylistItemListResponse.startBoxPlaylistItemListResponse(b);
                    BoxPlaylistItemListResponse.addItems(b, vector);
                    control.send(b, sender, 65, BoxPlaylistItemListResponse.endBoxPlaylistItemListResponse(b));
                }
                break;
            }
            case 54: {
                FileListTable request = frame.readPayload(new FileListTable());
                byte result = 1;
                if (!taken(request.getName(), null)) {
                    PlayList list = create(request.getName());
                    list.entries = readEntries(request.getItemsLength(), j -> request.readItem(new PlayItemTable(), j));
                    result = 0;
                }
                box.print("play control: " + (result == 0 ? "created" : "refused to create") + " playlist " + request.getName()
                        + " with " + request.getItemsLength() + " files");
                CreatePlaylistResponse.startCreatePlaylistResponse(b);
                CreatePlaylistResponse.addValue(b, result);
                control.send(b, sender, 55, CreatePlaylistResponse.endCreatePlaylistResponse(b));
                break;
            }
            case 56: {
                PlaylistInfoList request = frame.readPayload(new PlaylistInfoList());
                byte result = 0;
                for (int i = 0; i < request.getItemsLength(); i++) {
                    PlayList list = byId(request.getItem(new FileInfoTable(), i).getId());
                    if (list == null) {
                        result = 1;
                        continue;
                    }
                    lists.remove(list);
                    if (list == playing) {
                        playing = null;
                    }
                    box.print("play control: deleted playlist " + list.name);
                }
                DeletePlaylistResponse.startDeletePlaylistResponse(b);
                DeletePlaylistResponse.addValue(b, result);
                control.send(b, sender, 57, DeletePlaylistResponse.endDeletePlaylistResponse(b));
                break;
            }
            case 58: {
                PlayListUpdateEncoder request = frame.readPayload(new PlayListUpdateEncoder());
                FileInfoTable record = request.getPlayListInfo(new FileInfoTable());
                PlayList list = byId(record.getId());
                byte type = request.getAction();
                byte result = 1;
                if (list != null && type == 1 && !taken(record.getName(), list)) {
                    box.print("play control: renamed playlist " + list.name + " to " + record.getName());
                    list.name = record.getName();
                    result = 0;
                } else if (list != null && type != 1) {
                    list.entries = readEntries(request.getItemsLength(), j -> request.getItem(new PlayItemTable(), j));
                    box.print("play control: playlist " + list.name + " now holds " + list.entries.size() + " files: "
                            + list.entries.stream().map(entry -> entry.name).collect(Collectors.joining(", ")));
                    result = 0;
                }
                if (result == 0) {
                    list.modifyTime = System.currentTimeMillis();
                }
                UpdatePlaylistResponse.startUpdatePlaylistResponse(b);
                UpdatePlaylistResponse.addFirst(b, type);
                UpdatePlaylistResponse.addSecond(b, result);
                control.send(b, sender, 59, UpdatePlaylistResponse.endUpdatePlaylistResponse(b));
                break;
            }
            case 62: {
                int record;
                if (playing != null) {
                    record = writeRecord(b, playing);
                } else {
                    FileInfoTable.startFileInfo(b);
                    FileInfoTable.addId(b, -1);
                    record = FileInfoTable.endFileInfo(b);
                }
                box.print("play control: sent the current playlist: " + (playing != null ? playing.name : "none"));
                BoxStateResponse.startBoxStateResponse(b);
                BoxStateResponse.addItem(b, record);
                control.send(b, sender, 63, BoxStateResponse.endBoxStateResponse(b));
                break;
            }
            default:
                break;
        }
    }

    private interface ItemReader {
        PlayItemTable read(int j);
    }

    private static List<Entry> readEntries(int count, ItemReader reader) {
        List<Entry> entries = new ArrayList<>();
        for (int j = 0; j < count; j++) {
            PlayItemTable item = reader.read(j);
            Entry entry = new Entry();
            entry.path = item.getPath();
            entry.type = item.getType();
            entry.id = item.getId();
            entry.flag = item.getFlag();
            entry.name = item.getName();
            entry.size = item.getSize();
            entry.duration = item.getDuration();
            entry.thumbPath = item.getThumbPath();
            entry.data = item.getData();
            entry.extra = item.getExtra();
            entries.add(entry);
        }
        return entries;
    }

    private static int writeEntry(FlatBufferBuilder b, Entry entry) {
        int path = b.createString(entry.path != null ? entry.path : "");
        int name = b.createString(entry.name != null ? entry.name : "");
        int thumbPath = b.createString(entry.thumbPath != null ? entry.thumbPath : "");
        int extra = b.createString(entry.extra != null ? entry.extra : "");
        PlayItemTable.startPlayItem(b);
        PlayItemTable.addPath(b, path);
        PlayItemTable.addType(b, entry.type);
        PlayItemTable.addId(b, entry.id);
        PlayItemTable.addFlag(b, entry.flag);
        PlayItemTable.addName(b, name);
        PlayItemTable.addSize(b, entry.size);
        PlayItemTable.addDuration(b, entry.duration);
        PlayItemTable.addThumbPath(b, thumbPath);
        PlayItemTable.addData(b, entry.data);
        PlayItemTable.addExtra(b, extra);
        return PlayItemTable.endPlayItem(b);
    }

    /**
     * A playlist's record: its cover is its first file; while the box plays it, its state is the
     * player's (0 playing, 1 not) and its last played file the one the player holds.
     */
    private int writeRecord(FlatBufferBuilder b, PlayList list) {
        boolean current = list == playing && box.media.playing != null;
        int name = b.createString(list.name);
        int path = b.createString(list.entries.isEmpty() ? "" : list.entries.get(0).path);
        int lastPlayed = b.createString(current ? box.media.playing.boxPath() : "");
        FileInfoTable.startFileInfo(b);
        FileInfoTable.addId(b, list.id);
        FileInfoTable.addName(b, name);
        FileInfoTable.addSize(b, list.entries.stream().mapToLong(entry -> entry.size).sum());
        FileInfoTable.addItemCount(b, list.entries.size());
        FileInfoTable.addCreateTime(b, list.createTime);
        FileInfoTable.addModifyTime(b, list.modifyTime);
        FileInfoTable.addPath(b, path);
        FileInfoTable.addPlayState(b, (byte) (current && box.media.state == BoxMedia.PLAYING ? 0 : 1));
        FileInfoTable.addLastPlayedPath(b, lastPlayed);
        FileInfoTable.addPlayMode(b, box.media.playMode);
        return FileInfoTable.endFileInfo(b);
    }
}
