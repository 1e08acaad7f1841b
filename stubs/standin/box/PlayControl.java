/*
 * Part of the receiver-box stand-in (see ReceiverBox): the play-control channel on TCP 11106
 * (AnDisplayConstants.PLAY_CONTROL_PORT). Each message is a 4-byte big-endian length and a
 * FlatBuffers frame (the app's FrameCodec and payload tables). The box answers with its media
 * lists and storage, deletes files when the phone may, and runs its player (play a file or a
 * list, pause / resume, stop, play mode), answering each with the player's state; its custom
 * playlists are BoxPlaylists'. It receives the phone's uploads (10 video, 12 audio, 14 photo, one
 * chunk a frame) into its upload folder and lists them once whole. Answers carry
 * the sender of the request, as the phone accepts only those.
 */
package standin.box;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.flatbuffers.FlatBufferBuilder;

import unnamed.AudioItemWriter;
import unnamed.AudioListRequest;
import unnamed.AudioListResponse;
import unnamed.ClientInfoTable;
import unnamed.EntryTable;
import unnamed.FileInfoTable;
import unnamed.FileListTable;
import unnamed.FrameCodec;
import unnamed.HeartbeatMessage;
import unnamed.ItemTable;
import unnamed.MediaPlayerStateResponse;
import unnamed.ModeCommandTable;
import unnamed.ModeResponse;
import unnamed.PhotoItemWriter;
import unnamed.PhotoListResponse;
import unnamed.PlayItemTable;
import unnamed.PlaylistTable;
import unnamed.ScreenStateResponse;
import unnamed.SettingsTable;
import unnamed.SimpleCommandTable;
import unnamed.SingleFileTable;
import unnamed.StorageInfo;
import unnamed.StorageStateResponse;
import unnamed.VideoUploadResponse;
import unnamed.VideoUploadTable;

class PlayControl implements Runnable {
    private final ReceiverBox box;
    private final BoxMedia media;
    private final Socket socket;
    private DataOutputStream out;
    /** The file of each kind (video, audio, photo) the phone is uploading, if any. */
    private final Upload[] uploads = new Upload[3];

    /** An upload under way: the partial file in the upload folder, and the bytes it holds. */
    private static class Upload {
        final String name;
        final long size;
        final File part;
        long received;
        boolean paused;

        Upload(String name, long size, File part) {
            this.name = name;
            this.size = size;
            this.part = part;
        }
    }

    PlayControl(ReceiverBox box, Socket socket) {
        this.box = box;
        this.media = box.media;
        this.socket = socket;
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                FrameCodec frame = FrameCodec.parse(ByteBuffer.wrap(body));
                if (frame == null) {
                    box.print("play control: unreadable frame of " + body.length + " bytes");
                    continue;
                }
                onFrame(frame.getSender(), frame.getCommand() & 0xFF, frame);
            }
        } catch (IOException e) {
            box.print("play control: phone disconnected");
        }
    }

    private void onFrame(String sender, int command, FrameCodec frame) throws IOException {
        switch (command) {
            case 4: {
                FlatBufferBuilder b = new FlatBufferBuilder(64);
                int message = b.createString("alive");
                HeartbeatMessage.startHeartbeatMessage(b);
                HeartbeatMessage.addMessage(b, message);
                send(b, "heartbeat", 4, HeartbeatMessage.endHeartbeatMessage(b));
                break;
            }
            case 6: {
                byte type = frame.readPayload(new ClientInfoTable()).getType();
                // The box keeps its files while it plays.
                byte refused = (byte) (media.state == BoxMedia.PLAYING ? 1 : 0);
                box.print("play control: received request to " + (type == 0 ? "upload" : "delete") + ": " + (refused == 0 ? "agreed" : "refused, playing"));
                FlatBufferBuilder b = new FlatBufferBuilder(64);
                send(b, sender, 7, SettingsTable.createSettings(b, type, refused));
                break;
            }
            case 10: case 12: case 14:
                upload(sender, (byte) ((command - 10) / 2), frame.readPayload(new VideoUploadTable()));
                break;
            case 16: case 18: case 20: {
                byte type = frame.readPayload(new AudioListRequest()).getType();
                sendList(sender, type);
                sendStorage(sender);
                break;
            }
            case 22: case 24: {
                byte type = command == 22 ? BoxMedia.VIDEO : BoxMedia.AUDIO;
                PlaylistTable list = frame.readPayload(new PlaylistTable());
                byte result = 0;
                for (int i = 0; i < list.getItemsLength(); i++) {
                    EntryTable entry = list.readItem(new EntryTable(), i);
                    BoxMedia.Item item = media.find(type, entry.getName());
                    if (item == null || !media.delete(item)) {
                        result = 1;
                    } else {
                        box.print("play control: deleted " + item.file.getName());
                    }
                }
                // 0: all deleted. The phone reads videos' answer (23) as ModeResponse, audio's (25)
                // as ScreenStateResponse.
                FlatBufferBuilder b = new FlatBufferBuilder(64);
                if (command == 22) {
                    ModeResponse.startModeResponse(b);
                    ModeResponse.addValue(b, result);
                    send(b, sender, 23, ModeResponse.endModeResponse(b));
                } else {
                    ScreenStateResponse.startScreenStateResponse(b);
                    ScreenStateResponse.addValue(b, result);
                    send(b, sender, 25, ScreenStateResponse.endScreenStateResponse(b));
                }
                break;
            }
            case 30: {
                FileInfoTable item = frame.readPayload(new SingleFileTable()).readItem(new FileInfoTable());
                play(media.find(BoxMedia.VIDEO, item.getName()), item.getName());
                sendState(sender);
                break;
            }
            case 32: case 34: {
                byte type = command == 32 ? BoxMedia.AUDIO : BoxMedia.PHOTO;
                EntryTable item = frame.readPayload(new SingleFileTable()).readItem(type == BoxMedia.AUDIO ? new AudioItemWriter() : new PhotoItemWriter());
                play(media.find(type, item.getName()), item.getName());
                sendState(sender);
                break;
            }
            case 36: case 38: case 40: case 42: {
                FileListTable list = frame.readPayload(new FileListTable());
                media.playMode = list.getMode();
                String first = null;
                BoxMedia.Item item = null;
                if (list.getItemsLength() > 0) {
                    if (command == 42) {
                        PlayItemTable entry = list.readItem(new PlayItemTable(), 0);
                        first = entry.getName();
                        item = media.find(entry.getType(), first);
                    } else if (command == 36) {
                        first = list.readItem(new FileInfoTable(), 0).getName();
                        item = media.find(BoxMedia.VIDEO, first);
                    } else {
                        first = list.readItem(new EntryTable(), 0).getName();
                        item = media.find(command == 38 ? BoxMedia.AUDIO : BoxMedia.PHOTO, first);
                    }
                }
                box.print("play control: received a list of " + list.getItemsLength() + " files, mode " + media.playMode);
                play(item, first);
                sendState(sender);
                break;
            }
            case 44: {
                byte action = frame.readPayload(new SimpleCommandTable()).getCommand();
                if (action == 2) {
                    media.state = BoxMedia.STOPPED;
                } else if (action == 1 && media.playing != null) {
                    media.state = media.state == BoxMedia.PLAYING ? BoxMedia.PAUSED : BoxMedia.PLAYING;
                }
                box.print("play control: received " + (action == 2 ? "stop" : "pause / resume"));
                sendState(sender);
                break;
            }
            case 46: {
                media.playMode = frame.readPayload(new ModeCommandTable()).getMode();
                box.print("play control: received play mode " + media.playMode);
                sendState(sender);
                break;
            }
            case 48:
                sendState(sender);
                break;
            case 50: case 52: case 54: case 56: case 58: case 62: case 64:
                box.playlists.onFrame(this, sender, command, frame);
                break;
            default:
                box.print("play control: received command " + command + ", not handled");
        }
    }

    /**
     * One chunk of an upload (the three kinds' tables have the same slots): status 0 starts the
     * file (refused with 1 when the box holds one of that name, failed with 3 without an upload
     * folder), 8 goes on (after a pause, the phone sends again the chunk before the box's last
     * offset), 6 pauses and 4 cancels (no answer to either; a cancel removes the partial file).
     * Each chunk is put where it belongs and answered with the offset of the next; the file is
     * listed once it is whole.
     */
    private void upload(String sender, byte type, VideoUploadTable table) throws IOException {
        EntryTable file = table.getFile(new EntryTable());
        byte status = table.getStatus();
        Upload up = uploads[type];
        if (status == 0) {
            String folder = box.config.upload;
            if (folder == null || media.find(type, file.getName()) != null) {
                box.print(folder == null ? "play control: refused " + file.getName() + ": no upload folder"
                        : "play control: refused " + file.getName() + ": the box holds it already");
                answerUpload(sender, type, (byte) (folder == null ? 3 : 1), 0);
                return;
            }
            new File(folder).mkdirs();
            up = uploads[type] = new Upload(file.getName(), file.getSize(), new File(folder, file.getName() + ".part"));
            up.part.delete();
            box.print("play control: receiving " + up.name + ", " + up.size + " bytes");
        } else if (up == null) {
            // A chunk after the file ended (the phone's last read is an empty one).
            return;
        } else if (status == 6) {
            up.paused = true;
            box.print("play control: upload of " + up.name + " paused at " + up.received);
            return;
        } else if (status == 4) {
            up.part.delete();
            uploads[type] = null;
            box.print("play control: upload of " + up.name + " cancelled at " + up.received + ", partial file removed");
            return;
        }
        byte[] data = decode(file, table.getLength());
        long offset = up.received;
        if (up.paused) {
            offset = Math.max(0, up.received - up.size / 100);
            up.paused = false;
            box.print("play control: upload of " + up.name + " continued at " + up.received);
        }
        try (RandomAccessFile part = new RandomAccessFile(up.part, "rw")) {
            part.seek(offset);
            part.write(data);
        }
        up.received = Math.max(up.received, offset + data.length);
        if (up.received >= up.size) {
            File whole = new File(up.part.getParentFile(), up.name);
            whole.delete();
            if (!up.part.renameTo(whole)) {
                throw new IOException("cannot rename " + up.part);
            }
            uploads[type] = null;
            media.add(whole);
            box.print("play control: received " + up.name + ", " + whole.length() + " bytes");
        }
        answerUpload(sender, type, (byte) 0, up.received);
    }

    /** The chunk's bytes: the phone DES-encodes them (DigestUtil) with the transfer key. */
    private static byte[] decode(EntryTable file, int length) throws IOException {
        byte[] coded = new byte[file.getDataLength()];
        for (int i = 0; i < coded.length; i++) {
            coded[i] = file.getDataByte(i);
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("12345678".getBytes(), "DES"));
            byte[] data = cipher.doFinal(coded);
            return data.length > length ? java.util.Arrays.copyOf(data, length) : data;
        } catch (GeneralSecurityException e) {
            throw new IOException("undecodable chunk", e);
        }
    }

    /** 11 / 13 / 15: AudioUploadResponse and PhotoUploadResponse have VideoUploadResponse's slots. */
    private void answerUpload(String sender, byte type, byte result, long pointer) throws IOException {
        FlatBufferBuilder b = new FlatBufferBuilder(64);
        VideoUploadResponse.startVideoUploadResponse(b);
        VideoUploadResponse.addResult(b, result);
        VideoUploadResponse.addPointer(b, pointer);
        send(b, sender, 11 + 2 * type, VideoUploadResponse.endVideoUploadResponse(b));
    }

    private void play(BoxMedia.Item item, String asked) {
        if (item == null) {
            box.print("play control: asked to play " + asked + ", which the box does not hold");
            return;
        }
        media.playing = item;
        media.state = BoxMedia.PLAYING;
        box.print("play control: playing " + item.file.getName());
    }

    private void sendState(String sender) throws IOException {
        FlatBufferBuilder b = new FlatBufferBuilder(128);
        int name = b.createString(media.playing != null ? media.playing.file.getName() : "");
        MediaPlayerStateResponse.startMediaPlayerStateResponse(b);
        MediaPlayerStateResponse.addState(b, media.state);
        MediaPlayerStateResponse.addPlayMode(b, media.playMode);
        MediaPlayerStateResponse.addFileName(b, name);
        send(b, sender, 49, MediaPlayerStateResponse.endMediaPlayerStateResponse(b));
    }

    private void sendList(String sender, byte type) throws IOException {
        List<BoxMedia.Item> items = media.list(type);
        FlatBufferBuilder b = new FlatBufferBuilder(1024);
        int[] entries = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            entries[i] = writeEntry(b, items.get(i));
        }
        int list;
        if (type == BoxMedia.VIDEO) {
            list = ItemTable.createItemTable(b, (byte) 0, b.createVectorOfTables(entries), entries.length);
        } else if (type == BoxMedia.AUDIO) {
            int vector = AudioListResponse.createItemsVector(b, entries);
            AudioListResponse.startAudioListResponse(b);
            AudioListResponse.addItems(b, vector);
            list = AudioListResponse.endAudioListResponse(b);
        } else {
            int vector = PhotoListResponse.createItemsVector(b, entries);
            PhotoListResponse.startPhotoListResponse(b);
            PhotoListResponse.addItems(b, vector);
            list = PhotoListResponse.endPhotoListResponse(b);
        }
        box.print("play control: sent the " + BoxMedia.folder(type).toLowerCase() + " list, " + items.size() + " files");
        send(b, sender, 17 + 2 * type, list);
    }

    private int writeEntry(FlatBufferBuilder b, BoxMedia.Item item) {
        int name = b.createString(item.title());
        int path = b.createString(item.boxPath());
        int thumb = b.createString("/media/" + BoxMedia.folder(item.type) + "/cache/" + item.title() + ".jpg");
        int albumArt = b.createString("");
        EntryTable.startEntry(b);
        EntryTable.addName(b, name);
        EntryTable.addType(b, item.type);
        EntryTable.addFullPath(b, path);
        EntryTable.addSize(b, item.file.length());
        EntryTable.addThumbPath(b, thumb);
        EntryTable.addAlbumArtPath(b, albumArt);
        EntryTable.addCreateTime(b, item.file.lastModified());
        EntryTable.addModifyTime(b, item.file.lastModified());
        EntryTable.addId(b, item.id);
        return EntryTable.endEntry(b);
    }

    /** The figures of the disk that holds the box's files. */
    private void sendStorage(String sender) throws IOException {
        File disk = box.config.media.isEmpty() ? new File(".") : new File(box.config.media.get(0)).getAbsoluteFile();
        long total = disk.getTotalSpace();
        long free = disk.getUsableSpace();
        FlatBufferBuilder b = new FlatBufferBuilder(128);
        StorageInfo.startStorageInfo(b);
        StorageInfo.addTotalSpace(b, total);
        StorageInfo.addUsedSpace(b, total - free);
        StorageInfo.addFreeSpace(b, free);
        StorageInfo.addRemainSpace(b, free);
        int info = StorageInfo.endStorageInfo(b);
        StorageStateResponse.startStorageStateResponse(b);
        StorageStateResponse.addStorage(b, info);
        send(b, sender, 29, StorageStateResponse.endStorageStateResponse(b));
    }

    void send(FlatBufferBuilder b, String sender, int command, int payload) throws IOException {
        int from = b.createString(sender);
        FrameCodec.startFrame(b);
        FrameCodec.addSender(b, from);
        FrameCodec.addVersion(b, (byte) 0);
        FrameCodec.addCommand(b, (byte) command);
        FrameCodec.addPayload(b, payload);
        b.finish(FrameCodec.endFrame(b));
        byte[] frame = b.sizedByteArray();
        synchronized (this) {
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        }
    }
}
