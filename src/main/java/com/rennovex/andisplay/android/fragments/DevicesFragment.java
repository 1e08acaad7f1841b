package com.rennovex.andisplay.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennovex.andisplay.android.R;
import com.rennovex.andisplay.android.ShareScreenActivity;
import com.rennovex.andisplay.android.ServerListViewAdapter;
import com.rennovex.andisplay.android.events.DeviceFinderEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.DeviceInfo;

/**
 * The devices tab of MainTabLayoutActivity: the boxes its finder reports, each once; choosing one
 * opens the box screen. Wi-Fi going off (OnDeviceTimeoutEvent) empties the list.
 */
public class DevicesFragment extends Fragment {

    private final ArrayList<DeviceInfo> devices = new ArrayList<>();
    private ServerListViewAdapter adapter;

    public static DevicesFragment newInstance(String title) {
        DevicesFragment fragment = new DevicesFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_devices, container, false);
        ((TextView) view.findViewById(R.id.tab_title)).setText(getArguments().getString("title"));
        ListView list = view.findViewById(R.id.devices_list);
        adapter = new ServerListViewAdapter(getContext(), devices);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                DeviceInfo device = devices.get(position);
                Intent intent = new Intent(requireContext(), ShareScreenActivity.class);
                intent.putExtra("remote_ip", device.getIpAddress());
                intent.putExtra("remote_name", device.getDeviceName());
                intent.putExtra("remote_version", device.getVersion());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceFinderEvent.OnFoundDeviceEvent event) {
        DeviceInfo device = (DeviceInfo) event.arg1;
        if (!devices.contains(device)) {
            devices.add(device);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceFinderEvent.OnDeviceTimeoutEvent event) {
        devices.clear();
        adapter.notifyDataSetChanged();
    }
}
