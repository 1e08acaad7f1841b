/*
 * Shows a list of videos in a RecyclerView and tracks which rows are selected for upload. Each
 * bind loads a thumbnail through the shared Universal Image Loader, from a media-store URI built
 * from the item id. It also reads width and height with MediaMetadataRetriever. In select mode,
 * the checkbox and preview are hidden for files over 1 GiB, for three listed resolutions, and when
 * metadata cannot be read. checkedMap, keyed by list position, holds the selection. The bulk
 * methods rewrite it and refresh, while setItems and appendItems rebuild it without refreshing.
 * Row and checkbox clicks toggle an entry, cap the selection at 9 and report to the listener.
 */
package unnamed;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import androidx.annotation.NonNull;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.rennovex.quickshare.phone.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VideoUploadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Process-wide singleton. Every constructor calls init on it with a default configuration
     * built from the given context.
     */
    public ImageLoader imageLoader;
    /**
     * Sets loading, empty-URI and failure placeholders, caches in memory and on disk, honours EXIF
     * orientation and decodes as RGB_565.
     */
    public DisplayImageOptions displayOptions;

    /**
     * Callbacks receive the row's adapter position at click time. This adapter calls onItemClick,
     * onItemLongClick and onPreviewClick, but never onItemDoubleClick.
     */
    public interface VideoItemActionListener {

        void onItemClick(View v, int pos);

        void onItemDoubleClick(View v, int pos);

        void onItemLongClick(View v, int pos);

        void onPreviewClick(View v, int pos);
    }

    public Context context;

    public List<VideoItem2> items;

    public VideoItemActionListener listener;
    /**
     * Read at bind time and inside click handlers. setSelectMode does not refresh rows, so visible
     * rows keep their old layout until they are rebound.
     */
    public boolean selectMode;

    // 视频宽度
    public String videoWidth = "0";

    // 视频高度
    public String videoHeight = "0";

    // 标记每一项选中与否
    public final HashMap<Integer, Boolean> checkedMap;

    /**
     * checkedMap starts with a false entry for each index from 0 to items.size()-1. The click
     * handlers need these entries because they unbox checkedMap.get(position).
     */
    public VideoUploadAdapter(Context context, List<VideoItem2> items) {
        this.context = context;
        this.items = items;
        checkedMap = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            checkedMap.put(i, false);
        }

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo_loading)
                .showImageForEmptyUri(R.drawable.photo_empty)
                .showImageOnFail(R.drawable.av_music_album_defalut)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_play_control_upload_file_video, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Selects all if any entry is false, otherwise clears all: {0:true, 1:false} becomes all true,
     * and {0:true, 1:true} becomes all false. Keys past the list size left by appendItems are
     * flipped too.
     */
    public void toggleAll() {
        Set<Map.Entry<Integer, Boolean>> set = checkedMap.entrySet();
        boolean check = false;
        for (Map.Entry<Integer, Boolean> entry : set) {
            if (!entry.getValue()) {
                check = true;
                break;
            }
        }
        for (Map.Entry<Integer, Boolean> entry : set) {
            entry.setValue(check);
        }
        notifyDataSetChanged();
    }

    /**
     * Sets every entry, including keys past the list size, to false and refreshes all rows.
     */
    public void unselectAll() {
        Set<Map.Entry<Integer, Boolean>> set = checkedMap.entrySet();
        Iterator<Map.Entry<Integer, Boolean>> iterator = set.iterator();
        while (iterator.hasNext() && iterator.next().getValue()) {
        }
        for (Map.Entry<Integer, Boolean> entry : set) {
            entry.setValue(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and rebuilds the map with one false entry per item, dropping earlier
     * selections. It does not notify, so the caller must refresh.
     */
    public void setItems(List<VideoItem2> items) {
        this.items = items;
        checkedMap.clear();
        for (int i = 0; i < items.size(); i++) {
            checkedMap.put(i, false);
        }
    }

    /**
     * Returns the live map, so callers read the current selection, and any change they make
     * affects later binds and counts.
     */
    public HashMap<Integer, Boolean> getCheckedMap() {
        return checkedMap;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Flips each entry. Extra keys past the list size flip as well, though the selection counts
     * only look at indexes below items.size().
     */
    public void invertSelection() {
        Set<Map.Entry<Integer, Boolean>> set = checkedMap.entrySet();
        for (Map.Entry<Integer, Boolean> entry : set) {
            entry.setValue(!entry.getValue());
        }
        notifyDataSetChanged();
    }

    public void setListener(VideoItemActionListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean s) {
        selectMode = s;
    }

    /**
     * The new list is taken whole, and old keys keep their values. Keys from the old size up to
     * the new size plus 49 are set false; for example, 20 old items and a 30-item list mark keys
     * 20 to 79 false. No refresh is issued.
     */
    public void appendItems(List<VideoItem2> items) {
        int r = this.items.size();
        this.items = items;

        for (int i = r; i < items.size() + 50; i++) {
            checkedMap.put(i, false);
        }
    }

    /**
     * Clears every entry, then marks position, adding the key if it was absent.
     */
    public void selectOnly(int position) {
        Set<Map.Entry<Integer, Boolean>> set = checkedMap.entrySet();
        for (Map.Entry<Integer, Boolean> entry : set) {
            entry.setValue(false);
        }
        checkedMap.put(position, true);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Binds the name, thumbnail, resolution, select-mode visibility, listeners and duration, in
     * that order. A failed metadata read shows no resolution, and select mode then treats the row
     * as a rejected resolution. A missing map entry returns early and skips the later steps for
     * that row.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        final VideoItem2 item = items.get(position);
        ((VideoViewHolder) holder).nameText.setText(item.getName());

        // All three branches request the same content URI built from the item id, so the thumb
        // path only decides which branch runs. The loader's placeholders cover loading and
        // failure.
        if (item.getThumbPath() != null) {

            String thumbnailPath = item.getThumbPath();
            new StringBuilder().append("video thumb Path:").append(item.getThumbPath());

            if (new File(thumbnailPath).exists()) {

                Uri uriThumb = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + item.getId());

                imageLoader.displayImage(String.valueOf(uriThumb), ((VideoViewHolder) holder).thumbnail, displayOptions);

            } else {

                Uri uriThumb = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + item.getId());

                new StringBuilder().append("video thumb uri:").append(uriThumb);

                imageLoader.displayImage(String.valueOf(uriThumb), ((VideoViewHolder) holder).thumbnail, displayOptions);
            }
        } else {
            Uri uriThumb = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + item.getId());

            new StringBuilder().append("video thumb uri:").append(uriThumb);

            imageLoader.displayImage(String.valueOf(uriThumb), ((VideoViewHolder) holder).thumbnail, displayOptions);
        }

        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // These are adapter fields, not per row: after this bind they hold this row's values until
        // the next bind or click replaces them.
        videoWidth = null;
        videoHeight = null;

        try {
            // IllegalArgumentException is caught before RuntimeException because it is a subclass;
            // the reverse order would not compile.
            media.setDataSource(item.getPath());

            // Both values are strings and are compared as text below, so a width only matches the
            // exact spelling "1080".
            videoWidth = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoHeight = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            ((VideoViewHolder) holder).resolutionText.setText(context.getString(R.string.video_resolution_label_text)
                    + videoWidth + "x" + videoHeight);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ((VideoViewHolder) holder).resolutionText.setText(R.string.video_resolution_no_get_label_text);

        } catch (RuntimeException e) {
            e.printStackTrace();
            ((VideoViewHolder) holder).resolutionText.setText(R.string.video_resolution_no_get_label_text);

        } finally {
            try {
                // If release throws a RuntimeException, the row gets the no-resolution text, even
                // when the try block succeeded.
                media.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
                ((VideoViewHolder) holder).resolutionText.setText(R.string.video_resolution_no_get_label_text);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Size is checked before resolution, so a file over 1,073,741,824 bytes shows the size
        // hint even if its resolution is allowed.
        if (selectMode) {
            // 视频文件大小大于1G
            if (item.getSize() > 1L * 1024 * 1024 * 1024) {

                ((VideoViewHolder) holder).uploadHintText.setVisibility(View.VISIBLE);

                ((VideoViewHolder) holder).uploadHintText.setText(R.string.video_file_size_over_label_text);
                ((VideoViewHolder) holder).checkBox.setVisibility(View.GONE);
                ((VideoViewHolder) holder).previewImage.setVisibility(View.GONE);
            } else {
                if (videoWidth != null && videoHeight != null) {
                    // && binds tighter than ||, so each pair is tested as width and height
                    // together: 1080x2400 is rejected, but 2400x1080 is not.
                    if (videoWidth.equals("1080") && videoHeight.equals("2400")
                            || videoWidth.equals("1920") && videoHeight.equals("3840")
                            || videoWidth.equals("1440") && videoHeight.equals("2560")) {

                        ((VideoViewHolder) holder).uploadHintText.setVisibility(View.VISIBLE);
                        ((VideoViewHolder) holder).uploadHintText.setText(R.string.server_no_permission_video_resolution_label_text);
                        ((VideoViewHolder) holder).checkBox.setVisibility(View.GONE);
                        ((VideoViewHolder) holder).previewImage.setVisibility(View.GONE);
                    } else {

                        ((VideoViewHolder) holder).uploadHintText.setVisibility(View.GONE);
                        ((VideoViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                        ((VideoViewHolder) holder).previewImage.setVisibility(View.VISIBLE);
                    }
                } else {

                    ((VideoViewHolder) holder).uploadHintText.setVisibility(View.VISIBLE);
                    ((VideoViewHolder) holder).uploadHintText.setText(R.string.server_no_permission_video_resolution_label_text);
                    ((VideoViewHolder) holder).checkBox.setVisibility(View.GONE);
                    ((VideoViewHolder) holder).previewImage.setVisibility(View.GONE);
                }

            }
        } else {

            ((VideoViewHolder) holder).uploadHintText.setVisibility(View.GONE);
            ((VideoViewHolder) holder).checkBox.setVisibility(View.GONE);
            ((VideoViewHolder) holder).checkBox.setChecked(false);
            ((VideoViewHolder) holder).previewImage.setVisibility(View.GONE);

        }

        // The three listeners and the checkbox restore below are all set only when a listener
        // exists. Without one, the checkbox check state is not restored from checkedMap.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The click test uses size < 1 GiB, while bind hides rows with size > 1 GiB. A
                    // file of exactly 1,073,741,824 bytes therefore shows its checkbox, but a row
                    // click on it does nothing.
                    if (selectMode) {

                        // 视频文件大小小于1G
                        if (item.getSize() < 1L * 1024 * 1024 * 1024) {

                            // Metadata is read again at click time, overwriting the shared
                            // videoWidth and videoHeight, instead of relying on what the last bind
                            // left there.
                            MediaMetadataRetriever media = new MediaMetadataRetriever();
                            videoWidth = null;
                            videoHeight = null;

                            try {
                                media.setDataSource(item.getPath());

                                // 设置视频宽度
                                videoWidth = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                                // 设置视频高度
                                videoHeight = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();

                            } catch (RuntimeException e) {
                                e.printStackTrace();

                            } finally {
                                try {
                                    media.release();
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (videoWidth == null || videoHeight == null
                                    || videoWidth.equals("1080") && videoHeight.equals("2400")
                                    || videoWidth.equals("1920") && videoHeight.equals("3840")
                                    || videoWidth.equals("1440") && videoHeight.equals("2560")) {
                                // 不支持上传的分辨率不做处理
                            } else {

                                ((VideoViewHolder) holder).checkBox.setChecked(!((VideoViewHolder) holder).checkBox.isChecked());
                                // position is the value captured at bind. checkedMap must hold a
                                // key for it, since unboxing a missing value throws
                                // NullPointerException.
                                checkedMap.put(position, !checkedMap.get(position));

                                // Counts only indexes below items.size(), and each of them must be
                                // present in checkedMap for the unboxing to succeed.
                                int selectCount = 0;
                                for (int i = 0;i < items.size();i++) {
                                    if (checkedMap.get(i)) {
                                        selectCount += 1;
                                    }
                                }
                                // Allows up to 9 selections. With 9 already checked, selecting a
                                // tenth gives a count of 10, so the toggle is undone, the listener
                                // is still called and a toast is shown.
                                if (selectCount <= 9) {

                                    // The listener receives holder.getAdapterPosition(), while checkedMap uses the
                                    // position captured at bind time.
                                    int pos = holder.getAdapterPosition();
                                    listener.onItemClick(holder.itemView, pos);
                                } else {
                                    // 重置选择框的选择状态
                                    ((VideoViewHolder) holder).checkBox.setChecked(!((VideoViewHolder) holder).checkBox.isChecked());
                                    checkedMap.put(position, !checkedMap.get(position));

                                    int pos = holder.getAdapterPosition();
                                    listener.onItemClick(holder.itemView, pos);

                                    Toast.makeText(context, context.getString(R.string.toast_upload_file_max_number_label_text), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        // Outside select mode, every click is reported with no size, resolution or
                        // limit check.
                        int pos = holder.getAdapterPosition();
                        listener.onItemClick(holder.itemView, pos);
                    }
                }
            });

            // Returning false leaves the long press unconsumed, so the view may still deliver a
            // normal click when the press ends.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    listener.onItemLongClick(holder.itemView, pos);
                    return false;
                }
            });

            // 预览图片的点击事件
            ((VideoViewHolder) holder).previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    listener.onPreviewClick(((VideoViewHolder) holder).previewImage, pos);
                }
            });

            // An empty map skips restoring the checkbox and attaching its listener, but the
            // duration is still set.
            if (!checkedMap.isEmpty()) {
                if (null == checkedMap.get(position)) {
                    return;
                }
                ((VideoViewHolder) holder).checkBox.setChecked(checkedMap.get(position));
                ((VideoViewHolder) holder).checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Outside select mode, a checkbox click changes nothing here. Inside it,
                        // notifyDataSetChanged afterwards rebinds every row, so each checkbox is
                        // reset from checkedMap.
                        if (selectMode) {
                            ((VideoViewHolder) holder).checkBox.setChecked(!((VideoViewHolder) holder).checkBox.isChecked());
                            checkedMap.put(position, !checkedMap.get(position));


                            int selectCount = 0;
                            for (int i = 0;i < items.size();i++) {
                                if (checkedMap.get(i)) {
                                    selectCount += 1;
                                }
                            }
                            if (selectCount <= 9) {

                                int pos = holder.getAdapterPosition();
                                listener.onItemClick(holder.itemView, pos);
                            } else {
                                // 重置选择框的选择状态
                                ((VideoViewHolder) holder).checkBox.setChecked(!((VideoViewHolder) holder).checkBox.isChecked());
                                checkedMap.put(position, !checkedMap.get(position));

                                int pos = holder.getAdapterPosition();
                                listener.onItemClick(holder.itemView, pos);

                                Toast.makeText(context, context.getString(R.string.toast_upload_file_max_number_label_text), Toast.LENGTH_SHORT).show();
                            }

                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        ((VideoViewHolder) holder).timeText.setText(DurationFormatter.format(item.getDuration()));
    }

    /**
     * Looks up the seven row views once per inflated layout, so each bind reuses them instead of
     * searching the view tree again.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public CheckBox checkBox;
        public ImageView previewImage;
        public TextView nameText;
        public TextView timeText;
        public TextView resolutionText;
        public TextView uploadHintText;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_video_name);
            thumbnail = itemView.findViewById(R.id.iv_adapter_video_image);
            checkBox = itemView.findViewById(R.id.checkbox_video);
            previewImage = itemView.findViewById(R.id.iv_video_preview);
            timeText = itemView.findViewById(R.id.tv_video_time);
            resolutionText = itemView.findViewById(R.id.tv_video_resolution);
            uploadHintText = itemView.findViewById(R.id.tv_dont_upload_file);
        }
    }
}
