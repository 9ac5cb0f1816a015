/*
 * Builds a list of the device's network interfaces, each with its name, hardware address and IP
 * addresses, and sends it as the reply to an extension request. The request object itself is
 * filled in and becomes the reply. The reply goes through the SdkExtend stored by setSdkExtend, so
 * that call must come before the first request.
 */
package com.netease.ntunisdk.extend;

import com.netease.ntunisdk.SdkExtend;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.lhwidget.ExtendCode;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网卡信息：名称、硬件地址与 IP 地址
 */
public class NetworkCardInfo {
    private static final String TAG = "NetworkCardInfo";
    private static final NetworkCardInfo sInstance = new NetworkCardInfo();

    private SdkExtend sdkExtend;

    public static NetworkCardInfo getInstance() {
        return sInstance;
    }

    public void setSdkExtend(SdkExtend sdkExtend) {
        this.sdkExtend = sdkExtend;
    }

    /**
     * 通过 setSdkExtend 保存的渠道回调网卡列表
     *
     * @param jo 请求
     */
    public void getNetworkCardInfo(JSONObject jo) throws JSONException {
        JSONArray cards = new JSONArray();
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                JSONObject card = new JSONObject();
                card.put("name", ni.getName());
                // Interfaces without one (e.g. loopback) get "".
                StringBuilder mac = new StringBuilder();
                byte[] hw = ni.getHardwareAddress();
                if (null != hw) {
                    for (int i = 0; i < hw.length; i++) {
                        // Each byte becomes two lower-case hex digits, joined by colons. %02x on a
                        // byte prints its unsigned value, so {0x0a, (byte) 0xff} gives 0a:ff.
                        mac.append(i == 0 ? "" : ":").append(String.format("%02x", hw[i]));
                    }
                }
                card.put("mac", mac.toString());
                JSONArray addresses = new JSONArray();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    // Every address of the interface is listed, IPv4 and IPv6 alike, as
                    // getHostAddress text.
                    addresses.put(ias.nextElement().getHostAddress());
                }
                card.put("addresses", addresses);
                cards.put(card);
            }
            ExtendCode.formatResult(jo, ExtendCode.SUCCESS);
            jo.put("result", cards);
        } catch (SocketException e) {
            UniSdkUtils.w(TAG, "getNetworkCardInfo SocketException: " + e.getMessage());
            // On failure jo carries UNKNOWN_ERROR and no result, but the reply below is still
            // sent.
            ExtendCode.formatResult(jo, ExtendCode.UNKNOWN_ERROR);
        }
        sdkExtend.extendFuncCall(jo.toString());
    }
}
