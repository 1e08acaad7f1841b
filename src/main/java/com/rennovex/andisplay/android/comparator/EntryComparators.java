package com.rennovex.andisplay.android.comparator;

import com.rennovex.andisplay.android.model.DeviceSession;

import java.util.Comparator;
import java.util.Map;

/** Orders the files being sent by their place in the list. */
public class EntryComparators {
    public static final Comparator<Map.Entry<String, DeviceSession>> COMPARATOR =
            (a, b) -> Integer.compare(a.getValue().getIndex(), b.getValue().getIndex());
}
