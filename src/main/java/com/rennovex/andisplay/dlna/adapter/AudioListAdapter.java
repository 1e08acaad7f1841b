/*
 * Feeds a RecyclerView with ContentItem rows, each showing a title, a type icon and an arrow for
 * items that can be opened. The constructor decodes the icons once and builds the shared image
 * options. onBindViewHolder picks an icon from the MIME type of the item's first DIDL resource,
 * and for images asks the Universal Image Loader to fetch the real picture into the same
 * ImageView. Finished loads pass through AudioFadeInImageListener, which fades a URI in only the
 * first time it is shown.
 */
package com.rennovex.andisplay.dlna.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.quickshare.phone.utils.DisplayApplication;
import com.rennovex.andisplay.R;
import com.rennovex.andisplay.content.model.ContentItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Res;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.ContentHolder> {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One listener serves every row, and its record of faded URIs is static, so all adapters of
     * this class share it.
     */
    private ImageLoadingListener loadingListener = new AudioFadeInImageListener();
    private List<ContentItem> items;
    private LayoutInflater inflater;
    private Bitmap imageIcon;
    private Bitmap videoIcon;
    private Bitmap audioIcon;
    private Bitmap folderIcon;
    /**
     * Every displayImage call here gets stub, empty-URI and failure images, memory and disk
     * caching, and corners rounded with radius 20.
     */
    private final DisplayImageOptions displayOptions;

    public AudioListAdapter(Context context, List<ContentItem> items) {

        this.items = items;
        inflater = LayoutInflater.from(context);
        imageIcon = BitmapFactory.decodeResource(context.getResources(), 2131230908);
        videoIcon = BitmapFactory.decodeResource(context.getResources(), 2131230921);
        audioIcon = BitmapFactory.decodeResource(context.getResources(), 2131230899);
        folderIcon = BitmapFactory.decodeResource(context.getResources(), 2131230906);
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

        Log.d("JasonTest","itemTitle:"+item.getTitle());
        // Holders are recycled, so a load still pending for the row's previous item is cancelled
        // first; otherwise the old picture could land on this row.
        imageLoader.cancelDisplayTask(holder.folder);
        if (!item.isContainer()) {
            DIDLObject itemObj = item.getDidlObject();
            // Only the first resource is read. An item with no resources fails at get(0), and a
            // missing MIME type falls back to the audio icon.
            if(((Res) itemObj.getResources().get(0)).getProtocolInfo().getContentFormatMimeType()!=null) {
                String format = ((Res) itemObj.getResources().get(0)).getProtocolInfo().getContentFormatMimeType().getType();
                if (format.equals("image")) {
                    holder.folder.setImageBitmap(imageIcon);

                    String imagePath = itemObj.getFirstResource().getValue();
                    // The URL is rewritten to a file path only when autoShare is on; otherwise the
                    // resource value is loaded as given.
                    if (DisplayApplication.autoShare && imagePath != null) {
                        // strip the local server prefix up to and including the port to get the file path
                        imagePath = imagePath.substring(imagePath.indexOf(Integer.toString(8192)) + 5, imagePath.length());
                        imagePath = "file://" + imagePath;
                    }

                    imageLoader.displayImage(imagePath, holder.folder, displayOptions, loadingListener);
                } else if (format.equals("video")) {
                    holder.folder.setImageBitmap(videoIcon);
                } else if (format.equals("audio")) {
                    holder.folder.setImageBitmap(audioIcon);
                } else {
                    holder.folder.setImageBitmap(audioIcon);
                }

            } else {
                holder.folder.setImageBitmap(audioIcon);
            }

            // The arrow is set in both branches because a recycled row may still show the previous
            // item's arrow.
            if (item.isBrowsable()) {
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
            }

        } else {
            // Containers always get the folder icon and a visible arrow.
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

    class ContentHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_filename)
        TextView filename;

        @BindView(R.id.iv_folder)
        ImageView folder;

        @BindView(R.id.iv_arrow)
        ImageView arrow;

        public ContentHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    private static class AudioFadeInImageListener extends SimpleImageLoadingListener {

        /**
         * A synchronized list, so concurrent lookups and adds don't corrupt it. Being static, it
         * lasts as long as the class is loaded.
         */
        static final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI fades in over 500 ms only on its first successful load. Later binds of the
                // same URI, such as after scrolling back, show it at once.
                boolean firstDisplay = !displayedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedUrls.add(imageUri);
                }
            }
        }
    }
}
