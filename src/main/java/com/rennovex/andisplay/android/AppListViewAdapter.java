/*
 * RecyclerView adapter that shows a list of ThumbnailItem entries as rows, each with a version, a
 * name and an icon. The list is kept by reference, not copied, so the caller's later changes to it
 * show after a notify call. Views are inflated from item_app_list, and AppHolder binds its fields
 * through ButterKnife.
 */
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


import java.util.List;

import unnamed.ThumbnailItem;

public class AppListViewAdapter extends RecyclerView.Adapter<AppListViewAdapter.AppHolder> {

    private List<ThumbnailItem> apps;
    private LayoutInflater inflater;

    public AppListViewAdapter(Context context, List<ThumbnailItem> apps) {
        this.apps = apps;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        ThumbnailItem app = apps.get(position);
        // type holds the app's version (CommandHandler)
        holder.appVersionTextView.setText(app.type);
        holder.appNameTextView.setText(app.name);
        // A recycled holder keeps the bitmap of the row it showed last, so a missing thumbnail
        // must clear the icon explicitly.
        if (app.thumbnail != null) {
            holder.iconImageView.setImageBitmap(app.thumbnail);
        } else {
            holder.iconImageView.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, or this call throws.
        return this.apps.size();
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; passing parent
        // still gives the layout params.
        View view = inflater.inflate(R.layout.item_app_list, parent, false);
        return new AppHolder(view);
    }

    static class AppHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iconImageView) ImageView iconImageView;
        @BindView(R.id.appNameTextView) TextView appNameTextView;
        @BindView(R.id.appVersionTextView) TextView appVersionTextView;

        public AppHolder(View itemView) {
            super(itemView);
            // Fills the three annotated fields from itemView; it must run before onBindViewHolder
            // reads them.
            ButterKnife.bind(this, itemView);
        }
    }
}
