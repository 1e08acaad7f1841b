package unnamed;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennovex.quickshare.phone.R;

import java.util.List;

/**
 * The document list: each row shows a document's title, size and path. Items are added off the
 * main thread; the list shows them on refresh(), which runs on it.
 */
public class DocumentAdapter extends ArrayAdapter<MediaItem> {
    private final int resource;

    public DocumentAdapter(Context context, int resource, List<MediaItem> items) {
        super(context, resource, items);
        this.resource = resource;
        setNotifyOnChange(false);
    }

    public void addItems(List<MediaItem> items) {
        addAll(items);
    }

    public void refresh() {
        notifyDataSetChanged();
        // notifyDataSetChanged turns notify-on-change back on, and the next load's clear and
        // addItems run off the main thread.
        setNotifyOnChange(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        MediaItem item = getItem(position);
        ((TextView) row.findViewById(R.id.tv_second_document_name)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.tv_second_document_size)).setText(Formatter.formatFileSize(getContext(), item.fileSize));
        ((TextView) row.findViewById(R.id.tv_second_document_filepath)).setText(item.getPath());
        return row;
    }
}
