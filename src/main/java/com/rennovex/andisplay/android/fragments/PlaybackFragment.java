package com.rennovex.andisplay.android.fragments;

import androidx.fragment.app.Fragment;

/**
 * RemoteControlActivity's playback page (playback on the box's renderer); the code says nothing
 * of what it shows, so it shows nothing.
 */
public class PlaybackFragment extends Fragment {
}
