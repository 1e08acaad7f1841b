package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennovex.quickshare.phone.R;
import com.rennovex.quickshare.phone.entity.UltraSonicDeviceEntity;

import java.util.List;

/**
 * The boxes heard by ultrasound, one row each with the box's Wi-Fi name, Wi-Fi password and
 * address (the entity holds them as name, id and address).
 */
public class DeviceAdapter extends ArrayAdapter<UltraSonicDeviceEntity> {
    private final int rowLayout;

    public DeviceAdapter(Context context, int rowLayout, List<UltraSonicDeviceEntity> devices) {
        super(context, rowLayout, devices);
        this.rowLayout = rowLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        UltraSonicDeviceEntity device = getItem(position);
        ((TextView) row.findViewById(R.id.tv_ssid_name)).setText(device.getDeviceName());
        ((TextView) row.findViewById(R.id.tv_ssid_password)).setText(device.getDeviceId());
        ((TextView) row.findViewById(R.id.tv_device_ip)).setText(device.getIpAddress());
        return row;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
