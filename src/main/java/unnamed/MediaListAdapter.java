package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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
