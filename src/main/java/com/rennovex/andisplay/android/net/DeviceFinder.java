package com.rennovex.andisplay.android.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rennovex.andisplay.utils.ByteUtil;
import com.rennovex.andisplay.android.utils.Ipv4Texts;
import com.rennovex.andisplay.android.utils.NetUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import unnamed.DeviceInfo;

/**
 * UDP discovery: broadcasts a query to port 11105 and reads replies on the same socket.
 */
public class DeviceFinder {

    private static final int CODE_QUERY = 1;

    private static final int CODE_QUERY_RESPONSE = 2;

    private Context mContext;

    private FinderThread mFinderThread;

    private DeviceBroadcast mDeviceBroadcast;

    private DeviceBroadcastReceiver mDeviceBroadcastReceiver;

    private DeviceUnitcast mDeviceUnitcast;

    private InetAddress mBroadcastAddress;

    private IDeviceFinderListener mDeviceFinderListener;

    public DeviceFinder(Context context) {
        mContext = context;
    }

    private void fireOnFindDevice(DeviceInfo device) {
        if (mDeviceFinderListener != null) mDeviceFinderListener.onFindDevice(device);
    }

    private void fireOnNoNetworkError() {
        if (mDeviceFinderListener != null) mDeviceFinderListener.onNoNetworkError();
    }

    /**
     * Works only after the finder thread has run, because that thread assigns mDeviceUnitcast;
     * before that this throws NullPointerException.
     */
    public void sendUnitcast(String ip) {
        mDeviceUnitcast.sendPacket(ip);
    }

    /**
     * FinderThread overwrites this with NetUtils.getBroadcastAddress before the broadcaster reads
     * it.
     */
    public void setBroadcastAddress(InetAddress broadcastAddress) {
        mBroadcastAddress = broadcastAddress;
    }

    public void setDeviceFinderListener(IDeviceFinderListener listener) {
        mDeviceFinderListener = listener;
    }

    /**
     * Does nothing if a finder thread already exists; after stop, a fresh thread and socket are
     * created.
     */
    public void start() {
        if (mFinderThread == null) {
            mFinderThread = new FinderThread();
            mFinderThread.start();
        }
    }

    /**
     * The socket is closed first, which unblocks receive() and makes the next broadcast send fail,
     * ending that loop.
     */
    public void stop() {
        if (mFinderThread != null) {
            mFinderThread.stopThread();
            mFinderThread = null;
        }
        if (mDeviceBroadcast != null) {
            mDeviceBroadcast.stopThread();
            mDeviceBroadcast = null;
        }
        if (mDeviceBroadcastReceiver != null) {
            mDeviceBroadcastReceiver.stopThread();
            mDeviceBroadcastReceiver = null;
        }
    }

    /**
     * Runs once. It opens an ephemeral-port socket shared by the broadcaster, receiver and unicast
     * sender, then returns, so replies to that port reach the receiver.
     */
    public class FinderThread extends Thread {

        private DatagramSocket mDatagramSocket;

        private boolean mStopped;

        private FinderThread() {}

        /**
         * A finder stopped before this runs (start then stop in one go, as onStart and onResume
         * do) opens nothing; otherwise its socket and threads would outlive stop().
         */
        @Override
        public synchronized void run() {
            super.run();
            if (mStopped) {
                return;
            }
            try {
                mBroadcastAddress = NetUtils.getBroadcastAddress(mContext);
                mDatagramSocket = new DatagramSocket();
                // The unicast sender is ready before the first reply can come in.
                mDeviceUnitcast = new DeviceUnitcast(mDatagramSocket);
                mDeviceBroadcast = new DeviceBroadcast(mDatagramSocket);
                mDeviceBroadcast.start();
                mDeviceBroadcastReceiver = new DeviceBroadcastReceiver(mDatagramSocket);
                mDeviceBroadcastReceiver.start();
            } catch (SocketException | UnknownHostException e) {
                e.printStackTrace();
                // Listeners change views on this error (FindDeviceFragment), so it is reported on
                // the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireOnNoNetworkError();
                    }
                });
            }
        }

        public synchronized void stopThread() {
            mStopped = true;
            if (mDatagramSocket != null) {
                mDatagramSocket.close();
            }
        }
    }

    public class DeviceBroadcast extends Thread {

        private DatagramSocket mSocke;

        private boolean mIsRunning = false;

        public DeviceBroadcast(DatagramSocket socket) {
            mSocke = socket;
        }

        @Override
        public void run() {
            super.run();
            mIsRunning = true;
            // The 512-byte query has CODE_QUERY in byte 0 and zeros after it.
            byte[] buffer = new byte[512];
            buffer[0] = CODE_QUERY;
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, mBroadcastAddress, 11105);
            // Sends one query every 20 ms, about 50 per second, until stopped or a send fails.
            while (mIsRunning) {
                try {
                    mSocke.send(packet);
                    Thread.sleep(20);
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    mIsRunning = false;
                }
            }
        }

        public void stopThread() {
            mIsRunning = false;
        }
    }

    public class DeviceBroadcastReceiver extends Thread {

        private DatagramSocket mSocket;

        /**
         * Running from creation, so a stop that comes before the thread starts holds; read by the
         * thread while another one stops it.
         */
        private volatile boolean mIsRunning = true;

        public DeviceBroadcastReceiver(DatagramSocket socket) {
            mSocket = socket;
        }

        /**
         * Reply layout: byte 0 is type 2, byte 1 is the IP length n, then n IP bytes, a 4-byte
         * name length, the UTF-8 name, a 4-byte id length and the UTF-8 id. With n = 4, the name
         * length is at offset 6 and the name at offset 10.
         */
        private void processReceivPacket(DatagramPacket packet) throws UnsupportedEncodingException {
            InetAddress byName = packet.getAddress();
            byte[] data = packet.getData();
            StringBuilder sbuilder = new StringBuilder();
            for (int c : data) {
                sbuilder.append("," + c);
            }
            int length = packet.getLength();
            // Every bound is checked against the received length, not the buffer size; malformed
            // replies are dropped without notice.
            if (length < 2) {
                return;
            }
            int msgType = (int) (data[0]) & 0x000000FF;
            if (msgType == 2) {
                DeviceInfo info = new DeviceInfo();
                int ipSize = (int) (data[1]) & 0x000000FF;
                if (ipSize > length - 2) {
                    return;
                }
                byte[] ipBuf = new byte[ipSize];
                System.arraycopy(data, 2, ipBuf, 0, ipSize);
                String ipAddress = Ipv4Texts.fromBytes(ipBuf);
                int curPos = ipSize + 2;
                if (curPos + 4 > length) {
                    return;
                }
                int nameSize = ByteUtil.bytes2Int32(data, curPos);
                // Negative sizes are rejected too, since the length is read as a signed 32-bit
                // int.
                if (nameSize < 0 || nameSize > length - curPos - 4) {
                    return;
                }
                byte[] nameBytes = new byte[nameSize];
                System.arraycopy(data, curPos + 4, nameBytes, 0, nameSize);
                curPos += 4 + nameSize;
                String deviceName = new String(nameBytes, "UTF-8");
                if (curPos + 4 > length) {
                    return;
                }
                int devIdSize = ByteUtil.bytes2Int32(data, curPos);
                if (devIdSize < 0 || devIdSize > length - curPos - 4) {
                    return;
                }
                byte[] devIdBytes = new byte[devIdSize];
                System.arraycopy(data, curPos + 4, devIdBytes, 0, devIdSize);
                String deviceId = new String(devIdBytes, "UTF-8");
                info.setIpAddress(Ipv4Texts.fromInetAddress(byName));
                info.setDeviceName(deviceName);
                info.setDeviceId(deviceId);
                fireOnFindDevice(info);
            }
        }

        @Override
        public void run() {
            super.run();
            // Replies longer than 100 bytes are cut to 100, so their later fields fail the bound
            // checks.
            byte[] buffer = new byte[100];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            while (mIsRunning) {
                try {
                    mSocket.receive(packet);
                    processReceivPacket(packet);
                    // receive() shrinks the packet length to the bytes received; resetting it
                    // keeps the next reply from being cut to that size.
                    packet.setLength(buffer.length);
                } catch (IOException e) {
                    // The error is logged and the loop keeps waiting while mIsRunning holds.
                    e.printStackTrace();
                }
            }
        }

        public void stopThread() {
            mIsRunning = false;
        }
    }

    public class DeviceUnitcast {

        private DatagramSocket mDatagramSocket;

        public DeviceUnitcast(DatagramSocket datagramSocket) {
            mDatagramSocket = datagramSocket;
        }

        /**
         * Each call starts a new thread that resolves addr and sends the query six times (i =
         * 0..5) to port 11105.
         */
        public void sendPacket(final String addr){
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    try {
                        byte[] buffer = new byte[512];
                        buffer[0] = CODE_QUERY;
                        InetAddress address = InetAddress.getByName(addr);
                        InetSocketAddress sockeAddress = new InetSocketAddress(address, 11105);
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length, sockeAddress);
                        for(int i = 0; i <= 5; i++) {
                            mDatagramSocket.send(packet);
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();

        }
    }

    public interface IDeviceFinderListener {

        void onFindDevice(DeviceInfo device);

        void onNoNetworkError();
    }
}
