/*
 * Shows playlist entries in a RecyclerView grid, each row with a name, creation time, on-going
 * flag, thumbnail and a checkbox shown only in edit mode. Selection lives in selectionMap, keyed
 * by list position. The constructor and setItems rebuild it with every index false, and the
 * select, clear and invert methods rewrite it and redraw all rows. onBindViewHolder sizes each row
 * from the GridLayoutManager, fills the views and wires clicks to the ItemActionListener.
 * Thumbnails are fetched over HTTP from the connected device, with the URL built from the item's
 * local path.
 */
package unnamed;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import androidx.annotation.NonNull;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayListAdapter4 extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied. selectionMap keys index into this list, so replacing it
     * through setItems keeps the two the same size.
     */
    public List<CustomPlayListInfo> items;
    public Context context;
    /**
     * Read at bind time and inside click handlers. setEditMode does not itself redraw rows, so the
     * caller has to refresh the adapter afterwards.
     */
    public boolean editMode;
    /**
     * Only rows bound while this is non-null get click, long-click, edit and checkbox handlers.
     */
    public ItemActionListener listener;
    public GridLayoutManager layoutManager;

    public DisplayImageOptions imageOptions;
    public ImageLoader imageLoader;

    /**
     * Maps a position to its checked state. When binding, a position missing from the map is
     * treated as unchecked.
     */
    public final HashMap<Integer, Boolean> selectionMap;

    /**
     * With entries true, false, true, the first loop stops at the second entry and all three
     * become true. A call clears them only when every entry is already true. On an empty map
     * nothing changes, but all rows are still redrawn.
     */
    public void selectAll() {
        // 首先，检查是否所有项都被选中
        boolean isAllSelected = true; // 默认假设所有项都被选中
        for (Map.Entry<Integer, Boolean> entry : selectionMap.entrySet()) {
            if (!entry.getValue()) {
                isAllSelected = false;
                break; // 一旦发现有未选中的项，立即退出循环
            }
        }

        // 然后，根据是否所有项都已选中来决定下一步操作
        for (Map.Entry<Integer, Boolean> entry : selectionMap.entrySet()) {
            // 如果所有项都已选中，则全部取消选中；否则全部选中
            // 这里直接设置为 !isAllSelected，因为之前的循环已确定当前是否全部选中
            entry.setValue(!isAllSelected);
        }

        notifyDataSetChanged();
    }

    /**
     * Ends with every entry false whatever the first loop finds. Keys are kept, so the map still
     * covers every position.
     */
    public void clearSelection() {
        // 首先检查是否所有项都被选中
        boolean isAllSelected = true; // 假设所有项都被选中
        for (Map.Entry<Integer, Boolean> entry : selectionMap.entrySet()) {
            if (!entry.getValue()) {
                isAllSelected = false;
                break; // 一旦发现未选中的项，立即退出循环，不再需要继续检查
            }
        }

        // 无论之前的检查结果如何，接下来都执行取消选择操作
        // 遍历所有项并设置为未选中
        for (Map.Entry<Integer, Boolean> entry : selectionMap.entrySet()) {
            // 直接设置为 false，无需再检查 isAllSelected
            entry.setValue(false);
        }

        notifyDataSetChanged();
    }

    /**
     * For a path ending in ExampleDownload/Video/clip.mp4, the category is Video and the base name
     * is clip, so the request goes to port 1995 of the connected device for Video/cache/clip.jpg.
     * The host is read from DisplayApplication.connectedDeviceName on each call. An empty URL
     * makes the loader show the photo_empty drawable.
     */
    public final void loadImage(final ImageView imageView, String path) {
        String mediaType = extractCategory(path);
        String fileName = extractBaseName(path);

        if (mediaType != null && fileName != null) {
            String URI = "http://" + DisplayApplication.connectedDeviceName + ":1995/";
            String imagePath = URI + mediaType + "/cache/" + fileName + ".jpg";
            imageLoader.displayImage(imagePath, imageView, imageOptions);
        } else {
            // 如果mediaType或fileName为null，可以加载一个错误图标或空白图标
            imageLoader.displayImage("", imageView, imageOptions);
        }
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes show up on the next bind.
     */
    public HashMap<Integer, Boolean> getSelectionMap() {
        return selectionMap;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Flips each entry. With no entries, only the redraw happens.
     */
    public void invertSelection() {
        for (Map.Entry<Integer, Boolean> entry : selectionMap.entrySet()) {
            boolean currentState = entry.getValue();
            // 反转当前状态
            entry.setValue(!currentState);
        }

        notifyDataSetChanged();
    }

    public interface ItemActionListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position) throws IOException;

        void onItemCheck(View view, int position);
        void onEditClick(View view, int position);
    }

    /**
     * Every position starts unselected. ImageLoader is a process-wide singleton, and init is
     * called on it each time an adapter is built.
     */
    public PlayListAdapter4(Context context, List<CustomPlayListInfo> items, GridLayoutManager layoutManager) {
        this.context = context;
        this.items = items;
        this.layoutManager = layoutManager;

        selectionMap = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            selectionMap.put(i, false);
        }

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // A failed load shows the album placeholder. Results are cached in memory and on disk, and
        // RGB_565 stores two bytes per pixel with no alpha.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo_loading)
                .showImageForEmptyUri(R.drawable.photo_empty)
                .showImageOnFail(R.drawable.av_music_album_defalut)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
    /**
     * Returns the text between the last '/' and the last '.'. It returns null for an empty path, a
     * path with no '/', a path where the dot comes first, or a path with nothing between the two.
     * For /a/song.mp3 it gives song and for /a/b.tar.gz it gives b.tar, while /a/.cfg and /x.y/z
     * give null.
     */
    public final String extractBaseName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        int lastSlashIndex = filePath.lastIndexOf('/');
        int lastDotIndex = filePath.lastIndexOf('.');

        // 检查是否有'/'和'.'，并且'.'必须在'/'之后
        if (lastSlashIndex >= 0 && lastDotIndex > lastSlashIndex + 1) {
            // 提取'/'之后到'.'之前的部分
            return filePath.substring(lastSlashIndex + 1, lastDotIndex);
        } else {
            return null;
        }
    }

    /**
     * Finds the storage root anywhere in the string and returns the next path segment only if it
     * is exactly Video, Audio or Photo, matched case-sensitively. A segment with no following '/',
     * as in a path ending in ExampleDownload/Video, gives null, and so does an empty segment from
     * a double slash.
     */
    public final String extractCategory(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return null;
        }

        String mediaRootPath = "/storage/emulated/0/ExampleDownload/";
        int start = inputString.indexOf(mediaRootPath);

        if (start < 0) {
            return null;
        }

        // 计算categoryName的起始位置
        start += mediaRootPath.length();
        // 查找下一个 / 的位置
        int end = inputString.indexOf('/', start);

        if (end <= start) {
            return null; // 没有找到下一个 / 或类别名为空
        }

        // 提取并返回categoryName
        String categoryName = inputString.substring(start, end);
        if (categoryName.equals("Video") || categoryName.equals("Audio") || categoryName.equals("Photo")) {
            return categoryName;
        } else {
            return null;
        }
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false so that the RecyclerView attaches the row itself. The
        // layout has to contain every id that ViewHolder looks up.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_play_control_custom_play_list, viewGroup, false);
        return new ViewHolder(itemView);
    }

    /**
     * Rebuilds selectionMap with every new position unselected but does not call
     * notifyDataSetChanged, so rows change only once the caller refreshes the adapter.
     */
    public void setItems(List<CustomPlayListInfo> items) {
        this.items = items;

        selectionMap.clear();
        for (int i = 0; i < items.size(); i++) {
            selectionMap.put(i, false);
        }
    }

    /**
     * Clears every entry, then marks index. An index not already in the map is added as a new key,
     * so the map can grow past the list size.
     */
    public void selectOnly(int index) {
        // 遍历选择映射中的所有条目
        for (Map.Entry<Integer, Boolean> entry : selectionMap.entrySet()) {
            // 将每个条目的值设置为 false，表示未选中
            entry.setValue(false);
        }

        // 将当前索引对应的条目值设置为 true，表示选中
        selectionMap.put(index, true);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // 根据布局宽度和列数计算条目高度
        if (items.size()>3) {
            // With more than three items, the height is the width integer-divided by the span count, minus twice
            // the left padding and twice the left margin. For example, 1080/3 - 2*8 - 2*4 = 336.
            // The cast relies on RecyclerView item params extending MarginLayoutParams.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = layoutManager.getWidth()/layoutManager.getSpanCount()
                    - (holder.itemView.getPaddingLeft() * 2)
                    - (((ViewGroup.MarginLayoutParams) params).leftMargin * 2);
        } else {
            // With three items or fewer, each row is a third of the height.
            holder.itemView.getLayoutParams().height = layoutManager.getHeight()/3;
        }

        final CustomPlayListInfo item = items.get(position);

        ((ViewHolder) holder).nameOf(((ViewHolder) holder)).setText(item.getName());
        loadImage(((ViewHolder) holder).thumbnailOf(((ViewHolder) holder)), item.getPath());

        // Outside edit mode the checkbox is unchecked here too, but when a listener is set, the
        // block below sets it again from selectionMap.
        if (editMode) {
            ((ViewHolder) holder).checkBoxOf(((ViewHolder) holder)).setVisibility(View.VISIBLE);
        } else {
            ((ViewHolder) holder).checkBoxOf(((ViewHolder) holder)).setVisibility(View.GONE);
            ((ViewHolder) holder).checkBoxOf(((ViewHolder) holder)).setChecked(false);
        }

        // Handlers are attached only here, so rows bound before setListener is called have none
        // until they are rebound.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        ((ViewHolder) holder).checkBoxOf(((ViewHolder) holder)).setChecked(!((ViewHolder) holder).checkBoxOf(((ViewHolder) holder)).isChecked());
                        // Toggles the entry for the position captured when the row was bound.
                        // Because the value is unboxed, that position has to already be a key.
                        selectionMap.put(position, !selectionMap.get(position));
                        // The map uses the position captured at bind time, while the callback
                        // receives the holder's adapter position.
                        int currentPosition = holder.getAdapterPosition();
                        listener.onItemClick(holder.itemView, currentPosition);
                    } else {
                        int currentPosition = holder.getAdapterPosition();
                        listener.onItemClick(holder.itemView, currentPosition);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int currentPosition = holder.getAdapterPosition();
                    try {
                        listener.onItemLongClick(holder.itemView, currentPosition);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Returning true consumes the long press, so the click listener does not
                    // run when the touch ends. An IOException from the listener is printed
                    // and swallowed.
                    return true;
                }
            });

            ((ViewHolder) holder).editIconOf(((ViewHolder) holder)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position. This can differ from
                    // the bound position, or be RecyclerView.NO_POSITION while a change is
                    // pending.
                    int currentPosition = holder.getAdapterPosition();
                    listener.onEditClick(((ViewHolder) holder).editIconOf(((ViewHolder) holder)), currentPosition);
                }
            });

            // The checkbox state and its click handler are set only when the map has entries.
            if (!selectionMap.isEmpty()) {
                // 获取当前位置的选中状态，如果未找到映射关系，则默认为未选中
                Boolean isSelectedVal = selectionMap.get(position);
                ((ViewHolder) holder).checkBoxOf(((ViewHolder) holder)).setChecked(isSelectedVal != null ? isSelectedVal : false);

                // 为复选框添加点击监听器，用于切换选中状态
                ((ViewHolder) holder).checkBoxOf(((ViewHolder) holder)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler is attached in every mode, but it acts only if edit mode is
                        // on when the click happens.
                        if (editMode) { // 确保只在编辑模式下处理点击事件
                            // 切换复选框的状态
                            ((ViewHolder) holder).checkBoxOf(((ViewHolder) holder)).setChecked(!((ViewHolder) holder).checkBoxOf(((ViewHolder) holder)).isChecked());

                            // 更新选中状态映射
                            boolean newState = !selectionMap.get(position);
                            // The final notifyDataSetChanged rebinds every row, which sets each
                            // checkbox from this updated map.
                            selectionMap.put(position, newState);

                            // 获取当前ViewHolder的位置
                            int currentPosition = holder.getAdapterPosition();

                            // 通知外部点击事件已处理
                            listener.onItemCheck(((ViewHolder) holder).checkBoxOf(((ViewHolder) holder)), currentPosition);

                            // 调用notifyDataSetChanged来更新UI
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }


        // Date reads the value as milliseconds since the epoch. The format uses the device's
        // default locale and time zone.
        Date date = new Date(item.getCreateTime());
        DateFormat dataFormat = DateFormat.getDateTimeInstance();

        ((ViewHolder) holder).createTimeOf(((ViewHolder) holder)).setText(dataFormat.format(date));
        // Status 1 hides the on-going flag, and any other status shows it.
        if (items.get(position).getStatus()==1) {
            ((ViewHolder) holder).onGoingFlagOf(((ViewHolder) holder)).setVisibility(View.GONE);
        } else {
            ((ViewHolder) holder).onGoingFlagOf(((ViewHolder) holder)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView thumbnailView;
        public ImageView editIconView;
        public ImageView onGoingFlagView;
        public TextView createTimeView;
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);

            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_adapter_play_list_background_image);
            onGoingFlagView = (ImageView) itemView.findViewById(R.id.iv_play_list_on_going_flag);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_video);
            nameView = (TextView) itemView.findViewById(R.id.tv_play_list_name);
            editIconView = (ImageView) itemView.findViewById(R.id.iv_edit_play_list_name);
            createTimeView = (TextView) itemView.findViewById(R.id.tv_play_list_create_time);

        }

        /**
         * Each accessor returns the field of the holder passed in, not of this one. The adapter
         * always passes the same holder.
         */
        public CheckBox checkBoxOf(ViewHolder viewHolder) {
            return viewHolder.checkBox;
        }

        public ImageView thumbnailOf(ViewHolder viewHolder) {
            return viewHolder.thumbnailView;
        }

        public ImageView editIconOf(ViewHolder folderViewHolder) {
            return folderViewHolder.editIconView;
        }

        public ImageView onGoingFlagOf(ViewHolder folderViewHolder) {
            return folderViewHolder.onGoingFlagView;
        }

        public TextView createTimeOf(ViewHolder folderViewHolder) {
            return folderViewHolder.createTimeView;
        }

        public TextView nameOf(ViewHolder folderViewHolder) {
            return folderViewHolder.nameView;
        }
    }
}
