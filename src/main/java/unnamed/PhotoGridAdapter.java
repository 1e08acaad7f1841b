/*
 * Grid adapter for photo items that loads each thumbnail over HTTP from the connected device and
 * tracks selection by position. The constructor marks every index unselected and sets up the
 * shared ImageLoader once. getView binds click, long-click, preview and checkbox handlers, which
 * toggle checkedStates and report to the OnPhotoActionListener. The select, clear and invert
 * methods rewrite the map and redraw, and setPhotos swaps the array and resets the map, so the map
 * keys and the photos array must stay the same size.
 */
package unnamed;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 相片网格视图适配器
 *
 */
public class PhotoGridAdapter extends ArrayAdapter<PhotoItem> {
    /**
     * 照片数组
     */
    public PhotoItem[] photos;
    /**
     * GridView
     */
    public GridView gridView;
    /**
     * 上下文，创建该适配器的上下文环境
     */
    public Context context;
    /**
     * 用于显示图片
     */
    public ImageLoader imageLoader;
    /**
     * 显示图片参数配置
     */
    public DisplayImageOptions displayOptions;
    /**
     * 文件URI
     */
    public List<String> filePaths;
    /**
     * 对于选中状态定义
     */
    public final HashMap<Integer, Boolean> checkedStates;
    /**
     * 监听器
     */
    public OnPhotoActionListener listener;
    /**
     * 是否处于选择模式
     */
    public boolean selectionMode;

    /**
     * 构造方法
     * @param context  调用该适配器的上下文
     * @param textViewResourceId  布局文件ID
     * @param photos  照片数组
     * @param gridView  GridView
     */
    public PhotoGridAdapter(final Context context, int textViewResourceId,
                            PhotoItem[] photos, GridView gridView) {
        super(context, textViewResourceId, photos);
        this.context = context;
        this.photos = photos;
       
        this.gridView = gridView;
        checkedStates = new HashMap<>();
        // 初始化选择状态
        for (int i = 0; i < this.photos.length; i++) {
            // Every index starts unselected; the handlers later unbox checkedStates.get(position),
            // so each position shown needs an entry here.
            checkedStates.put(i, false);
        }
        // 获取图片加载实例
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so init runs only when no earlier caller set it
        // up, and an existing configuration is kept.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // 设置显示参数
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo_loading)
                .showImageForEmptyUri(R.drawable.photo_empty)
                .showImageOnFail(R.drawable.photo_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // 获取文件路径
        filePaths = new ArrayList<>();
        for (PhotoItem photoItem : this.photos) {
            filePaths.add(ImageDownloader.Scheme.FILE.wrap(photoItem.getPath()));
        }
    }

    /**
     * 相片网格状态布局类
     *
     */
    public class ViewHolder {
        public CheckBox checkBox;
        public ImageView image;
        public ImageView previewImage;
    }

    /**
     * 获取项计数
     *
     * @return Integer 项计数
     */
    public int getCount() {
        // Counts the current photos array, so after setPhotos the grid size follows the new array.
        return photos.length;
    }

    /**
     * 获取项 ID
     *
     * @param position 项位置
     * @return position 项位置
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取项视图
     *
     * @param position    项位置
     * @param convertView 要被填充的项
     * @param parent      父容器
     * @return View 填充后的项
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 保存路径
        final String photoPath = photos[position].getPath();
        ViewHolder viewHolder;
        // 初始化视图持有者
        if (convertView == null) {
            // A row is inflated only when the grid passes no recycled view; the holder is stored
            // as the tag so recycled rows skip the findViewById calls.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_play_control_on_demand_photo_wall, null);

            viewHolder = new ViewHolder();
            viewHolder.image = convertView.findViewById(R.id.photo);
            viewHolder.checkBox = convertView.findViewById(R.id.checkbox_photo);
            viewHolder.previewImage = convertView.findViewById(R.id.iv_photo_preview);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 标记被填充图片
        viewHolder.image.setTag(photoPath);
        // 填充图片
        imageLoader.displayImage("http://" + DisplayApplication.connectedDeviceName + ":1995/Photo/cache/"
                        + photos[position].getId()  + "." + FileUtils.getExtension(photos[position].getFormat()),
                viewHolder.image, displayOptions);
        // 单击事件监听器
        if (listener != null) {
            // Visibility and handlers are set only when a listener exists; leaving selection mode
            // hides the checkbox and unticks it on screen, but checkedStates keeps its values.
            if (selectionMode) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.previewImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.checkBox.setChecked(false);
                viewHolder.previewImage.setVisibility(View.GONE);
            }
            // viewHolder is assigned in two branches, so it is not effectively final; the
            // anonymous handlers need this final copy.
            final ViewHolder finalViewHolder = viewHolder;

            // 单击照片
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // In selection mode a tap flips both the on-screen checkbox and the map entry
                    // before reporting; outside it the tap is only reported, with the same
                    // position either way.
                    if (selectionMode) {
                        finalViewHolder.checkBox.setChecked(!finalViewHolder.checkBox.isChecked());
                        checkedStates.put(position, !checkedStates.get(position));
                        listener.onPhotoClick(finalViewHolder.image, position);
                    } else {
                        listener.onPhotoClick(finalViewHolder.image, position);
                    }
                    return;
                }
            });

            // 长按照片
            viewHolder.image.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    listener.onPhotoLongClick(finalViewHolder.image, position);
                    // Returning true consumes the long press, so releasing the touch does not
                    // also fire the image click handler.
                    return true;
                }
            });

            // 预览照片
            viewHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onPreviewClick(finalViewHolder.previewImage, position);
                    return;
                }
            });

            // 照片选择事件
            if (!checkedStates.isEmpty()) {
                // Sets the tick from checkedStates so a recycled row shows this position's state,
                // not that of the item it showed before.
                viewHolder.checkBox.setChecked(checkedStates.get(position));
                viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (selectionMode) {
                            finalViewHolder.checkBox.setChecked(!finalViewHolder.checkBox.isChecked());
                            checkedStates.put(position, !checkedStates.get(position));
                            listener.onCheckChanged(finalViewHolder.checkBox, position);
                            // After the map is flipped and reported, the redraw makes getView set
                            // every visible box from the map again.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * 全选操作
     */
    public void selectAll() {
        // 判断是否全选
        boolean isSelectedAll = false;
        // isSelectedAll turns true when any entry is false, and then every entry becomes true,
        // otherwise every entry becomes false: {0:true,1:false} gives all true, {0:true,1:true}
        // gives all false, so a second call undoes the first.
        Set<Map.Entry<Integer, Boolean>> entries = checkedStates.entrySet();
        for (Map.Entry<Integer, Boolean> entry : entries) {
            if (!entry.getValue()) {
                isSelectedAll = true;
                break;
            }
        }
        // 设置选中状态
        for (Map.Entry<Integer, Boolean> entry : entries) {
            entry.setValue(isSelectedAll ? true : false);
        }
        notifyDataSetChanged();
    }

    /**
     * 清除选中状态
     */
    public void clearSelection() {
        Set<Map.Entry<Integer, Boolean>> entries = checkedStates.entrySet();
        for (Map.Entry<Integer, Boolean> entry : entries) {
            if (!entry.getValue()) break;
        }
        // Every entry becomes false, whatever it held before, and the rows are redrawn.
        for (Map.Entry<Integer, Boolean> entry : entries) {
            entry.setValue(false);
        }
        notifyDataSetChanged();
    }

    /**
     * 反选图片，选中的改为未选中，未选中的改为选中
     */
    public void invertSelection() {
        Set<Map.Entry<Integer, Boolean>> entries = checkedStates.entrySet();
        for (Map.Entry<Integer, Boolean> entry : entries) {
            // {0:true,1:false} becomes {0:false,1:true}; the keys stay the same.
            entry.setValue(!entry.getValue());
        }
        notifyDataSetChanged();
    }

    /**
     * 获取选中状态
     *
     * @return HashMap 选中状态
     */
    public HashMap<Integer, Boolean> getCheckedStates() {
        // Returns the adapter's own map, so changes a caller makes show up in later getView calls
        // and select methods.
        return checkedStates;
    }

    public void setPhotos(PhotoItem[] photos) {
        this.photos = photos;
        // checkedStates is final, so it is cleared and refilled in place and maps obtained earlier
        // through getCheckedStates see the reset; no redraw happens here.
        checkedStates.clear();
        for (int i = 0; i < photos.length; i++) {
            checkedStates.put(i, false);
        }
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setListener(OnPhotoActionListener listener) {
        this.listener = listener;
    }

    /**
     * 获取是否处于选择模式
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * 设置是否处于选择模式
     */
    public void setSelectionMode(boolean selectionMode) {
        // Only the flag is stored; rows already on screen keep their checkbox visibility until
        // getView runs again, for example after notifyDataSetChanged.
        this.selectionMode = selectionMode;
    }

    /** The name the upload screen's photo tab (PhotoUploadFragment) uses. */
    public void setSelectMode(boolean selectionMode) { setSelectionMode(selectionMode); }

    /**
     * 设置单个图片选中
     *
     * @param position
     */
    public void selectSingle(int position) {
        // Clears every entry, then marks one: selectSingle(2) on three photos gives
        // {0:false,1:false,2:true}, and a position outside the range adds a new key.
        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
            entry.setValue(false);
        }
        checkedStates.put(position, true);
        notifyDataSetChanged();
    }

    /**
     * 图片操作接口
     *
     */
    public interface OnPhotoActionListener {
        /*
         * 单击图片
         *
         * @param view
         * @param position
         */
        void onPhotoClick(View view, int position);

        /**
         * 长按选中图片
         *
         * @param view
         * @param position
         */
        void onPhotoLongClick(View view, int position);

        /**
         * 预览图片
         *
         * @param view
         * @param position
         */
        void onPreviewClick(View view, int position);

        /**
         * 选择按钮点击监听
         *
         * @param view
         * @param position
         */
        void onCheckChanged(View view, int position);
    }
}
