/*
 * ListView adapter for saved HistoryDevice entries. Each row shows the device name on a background
 * that alternates by row parity. The row's connect button starts ScanActivity with that device's
 * name, ip, ssid and both passwords as extras. Rows are reused through convertView, with the
 * ButterKnife-bound ViewHolder kept in the view's tag.
 */
package com.rennovex.andisplay.android;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rennovex.andisplay.data.entity.HistoryDevice;

import java.util.List;

import ru.noties.debug.Debug;

public class HistoryListViewAdapter extends BaseAdapter {

    private List<HistoryDevice> devices;
    private LayoutInflater inflater;
    private Context context;

    public  HistoryListViewAdapter(Context context, List<HistoryDevice> devices) {
        inflater = LayoutInflater.from(context);
        this.devices = devices;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.devices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Debug.v("getView, position=%d, size=%d", position, getCount());

        ViewHolder temp;
        // A recycled view already carries its holder in the tag; a new view is inflated and tagged
        // so later calls can reuse it.
        if (convertView != null) {
            temp = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_history_device, parent, false);
            temp = new ViewHolder(convertView);
            convertView.setTag(temp);
        }
        final ViewHolder holder = temp;

        // Even positions (0, 2, 4…) get the first background resource and odd ones the second,
        // giving striped rows.
        if (position % 2 == 0) {
            holder.container.setBackgroundResource(2131231071);
        } else {
            holder.container.setBackgroundResource(2131231072);
        }
        HistoryDevice deviceItem = this.devices.get(position);
        // Only logs whether the entry is null; a null entry still makes the next line throw.
        Debug.v("deviceItem=Null:" + (deviceItem == null));
        holder.nameTextView.setText(deviceItem.getName());

        // The listener is replaced on every bind, so a recycled button acts for the position it
        // now shows.
        holder.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device is read at click time, so if the list changed since binding the index
                // may point at another entry or past the end.
                HistoryDevice device = devices.get(position);
                Intent intent = new Intent(context, ScanActivity.class);
                intent.putExtra("name", device.getName());
                intent.putExtra("ip", device.getIp());
                intent.putExtra("ssid", device.getSsid());
                intent.putExtra("spwd", device.getSsidPassword());
                intent.putExtra("dpwd", device.getDevicePassword());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {

        @BindView(R.id.nameTextView) MarqueeTextView nameTextView;
        @BindView(R.id.connectButton) Button connectButton;
        @BindView(R.id.container) LinearLayout container;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
