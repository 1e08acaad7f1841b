/*
 * Lists the phone's own media in a RecyclerView: images, audio, video and documents, chosen with a
 * radio group and fetched by ContentQuery for the helper's host address. onResume calls
 * refreshContent when the controller changed, which loads images. Each load fills the shared
 * contentItems list and sends message 1. The handler redraws the list and pushes a copy of it onto
 * pageStack, keyed by level. The back key pops that stack. Clicking a container drills into a new
 * page, while clicking a leaf records its index in ContentCache and opens the image viewer or
 * VideoPlayerActivity.
 */
package com.rennovex.andisplay.dlna.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.andisplay.R;
import com.rennovex.andisplay.android.RecyclerItemClickListener;
import com.rennovex.andisplay.content.model.ContentItem;
import com.rennovex.andisplay.media.ContentCache;
import com.rennovex.andisplay.media.content.ContentQuery;
import com.rennovex.andisplay.dlna.adapter.LocalContentAdapter;
import com.rennovex.andisplay.dlna.dmp.DmpDevice;
import com.rennovex.andisplay.dlna.dmp.LocalImageDisplay;
import com.rennovex.quickshare.phone.view.activity.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.model.ValidationException;
import org.jupnp.util.MimeType;

import unnamed.DidlMetadata;
import unnamed.HostAddressProvider;
import unnamed.MediaContentDao;

public class LocalContentActivity extends BaseActivity {
    @BindView(R.id.dlna_foundDevice_lv)
    RecyclerView mContentLv;

    private Context context;
    @BindView(R.id.title)
    TextView mTitleView;

    @BindView(R.id.load)
    ProgressBar mProgressBarPreparing;
    private LocalContentAdapter adapter;
    private DisplayApplication app;

    /**
     * This one list is given to the adapter in initViews and refilled in place by every load, so
     * saved pages must be copies of it.
     */
    private ArrayList<ContentItem> contentItems = new ArrayList<ContentItem>();
    /**
     * Holds the toString of the controller whose content was last loaded; onResume compares
     * against it to avoid reloading.
     */
    private String currentDeviceKey;
    private HostAddressProvider upnpHelper;

    private String currentMimeType = "";

    /**
     * Counts the pages shown since the last reset; the visible page is saved under key pageLevel -
     * 1. Example: refreshContent then one folder click leaves pageLevel 2 with keys 0 and 1.
     */
    private Integer pageLevel = 0;
    /**
     * Created or cleared by refreshContent, and cleared again on every category switch.
     */
    private Map<Integer, ArrayList<ContentItem>> pageStack;
    @BindView(R.id.rg_content)
    RadioGroup contentRadioGroup;
    @BindView(R.id.rd_image)
    RadioButton imageRadioBtn;
    @BindView(R.id.rd_audio)
    RadioButton audioRadioBtn;
    @BindView(R.id.rd_video)
    RadioButton videoRadioBtn;
    @BindView(R.id.rd_doc)
    RadioButton docRadioBtn;


    /**
     * Message 1 means contentItems already holds the new page; it is handled later on the looper
     * of the thread that built the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.d("JasonTest", "handler CONTENT_GET_SUC");
                adapter.setItems(contentItems);
                adapter.notifyDataSetChanged();
                mProgressBarPreparing.setVisibility(View.GONE);
                // The level is raised before saving, so the snapshot lands under the new level
                // minus one.
                pageLevel++;
                //保存当前页的内容，供返回键恢复
                ArrayList<ContentItem> tempList = new ArrayList<ContentItem>();
                // A copy is needed because the next load clears contentItems, which would
                // otherwise empty every saved page too.
                tempList.addAll(contentItems);
                pageStack.put(pageLevel - 1, tempList);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Holds every image from the last image query; opening a folder filters this list, so
     * loadImages or the root image click must have filled it first.
     */
    ArrayList<ContentItem> imageItems = new ArrayList<ContentItem>();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_content);
        ButterKnife.bind(this);
        try {
            upnpHelper = HostAddressProvider.getInstance(this);
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        // Runs after ButterKnife.bind because initViews uses the bound views.
        this.initViews();
    }

    //处理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监控/拦截/屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && pageLevel > 1) {
            // Example: at level 2 this drops key 1, lowers the level to 1 and restores the page
            // saved under key 0. At level 1 the key falls through to super.
            pageStack.remove(pageLevel - 1);
            pageLevel--;
            contentItems.clear();
            contentItems.addAll(pageStack.get(pageLevel - 1));
            adapter.setItems(contentItems);
            adapter.notifyDataSetChanged();
            return true;
            //表示消耗了这个事件。
        } else {
            return super.onKeyDown(keyCode, event);   //将事件传递下去，一般都是最终交给View的onKeyDown进行处理
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
        app = (DisplayApplication) getApplication();
        DmpDevice dmpController = app.dmpController;
        if (dmpController == null) {
            Toast.makeText(context, R.string.connect_fail, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The same controller keeps the current page and stack, for instance when returning
            // from a player; a new or unset key triggers a full reload.
            if (currentDeviceKey == null || "".equals(currentDeviceKey) || !currentDeviceKey.equals(dmpController.toString())) {
                this.refreshContent();
            }

        }
    }

    private void initViews() {
        adapter = new LocalContentAdapter(this, contentItems);
        mContentLv.setAdapter(adapter);
        mContentLv.setLayoutManager(new LinearLayoutManager(this));
        mContentLv.addOnItemTouchListener(new RecyclerItemClickListener(this, mContentLv, new RecyclerItemClickListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                ContentItem item = contentItems.get(position);

                // Containers replace the list in place; the handler message below then pushes the
                // result as a new page.
                if (item.isContainer()) {
                    contentItems.clear();
                    if (item.getMediaType().equals("image")) {
                        // With no folderName the container acts like loadImages: it re-queries,
                        // then shows ContentCache.imageFolders if any exist, else the flat image
                        // list.
                        if (item.folderName == null) {
                            imageItems = ContentQuery.queryImages(upnpHelper.getHostAddress());
                            if (ContentCache.imageFolders.size() > 0) {
                                contentItems.addAll(ContentCache.imageFolders);
                            } else {
                                contentItems.addAll(imageItems);
                            }
                        } else {
                            // folderImages mirrors the shown folder contents, so imageIndex taken
                            // from the click position points at the same entry.
                            ContentCache.folderImages.clear();
                            for (ContentItem item1 : imageItems) {
                                if (item.folderName.equals(item1.folderName)) {
                                    contentItems.add(item1);
                                }
                            }
                            ContentCache.folderImages.addAll(contentItems);

                        }

                    } else if (item.getMediaType().equals("audio")) {
                        // ContentCache.currentItems mirrors the listed items so that mediaIndex,
                        // taken from the click position, points at the same entry.
                        ContentCache.currentItems.clear();
                        ArrayList<ContentItem> audioItems = new ArrayList<ContentItem>();
                        audioItems = ContentQuery.queryAudio(upnpHelper.getHostAddress());
                        contentItems.addAll(audioItems);
                        ContentCache.currentItems.addAll(contentItems);

                    } else if (item.getMediaType().equals("video")) {
                        ContentCache.currentItems.clear();
                        ArrayList<ContentItem> videoItems = new ArrayList<ContentItem>();
                        videoItems = ContentQuery.queryVideos(upnpHelper.getHostAddress());
                        contentItems.addAll(videoItems);
                        ContentCache.currentItems.addAll(contentItems);

                    } else if (item.getMediaType().equals("text")) {
                        ContentCache.currentItems.clear();
                        ArrayList<ContentItem> docItems = new ArrayList<ContentItem>();
                        docItems = ContentQuery.queryDocuments(MediaContentDao.DOCUMENT_MIME_TYPES, upnpHelper.getHostAddress());
                        contentItems.addAll(docItems);
                        ContentCache.currentItems.addAll(contentItems);
                    }
                    // This is sent for every container; a media type matching none of the four
                    // branches still pushes an empty page.
                    handler.sendEmptyMessage(1);
                } else {
                    // For a leaf, the MIME type comes from the first resource's protocol info; a
                    // null MIME type or null type ends the click without action.
                    MimeType mimeType = item.getDidlObject().getResources().get(0).getProtocolInfo().getContentFormatMimeType();
                    if (mimeType == null) {
                        return;
                    }
                    String type = mimeType.getType();
                    if (type == null) {
                        return;
                    }
                    // The full MIME string is kept for the extras of the activity launched next.
                    currentMimeType = mimeType.toString();
                    Log.d("LocalContentActivity", "MIMEtype:" + currentMimeType+",type:"+type);
                    Intent intent = new Intent();


                    // Only the major type decides the target: image goes to the image viewer, and
                    // everything else goes to the player with mediaIndex.
                    if (type.equals("image")) {
                        ContentCache.imageIndex = position;
                        openImageActivity(item);
                    } else {
                        ContentCache.mediaIndex = position;
                        openControlActivity(item);
                    }

                }
            }

            @Override
            public void onItemLongClick(View view, int i) {

            }
        }));
        contentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each category resets the stack and level, so its list becomes page key 0 and the
                // back key then leaves the activity.
                if (checkedId == R.id.rd_image) {
                    pageStack.clear();
                    pageLevel = 0;
                    loadImages();
                } else if (checkedId == R.id.rd_audio) {
                    pageStack.clear();
                    pageLevel = 0;
                    loadAudio();
                } else if (checkedId == R.id.rd_video) {
                    pageStack.clear();
                    pageLevel = 0;
                    loadVideos();
                } else if (checkedId == R.id.rd_doc) {
                    pageStack.clear();
                    pageLevel = 0;
                    loadDocuments();
                }
            }
        });
    }

    /**
     * Mirrors the list into ContentCache.currentItems so mediaIndex positions match.
     */
    private void loadAudio() {
        contentItems.clear();
        ContentCache.currentItems.clear();
        ArrayList<ContentItem> audioItems = new ArrayList<ContentItem>();
        audioItems = ContentQuery.queryAudio(upnpHelper.getHostAddress());
        contentItems.addAll(audioItems);
        ContentCache.currentItems.addAll(contentItems);
        handler.sendEmptyMessage(1);
    }

    private void loadDocuments() {
        contentItems.clear();
        ContentCache.currentItems.clear();
        ArrayList<ContentItem> docItems = new ArrayList<ContentItem>();
        docItems = ContentQuery.queryDocuments(MediaContentDao.DOCUMENT_MIME_TYPES, upnpHelper.getHostAddress());
        contentItems.addAll(docItems);
        ContentCache.currentItems.addAll(contentItems);
        handler.sendEmptyMessage(1);
    }


    /**
     * Unlike the other loads this leaves currentItems untouched; image indexes are resolved
     * through imageFolders or folderImages instead.
     */
    private void loadImages() {
        contentItems.clear();
        imageItems = ContentQuery.queryImages(upnpHelper.getHostAddress());
        if (ContentCache.imageFolders.size() > 0) {
            contentItems.addAll(ContentCache.imageFolders);
        } else {
            contentItems.addAll(imageItems);
        }
        handler.sendEmptyMessage(1);
    }

    private void loadVideos() {
        contentItems.clear();
        ContentCache.currentItems.clear();
        ArrayList<ContentItem> videoItems = new ArrayList<ContentItem>();
        videoItems = ContentQuery.queryVideos(upnpHelper.getHostAddress());
        contentItems.addAll(videoItems);
        ContentCache.currentItems.addAll(contentItems);
        handler.sendEmptyMessage(1);
    }


    /**
     * The stack is reset before loading, so the handler's first push lands under key 0.
     */
    private void refreshContent() {
        pageLevel = 0;
        if (pageStack == null) {
            pageStack = new HashMap<Integer, ArrayList<ContentItem>>();
        } else {
            pageStack.clear();
        }
        AndroidUpnpService s = DisplayApplication.upnpService;

        mTitleView.setText(DisplayApplication.dmpController
                .toString());
        // The controller is refreshed before the local list loads, and the key is stored only
        // after loadImages has queued its page.
        DisplayApplication.dmpController.refresh();
        loadImages();
        currentDeviceKey = DisplayApplication.dmpController
                .toString();
    }

    @Override
    protected void onBack() {
        finish();
    }


    /**
     * Passes title, first resource URI, MIME type and DIDL metadata; if building metadata throws,
     * the player still starts without metaData.
     */
    private void openControlActivity(ContentItem item) {

        Intent intent = new Intent().setClass(this, VideoPlayerActivity.class);
        intent.putExtra("name", item.getDidlObject().getTitle());
        intent.putExtra("playURI", item.getDidlObject().getFirstResource().getValue());
        intent.putExtra("currentContentFormatMimeType", currentMimeType);
        try {
            intent.putExtra("metaData", DidlMetadata.build(item.getDidlObject()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);

    }

    private void openImageActivity(ContentItem item) {
        Intent intent = new Intent(this, LocalImageDisplay.class);
        // Here the name extra uses the item's toString rather than the DIDL title.
        intent.putExtra("name", item.toString());
        intent.putExtra("playURI", item.getDidlObject().getFirstResource().getValue());
        intent.putExtra("currentContentFormatMimeType", currentMimeType);
        try {
            intent.putExtra("metaData", DidlMetadata.build(item.getDidlObject()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

}
