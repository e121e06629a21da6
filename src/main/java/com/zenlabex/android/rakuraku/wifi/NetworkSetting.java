package com.zenlabex.android.rakuraku.wifi;

/**
 * One Wi-Fi entry as WifiActivity writes it: SSID, password, network type and WEP key number
 * (1 to 4).
 */
public final class NetworkSetting {
    private final String ssid;
    private final String password;
    private final WifiActivity.NetworkType networkType;
    private final int wepIndex;

    public NetworkSetting(String ssid, String password, WifiActivity.NetworkType networkType, int wepIndex) {
        this.ssid = ssid;
        this.password = password;
        this.networkType = networkType;
        this.wepIndex = wepIndex;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public WifiActivity.NetworkType getNetworkType() {
        return networkType;
    }

    public int getWepIndex() {
        return wepIndex;
    }
}
