package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennovex.quickshare.phone.R;

import java.util.List;
import java.util.function.Function;
import java.util.function.IntConsumer;

/**
 * Rows of the local audio and video tabs: each row shows an item's title and one detail, and a
 * click hands its position on.
 */
public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.Holder> {
    private final List<MediaItem> items;
    private final int layout;
    private final int titleId;
    private final int detailId;
    private final Function<MediaItem, String> detail;
    private final IntConsumer onClick;

    public MediaListAdapter(List<MediaItem> items, int layout, int titleId, int detailId, Function<MediaItem, String> detail, IntConsumer onClick) {
        this.items = items;
        this.layout = layout;
        this.titleId = titleId;
        this.detailId = detailId;
        this.detail = detail;
        this.onClick = onClick;
    }

    /** Shows items in the tab's list (listId), or its empty page (rl_av_no_data) when there are none. */
    public static void show(View tab, int listId, List<MediaItem> items, int layout, int titleId, int detailId, Function<MediaItem, String> detail, IntConsumer onClick) {
        RecyclerView list = tab.findViewById(listId);
        list.setLayoutManager(new LinearLayoutManager(tab.getContext()));
        list.setAdapter(new MediaListAdapter(items, layout, titleId, detailId, detail, onClick));
        tab.findViewById(R.id.rl_av_no_data).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** What a player screen reads of the item it plays. */
    public static Intent playIntent(Context context, Class<?> player, MediaItem item) {
        return new Intent(context, player)
                .putExtra("playURI", item.getItem().getFirstResource().getValue())
                .putExtra("name", item.getItem().getTitle())
                .putExtra("currentContentFormatMimeType", item.getItem().getFirstResource().getProtocolInfo().getContentFormat())
                .putExtra("metaData", DidlMetadata.build(item.getItem()));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MediaItem item = items.get(position);
        ((TextView) holder.itemView.findViewById(titleId)).setText(item.getTitle());
        ((TextView) holder.itemView.findViewById(detailId)).setText(detail.apply(item));
        holder.itemView.setOnClickListener(v -> onClick.accept(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
