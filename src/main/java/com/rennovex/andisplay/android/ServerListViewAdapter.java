/*
 * Shows a list of DeviceInfo entries in a list widget, one row each with the device's name,
 * address and version. Rows are inflated from item_found_device only when no recycled view is
 * offered, and each new view carries its ViewHolder as a tag so reuse skips the id lookups. Count
 * and items are read from the caller's list on every call.
 */
package com.rennovex.andisplay.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import unnamed.DeviceInfo;

import java.util.List;

import ru.noties.debug.Debug;

public class ServerListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Kept as the caller's reference, not a copy.
     */
    private List<DeviceInfo> devices;

    public ServerListViewAdapter(Context context, List<DeviceInfo> data) {
        this.inflater = LayoutInflater.from(context);
        this.devices = data;
    }
    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    /**
     * Ids are positions, so an id names a different device once the list changes.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Debug.v("getView, position=%d, size=%d", position, getCount());

        // A recycled view must come from this method, since only those views carry a ViewHolder
        // tag.
        ViewHolder viewHolder = null;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        else
        {
            // Passing parent without attaching supplies layout parameters; the list widget adds
            // the row itself.
            convertView = inflater.inflate(R.layout.item_found_device, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        DeviceInfo deviceItem = devices.get(position);

        Debug.v("deviceItem=Null:" + (deviceItem == null));
        viewHolder.nameTextView.setText(deviceItem.getDeviceName());
        viewHolder.ipTextView.setText(deviceItem.getIpAddress());
        viewHolder.versionTextView.setText(deviceItem.getVersion());

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.listitem_device_name_textview)
        TextView nameTextView;

        @BindView(R.id.listitem_device_address_textview)
        TextView ipTextView;

        @BindView(R.id.listitem_device_version_textview)
        TextView versionTextView;

        @BindView(R.id.list_item_container)
        LinearLayout container;

        /**
         * Binding runs once per inflated row, through the generated ViewHolder binder.
         */
        ViewHolder(View convertView)
        {
            ButterKnife.bind(this, convertView);
        }
    }
}
