package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennovex.quickshare.phone.R;

import java.util.List;

/**
 * The rows of the on-demand tabs' create-play-list dialog: the chosen videos or audio files in the
 * order they will play, numbered from 1. As in PlayListAdapter2 the list is static, so getItems
 * returns the order the dialog left.
 */
public class PlaylistDialogAdapter<T> extends BaseAdapter {

    public static List<?> items;
    public Context context;

    public PlaylistDialogAdapter(Context context, List<T> items) {
        this.context = context;
        PlaylistDialogAdapter.items = items;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> getItems() {
        return (List<T>) items;
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void insertItem(T item, int position) {
        PlaylistDialogAdapter.<T>getItems().add(position, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_create_play_file_list, null);
        }
        Object item = items.get(position);
        String name = item instanceof AudioItem ? ((AudioItem) item).getName() : ((VideoItem2) item).getName();
        long size = item instanceof AudioItem ? ((AudioItem) item).getSize() : ((VideoItem2) item).getSize();
        ((TextView) convertView.findViewById(R.id.tv_media_play_list_file_title)).setText(name);
        ((TextView) convertView.findViewById(R.id.tv_media_play_list_file_size)).setText(SizeFormatter.format(size));
        ((TextView) convertView.findViewById(R.id.dragsort_listview_item_id)).setText(String.valueOf(position + 1));
        return convertView;
    }
}
