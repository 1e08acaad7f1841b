/*
 * Binds a list of playlist items to rows that show each item's name, formatted size, 1-based
 * number or a play flag, a type icon, and a thumbnail loaded over HTTP from the connected device.
 * The items live in a static field, so all instances and the static getItems share one list.
 * addItem and removeItem change that list and call notifyDataSetChanged so the rows are rebound.
 * getView reuses row views through ViewHolder, applies a global visibility flag, and attaches the
 * click listener only when one has been set. setSelectedPosition picks the row whose number is
 * replaced by the play flag.
 */
package unnamed;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.utils.DisplayApplication;

import java.io.File;
import java.util.List;

public class PlayListAdapter2 extends BaseAdapter {

    /**
     * Read when a row is clicked rather than when it is bound; rows bound while it is null get no
     * click handler.
     */
    public OnItemClickListener listener;
    public Context context;
    /**
     * Assigned by the constructor, so every instance reads the list passed to the most recently
     * built adapter.
     */
    public static List<PlaylistItem> items;
    public ImageLoader imageLoader;
    public DisplayImageOptions displayOptions;
    /**
     * Index of the row that shows the play flag; -1 means no row does. As an int field it starts
     * at 0, so the first row is marked until a caller sets it.
     */
    public int selectedPosition;

    public PlayListAdapter2(Context context, List<PlaylistItem> items) {

        this.context = context;
        PlayListAdapter2.items = items;

        // ImageLoader is a process-wide singleton, and init is called with a default configuration
        // every time an adapter is constructed.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // Shows placeholder drawables while loading, for an empty URI and on failure. Caches
        // results in memory and on disk and takes EXIF parameters into account. Decodes as
        // RGB_565, which stores 2 bytes per pixel instead of 4 and has no alpha.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo_loading)
                .showImageForEmptyUri(R.drawable.photo_empty)
                .showImageOnFail(R.drawable.photo_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static OnItemClickListener getListener(PlayListAdapter2 playListAdapter) {
        return playListAdapter.listener;
    }

    public static List<PlaylistItem> getItems() {
        return items;
    }

    /**
     * List.add shifts later items down and throws IndexOutOfBoundsException for a position below 0
     * or above the size. notifyDataSetChanged then rebinds the rows so the displayed numbers
     * follow. selectedPosition keeps its index and is not shifted.
     */
    public void addItem(PlaylistItem item, int position) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    // 移除
    public void removeItem(int position) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException before the redraw is
        // requested.
        items.remove(position);
        notifyDataSetChanged();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * There is no notifyDataSetChanged here, so the flag moves only when rows are next bound.
     */
    public void setSelectedPosition(int selectedPosition) {

        this.selectedPosition = selectedPosition;
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position itself, so an item's ID changes whenever an item is inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        PlaylistItem item = items.get(position);

        // Only a fresh row is inflated and searched with findViewById; a recycled row gets its
        // holder back from the tag stored below.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_create_play_file_list, null);

            holder = new ViewHolder();
            ViewHolder.setLayoutView(holder, ((RelativeLayout) convertView.findViewById(R.id.dragsort_listview_item_layout)));
            ViewHolder.setTitleView(holder, ((TextView) convertView.findViewById(R.id.tv_media_play_list_file_title)));
            ViewHolder.setDateView(holder, ((TextView) convertView.findViewById(R.id.tv_media_play_list_file_date)));
            ViewHolder.setSizeView(holder, ((TextView) convertView.findViewById(R.id.tv_media_play_list_file_size)));
            ViewHolder.setTypeView(holder, ((ImageView) convertView.findViewById(R.id.dragsort_listview_item_type_imageview)));
            ViewHolder.setThumbnailView(holder, ((ImageView) convertView.findViewById(R.id.dragsort_listview_item_imageview)));
            ViewHolder.setPositionText(holder, ((TextView) convertView.findViewById(R.id.dragsort_listview_item_id)));
            ViewHolder.setPlayFlagView(holder, ((ImageView) convertView.findViewById(R.id.dragsort_listview_item_file_play_flag)));

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // A flag in DisplayApplication hides or shows the row layout for every item at once.
        // Visibility is set again on each bind because a recycled row carries its previous
        // setting.
        if (!DisplayApplication.playListItemVisible) {

            ViewHolder.getLayoutView(holder).setVisibility(View.GONE);

        } else {

            ViewHolder.getLayoutView(holder).setVisibility(View.VISIBLE);
        }

        String itemTitle = items.get(position).getName();
        String itemDate = "" + items.get(position).getDate();
        String itemSize = "" + SizeFormatter.format(items.get(position).getSize());
        ViewHolder.getTitleView(holder).setText(itemTitle);
        ViewHolder.getDateView(holder).setText(itemDate);
        // The date text is filled in, but its view is always hidden.
        ViewHolder.getDateView(holder).setVisibility(View.GONE);
        ViewHolder.getSizeView(holder).setText(itemSize);
        // Numbers are 1-based: position 0 shows 1.
        ViewHolder.getPositionText(holder).setText("" + (position + 1));

        // For example, with selectedPosition 2, row 2 shows the play flag while rows 0, 1 and 3
        // show 1, 2 and 4. With -1, every row shows its number.
        if (selectedPosition == -1) {

            ViewHolder.getPositionText(holder).setVisibility(View.VISIBLE);
            ViewHolder.getPlayFlagView(holder).setVisibility(View.GONE);

        } else {

            if (selectedPosition == position) {

                ViewHolder.getPositionText(holder).setVisibility(View.GONE);
                ViewHolder.getPlayFlagView(holder).setVisibility(View.VISIBLE);

            } else {

                ViewHolder.getPositionText(holder).setVisibility(View.VISIBLE);
                ViewHolder.getPlayFlagView(holder).setVisibility(View.GONE);

            }
        }

        // A new handler is made on each bind so it captures this row's position and holder; the
        // listener receives the 0-based position.
        if (listener != null) {
            ViewHolder.getLayoutView(holder).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getListener reads the adapter's field at click time, so a listener replaced
                    // after binding still receives the click.
                    getListener(PlayListAdapter2.this).onItemClick(ViewHolder.getLayoutView(holder), position);
                }
            });
        }

        // Thumbnails are served by the connected device over HTTP on port 1995
        String uri;
        // Type 0 rows load from the device's Video cache using getPath, type 1 from Audio using
        // getAudioPath, and type 2 from Photo using getPath. In cases 0 and 1, all three branches
        // build the same URI whatever the path or local file. With name clip and extension mp4,
        // the video URI ends in /Video/cache/clip.mp4.
        switch (items.get(position).getType()) {
            case 0:

                if (item.getPath() != null) {

                    String path = item.getPath();
                    File mFile = new File(path);

                    if (mFile.exists()) {

                        uri = "http://" + DisplayApplication.connectedDeviceName + ":1995/Video/cache/" + item.getName() + "."
                                + FileUtils.getExtension(item.getPath());
                        imageLoader.displayImage(uri, ViewHolder.getThumbnailView(holder), displayOptions);

                    } else {

                        uri = "http://" + DisplayApplication.connectedDeviceName + ":1995/Video/cache/" + item.getName() + "."
                                + FileUtils.getExtension(item.getPath());
                        imageLoader.displayImage(uri, ViewHolder.getThumbnailView(holder), displayOptions);
                    }

                } else {

                    uri = "http://" + DisplayApplication.connectedDeviceName + ":1995/Video/cache/" + item.getName() + "."
                            + FileUtils.getExtension(item.getPath());
                    imageLoader.displayImage(uri, ViewHolder.getThumbnailView(holder), displayOptions);
                }
                break;

            case 1:

                if (item.getAudioPath() != null) {

                    String path = item.getAudioPath();
                    File mFile = new File(path);

                    if (mFile.exists()) {

                        uri = "http://" + DisplayApplication.connectedDeviceName + ":1995/Audio/cache/" + item.getName() + "."
                                + FileUtils.getExtension(item.getAudioPath());
                        imageLoader.displayImage(uri, ViewHolder.getThumbnailView(holder), displayOptions);

                    } else {

                        uri = "http://" + DisplayApplication.connectedDeviceName + ":1995/Audio/cache/" + item.getName() + "."
                                + FileUtils.getExtension(item.getAudioPath());
                        imageLoader.displayImage(uri, ViewHolder.getThumbnailView(holder), displayOptions);
                    }

                } else {

                    uri = "http://" + DisplayApplication.connectedDeviceName + ":1995/Audio/cache/" + item.getName() + "."
                            + FileUtils.getExtension(item.getAudioPath());
                    imageLoader.displayImage(uri, ViewHolder.getThumbnailView(holder), displayOptions);
                }
                break;

            case 2:

                ViewHolder.getThumbnailView(holder).setTag(items.get(position).getThumbnail());// 为ImageView设置标签
                uri = "http://" + DisplayApplication.connectedDeviceName + ":1995/Photo/cache/" + items.get(position).getName() + "."
                        + FileUtils.getExtension(items.get(position).getPath());
                imageLoader.displayImage(uri, ViewHolder.getThumbnailView(holder), displayOptions);
                break;
        }

        // A type other than 0, 1 or 2 sets neither the thumbnail nor the icon, so a recycled row
        // keeps the images of the item it showed before.
        switch (items.get(position).getType()) {
            case 0:
                ViewHolder.getTypeView(holder).setBackgroundResource(R.drawable.image_play_list_video);
                break;

            case 1:
                ViewHolder.getTypeView(holder).setBackgroundResource(R.drawable.image_play_list_audio);
                break;

            case 2:
                ViewHolder.getTypeView(holder).setBackgroundResource(R.drawable.image_play_list_photo);
                break;
        }
        return convertView;
    }

    /**
     * Keeps one row's child views so rebinding avoids repeated lookups. Its fields are reached
     * through static getters and setters that take the holder as the first argument.
     */
    public static class ViewHolder {

        public RelativeLayout layoutView;
        public ImageView thumbnailView, playFlagView, typeView;
        public TextView titleView, dateView, sizeView, positionText;

        public static TextView getDateView(ViewHolder viewHolder) {
            return viewHolder.dateView;
        }

        public static RelativeLayout getLayoutView(ViewHolder viewHolder) {
            return viewHolder.layoutView;
        }

        public static ImageView getPlayFlagView(ViewHolder viewHolder) {
            return viewHolder.playFlagView;
        }

        public static ImageView getTypeView(ViewHolder viewHolder) {
            return viewHolder.typeView;
        }

        public static TextView getSizeView(ViewHolder viewHolder) {
            return viewHolder.sizeView;
        }

        public static TextView getPositionText(ViewHolder viewHolder) {
            return viewHolder.positionText;
        }

        public static ImageView getThumbnailView(ViewHolder viewHolder) {
            return viewHolder.thumbnailView;
        }

        public static TextView getTitleView(ViewHolder viewHolder) {
            return viewHolder.titleView;
        }

        public static void setDateView(ViewHolder viewHolder, TextView dateView) {
            viewHolder.dateView = dateView;
        }

        public static void setLayoutView(ViewHolder viewHolder, RelativeLayout layoutView) {
            viewHolder.layoutView = layoutView;
        }

        public static void setPlayFlagView(ViewHolder viewHolder, ImageView playFlagView) {
            viewHolder.playFlagView = playFlagView;
        }

        public static void setTypeView(ViewHolder viewHolder, ImageView typeView) {
            viewHolder.typeView = typeView;
        }

        public static void setSizeView(ViewHolder viewHolder, TextView sizeView) {
            viewHolder.sizeView = sizeView;
        }

        public static void setPositionText(ViewHolder viewHolder, TextView positionText) {
            viewHolder.positionText = positionText;
        }

        public static void setThumbnailView(ViewHolder viewHolder, ImageView thumbnailView) {
            viewHolder.thumbnailView = thumbnailView;
        }

        public static void setTitleView(ViewHolder viewHolder, TextView titleView) {
            viewHolder.titleView = titleView;
        }
    }

    /**
     * Called with the row's layout view and its 0-based position.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }
}
