/*
 * Grid adapter that shows media items as thumbnails loaded from local file paths through Universal
 * Image Loader. Thumbnails are cached in memory and on disk, with separate drawables for loading,
 * empty and failed states. Cells are recycled through a ViewHolder kept in the view's tag. Taps
 * and long presses on a thumbnail go to an optional listener given through setListener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.rennovex.quickshare.phone.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoWallAdapter extends ArrayAdapter<MediaItem> {
    public class ViewHolder {
        public ImageView imageView;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(View container, int position);
        void onPhotoLongClick(View container, int position);
    }

    public Context context;

    public ImageLoader imageLoader;
    public DisplayImageOptions displayOptions;

    public MediaItem[] photos;
    public List<String> imagePaths;
    public OnPhotoClickListener listener;

    public GridView gridView;

    public PhotoWallAdapter(Context context, int resource, MediaItem[] photos, GridView gridView) {
        super(context, resource, photos);

        this.context = context;
        this.photos = photos;
        this.gridView = gridView;

        imageLoader = ImageLoader.getInstance();
        // Configures the shared ImageLoader singleton with default settings for this context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // RGB_565 stores 2 bytes per pixel instead of 4, halving thumbnail memory at the cost of
        // alpha; EXIF parameters let the loader apply the photo's stored orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo_loading)
                .showImageForEmptyUri(R.drawable.photo_empty)
                .showImageOnFail(R.drawable.photo_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // One file-scheme URI per photo, in the same order as the photos array.
        imagePaths = new ArrayList<>();
        for (MediaItem key : this.photos) {
            imagePaths.add(ImageDownloader.Scheme.FILE.wrap(key.getPath()));
        }
    }

    @Override
    public int getCount() {
        // The count comes straight from the array passed to the constructor.
        return photos.length;
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the stable item id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String path = getItem(position).getPath();

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_photo_wall, null);

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tagging the image view with the path records which item a recycled cell now shows.
        holder.imageView.setTag(path);

        // The raw path is given the file scheme prefix, since the loader needs a URI rather than a
        // plain path.
        imageLoader.displayImage(ImageDownloader.Scheme.FILE.wrap(photos[position].getPath()),
                holder.imageView, displayOptions);

        // Handlers are attached only when a listener is set at bind time; each one fetches the
        // listener through getListener when clicked, so it reaches the adapter's current listener.
        if (listener != null) {
            final ViewHolder currentHolder = holder;
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getListener(PhotoWallAdapter.this).onPhotoClick(currentHolder.imageView, position);
                }
            });
            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    getListener(PhotoWallAdapter.this).onPhotoLongClick(currentHolder.imageView, position);
                    // Returning false leaves the long press unconsumed, so the click handler can
                    // also fire when the press is released.
                    return false;
                }
            });
        }

        return convertView;
    }

    public void setListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public static OnPhotoClickListener getListener(PhotoWallAdapter adapter) {
        return adapter.listener;
    }
}
