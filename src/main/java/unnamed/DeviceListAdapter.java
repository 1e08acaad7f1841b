package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.entity.ServerDeviceEntity;

import java.util.List;

/**
 * The found boxes of the start screen, one row each with the box's name and address. It shows
 * the list it is given, so adding or clearing through the adapter changes that list.
 */
public class DeviceListAdapter extends ArrayAdapter<ServerDeviceEntity> {
    private final int rowLayout;

    public DeviceListAdapter(Context context, int rowLayout, List<ServerDeviceEntity> devices) {
        super(context, rowLayout, devices);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        ServerDeviceEntity device = getItem(position);
        ((TextView) row.findViewById(R.id.tv_device_name)).setText(device.getDeviceName());
        ((TextView) row.findViewById(R.id.tv_device_ip)).setText(device.getIpAddress());
        return row;
    }

    public void refreshList() {
        notifyDataSetChanged();
    }
}
