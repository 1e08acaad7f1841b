/*
 * Shows local media of one kind, chosen by the media_type intent extra, and opens a tapped item in
 * an image viewer, audio or video player, or remote-control screen. onCreate binds views, builds
 * the adapter over allItems, then loads content. Each loader refills allItems and a shared
 * ContentCache list from a ContentQuery call against the host address, then posts CONTENT_GET_SUC
 * so the handler pushes allItems into the adapter. Document mode adds a radio group whose onClick
 * handlers copy matching MIME types into filteredItems and set filterMode, which decides which
 * list a tapped position indexes. Tapping a container reloads allItems in place instead of opening
 * anything.
 */
package com.rennovex.andisplay.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.andisplay.android.events.CommandEvent;
import com.rennovex.andisplay.content.model.ContentItem;
import com.rennovex.andisplay.dlna.adapter.LocalContentAdapter;
import com.rennovex.andisplay.dlna.dmp.LocalImageDisplay;
import com.rennovex.andisplay.media.ContentCache;
import com.rennovex.andisplay.media.content.ContentQuery;
import com.rennovex.quickshare.phone.view.activity.AudioPlayerActivity;
import com.rennovex.quickshare.phone.view.activity.VideoPlayerActivity;

import java.util.ArrayList;

import org.jupnp.model.ValidationException;
import org.jupnp.support.model.Res;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jupnp.util.MimeType;

import ru.noties.debug.Debug;
import unnamed.DidlMetadata;
import unnamed.HostAddressProvider;
import unnamed.MediaContentDao;

public class MediaDisplayActivity extends BaseActivity {

    // Handler message codes
    private static final int CONTENT_GET_SUC = 1;
    private static final int DISPLAY_DMR_INTO = 2;

    private DisplayApplication application;
    @BindView(R.id.recycler_view)
    RecyclerView mContentLv;
    @BindView(R.id.media_mode_btn_group)
    RadioGroup mModeRadioGroup;
    private Context context;
    private LocalContentAdapter adapter;
    /**
     * Backs the adapter by default: the adapter is built over this list and the handler re-points
     * it here on every refresh, so loaders mutate it in place rather than replacing it.
     */
    private ArrayList<ContentItem> allItems = new ArrayList<>();
    /**
     * Holds the latest full image query result; opening a named image folder filters this list by
     * folderName.
     */
    ArrayList<ContentItem> imageList = new ArrayList<>();
    /**
     * Reused across filter clicks: it is cleared and rebuilt from allItems, so it holds only the
     * matches of the latest filter button.
     */
    private ArrayList<ContentItem> filteredItems = new ArrayList<>();
    private HostAddressProvider serverManager;
    /**
     * Full MIME string of the last tapped item, forwarded to every opener intent as
     * currentContentFormatMimeType.
     */
    private String currentMimeType = "";
    private String remoteIp = "";
    /**
     * Overwritten from the media_type extra whenever an intent is present.
     */
    private String mediaType = "image";
    // 0 = all, 1 = PPT, 2 = Word, 3 = Excel, 4 = PDF
    public int filterMode = 0;
    private String lastServerUrl;

    /**
     * Selects mode 0 and points the adapter back at allItems, so tapped positions are read from
     * allItems again.
     */
    public void onClickAll(View v) {
        filterMode = 0;
        adapter.setItems(allItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each filter handler records the mode, rebuilds filteredItems from allItems by exact
     * MIME-string match, then hands filteredItems to the adapter. Here both the .xls and .xlsx
     * types count; any other string, including one differing only in letter case, is dropped.
     */
    public void onClickExcel(View v) {
        filterMode = 3;
        filteredItems.clear();
        for (ContentItem item : allItems) {
            if (item.getMimeType().equals("application/vnd.ms-excel") ||
                    item.getMimeType().equals(
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                filteredItems.add(item);
            }
        }
        adapter.setItems(filteredItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the single PDF MIME type matches, so the shown list is empty when allItems holds no
     * PDFs.
     */
    public void onClickPDF(View v) {
        filterMode = 4;
        filteredItems.clear();
        for (ContentItem item : allItems) {
            if (item.getMimeType().equals("application/pdf")) {
                filteredItems.add(item);
            }
        }

        adapter.setItems(filteredItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches both the .ppt and .pptx MIME types.
     */
    public void onClickPPT(View v) {
        filterMode = 1;
        filteredItems.clear();
        for (ContentItem item : allItems) {
            if (item.getMimeType().equals("application/vnd.ms-powerpoint") ||
                    item.getMimeType().equals(
                            "application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                filteredItems.add(item);
            }
        }

        adapter.setItems(filteredItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches both the .doc and .docx MIME types.
     */
    public void onClickWord(View v) {
        filterMode = 2;
        filteredItems.clear();
        for (ContentItem item : allItems) {
            if (item.getMimeType().equals("application/msword") ||
                    item.getMimeType().equals(
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                filteredItems.add(item);
            }
        }
        adapter.setItems(filteredItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Order matters: views must be bound before setupList uses mContentLv, and setupList must
     * create the adapter before loadContentByMediaType posts a refresh that the handler applies to
     * it. EventBus registration comes last, so CommandEvents are delivered only after loading has
     * started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediadisplay);
        ButterKnife.bind(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A ValidationException here is printed and startup continues.
        try {
            serverManager = HostAddressProvider.getInstance(this);
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        if (intent != null) {
            remoteIp = intent.getStringExtra("remote_ip");
            mediaType = intent.getStringExtra("media_type");
        }
        setupList();
        loadContentByMediaType();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of onCreate, so the bus stops delivering events
        // to this finished activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; a CommandEvent of type 3 closes this screen and every other type is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CommandEvent event) {
        switch (event.type) {
            case 3:
                finish();
            default:
                break;
        }
    }

    /**
     * The action-bar home button, enabled in onCreate, closes the screen; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Query-and-publish steps shared by all four loaders: clear allItems and the cache list, copy
     * the query result into both, pick a layout, then post CONTENT_GET_SUC. Documents are matched
     * against MediaContentDao.DOCUMENT_MIME_TYPES and shown in a single-column list.
     */
    private void loadDocuments() {
        allItems.clear();
        ContentCache.currentItems.clear();
        ArrayList<ContentItem> docsItems = new ArrayList<>();
        docsItems = ContentQuery.queryDocuments(MediaContentDao.DOCUMENT_MIME_TYPES, serverManager.getHostAddress());
        allItems.addAll(docsItems);
        ContentCache.currentItems.addAll(allItems);
        mContentLv.setLayoutManager(new LinearLayoutManager(this));
        // Posting instead of touching the adapter directly defers the refresh to the handler's
        // next turn on its looper.
        handler.sendEmptyMessage(CONTENT_GET_SUC);
    }

    /**
     * When ContentCache.imageFolders is non-empty those are shown instead of the fresh query;
     * imageList is still refreshed so category folders can filter it.
     */
    private void loadImages() {
        allItems.clear();
        ContentCache.folderImages.clear();
        imageList = ContentQuery.queryImages(serverManager.getHostAddress());
        if (ContentCache.imageFolders.size() > 0) {
            allItems.addAll(ContentCache.imageFolders);
        }
        else {
            allItems.addAll(imageList);
            // folderImages is filled only when the flat image list is displayed; while folders are
            // shown it stays empty until a folder is opened.
            ContentCache.folderImages.addAll(allItems);
        }
        // Images and videos use a 4-column grid.
        mContentLv.setLayoutManager(new GridLayoutManager(this, 4));
        handler.sendEmptyMessage(CONTENT_GET_SUC);
    }

    private void loadVideos() {
        allItems.clear();
        ContentCache.currentItems.clear();
        ArrayList<ContentItem> videoItems = new ArrayList<>();
        videoItems = ContentQuery.queryVideos(serverManager.getHostAddress());
        allItems.addAll(videoItems);
        ContentCache.currentItems.addAll(allItems);
        mContentLv.setLayoutManager(new GridLayoutManager(this, 4));
        handler.sendEmptyMessage(CONTENT_GET_SUC);
    }

    /**
     * Creates the adapter over allItems, a default 4-column grid that each loader then replaces,
     * and the tap handler.
     */
    private void setupList() {
        adapter = new LocalContentAdapter(this, allItems);
        mContentLv.setAdapter(adapter);
        mContentLv.setLayoutManager(new GridLayoutManager(this, 4));
        mContentLv.addOnItemTouchListener(new RecyclerItemClickListener(this, mContentLv, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                ContentItem item;
                // Position indexes whichever list the adapter last received: allItems in mode 0,
                // filteredItems otherwise.
                if (filterMode == 0) {
                    item = allItems.get(position);
                } else {
                    item = filteredItems.get(position);
                }
                // A container tap clears allItems, refills it from the branch matching the
                // container's MIME string, and reuses the same refresh message. The layout manager
                // is left as it was.
                if (item.isContainer()) {
                    allItems.clear();
                    if (item.getMimeType().equals("image")) {
                        // A null folderName marks the top image entry, which repeats the
                        // loadImages logic. A named folder keeps only the imageList entries whose
                        // folderName equals it, e.g. a folder named Camera keeps just the images
                        // tagged Camera.
                        if (item.folderName == null) {
                            ContentCache.folderImages.clear();
                            imageList = ContentQuery.queryImages(serverManager.getHostAddress());
                            if (ContentCache.imageFolders.size() > 0) {
                                allItems.addAll(ContentCache.imageFolders);
                            }
                            else {
                                allItems.addAll(imageList);
                                ContentCache.folderImages.addAll(allItems);
                            }
                        }
                        else{
                            ContentCache.folderImages.clear();
                            for (ContentItem image : imageList) {
                                if (item.folderName.equals(image.folderName)) {
                                    allItems.add(image);
                                }
                            }
                            ContentCache.folderImages.addAll(allItems);
                        }
                    }
                    else if (item.getMimeType().equals("audio")) {
                        ContentCache.currentItems.clear();
                        ArrayList<ContentItem> audioItems = new ArrayList<>();
                        audioItems = ContentQuery.queryAudio(serverManager.getHostAddress());
                        allItems.addAll(audioItems);
                        ContentCache.currentItems.addAll(allItems);
                    }
                    else if (item.getMimeType().equals("video")) {
                        ContentCache.currentItems.clear();
                        ArrayList<ContentItem> videoItems = new ArrayList<>();
                        videoItems = ContentQuery.queryVideos(serverManager.getHostAddress());
                        allItems.addAll(videoItems);
                        ContentCache.currentItems.addAll(allItems);
                    }
                    else if (item.getMimeType().equals("text")) {
                        ContentCache.currentItems.clear();
                        ArrayList<ContentItem> docsItems = new ArrayList<>();
                        docsItems = ContentQuery.queryDocuments(MediaContentDao.DOCUMENT_MIME_TYPES, serverManager.getHostAddress());
                        allItems.addAll(docsItems);
                        ContentCache.currentItems.addAll(allItems);
                    }
                    handler.sendEmptyMessage(CONTENT_GET_SUC);
                } else {
                    // Non-containers are opened by the MIME type of their first resource. getType
                    // gives the major part, e.g. video for video/mp4, and a missing MIME type or
                    // major part ends the tap without action.
                    MimeType mimeType = ((Res) item.getItem().getResources().get(0)).getProtocolInfo()
                            .getContentFormatMimeType();
                    if (mimeType == null) {
                        return;
                    }
                    String type = mimeType.getType();
                    if (type == null) {
                        return;
                    }
                    currentMimeType = mimeType.toString();
                    Debug.d("MIMEtype:" + currentMimeType + ",type:" + type);

                    Intent intent = new Intent();
                    if (type.equals("image")) {
                        // The tapped position is saved in ContentCache: images use imageIndex and
                        // the other three types use mediaIndex. Any other major type does nothing.
                        ContentCache.imageIndex = position;
                        openImageViewer(item);
                    } else if (type.equals("video")) {
                        ContentCache.mediaIndex = position;
                        openVideoPlayer(item);
                    } else if (type.equals("application") || type.equals("text")) {
                        ContentCache.mediaIndex = position;
                        openRemoteControl(item);
                    } else if (type.equals("audio")) {
                        ContentCache.mediaIndex = position;
                        openMusicPlayer(item);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Audio, like documents, uses a single-column list.
     */
    private void loadAudio() {
        allItems.clear();
        ContentCache.currentItems.clear();
        ArrayList<ContentItem> audioItems = new ArrayList<>();
        audioItems = ContentQuery.queryAudio(serverManager.getHostAddress());
        allItems.addAll(audioItems);
        ContentCache.currentItems.addAll(allItems);
        mContentLv.setLayoutManager(new LinearLayoutManager(this));
        handler.sendEmptyMessage(CONTENT_GET_SUC);
    }

    /**
     * Unlike the player intents, this one carries the remote IP inside a nested bundle, under
     * data_bundle then ipAddr. If building the metadata throws, the screen still opens, just
     * without a metaData extra.
     */
    private void openRemoteControl(ContentItem item) {
        Intent intent = new Intent().setClass(this, RemoteControlActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("ipAddr", remoteIp);
        intent.putExtra("data_bundle", bundle);
        intent.putExtra("name", item.getItem().getTitle());

        intent.putExtra("playURI", item.getItem().getFirstResource().getValue());
        intent.putExtra(
                "currentContentFormatMimeType", currentMimeType);
        try {
            final String metaData = DidlMetadata.build(item
                    .getItem());
            intent.putExtra("metaData", metaData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    /**
     * Dispatches on mediaType, and only document mode shows the filter radio group, pre-checked on
     * the all button. Any other value loads nothing and leaves the adapter on its current list.
     */
    private void loadContentByMediaType() {
        if (mediaType.equals("image")) {
            loadImages();
            mModeRadioGroup.setVisibility(View.GONE);
        } else if (mediaType.equals("audio")) {
            loadAudio();
            mModeRadioGroup.setVisibility(View.GONE);
        } else if (mediaType.equals("document")) {
            loadDocuments();
            mModeRadioGroup.setVisibility(View.VISIBLE);
            mModeRadioGroup.check(R.id.all_mode_btn);
        } else if (mediaType.equals("video")) {
            loadVideos();
            mModeRadioGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Passes item.toString() as the name, where the other openers pass the item's title.
     */
    private void openImageViewer(ContentItem item) {
        Intent intent = new Intent(this, LocalImageDisplay.class);
        intent.putExtra("name", item.toString());
        intent.putExtra("playURI", item.getItem().getFirstResource().getValue());
        intent.putExtra(
                "currentContentFormatMimeType", currentMimeType);
        try {
            final String metaData = DidlMetadata.build(item
                    .getItem());
            intent.putExtra("metaData", metaData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    /**
     * Sends the same extras as the video opener: title, first resource URI, full MIME string, and
     * metadata when it can be built.
     */
    private void openMusicPlayer(ContentItem item) {
        Intent intent = new Intent().setClass(this, AudioPlayerActivity.class);
        intent.putExtra("name", item.getItem().getTitle());
        intent.putExtra("playURI", item.getItem().getFirstResource().getValue());
        intent.putExtra(
                "currentContentFormatMimeType", currentMimeType);
        try {
            final String metaData = DidlMetadata.build(item
                    .getItem());
            intent.putExtra("metaData", metaData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    private void openVideoPlayer(ContentItem item) {
        Intent intent = new Intent().setClass(this, VideoPlayerActivity.class);
        intent.putExtra("name", item.getItem().getTitle());
        intent.putExtra("playURI", item.getItem().getFirstResource().getValue());
        intent.putExtra(
                "currentContentFormatMimeType", currentMimeType);
        try {
            final String metaData = DidlMetadata.build(item
                    .getItem());
            intent.putExtra("metaData", metaData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * messages are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Re-points the adapter at allItems before redrawing, so every refresh shows the
                // unfiltered list.
                case CONTENT_GET_SUC:
                    Debug.d("handler CONTENT_GET_SUC");
                    adapter.setItems(allItems);
                    adapter.notifyDataSetChanged();
                    break;
                // With no DMP controller a no-LAN toast is shown; otherwise loading may run again
                // for the current media type.
                case DISPLAY_DMR_INTO:
                    context = MediaDisplayActivity.this;
                    application = (DisplayApplication) getApplication();
                    if (DisplayApplication.dmpController == null) {
                        Toast.makeText(context, R.string.no_lan_available, Toast.LENGTH_SHORT).show();
                    } else {
                        if (lastServerUrl != null && "" != lastServerUrl) {
                            if (lastServerUrl != DisplayApplication.dmpController.toString()) {
                                loadContentByMediaType();
                            }
                        }
                        else {
                            loadContentByMediaType();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
