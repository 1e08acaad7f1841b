package unnamed;

import android.content.Context;
import android.view.View;

import com.rennovex.quickshare.phone.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * The on-demand tab's grid of the box's videos (OnDemandVideoFragment); its play button plays the
 * video on the box as a tap on the row does.
 */
public class MediaAdapter extends MediaGridAdapter<VideoItem2> {

    public OnItemListener listener;

    public MediaAdapter(Context context, List<VideoItem2> items) {
        super(context, items, R.layout.item_play_control_on_demand_video);
    }

    public void setOnItemListener(OnItemListener listener) {
        this.listener = listener;
    }

    public void setSelectable(boolean selectable) {
        setSelectionMode(selectable);
    }

    public HashMap<Integer, Boolean> getCheckedMap() {
        return getSelectedMap();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    protected String nameOf(VideoItem2 item) {
        return item.getName();
    }

    @Override
    protected long durationOf(VideoItem2 item) {
        return item.getDuration();
    }

    @Override
    protected void onRowClick(View view, int position) {
        listener.onItemClick(view, position);
    }

    @Override
    protected void onRowLongClick(View view, int position) {
        listener.onItemLongClick(view, position);
    }

    @Override
    protected void onRowCheck(View view, int position) {
        listener.onItemClick(view, position);
    }

    @Override
    protected void onRowPlay(View view, int position) {
        listener.onItemClick(view, position);
    }

    public interface OnItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemDown(View view, int position) throws IOException;

        void onItemUp(View view, int position);
    }
}
