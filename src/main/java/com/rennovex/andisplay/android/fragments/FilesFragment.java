package com.rennovex.andisplay.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennovex.andisplay.android.R;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

/**
 * The files tab of MainTabLayoutActivity: scan a code; the activity reads it: a file receiver's
 * code opens the photo picker, then the sending, and a box's code joins the box.
 */
public class FilesFragment extends Fragment {

    public static FilesFragment newInstance(String title) {
        FilesFragment fragment = new FilesFragment();
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_files, container, false);
        ((TextView) view.findViewById(R.id.tab_title)).setText(getArguments().getString("title"));
        view.findViewById(R.id.scan_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 1001);
            }
        });
        return view;
    }
}
