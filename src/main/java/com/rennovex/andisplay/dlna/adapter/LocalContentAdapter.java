/*
 * Feeds a RecyclerView with local ContentItem rows, choosing a picture or icon for each from the
 * MIME type of its first DIDL resource. Images and videos load a real thumbnail through the
 * Universal Image Loader and hide the title; documents get an icon matched to their exact MIME
 * string. Containers show the folder icon and an arrow. Finished loads go through
 * LocalFadeInImageListener, which fades each URI in only once. setItems can swap the list, but the
 * caller must then notify the adapter so the row count is refreshed.
 */
package com.rennovex.andisplay.dlna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.andisplay.R;
import com.rennovex.andisplay.content.model.ContentItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;
import org.jupnp.util.MimeType;

import ru.noties.debug.Debug;

public class LocalContentAdapter extends RecyclerView.Adapter<LocalContentAdapter.ContentHolder> {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * A single listener is shared by all rows; its faded-URI record is static across every
     * instance of the listener class.
     */
    private ImageLoadingListener loadingListener = new LocalFadeInImageListener();
    private List<ContentItem> items;
    private LayoutInflater inflater;
    private Bitmap imageIcon;
    private Bitmap videoIcon;
    private Bitmap audioIcon;
    private Bitmap folderIcon;
    private Bitmap wordIcon;
    private Bitmap excelIcon;
    private Bitmap pdfIcon;
    private Bitmap textIcon;
    private Bitmap powerPointIcon;
    private final Bitmap wordXmlIcon;
    private final Bitmap excelXmlIcon;
    private final Bitmap powerPointXmlIcon;
    private Bitmap defaultIcon;
    /**
     * All thumbnails share these options: stub, empty-URI and failure images, memory and disk
     * caching, and rounded corners with radius 20.
     */
    private final DisplayImageOptions displayOptions;

    public LocalContentAdapter(Context context, List<ContentItem> items) {

        this.items = items;
        inflater = LayoutInflater.from(context);
        // Every icon is decoded once here and reused on each bind rather than being decoded per
        // row.
        imageIcon = BitmapFactory.decodeResource(context.getResources(), 2131230908);
        videoIcon = BitmapFactory.decodeResource(context.getResources(), 2131230921);
        audioIcon = BitmapFactory.decodeResource(context.getResources(), 2131230899);
        folderIcon = BitmapFactory.decodeResource(context.getResources(), 2131230906);
        wordIcon = BitmapFactory.decodeResource(context.getResources(), 2131230903);
        excelIcon = BitmapFactory.decodeResource(context.getResources(), 2131230931);
        pdfIcon = BitmapFactory.decodeResource(context.getResources(), 2131230911);
        textIcon = BitmapFactory.decodeResource(context.getResources(), 2131230919);
        powerPointIcon = BitmapFactory.decodeResource(context.getResources
                (), 2131230916);
        wordXmlIcon = BitmapFactory.decodeResource(context.getResources
                (), 2131230904);
        excelXmlIcon = BitmapFactory.decodeResource(context.getResources
                (), 2131230932);
        powerPointXmlIcon = BitmapFactory.decodeResource(context.getResources
                (), 2131230917);
        defaultIcon = BitmapFactory.decodeResource(context.getResources(), 2131230920);
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(2131230908)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(2131230869)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(2131230870)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory()                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisc()                          // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(20))// 设置成圆角图片
                .build();                                 // 构建完成
    }

    @Override
    public void onBindViewHolder(ContentHolder holder, int position) {

        ContentItem item = items.get(position);
        holder.filename.setText(item.getTitle());
        // The duration text is cleared first because a recycled row may still show a previous
        // video's time; only the video branch sets it again.
        holder.duration.setText("");

        Debug.d("itemTitle:" + item.getTitle());

        // A load still pending for the recycled row's previous item is cancelled so its bitmap
        // cannot overwrite this row.
        imageLoader.cancelDisplayTask(holder.folder);
        if (!item.isContainer()) {
            DIDLObject itemObj = item.getDidlObject();
            // Only the first resource is consulted, so an item with no resources fails at get(0);
            // a null MIME type leads to the default icon.
            MimeType mimeType = ((Res) itemObj.getResources().get(0)).getProtocolInfo()
                    .getContentFormatMimeType();

            if (mimeType != null) {
                String mimeTypeStr = mimeType.toString();

                String format = mimeType.getType();
                if (format.equals("image")) {
                    // For images and videos the thumbnail stands in for the name, so the title is
                    // hidden. The other branches show it again, because recycled rows keep their
                    // old visibility.
                    holder.filename.setVisibility(View.GONE);
                    holder.folder.setImageBitmap(imageIcon);

                    String imagePath = itemObj.getFirstResource().getValue();

                    if (item.getThumbnailPath() != null) {
                        imagePath = "file://" + item.getThumbnailPath();
                    } else if (item.getFilePath() != null) {
                        imagePath = "file://" + item.getFilePath();
                    }

                    imageLoader.displayImage(imagePath, holder.folder, displayOptions, loadingListener);
                } else if (format.equals("video")) {
                    holder.filename.setVisibility(View.GONE);
                    holder.folder.setImageBitmap(videoIcon);
                    // A null duration leaves the text empty, as cleared above.
                    if (item.getDuration() != null) {
                        holder.duration.setText(item.getDuration());
                    }
                    // With no thumbnail, the video file itself is handed to the loader. Either way
                    // Uri.fromFile builds a file URI, and concatenating with "" turns it into the
                    // string displayImage expects.
                    if (item.getThumbnailPath() != null) {
                        String thumbPath = item.getThumbnailPath();
                        Debug.d("video thumb Path:" + item.getThumbnailPath());
                        Uri uri = Uri.fromFile(new File(thumbPath));
                        imageLoader.displayImage("" + uri, holder.folder, displayOptions, loadingListener);
                    } else {
                        Uri uri = Uri.fromFile(new File(item.getFilePath()));
                        Debug.d("video thumb uri:" + uri);
                        imageLoader.displayImage("" + uri, holder.folder, displayOptions, loadingListener);
                    }
                } else if (format.equals("audio")) {
                    holder.filename.setVisibility(View.VISIBLE);
                    holder.folder.setImageBitmap(audioIcon);
                } else {
                    holder.filename.setVisibility(View.VISIBLE);
                    // The full MIME string must match exactly, so each Word, Excel and PowerPoint
                    // format has separate icons for the older and the XML-based type; anything
                    // else falls to the default icon.
                    if (mimeTypeStr.equals("application/msword")) {
                        holder.folder.setImageBitmap(wordIcon);
                    } else if (mimeTypeStr.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        holder.folder.setImageBitmap(wordXmlIcon);
                    } else if (mimeTypeStr.equals("application/pdf")) {
                        holder.folder.setImageBitmap(pdfIcon);
                    } else if (mimeTypeStr.equals("application/vnd.ms-excel")) {
                        holder.folder.setImageBitmap(excelIcon);
                    } else if (mimeTypeStr.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                        holder.folder.setImageBitmap(excelXmlIcon);
                    } else if (mimeTypeStr.equals("text/plain")) {
                        holder.folder.setImageBitmap(textIcon);
                    } else if (mimeTypeStr.equals("application/vnd.ms-powerpoint")) {
                        holder.folder.setImageBitmap(powerPointIcon);
                    } else if (mimeTypeStr.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                        holder.folder.setImageBitmap(powerPointXmlIcon);
                    } else {
                        holder.folder.setImageBitmap(defaultIcon);
                    }

                }
            } else {
                // With no MIME type, the title visibility is left as the recycled row had it; only
                // the icon is reset.
                holder.folder.setImageBitmap(defaultIcon);
            }
            // Non-container items never show the arrow.
            holder.arrow.setVisibility(View.GONE);
        } else {
            holder.filename.setVisibility(View.VISIBLE);
            holder.folder.setImageBitmap(folderIcon);
            holder.arrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContentHolder holder = new ContentHolder(inflater.inflate(R.layout.item_local_content, parent, false));
        return holder;
    }

    /**
     * Only the reference is replaced; without a notify call, RecyclerView keeps using the old item
     * count.
     */
    public void setItems(List<ContentItem> items) {
        this.items = items;
    }

    class ContentHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_filename)
        TextView filename;

        @BindView(R.id.iv_folder)
        ImageView folder;

        @BindView(R.id.iv_arrow)
        ImageView arrow;

        @BindView(R.id.item_video_time)
        TextView duration;

        public ContentHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private static class LocalFadeInImageListener extends SimpleImageLoadingListener {

        /**
         * Shared by every listener of this class and synchronized, so concurrent checks and adds
         * stay consistent. It keeps each URI for as long as the class is loaded.
         */
        static final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first successful load of a URI fades in over 500 ms; any later display
                // of the same URI appears at once.
                boolean firstDisplay = !displayedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedUrls.add(imageUri);
                }
            }
        }

    }
}
