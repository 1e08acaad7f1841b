package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennovex.quickshare.phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The document list: each row shows a document's title, size and path. Items may be handed in off
 * the main thread; they are added and shown on the main thread.
 */
public class DocumentAdapter extends ArrayAdapter<MediaItem> {
    private final int resource;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DocumentAdapter(Context context, int resource, List<MediaItem> items) {
        super(context, resource, items);
        this.resource = resource;
        setNotifyOnChange(false);
    }

    public void addItems(List<MediaItem> items) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Added at once, so a later load's clear on the main thread cannot run before them.
            addAll(items);
            refresh();
            return;
        }
        final List<MediaItem> copy = new ArrayList<>(items);
        mainHandler.post(() -> {
            addAll(copy);
            refresh();
        });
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
