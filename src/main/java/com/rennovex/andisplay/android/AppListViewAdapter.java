package com.rennovex.andisplay.android;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.andisplay.android.model.ActivityRecord;

import java.util.List;

/**
 * The list is kept by reference, so callers must notify the adapter after changing it.
 */
public class AppListViewAdapter extends RecyclerView.Adapter<AppListViewAdapter.AppHolder> {

    private List<ActivityRecord> apps;
    private LayoutInflater inflater;

    public AppListViewAdapter(Context context, List<ActivityRecord> apps) {
        this.apps = apps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        // position must be below apps.size(), which is the count reported to the RecyclerView.
        ActivityRecord app = apps.get(position);
        holder.appVersionTextView.setText(app.version);
        holder.appNameTextView.setText(app.name);
        if (app.icon != null) {
            holder.iconImageView.setImageBitmap(app.icon);
        }
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself. parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.item_app_list, parent, false);
        return new AppHolder(view);
    }

    /**
     * ButterKnife injects these fields, so they must not be private.
     */
    static class AppHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iconImageView) ImageView iconImageView;
        @BindView(R.id.appNameTextView) TextView appNameTextView;
        @BindView(R.id.appVersionTextView) TextView appVersionTextView;

        public AppHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
