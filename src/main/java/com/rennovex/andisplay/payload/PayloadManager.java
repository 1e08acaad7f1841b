package com.rennovex.andisplay.payload;

import java.util.HashMap;
import java.util.Map;

import unnamed.MediaQueue;
import unnamed.VideoFrame;

/**
 * Hands the frames the mirror reader receives to the view showing their box: one queue per box
 * address, made when either side first asks for it.
 */
public class PayloadManager {
    private static final PayloadManager INSTANCE = new PayloadManager();

    private final Map<String, MediaQueue> queues = new HashMap<>();

    public static PayloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized MediaQueue getPayloadList(String ip) {
        MediaQueue queue = queues.get(ip);
        if (queue == null) {
            queue = new MediaQueue();
            queues.put(ip, queue);
        }
        return queue;
    }

    public void dispatch(VideoFrame frame) {
        getPayloadList(frame.address).push(frame);
    }
}
