package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rennovex.quickshare.phone.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The grid of the box's files on the play-control screens (the file manager's and the on-demand
 * tab's videos and audio): a row shows the file's name and its duration, a check box while the
 * grid is in selection mode, and a play button. The selection map holds an entry for every
 * position, as the screens read it for each index.
 */
public abstract class MediaGridAdapter<T> extends RecyclerView.Adapter<MediaGridAdapter.Holder> {

    public final Context context;
    public final int layout;
    public List<T> items = new ArrayList<>();
    public final HashMap<Integer, Boolean> selectedMap = new HashMap<>();
    public boolean selectionMode;

    protected MediaGridAdapter(Context context, List<T> items, int layout) {
        this.context = context;
        this.layout = layout;
        setData(items);
    }

    /** The file's name, and its duration in milliseconds. */
    protected abstract String nameOf(T item);

    protected abstract long durationOf(T item);

    protected abstract void onRowClick(View view, int position);

    protected abstract void onRowLongClick(View view, int position) throws IOException;

    protected abstract void onRowCheck(View view, int position);

    protected abstract void onRowPlay(View view, int position);

    public void setData(List<T> items) {
        this.items = new ArrayList<>(items);
        selectedMap.clear();
        for (int i = 0; i < this.items.size(); i++) {
            selectedMap.put(i, false);
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            deselectAll();
        }
        notifyDataSetChanged();
    }

    public HashMap<Integer, Boolean> getSelectedMap() {
        return selectedMap;
    }

    public void selectAll() {
        for (Integer position : selectedMap.keySet()) {
            selectedMap.put(position, true);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (Integer position : selectedMap.keySet()) {
            selectedMap.put(position, false);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        holder.name.setText(nameOf(item));
        holder.duration.setText(DurationFormatter.format(durationOf(item)));
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(Boolean.TRUE.equals(selectedMap.get(position)));
        holder.itemView.setOnClickListener(v -> {
            if (selectionMode) {
                toggle(holder, position);
            }
            onRowClick(v, position);
        });
        holder.itemView.setOnLongClickListener(v -> {
            try {
                onRowLongClick(v, position);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        });
        holder.check.setOnClickListener(v -> {
            selectedMap.put(position, holder.check.isChecked());
            onRowCheck(v, position);
        });
        holder.play.setOnClickListener(v -> onRowPlay(v, position));
    }

    private void toggle(Holder holder, int position) {
        boolean checked = !Boolean.TRUE.equals(selectedMap.get(position));
        selectedMap.put(position, checked);
        holder.check.setChecked(checked);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The views of a row; the video and audio rows name them alike (tv_*_name, tv_*_duration,
     * checkbox_*, iv_*_preview), and the holder finds them by the row's own ids.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView duration;
        public final CheckBox check;
        public final View play;

        public Holder(View itemView) {
            super(itemView);
            boolean audio = itemView.findViewById(R.id.tv_audio_name) != null;
            name = itemView.findViewById(audio ? R.id.tv_audio_name : R.id.tv_video_name);
            duration = itemView.findViewById(audio ? R.id.tv_audio_duration : R.id.tv_video_duration);
            check = itemView.findViewById(audio ? R.id.checkbox_audio : R.id.checkbox_video);
            play = itemView.findViewById(audio ? R.id.iv_audio_preview : R.id.iv_video_preview);
        }
    }
}
