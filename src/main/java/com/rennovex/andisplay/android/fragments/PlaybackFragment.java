package com.rennovex.andisplay.android.fragments;

import androidx.fragment.app.Fragment;

/**
 * RemoteControlActivity's playback page (playback on the box's renderer). Not finished yet: only
 * as far as the remote-control screen needs it; it shows nothing.
 */
public class PlaybackFragment extends Fragment {
}
