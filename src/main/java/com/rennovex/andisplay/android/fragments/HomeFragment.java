package com.rennovex.andisplay.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennovex.andisplay.android.HistoryListViewAdapter;
import com.rennovex.andisplay.android.R;
import com.rennovex.andisplay.data.entity.HistoryDevice;
import com.rennovex.andisplay.greendao.dao.SimpleDaoHelper;

import java.util.ArrayList;

/**
 * The home tab of MainTabLayoutActivity: the boxes joined before by their codes, each of which
 * joins its Wi-Fi again.
 */
public class HomeFragment extends Fragment {

    private final ArrayList<HistoryDevice> history = new ArrayList<>();
    private HistoryListViewAdapter adapter;

    public static HomeFragment newInstance(String title) {
        HomeFragment fragment = new HomeFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((TextView) view.findViewById(R.id.tab_title)).setText(getArguments().getString("title"));
        adapter = new HistoryListViewAdapter(getContext(), history);
        ((ListView) view.findViewById(R.id.history_list)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        history.clear();
        history.addAll(SimpleDaoHelper.loadAllServer());
        adapter.notifyDataSetChanged();
    }
}
