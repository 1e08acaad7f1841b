package com.rennovex.andisplay.android.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import unnamed.WifiUtils;

/**
 * The phone's Wi-Fi address, the broadcast address of its Wi-Fi network, and whether a box
 * answers.
 */
public class NetUtils {

    /**
     * The directed broadcast address of the Wi-Fi network, from its DHCP address and netmask.
     * Without a Wi-Fi address there is no network to search, so this throws.
     */
    public static InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0) {
            throw new UnknownHostException("no Wi-Fi address");
        }
        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        return InetAddress.getByName(Ipv4Texts.fromLittleEndian(broadcast));
    }

    public static String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return Ipv4Texts.fromLittleEndian(wifiManager.getConnectionInfo().getIpAddress());
    }

    /**
     * The last part of a dotted address: "192.168.1.23" gives 23.
     */
    public static byte getIpLsb(String ip) {
        return (byte) Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1));
    }

    /**
     * Whether a box answers at ip within 3 s.
     */
    public static boolean pingIpAddress(String ip) {
        return WifiUtils.isReachable(ip, 3000);
    }

    /**
     * Whether a box answers at ip within 1 s.
     */
    public static boolean pingIpAddressQuick(String ip) {
        return WifiUtils.isReachable(ip, 1000);
    }
}
