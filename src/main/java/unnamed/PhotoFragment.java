/*
 * Lists the pictures of one camera folder in a grid and casts a chosen picture to a DLNA renderer.
 * onCreateView asks MediaContentDao for the folder's image items, appends them to
 * SharedMediaState.items, and hands their file URIs to an ImageRequestBuilder that shows a
 * full-screen viewer inside an ActionSheet. The send button, a long press on a grid cell or in the
 * viewer, and onItemSelected while casting all run the same steps. A gif is sent as listed; any
 * other picture is compressed once to a JPEG under PHOTO_FILE_PATH, named by item id, announced by
 * an http URL on the host address, and reused from that cache later. A DlnaPlayController plays
 * the result, and the uploading flag decides whether the next press starts a send or stops the
 * current one.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.quickshare.phone.view.activity.PhotoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import id.zelory.compressor.Compressor;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.Service;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.util.MimeType;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.ImageItem;
import org.jupnp.support.model.item.Item;

/**
 * All fields are public and shared by the click, long-press, dismiss and onItemSelected callbacks
 * below, which run on the main thread; uploading, uploadTask and mimeType together form the send
 * state that each of those paths reads and overwrites.
 */
public class PhotoFragment extends Fragment implements View.OnClickListener, ConnectionMonitor.ConnectionListener {
    /**
     * Any message sent to this handler sets uploadStarted back to false; the no-argument Handler
     * constructor binds it to the looper of the thread that creates the fragment.
     */
    public UploadHandler handler = new UploadHandler();
    public GridView photoGrid;
    public HostAddressProvider device;
    public List<MediaItem> photoList;
    public PhotoActivity photoActivity;
    /**
     * Holds the same items, in the same order, as the list from MediaContentDao; a grid position,
     * the viewer's current position and SharedMediaState.index are all used as indexes into this
     * array.
     */
    public MediaItem[] photoItems;
    public PhotoWallAdapter photoAdapter;
    public List<String> filePaths;
    public int defaultColumns = 7;
    public Context context;
    /**
     * Set to SharedMediaState.items on every send, with currentIndex taken from
     * SharedMediaState.index; switchItem then steps through this list from currentIndex.
     */
    public ArrayList<MediaItem> mediaItems;
    public String itemTitle;
    public String itemUri;
    public int currentIndex;

    /**
     * Holds the content-format mime type of the last item that passed the mime checks; startUpload
     * and each send path pass it to DlnaPlayController.start. It keeps its previous value when a
     * check returns early.
     */
    public String mimeType = "";
    public Button sendButton;
    public ArrayList<MediaItem> pendingItems = new ArrayList<>();
    /**
     * Holds the controller of the latest send. Each new send replaces it, and the send button, a
     * grid long press, the viewer's dismissal and onDestroy call stop(true) on it, each only while
     * uploading is true.
     */
    public DlnaPlayController uploadTask = null;
    /**
     * controlPoint and upnpService are copied from DisplayApplication just before each controller
     * is built, so a device chosen between two sends is picked up; startUpload reuses whatever the
     * last send stored.
     */
    public DeviceItem controlPoint = null;
    public AndroidUpnpService upnpService = null;
    public boolean uploadStarted = false;
    /**
     * True from a completed uploadTask.start until a stop. While true, the send button and a grid
     * long press stop instead of sending, and onItemSelected sends the newly selected picture.
     */
    public boolean uploading = false;
    public CastDialog listener = null;
    /**
     * Grid position of the last tapped cell, passed to the viewer as its starting position.
     */
    public int selectedIndex = 0;
    public ImageRequestBuilder imageLoader;
    public String itemMetadata;
    public View controlView;
    public ActionSheet overlayDialog;
    public Service service;

    /**
     * Creates the fragment on the first call and returns that same object afterwards; because
     * instance is a public static field, any other assignment to it changes what later calls
     * return.
     */
    public static PhotoFragment getInstance() {
        if (instance == null) {

            instance = new PhotoFragment();
        }
        return instance;
    }

    /**
     * Prepare and return the cache folder for all photos.
     *
     * @return the photo cache folder path
     */
    public final String prepareCacheDirectory() {
        // create the pics folder in the external cache
        Context context = this.context;
        // Two folders are prepared: pics under the context's external cache dir, when both the
        // context and that dir are non-null, and PHOTO_FILE_PATH; a null context or a null
        // external cache dir skips only the first.
        if (context != null) {
            File cachedFolder = context.getExternalCacheDir();
            if (cachedFolder != null) {
                File newDirectory = new File(cachedFolder, "pics");
                if (!newDirectory.isDirectory()) {
                    newDirectory.mkdirs();
                }
            }
        }

        // Only PHOTO_FILE_PATH is returned, and it is returned even when mkdirs fails; the failure
        // is only logged, so the caller then writes into a folder that may not exist.
        File cacheFolder = new File(PHOTO_FILE_PATH);
        if (!cacheFolder.isDirectory()) {
            if (!cacheFolder.mkdirs()) {
                Log.e("SecondPhotoFragment", "photo cache mkdir failed: " + PHOTO_FILE_PATH);
            }
        }
        return PHOTO_FILE_PATH;
    }

    /**
     * Returns File.exists for the path; any exception, such as the NullPointerException that new
     * File throws for a null path, yields false instead of reaching the caller.
     */
    public static boolean fileExists(final String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Holds the object handed out by getInstance; it starts null and nothing in this class resets
     * it.
     */
    public static PhotoFragment instance;

    /**
     * Moves the current item by the given offset and loads its uri, mime type and metadata.
     */
    private void switchItem(int offset) {
        // Bounds are checked one step at a time: with 5 items and currentIndex 4, an offset of 1
        // stops at 4 >= 4 with the last-item toast, while an offset of 0 or less stops only at
        // index 0. Larger offsets are not range-checked; playPrevious and playNext pass exactly -1
        // and 1.
        if (offset > 0) {
            if (currentIndex >= mediaItems.size() - 1) {
                Toast.makeText(context, R.string.av_info_last_video_label_text, Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (currentIndex == 0) {
            Toast.makeText(context, R.string.av_info_first_video_label_text, Toast.LENGTH_SHORT).show();
            return;
        }
        currentIndex += offset;
        // Title and uri are updated before the mime checks, so an item without a content-format
        // type or subtype leaves itemUri on the new item while mimeType and itemMetadata still
        // describe the previous one.
        Item item = mediaItems.get(currentIndex).getItem();
        itemTitle = item.getTitle();
        itemUri = mediaItems.get(currentIndex).getItem().getFirstResource().getValue();
        MimeType contentFormatMimeType = item.getResources().get(0).getProtocolInfo().getContentFormatMimeType();
        if (contentFormatMimeType == null) {
            return;
        }
        if (contentFormatMimeType.getSubtype() == null) {
            return;
        }
        mimeType = contentFormatMimeType.toString();
        itemMetadata = DidlMetadata.build(item);
    }

    /**
     * Plays the fields chosen by switchItem on controlPoint through upnpService, as last stored by
     * a send path; when any of uri, mime type or metadata is null it only shows a toast.
     */
    private void startUpload() {
        if (itemUri != null && mimeType != null && itemMetadata != null) {
            uploadTask = new DlnaPlayController(photoActivity, 1, controlPoint, upnpService, itemUri, itemMetadata);
            uploadTask.start(mimeType);
        } else {
            Toast.makeText(context, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * startUpload runs even when switchItem stopped at the first item, so the toast is followed by
     * sending the current item again.
     */
    private void playPrevious() {
        switchItem(-1);
        startUpload();
    }

    /**
     * Same pairing as playPrevious one item forward; at the last item the current one is sent
     * again after the toast.
     */
    private void playNext() {
        switchItem(1);
        startUpload();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The stored context is used later by onCreateView, rescanCameraFolder and every
        // Compressor; nothing here clears it on detach.
        this.context = context;
        super.onAttach(context);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the media scanner to rescan the camera folder each time the activity is created; it
        // needs the context stored in onAttach.
        rescanCameraFolder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps keep an order: the ActionSheet and the overlay holding the send button must
        // exist before the viewer is configured with setOverlayView, and device must be set before
        // the folder query that needs its host address.
        View view = inflater.inflate(R.layout.fragment_second_photo, container, false);
        // overlayDialog is created here and dismissed in onDestroy, so onDestroy expects this
        // method to have run.
        overlayDialog = ActionSheet.create(context);
        // Registers this fragment for onItemSelected calls; nothing in this class removes the
        // registration.
        ConnectionMonitor.addListener(this);

        //添加自定义 item 布局，包含发送按钮
        controlView = View.inflate(context, R.layout.custom_view_photo_control, null);
        sendButton = controlView.findViewById(R.id.btn_send_photo);
        sendButton.setOnClickListener(this);

        // A ValidationException is only printed here and execution continues with device
        // unchanged.
        try {
            device = HostAddressProvider.getInstance(context);
        } catch (ValidationException e) {
            e.printStackTrace();
        }

        // The cast requires the host activity to be a PhotoActivity; any other host throws
        // ClassCastException here.
        photoActivity = ((PhotoActivity) getActivity());

        //返回当前显示的相机项目下的所有图片
        String imgFolderPath = photoActivity.getCameraPath();
        Log.e("SecondPhotofragment", "imgFolderPath:" + imgFolderPath);
        List<String> photoPathList = new ArrayList<>();
        // Folder path and host address go to MediaContentDao; the order of the returned list fixes
        // every index used later in this fragment.
        List<MediaItem> picItems = MediaContentDao.getImageItems(device.getHostAddress(), imgFolderPath);

        // Copies the list into an array of the same size; an empty folder gives a zero-length
        // array, which has no valid position for any later photoItems lookup.
        photoItems = new MediaItem[picItems.size()];
        for (int i = 0; i < picItems.size(); i++) {
            photoItems[i] = picItems.get(i);
        }
        // Every creation of the view appends these items to the shared list; the list is not
        // cleared here, so a second creation adds the same items a second time.
        for (int i = 0; i < photoItems.length; i++) {
            SharedMediaState.items.add(photoItems[i]);
        }

        photoGrid = (GridView) view.findViewById(R.id.photo_wall);
        photoAdapter = new PhotoWallAdapter(context, 0, photoItems, photoGrid);
        filePaths = new ArrayList<String>();
        for (MediaItem picItem : picItems) {
            String filePath = picItem.getPath();
            filePaths.add(ImageDownloader.Scheme.FILE.wrap(filePath));
        }
        // The viewer gets controlView as its overlay, so the send button sits over the full-screen
        // picture; it shows the entries of filePaths, and its getCurrentPosition is used below as
        // an index into photoItems.
        imageLoader = ImageRequestBuilder.builder()
                .setFilePaths(filePaths)
                .setLoadingImage(R.drawable.photo_loading)
                .setErrorImage(R.drawable.photo_error)
                .setLoadingListener(new ImageLoadingListener())
                .setDecoder(new ImageDecoder())
                .setDownloader(ImageDownloaders.create(context.getApplicationContext()))
                .setBackgroundColor(Color.parseColor("#000000"))
                .setFadeDuration(100L)
                .setThreadCount(20)
                .setOverlayView(controlView)
                .setCacheInMemory(false)
                .setCacheOnDisk(true)
                .setCropToFit(false)
                .setRetainBitmap(false)
                .setAsync(false)
                .setShowProgress(true)
                .into(photoGrid, R.id.photo);


        // A tap records the position, opens the viewer there and installs a fresh long-press
        // listener each time; the viewer closes through the ActionSheet, whose dismissal stops any
        // running send.
        photoAdapter.setListener(new PhotoWallAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(View view, int position) {
                selectedIndex = position;
                imageLoader.setCurrentPosition(selectedIndex);
                imageLoader.setLongClickListener(new ActionSheet.ItemLongClickListener() {
                    @Override
                    public void onItemLongClick(ImageView imageView, String path, int position) {
                        // The viewer position goes into the shared index before any branch, so it
                        // is already set even when a later check returns early.
                        SharedMediaState.index = imageLoader.getCurrentPosition();

                        MediaItem photoItem = photoItems[imageLoader.getCurrentPosition()];

                        String filePath = photoItem.filePath;
                        // The suffix is the text after the last dot, compared case-sensitively:
                        // a.gif takes the gif branch, while A.GIF and a.png go to the JPEG branch;
                        // a path without a dot yields the whole path, since lastIndexOf returns -1
                        // and substring starts at 0.
                        String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
                        if (suffix.equals("gif")) {
                            // A gif keeps its listed resource, so its own uri, its own
                            // content-format mime type and metadata built from the unchanged item
                            // are sent.
                            mediaItems = SharedMediaState.items;
                            currentIndex = SharedMediaState.index;
                            Item item_info = photoItem.getItem();
                            ProtocolInfo protocolInfo = item_info.getResources().get(0).getProtocolInfo();
                            MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
                            // A null type or subtype ends the long press silently, with no toast
                            // and the send state untouched.
                            if (contentFormatMimeType == null) {
                                return;
                            } else {
                                if (contentFormatMimeType.getSubtype() == null) {

                                    return;
                                } else {
                                    mimeType = contentFormatMimeType.toString();
                                }
                            }
                            String uri = photoItem.getItem().getFirstResource().getValue();
                            // DidlMetadata.build turns the item into the metadata string handed to
                            // the controller together with the uri.
                            String metadata = DidlMetadata.build(photoItem.getItem());
                            if (uri != null && mimeType != null && metadata != null) {
                                // The renderer and the UPnP service are read from
                                // DisplayApplication at send time, not cached from onCreateView.
                                controlPoint = DisplayApplication.selectedDevice;
                                upnpService = DisplayApplication.upnpService;
                                uploadTask = new DlnaPlayController(
                                        photoActivity,
                                        1,
                                        controlPoint,
                                        upnpService,
                                        uri,
                                        metadata);
                                // The stop label and uploading are set only after start returns,
                                // so if start throws neither changes.
                                uploadTask.start(mimeType);
                                sendButton.setText(R.string.btn_upload_photo_no_label_text);
                                uploading = true;
                            } else {
                                Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // fileName is taken from the current filePath before the cache check,
                            // so once filePath points into PHOTO_FILE_PATH it becomes the cached
                            // name: IMG_1.jpg on the first send, then 7.jpg on the next for an
                            // item with id 7.
                            photoItem.fileName = photoItem.filePath.substring(photoItem.filePath.lastIndexOf("/") + 1);
                            String exteraName = photoItem.filePath.substring(photoItem.filePath.lastIndexOf(".") + 1);

                            // The cache name is the item id plus the source extension: id 7 with
                            // IMG_1.png gives PHOTO_FILE_PATH/7.png, although its content is JPEG.
                            String updateName = "." + exteraName;
                            // A cached copy from an earlier send is reused, so each picture is
                            // compressed at most once per cache folder.
                            if (fileExists(PHOTO_FILE_PATH + "/" + photoItem.getItem().getId() + updateName)) {
                                photoItem.filePath = PHOTO_FILE_PATH + "/" + photoItem.getItem().getId() + updateName;
                                Log.e("SecondPhotoFragment", "filePathAlready:" + photoItem.filePath);
                                // The URL is the host address followed by the absolute cached
                                // path; because that path begins with a slash, two slashes follow
                                // the host.
                                String urlAlready = "http://" + device.getHostAddress() + "/" + photoItem.filePath;
                                Log.e("SecondPhotoFragment", "urlAlready:" + urlAlready);

                                // The cached copy is always the compressed JPEG, so its own type
                                // and length are announced, not the original's.
                                Res res = new Res(new MimeType("image", "jpeg"), Long.valueOf(new File(photoItem.filePath).length()), urlAlready);
                                // The item is rebuilt around the one new resource, keeping its id
                                // and creator, with a fixed parent id of "3" and fileName as
                                // title; its protocol info comes from the image/jpeg MimeType, so
                                // the checks below set mimeType to image/jpeg.
                                photoItem.setItem(new ImageItem(photoItem.getItem().getId(), "3", photoItem.fileName, photoItem.getItem().getCreator(), res));
                                photoItem.setDate(photoItem.getDate());
                                photoItem.setFilePath(photoItem.filePath);
                                photoItem.setMimeType(photoItem.mimeType);

                                // photoItem is the same object held in SharedMediaState.items, so
                                // the shared list already sees the rebuilt resource when these
                                // fields are copied.
                                mediaItems = SharedMediaState.items;
                                currentIndex = SharedMediaState.index;
                                Item item_info = photoItem.getItem();
                                ProtocolInfo protocolInfo = item_info.getResources().get(0).getProtocolInfo();
                                MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
                                if (contentFormatMimeType == null) {
                                    return;
                                } else {
                                    if (contentFormatMimeType.getSubtype() == null) {

                                        return;
                                    } else {
                                        mimeType = contentFormatMimeType.toString();
                                    }
                                }
                                // uri is now the http URL of the cached file, taken back out of
                                // the rebuilt resource.
                                String uri = photoItem.getItem().getFirstResource().getValue();
                                String metadata = DidlMetadata.build(photoItem.getItem());
                                if (uri != null && mimeType != null && metadata != null) {
                                    controlPoint = DisplayApplication.selectedDevice;
                                    upnpService = DisplayApplication.upnpService;
                                    uploadTask = new DlnaPlayController(
                                            photoActivity,
                                            1,
                                            controlPoint,
                                            upnpService,
                                            uri,
                                            metadata);
                                    uploadTask.start(mimeType);
                                    sendButton.setText(R.string.btn_upload_photo_no_label_text);
                                    uploading = true;
                                } else {
                                    Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // With no cached copy, the source is scaled to fit within 1080 by
                                // 1080 and written as a JPEG at quality 60 into the folder from
                                // prepareCacheDirectory, under the id-plus-extension name, so the
                                // next send of this item takes the cached branch.
                                String sourcePath = photoItem.filePath;
                                String houzhui = photoItem.filePath.substring(photoItem.filePath.lastIndexOf(".") + 1);
                                String geshi = "." + houzhui;
                                String outputPath = PHOTO_FILE_PATH + "/" + photoItem.getItem().getId() + geshi;
                                // outUri is built before compressing from the same outputPath that
                                // compressToFile writes, so both name the same file.
                                String outUri = "http://" + device.getHostAddress() + "/" + outputPath;
                                try {
                                    File newFile = new Compressor(context)
                                            .setMaxWidth(1080)
                                            .setMaxHeight(1080)
                                            .setQuality(60)
                                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                            .setDestinationDirectoryPath(prepareCacheDirectory())
                                            .compressToFile(new File(sourcePath), photoItem.getItem().getId() + geshi);
                                    // filePath switches to the cached path only after
                                    // compressToFile returns; on IOException it keeps the source
                                    // path and the catch shows the error toast.
                                    photoItem.filePath = outputPath;
                                    Log.e("SecondPhotoFragment", "4444 = " + newFile.getAbsolutePath());

                                    // The length announced to the renderer is the compressed
                                    // file's size in bytes, not the source's.
                                    Res res = new Res(new MimeType("image", "jpeg"), Long.valueOf(newFile.length()), outUri);
                                    photoItem.setItem(new ImageItem(photoItem.getItem().getId(), "3", photoItem.fileName, photoItem.getItem().getCreator(), res));
                                    photoItem.setDate(photoItem.getDate());
                                    photoItem.setFilePath(photoItem.filePath);
                                    photoItem.setMimeType(photoItem.mimeType);
                                    // From here the steps match the cached branch: copy shared
                                    // list and index, read the mime type, build metadata, start
                                    // the controller.
                                    mediaItems = SharedMediaState.items;
                                    currentIndex = SharedMediaState.index;
                                    Item item_info = photoItem.getItem();
                                    ProtocolInfo protocolInfo = item_info.getResources().get(0).getProtocolInfo();
                                    MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
                                    if (contentFormatMimeType == null) {
                                        return;
                                    } else {
                                        if (contentFormatMimeType.getSubtype() == null) {

                                            return;
                                        } else {
                                            mimeType = contentFormatMimeType.toString();
                                        }
                                    }
                                    String uri = photoItem.getItem().getFirstResource().getValue();
                                    String metadata = DidlMetadata.build(photoItem.getItem());
                                    if (uri != null && mimeType != null && metadata != null) {
                                        controlPoint = DisplayApplication.selectedDevice;
                                        upnpService = DisplayApplication.upnpService;
                                        uploadTask = new DlnaPlayController(
                                                photoActivity,
                                                1,
                                                controlPoint,
                                                upnpService,
                                                uri,
                                                metadata);
                                        uploadTask.start(mimeType);
                                        sendButton.setText(R.string.btn_upload_photo_no_label_text);
                                        uploading = true;
                                    } else {
                                        Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }


                    }
                });
                // bindTo attaches the configured viewer to the sheet; onDismiss stops a running
                // send and restores the send label, and onCancel does nothing.
                overlayDialog
                        .bindTo(imageLoader)
                        .show(new ActionSheet.ActionSheetDismissListener() {
                            @Override
                            public void onDismiss() {
                                if (uploading) {
                                    // stop runs only while uploading is true, since uploadTask is
                                    // null before the first send.
                                    uploadTask.stop(true);
                                    sendButton.setText(R.string.btn_upload_photo_label_text);
                                    uploading = false;
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }

            @Override
            public void onPhotoLongClick(View view, int pos) {
                if (!uploading) {
                    // The shared index comes from the grid position pos here, not from the viewer.
                    SharedMediaState.index = pos;
                    MediaItem photoItem = photoItems[pos];

                    String filePath = photoItem.filePath;
                    String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
                    // Same case-sensitive suffix test as in the viewer: only an exact gif suffix
                    // skips compression.
                    if (suffix.equals("gif")) {
                        mediaItems = SharedMediaState.items;
                        currentIndex = SharedMediaState.index;
                        Item item_info = photoItem.getItem();
                        ProtocolInfo protocolInfo = item_info.getResources().get(0).getProtocolInfo();
                        MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
                        if (contentFormatMimeType == null) {
                            return;
                        } else {
                            if (contentFormatMimeType.getSubtype() == null) {

                                return;
                            } else {
                                mimeType = contentFormatMimeType.toString();
                            }
                        }
                        String uri = photoItem.getItem().getFirstResource().getValue();
                        String metadata = DidlMetadata.build(photoItem.getItem());
                        // Any null among uri, mimeType and metadata shows the error toast and
                        // leaves uploading false.
                        if (uri != null && mimeType != null && metadata != null) {
                            controlPoint = DisplayApplication.selectedDevice;
                            upnpService = DisplayApplication.upnpService;
                            uploadTask = new DlnaPlayController(
                                    photoActivity,
                                    1,
                                    controlPoint,
                                    upnpService,
                                    uri,
                                    metadata);
                            uploadTask.start(mimeType);
                            sendButton.setText(R.string.btn_upload_photo_no_label_text);
                            uploading = true;
                        } else {
                            Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Same naming rule as the viewer path: fileName from the current filePath,
                        // cache name from item id plus extension.
                        photoItem.fileName = photoItem.filePath.substring(photoItem.filePath.lastIndexOf("/") + 1);
                        String exteraName = photoItem.filePath.substring(photoItem.filePath.lastIndexOf(".") + 1);

                        String updateName = "." + exteraName;
                        // On a hit, filePath moves to the cached copy and the item is rebuilt
                        // around its URL and size, as in the viewer path.
                        if (fileExists(PHOTO_FILE_PATH + "/" + photoItem.getItem().getId() + updateName)) {
                            photoItem.filePath = PHOTO_FILE_PATH + "/" + photoItem.getItem().getId() + updateName;
                            Log.e("SecondPhotoFragment", "filePathAlready:" + photoItem.filePath);
                            String urlAlready = "http://" + device.getHostAddress() + "/" + photoItem.filePath;
                            Log.e("SecondPhotoFragment", "urlAlready:" + urlAlready);

                            // The resource length is read from the cached file on disk at this
                            // moment.
                            Res res = new Res(new MimeType("image", "jpeg"), Long.valueOf(new File(photoItem.filePath).length()), urlAlready);
                            photoItem.setItem(new ImageItem(photoItem.getItem().getId(), "3", photoItem.fileName, photoItem.getItem().getCreator(), res));
                            photoItem.setDate(photoItem.getDate());
                            photoItem.setFilePath(photoItem.filePath);
                            photoItem.setMimeType(photoItem.mimeType);

                            // The shared list and index are copied after the rebuild, and the mime
                            // checks below then read image/jpeg from the new resource.
                            mediaItems = SharedMediaState.items;
                            currentIndex = SharedMediaState.index;
                            Item item_info = photoItem.getItem();
                            ProtocolInfo protocolInfo = item_info.getResources().get(0).getProtocolInfo();
                            MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
                            if (contentFormatMimeType == null) {
                                return;
                            } else {
                                if (contentFormatMimeType.getSubtype() == null) {

                                    return;
                                } else {
                                    mimeType = contentFormatMimeType.toString();
                                }
                            }
                            String uri = photoItem.getItem().getFirstResource().getValue();
                            String metadata = DidlMetadata.build(photoItem.getItem());
                            if (uri != null && mimeType != null && metadata != null) {
                                controlPoint = DisplayApplication.selectedDevice;
                                upnpService = DisplayApplication.upnpService;
                                uploadTask = new DlnaPlayController(
                                        photoActivity,
                                        1,
                                        controlPoint,
                                        upnpService,
                                        uri,
                                        metadata);
                                uploadTask.start(mimeType);
                                sendButton.setText(R.string.btn_upload_photo_no_label_text);
                                uploading = true;
                            } else {
                                Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A miss compresses the source with the same 1080 by 1080, quality 60
                            // JPEG settings into the cache folder.
                            String sourcePath = photoItem.filePath;
                            String houzhui = photoItem.filePath.substring(photoItem.filePath.lastIndexOf(".") + 1);
                            String geshi = "." + houzhui;
                            String outputPath = PHOTO_FILE_PATH + "/" + photoItem.getItem().getId() + geshi;
                            String outUri = "http://" + device.getHostAddress() + "/" + outputPath;

                            try {
                                // prepareCacheDirectory runs on every compression, creating the
                                // folders if they are absent.
                                File newFile = new Compressor(context)
                                        .setMaxWidth(1080)
                                        .setMaxHeight(1080)
                                        .setQuality(60)
                                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                        .setDestinationDirectoryPath(prepareCacheDirectory())
                                        .compressToFile(new File(sourcePath), photoItem.getItem().getId() + geshi);
                                // The item's path is switched to the cache only after a successful
                                // write.
                                photoItem.filePath = outputPath;
                                Log.e("SecondPhotoFragment", "4444 = " + newFile.getAbsolutePath());

                                // The new resource carries the compressed size and the http URL
                                // built before compressing.
                                Res res = new Res(new MimeType("image", "jpeg"), Long.valueOf(newFile.length()), outUri);
                                photoItem.setItem(new ImageItem(photoItem.getItem().getId(), "3", photoItem.fileName, photoItem.getItem().getCreator(), res));
                                photoItem.setDate(photoItem.getDate());
                                photoItem.setFilePath(photoItem.filePath);
                                photoItem.setMimeType(photoItem.mimeType);

                                mediaItems = SharedMediaState.items;
                                currentIndex = SharedMediaState.index;
                                Item item_info = photoItem.getItem();
                                ProtocolInfo protocolInfo = item_info.getResources().get(0).getProtocolInfo();
                                MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
                                if (contentFormatMimeType == null) {
                                    return;
                                } else {
                                    if (contentFormatMimeType.getSubtype() == null) {

                                        return;
                                    } else {
                                        mimeType = contentFormatMimeType.toString();
                                    }
                                }
                                String uri = photoItem.getItem().getFirstResource().getValue();
                                String metadata = DidlMetadata.build(photoItem.getItem());
                                // On success the label switches to stop and uploading becomes
                                // true, so the next long press stops this send.
                                if (uri != null && mimeType != null && metadata != null) {
                                    controlPoint = DisplayApplication.selectedDevice;
                                    upnpService = DisplayApplication.upnpService;
                                    uploadTask = new DlnaPlayController(
                                            photoActivity,
                                            1,
                                            controlPoint,
                                            upnpService,
                                            uri,
                                            metadata);
                                    uploadTask.start(mimeType);
                                    sendButton.setText(R.string.btn_upload_photo_no_label_text);
                                    uploading = true;
                                } else {
                                    Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                                }
                            } catch (IOException e) {
                                // An IOException from compression shows the error toast and leaves
                                // the send state unchanged.
                                e.printStackTrace();
                                Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                } else {
                    // While sending, any long press stops the controller and restores the send
                    // label.
                    uploadTask.stop(true);
                    sendButton.setText(R.string.btn_upload_photo_label_text);
                    uploading = false;
                }
            }
        });
        photoGrid.setAdapter(photoAdapter);
        photoList = new ArrayList<>();
        return view;
    }


    /**
     * Resets uploadStarted on the handler's thread for any message; the message contents are not
     * read beyond super's handling.
     */
    public class UploadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            uploadStarted = false;
        }
    }


    /**
     * Computed once when the class is initialized, so DisplayApplication.appContext must be set
     * before this class is first used; the same absolute path is also appended to the host address
     * as the URL path of cached pictures.
     */
    public static final String PHOTO_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + DisplayApplication.appContext.getPackageName() + "/cache/pics";

    /**
     * Writes the bitmap as a JPEG at quality 25 into PHOTO_FILE_PATH under fileName, creating the
     * folder first; try-with-resources closes the stream, and any failure, including a null
     * bitmap, is printed and swallowed.
     */
    public static void saveBitmap(final String fileName, final Bitmap bitmap) {
        try {
            File pictureFile = new File(PHOTO_FILE_PATH, fileName);
            File parentFile = pictureFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(pictureFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 25, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, when BitmapFactory cannot decode it, or when reading
     * throws; the stream is closed in each case.
     */
    public static Bitmap loadBitmap(final String fileName) {
        try {
            File pictureFile = new File(PHOTO_FILE_PATH, fileName);
            if (pictureFile.exists()) {
                try (FileInputStream in = new FileInputStream(pictureFile)) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Dismissing first closes the viewer sheet; its dismiss listener may already stop a
        // running send, leaving uploading false for the check below.
        overlayDialog.dismiss();

        super.onDestroy();
        // A send still running is stopped here only while uploading is true, since uploadTask is
        // null before the first send.
        if (uploading) {
            uploadTask.stop(true);
            uploading = false;
        }
        // DlnaPlayController.stopped is static, so it applies to every DlnaPlayController. g1 sets it back to
        // false.
        DlnaPlayController.stopped = true;
        // photoList is created at the end of onCreateView, so the null check covers a destroy
        // without a created view.
        if (photoList != null) {
            photoList.clear();
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * 刷新Camera文件夹下的图片
     */
    public void rescanCameraFolder() {
        // The path is the DCIM/Camera folder on shared external storage, sent as a file Uri in a
        // media scanner broadcast; context must be non-null, so this works only after onAttach.
        String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(cameraPath)));
        context.sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemSelected(int pos) {
        if (uploading) {
            // The shared index follows pos, so a later switchItem steps from the newly selected
            // picture.
            SharedMediaState.index = pos;

            MediaItem photoItem = photoItems[pos];

            String filePath = photoItem.filePath;
            String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
            // A gif at pos is sent with its own listed resource and mime type.
            if (suffix.equals("gif")) {
                mediaItems = SharedMediaState.items;
                currentIndex = SharedMediaState.index;
                Item item_info = photoItem.getItem();
                ProtocolInfo protocolInfo = item_info.getResources().get(0).getProtocolInfo();
                MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
                if (contentFormatMimeType == null) {
                    return;
                } else {
                    if (contentFormatMimeType.getSubtype() == null) {

                        return;
                    } else {
                        mimeType = contentFormatMimeType.toString();
                    }
                }
                String uri = photoItem.getItem().getFirstResource().getValue();
                String metadata = DidlMetadata.build(photoItem.getItem());
                if (uri != null && mimeType != null && metadata != null) {
                    controlPoint = DisplayApplication.selectedDevice;
                    upnpService = DisplayApplication.upnpService;
                    uploadTask = new DlnaPlayController(
                            photoActivity,
                            1,
                            controlPoint,
                            upnpService,
                            uri,
                            metadata);
                    uploadTask.start(mimeType);
                    sendButton.setText(R.string.btn_upload_photo_no_label_text);
                    uploading = true;
                } else {
                    Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                }
            } else {
                photoItem.fileName = photoItem.filePath.substring(photoItem.filePath.lastIndexOf("/") + 1);
                String exteraName = photoItem.filePath.substring(photoItem.filePath.lastIndexOf(".") + 1);

                String updateName = "." + exteraName;
                // photoItems[pos] is the same object as photoItem, so the id read from either is
                // the same.
                if (fileExists(PHOTO_FILE_PATH + "/" + photoItems[pos].getItem().getId() + updateName)) {
                    photoItem.filePath = PHOTO_FILE_PATH + "/" + photoItems[pos].getItem().getId() + updateName;
                    Log.e("SecondPhotoFragment", "filePathAlready:" + photoItem.filePath);
                    String urlAlready = "http://" + device.getHostAddress() + "/" + photoItem.filePath;
                    Log.e("SecondPhotoFragment", "urlAlready:" + urlAlready);
                    // The cached file's current size goes into the new resource before the item is
                    // rebuilt.
                    Res res = new Res(new MimeType("image", "jpeg"), Long.valueOf(new File(photoItem.filePath).length()), urlAlready);

                    photoItem.setItem(new ImageItem(photoItem.getItem().getId(), "3", photoItem.fileName, photoItem.getItem().getCreator(), res));
                    photoItem.setDate(photoItem.getDate());
                    photoItem.setFilePath(photoItem.filePath);
                    photoItem.setMimeType(photoItem.mimeType);


                    // The shared list and index are copied after the rebuild, as in the other send
                    // paths.
                    mediaItems = SharedMediaState.items;
                    currentIndex = SharedMediaState.index;
                    Item item_info = photoItem.getItem();
                    ProtocolInfo protocolInfo = item_info.getResources().get(0).getProtocolInfo();
                    MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
                    if (contentFormatMimeType == null) {
                        return;
                    } else {
                        if (contentFormatMimeType.getSubtype() == null) {

                            return;
                        } else {
                            mimeType = contentFormatMimeType.toString();
                        }
                    }
                    String uri = photoItem.getItem().getFirstResource().getValue();
                    String metadata = DidlMetadata.build(photoItem.getItem());
                    // On success the label stays on stop and uploading stays true, keeping
                    // onItemSelected active for the next selection.
                    if (uri != null && mimeType != null && metadata != null) {
                        controlPoint = DisplayApplication.selectedDevice;
                        upnpService = DisplayApplication.upnpService;
                        uploadTask = new DlnaPlayController(
                                photoActivity,
                                1,
                                controlPoint,
                                upnpService,
                                uri,
                                metadata);
                        uploadTask.start(mimeType);
                        sendButton.setText(R.string.btn_upload_photo_no_label_text);
                        uploading = true;
                    } else {
                        Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("SecondPhotoFragment", "滑动2222");
                    // With no cached copy the picture at pos is compressed before sending, so the
                    // renderer switches only after compression finishes.
                    String sourcePath = photoItem.filePath;
                    String houzhui = photoItem.filePath.substring(photoItem.filePath.lastIndexOf(".") + 1);
                    String geshi = "." + houzhui;
                    String outputPath = PHOTO_FILE_PATH + "/" + photoItems[pos].getItem().getId() + geshi;
                    String outUri = "http://" + device.getHostAddress() + "/" + outputPath;

                    try {
                        File newFile = new Compressor(context)
                                .setMaxWidth(1080)
                                .setMaxHeight(1080)
                                .setQuality(60)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(prepareCacheDirectory())
                                .compressToFile(new File(sourcePath), photoItems[pos].getItem().getId() + geshi);
                        // The path switches to the cached file only after compression succeeds.
                        photoItem.filePath = outputPath;
                        Log.e("SecondPhotoFragment", "4444 = " + newFile.getAbsolutePath());

                        Res res = new Res(new MimeType("image", "jpeg"), Long.valueOf(newFile.length()), outUri);
                        photoItem.setItem(new ImageItem(photoItem.getItem().getId(), "3", photoItem.fileName, photoItem.getItem().getCreator(), res));
                        photoItem.setDate(photoItem.getDate());
                        photoItem.setFilePath(photoItem.filePath);
                        photoItem.setMimeType(photoItem.mimeType);

                        mediaItems = SharedMediaState.items;
                        currentIndex = SharedMediaState.index;
                        Item item_info = photoItem.getItem();
                        ProtocolInfo protocolInfo = item_info.getResources().get(0).getProtocolInfo();
                        MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
                        if (contentFormatMimeType == null) {
                            return;
                        } else {
                            if (contentFormatMimeType.getSubtype() == null) {

                                return;
                            } else {
                                mimeType = contentFormatMimeType.toString();
                            }
                        }
                        String uri = photoItem.getItem().getFirstResource().getValue();
                        String metadata = DidlMetadata.build(photoItem.getItem());
                        if (uri != null && mimeType != null && metadata != null) {
                            controlPoint = DisplayApplication.selectedDevice;
                            upnpService = DisplayApplication.upnpService;
                            uploadTask = new DlnaPlayController(
                                    photoActivity,
                                    1,
                                    controlPoint,
                                    upnpService,
                                    uri,
                                    metadata);
                            uploadTask.start(mimeType);
                            sendButton.setText(R.string.btn_upload_photo_no_label_text);
                            uploading = true;
                        } else {
                            Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        // A failed compression leaves the previous controller as uploadTask and
                        // uploading true.
                        e.printStackTrace();
                        Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // stopped is lowered before super.onResume, so any DlnaPlayController sees it cleared once
        // the fragment resumes.
        DlnaPlayController.stopped = false;
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        //上传按钮
        if (v.getId() == R.id.btn_send_photo) {
            if (!uploading) {
                // The viewer position indexes photoItems directly, which holds because filePaths
                // was built in photoItems order.
                SharedMediaState.index = imageLoader.getCurrentPosition();

                MediaItem photoItem = photoItems[imageLoader.getCurrentPosition()];

                String filePath = photoItem.filePath;
                String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
                // Same exact gif suffix test as the other paths; a gif goes out unchanged.
                if (suffix.equals("gif")) {
                    mediaItems = SharedMediaState.items;
                    currentIndex = SharedMediaState.index;
                    Item item_info = photoItem.getItem();
                    ProtocolInfo protocolInfo = item_info.getResources().get(0).getProtocolInfo();
                    MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
                    if (contentFormatMimeType == null) {
                        return;
                    } else {
                        if (contentFormatMimeType.getSubtype() == null) {

                            return;
                        } else {
                            mimeType = contentFormatMimeType.toString();
                        }
                    }
                    String uri = photoItem.getItem().getFirstResource().getValue();
                    String metadata = DidlMetadata.build(photoItem.getItem());
                    // Any null among uri, mimeType and metadata shows the error toast and leaves
                    // the button on its send label.
                    if (uri != null && mimeType != null && metadata != null) {
                        controlPoint = DisplayApplication.selectedDevice;
                        upnpService = DisplayApplication.upnpService;
                        uploadTask = new DlnaPlayController(
                                photoActivity,
                                1,
                                controlPoint,
                                upnpService,
                                uri,
                                metadata);
                        uploadTask.start(mimeType);
                        sendButton.setText(R.string.btn_upload_photo_no_label_text);
                        uploading = true;
                    } else {
                        Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // fileName comes from the current filePath, so after an earlier send it is
                    // already the cached name.
                    photoItem.fileName = photoItem.filePath.substring(photoItem.filePath.lastIndexOf("/") + 1);
                    String exteraName = photoItem.filePath.substring(photoItem.filePath.lastIndexOf(".") + 1);

                    String updateName = "." + exteraName;
                    // A cached copy named by item id and source extension is reused without
                    // compressing again.
                    if (fileExists(PHOTO_FILE_PATH + "/" + photoItem.getItem().getId() + updateName)) {
                        photoItem.filePath = PHOTO_FILE_PATH + "/" + photoItem.getItem().getId() + updateName;
                        Log.e("SecondPhotoFragment", "filePathAlready:" + photoItem.filePath);
                        String urlAlready = "http://" + device.getHostAddress() + "/" + photoItem.filePath;
                        Log.e("SecondPhotoFragment", "urlAlready:" + urlAlready);
                        // The resource is typed image/jpeg and sized from the cached file, and its
                        // URL is the host address plus the cached path.
                        Res res = new Res(new MimeType("image", "jpeg"), Long.valueOf(new File(photoItem.filePath).length()), urlAlready);

                        photoItem.setItem(new ImageItem(photoItem.getItem().getId(), "3", photoItem.fileName, photoItem.getItem().getCreator(), res));
                        photoItem.setDate(photoItem.getDate());
                        photoItem.setFilePath(photoItem.filePath);
                        photoItem.setMimeType(photoItem.mimeType);


                        // The shared list already holds this rebuilt object, so copying it here
                        // exposes the new resource to switchItem.
                        mediaItems = SharedMediaState.items;
                        currentIndex = SharedMediaState.index;
                        Item item_info = photoItem.getItem();
                        ProtocolInfo protocolInfo = item_info.getResources().get(0).getProtocolInfo();
                        MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
                        if (contentFormatMimeType == null) {
                            return;
                        } else {
                            if (contentFormatMimeType.getSubtype() == null) {

                                return;
                            } else {
                                mimeType = contentFormatMimeType.toString();
                            }
                        }
                        String uri = photoItem.getItem().getFirstResource().getValue();
                        String metadata = DidlMetadata.build(photoItem.getItem());
                        if (uri != null && mimeType != null && metadata != null) {
                            controlPoint = DisplayApplication.selectedDevice;
                            upnpService = DisplayApplication.upnpService;
                            uploadTask = new DlnaPlayController(
                                    photoActivity,
                                    1,
                                    controlPoint,
                                    upnpService,
                                    uri,
                                    metadata);
                            uploadTask.start(mimeType);
                            sendButton.setText(R.string.btn_upload_photo_no_label_text);
                            uploading = true;
                        } else {
                            Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Log.e("SecondPhotoFragment", "上传按钮2222");
                        // With no cached copy, the source path is compressed into the cache folder
                        // before anything is sent.
                        String sourcePath = photoItem.filePath;
                        Log.e("SecondPhotoFragment", "filePath = " + sourcePath);
                        Log.e("SecondPhotoFragment", "FILE_PATH = " + PHOTO_FILE_PATH);

                        String houzhui = photoItem.filePath.substring(photoItem.filePath.lastIndexOf(".") + 1);
                        String geshi = "." + houzhui;
                        String outputPath = PHOTO_FILE_PATH + "/" + photoItem.getItem().getId() + geshi;
                        String outUri = "http://" + device.getHostAddress() + "/" + outputPath;
                        Log.e("SecondPhotoFragment", "上传按钮3333");

                        try {
                            // Compression scales to fit within 1080 by 1080 at JPEG quality 60 and
                            // names the output with the item id plus the source extension.
                            File newFile = new Compressor(context)
                                    .setMaxWidth(1080)
                                    .setMaxHeight(1080)
                                    .setQuality(60)
                                    .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                    .setDestinationDirectoryPath(prepareCacheDirectory())
                                    .compressToFile(new File(sourcePath), photoItem.getItem().getId() + geshi);
                            // filePath switches to outputPath only after compressToFile returns.
                            photoItem.filePath = outputPath;
                            Log.e("SecondPhotoFragment", "4444 = " + newFile.getAbsolutePath());

                            // The announced length is the compressed file's size, read from the
                            // File that compressToFile returned.
                            Res res = new Res(new MimeType("image", "jpeg"), Long.valueOf(newFile.length()), outUri);
                            photoItem.setItem(new ImageItem(photoItem.getItem().getId(), "3", photoItem.fileName, photoItem.getItem().getCreator(), res));
                            photoItem.setDate(photoItem.getDate());
                            photoItem.setFilePath(photoItem.filePath);
                            photoItem.setMimeType(photoItem.mimeType);

                            mediaItems = SharedMediaState.items;
                            currentIndex = SharedMediaState.index;
                            Item item_info = photoItem.getItem();
                            ProtocolInfo protocolInfo = item_info.getResources().get(0).getProtocolInfo();
                            MimeType contentFormatMimeType = protocolInfo.getContentFormatMimeType();
                            if (contentFormatMimeType == null) {
                                return;
                            } else {
                                if (contentFormatMimeType.getSubtype() == null) {

                                    return;
                                } else {
                                    mimeType = contentFormatMimeType.toString();
                                }
                            }
                            String uri = photoItem.getItem().getFirstResource().getValue();
                            String metadata = DidlMetadata.build(photoItem.getItem());
                            // On success the button shows its stop label and uploading becomes
                            // true, so the next press takes the stop branch.
                            if (uri != null && mimeType != null && metadata != null) {
                                controlPoint = DisplayApplication.selectedDevice;
                                upnpService = DisplayApplication.upnpService;
                                uploadTask = new DlnaPlayController(
                                        photoActivity,
                                        1,
                                        controlPoint,
                                        upnpService,
                                        uri,
                                        metadata);
                                uploadTask.start(mimeType);
                                sendButton.setText(R.string.btn_upload_photo_no_label_text);
                                uploading = true;
                            } else {
                                Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            // An IOException leaves the item on its source path and shows the
                            // error toast.
                            e.printStackTrace();
                            Toast.makeText(photoActivity, getString(R.string.av_get_data_err_label_text), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            } else {
                Log.e("SecondPhotoFragment", "3333");

                // Stopping restores the send label; the controller object stays in uploadTask
                // until the next send replaces it.
                uploadTask.stop(true);
                sendButton.setText(R.string.btn_upload_photo_label_text);
                uploading = false;
            }
        }
    }
}
