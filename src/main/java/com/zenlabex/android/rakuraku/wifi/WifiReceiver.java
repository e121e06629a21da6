package com.zenlabex.android.rakuraku.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Receives the Wi-Fi broadcasts WifiActivity registers it for. A supplicant-state broadcast that
 * carries an authentication error counts as one failed attempt of the activity.
 */
public final class WifiReceiver extends BroadcastReceiver {
    private final WifiManager wifiManager;
    private final WifiActivity activity;

    public WifiReceiver(WifiManager wifiManager, WifiActivity activity) {
        this.wifiManager = wifiManager;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("rakuraku", "WifiReceiver " + intent.getAction() + " enabled=" + wifiManager.isWifiEnabled());
        if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())
                && intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
            activity.gotError();
        }
    }
}
