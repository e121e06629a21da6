package com.zenlabex.android.rakuraku.wifi;

import java.util.regex.Pattern;

/**
 * The string forms that WifiConfiguration holds.
 */
public final class NetworkUtil {
    /**
     * A WEP key given as hex digits: 10 (40 bits), 26 (104 bits) or 32 (128 bits).
     */
    private static final Pattern HEX_WEP_KEY = Pattern.compile("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{32}");

    private NetworkUtil() {
    }

    /**
     * "HomeNet" becomes "\"HomeNet\"", the form of WifiConfiguration.SSID, preSharedKey and text
     * WEP keys.
     */
    public static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }

    public static boolean isHexWepKey(String wepKey) {
        return wepKey != null && HEX_WEP_KEY.matcher(wepKey).matches();
    }
}
