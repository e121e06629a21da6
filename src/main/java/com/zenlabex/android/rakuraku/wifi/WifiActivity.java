/*
 * Shows two Wi-Fi settings, primary and secondary, taken from the launching Intent's extras, and
 * on the config button writes a Wi-Fi profile and checks the resulting connection. onCreate reads
 * the extras, swapping primary and secondary for machines that
 * NetworkManager.isLongTimeRebootMachine reports, then picks a layout from the display size and
 * fills the text views. ConfigClick checks airplane mode and, from Android M, location permission,
 * then configThreadStart shows a progress dialog and runs Progress on a worker thread. Progress
 * goes through setPrimaryNetwork or setSecondaryNetwork, then setNetwork, changeNetwork, a
 * type-specific builder and updateNetwork, and then checks the link with connect*Network and
 * isConnected. The outcome is kept in the static m_wifi_error_code and reported by the main-thread
 * handler, which either finishes through endOfApplication or shows configErr's dialog.
 */
package com.zenlabex.android.rakuraku.wifi;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlabex.android.rakuraku.R;
import com.zenlabex.android.rakuraku.utility.NetworkManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Much run state is static (error code, busy flag, last network id, target SSID, progress dialog),
 * so it is shared between the UI thread, the Progress worker, timer threads and any later instance
 * of this activity.
 */
public final class WifiActivity extends Activity {
    /**
     * Compile-time switch for most Log.d calls; several calls in setLayout, onResume and the
     * permission code log without checking it.
     */
    private static final boolean log_on = true;

    /**
     * setNetworkType fills this from the first three characters of a type string, and
     * changeNetwork dispatches on it.
     */
    public enum NetworkType {
        NETWORK_WEP, NETWORK_WPA, NETWORK_NOPASS, NETWORK_INVALID
    }

    /**
     * Written only by setSecondaryNetwork for QR version 1: TYPE_5G when the secondary type is
     * WPA, TYPE_2G otherwise.
     */
    enum ConfigType {
        TYPE_5G, TYPE_2G
    }

    /**
     * Result of one configuration run, held in m_wifi_error_code; configErr maps each code to a
     * message and a help URL, and E_NO_ERROR leads to endOfApplication instead.
     */
    public enum WifiErrorCode {
        E_NO_ERROR,
        E_ROOTER_WIFI_OFF,
        E_CHILD_WIFI_OFF,
        E_ENCRYPT_ERROR,
        E_ETC_ERROR,
        E_WEP_ERROR,
        E_WEP152_ERROR
    }

    /**
     * gotError reports only once errorCount goes above this, so with 3 the first three calls only
     * count and the fourth tears down.
     */
    private static final int MAX_ERROR_COUNT = 3;

    /**
     * Id from the latest addNetwork in updateNetwork, or -1 after a failed enable or after doError
     * removed it; doError removes the profile only while this is above 0.
     */
    private static int networkId;

    private static final int FAILURE_NO_NETWORK_ID = -1;
    /**
     * Used with matches(), so the whole password must be exactly 64 hex digits; a 63-character hex
     * string goes the quoted path.
     */
    private static final Pattern HEX_DIGITS_64 = Pattern
            .compile("[0-9A-Fa-f]{64}");
    /**
     * The pair of force flags selects the branch in Progress and which of the two settings
     * onCreate masks on screen.
     */
    private boolean m_pri_force_flag;
    private boolean m_sec_force_flag;

    /**
     * Parsed from the VERSION extra: 1 uses profile_flow_step1 with WPA-only rules, 2 or more
     * honours the force flags, and a value above app_version offers the update dialog.
     */
    private int m_qr_version;
    private int m_sec_process;

    private String m_machine_name;
    private String m_pri_ssid;
    private String m_pri_type;
    private String m_pri_pass;
    private String m_sec_ssid;
    private String m_sec_type;
    private String m_sec_pass;
    /**
     * One-based WEP key numbers parsed from the WEP_NO extras; changeNetworkWEP subtracts 1 to get
     * the key slot.
     */
    private int m_pri_wep_no;
    private int m_sec_wep_no;

    private TextView m_machine_textview;
    private TextView m_ssid_textview;
    private TextView m_type_textview;
    private TextView m_pass_textview;

    private TextView m_sec_ssid_textview;
    private TextView m_sec_type_textview;
    private TextView m_sec_pass_textview;

    private ImageButton m_retry_button;
    private ImageButton m_config_button;
    private Button m_info_button;
    private WifiReceiver wifiReceiver;
    private WifiManager wifiManager;
    private IntentFilter mWifiStateFilter;
    /**
     * Tracks whether wifiReceiver is registered, so onPause, onDestroy and doError unregister it
     * at most once and onResume registers it again only after such a release.
     */
    private boolean receiverRegistered;

    /**
     * Counts failures for gotError; updateNetwork resets it to 0 after each successful
     * enableNetwork.
     */
    private int errorCount;

    private static final int ABOUT_ID = Menu.FIRST + 4;
    private int PlaneMode_OSver = 17;

    /**
     * Empty handler for the version dialogs' OK button; pressing a button still closes an
     * AlertDialog.
     */
    private final DialogInterface.OnClickListener aboutListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1) {

        }
    };

    /**
     * Request code passed to requestPermissions and checked again in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 0x65;
    /**
     * Milliseconds configThreadStart sleeps on the calling thread before it shows the progress
     * dialog.
     */
    private final int SLEEP_TIME = 500;
    static Timer search_timer;
    static String m_read_data;
    /**
     * Volatile because the searchNetworkID timer thread sets it while the worker thread spins on
     * it.
     */
    static volatile boolean b_search_timer_cancel;
    static Thread thread;
    static String m_jump_url = "";
    /**
     * Set by endOfApplication; after that, onKeyDown ignores the back key during the two-second
     * close delay.
     */
    static boolean endFlag = false;
    /**
     * Busy flag: configThreadStart starts a run only while this is false. It is cleared by the
     * handler, configErr, onCreate and onDestroy.
     */
    static boolean bNowConfig = false;
    /**
     * Created by configThreadStart and dismissed by the handler; setCancelable(false) means the
     * only way out is the end of the run.
     */
    static ProgressDialog m_progress;
    static boolean bTimeoutSetting = false;

    /**
     * Written by the worker thread during a run and read by the handler on the main thread once a
     * message arrives.
     */
    static WifiErrorCode m_wifi_error_code;
    static ConfigType m_config_type;
    static int retConfig;
    /**
     * Set by configErr to the help URL for the current error and opened by MisstakeConfig.
     */
    static String url_wifi_error;
    /**
     * Every branch of setLayout sets this to true, so onCreate's disabled-button path picks the
     * _960 image.
     */
    static boolean layout_xga_flag = false;
    /**
     * Set when the config button is pressed in airplane mode; the next Progress run waits an extra
     * 3 s and clears it.
     */
    public static boolean isAirPlaned = false;

    Timer timer = null;
    /**
     * SSID that isConnected requires the active Wi-Fi link to match; connectPrimaryNetwork and
     * connectSecondaryNetwork set it before checking.
     */
    static String now_ssid = "";

    /**
     * Counts a failure, and on the call that takes the count past MAX_ERROR_COUNT resets the count
     * and tears the connection down through doError.
     */
    void gotError() {
        errorCount++;
        if (errorCount > MAX_ERROR_COUNT) {
            int stringId;

            errorCount = 0;

            stringId = R.string.wifi_connect_failed;
            doError(stringId);
        }
    }

    /**
     * Returns -1 for a missing SSID or an INVALID type, after tearing down through doError with
     * E_ETC_ERROR. Also returns -1, without touching Wi-Fi, when the password is null, empty for a
     * network that is not open, or the type is null.
     * Only after these checks is the type dispatched; any type other than NOPASS or WPA is
     * configured as WEP.
     */
    private int changeNetwork(NetworkSetting setting) {
        int ret_stringId;

        if (setting.getSsid() == null || setting.getSsid().length() == 0) {
            m_wifi_error_code = WifiErrorCode.E_ETC_ERROR;
            return doError(R.string.wifi_ssid_missing);
        }

        if (setting.getNetworkType() == NetworkType.NETWORK_INVALID) {
            m_wifi_error_code = WifiErrorCode.E_ETC_ERROR;
            return doError(R.string.wifi_type_incorrect);
        }

        // m_wifi_error_code is left as it was on this path, so a caller in Progress that starts
        // with E_NO_ERROR still goes on to search and check the connection.
        if (setting.getPassword() == null
                || (setting.getPassword().length() == 0 && setting.getNetworkType() != NetworkType.NETWORK_NOPASS)
                || setting.getNetworkType() == null) {
            ret_stringId = -1;
            return ret_stringId;
        }
        if (setting.getNetworkType() == NetworkType.NETWORK_NOPASS) {
            ret_stringId = changeNetworkNOPASS(setting);
        } else if (setting.getNetworkType() == NetworkType.NETWORK_WPA) {
            ret_stringId = changeNetworkWPA(setting);
        } else {
            ret_stringId = changeNetworkWEP(setting);
        }
        return ret_stringId;
    }

    /**
     * Disconnects Wi-Fi, removes the profile added last while its id is above 0, and unregisters
     * the receiver until onResume registers it again. stringId does not affect the result, which
     * is always -1.
     */
    private int doError(int stringId) {
        wifiManager.disconnect();
        if (networkId > 0) {
            wifiManager.removeNetwork(networkId);
            networkId = -1;
        }

        if (receiverRegistered) {
            unregisterReceiver(wifiReceiver);
            receiverRegistered = false;
        }
        return -1;
    }

    /**
     * Starts from a new WifiConfiguration with every bitset cleared, so each type method sets only
     * the bits it needs. hiddenSSID = true lets the system look for the network even when it does
     * not broadcast its name.
     */
    private WifiConfiguration changeNetworkCommon(NetworkSetting setting) {
        WifiConfiguration config;

        config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        // config.SSID holds the converted form, and updateNetwork later searches the configured
        // list with exactly this string.
        config.SSID = NetworkUtil.convertToQuotedString(setting.getSsid());

        config.hiddenSSID = true;

        return config;
    }

    /**
     * Always passes connect_flag = true, so updateNetwork asks the system to connect to the new
     * profile at once.
     */
    private int requestNetworkChange(WifiConfiguration config) {
        int _ret_stringid;

        _ret_stringid = updateNetwork(config, true);
        return _ret_stringid;
    }

    /**
     * Open network: open authentication and no key management, with no key set.
     */
    private int changeNetworkNOPASS(NetworkSetting setting) {
        WifiConfiguration config;

        config = changeNetworkCommon(setting);

        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        return requestNetworkChange(config);
    }

    /**
     * Key lengths other than 5, 10, 13 or 26 are rejected as E_WEP152_ERROR before any profile is
     * written. The WEP number must be 1 to 4, since wepKeys has four slots.
     */
    private int changeNetworkWEP(NetworkSetting setting) {
        WifiConfiguration config;
        String password;
        int index;

        config = changeNetworkCommon(setting);

        password = setting.getPassword();
        if (checkWep152(password) == WepMode.WEP_152) {
            m_wifi_error_code = WifiErrorCode.E_WEP152_ERROR;
            return -1;
        }

        // A WEP number of 1 gives index 0, which is used both as the key slot and as wepTxKeyIndex
        // below.
        index = setting.getWepIndex() - 1;
        // NetworkUtil.isHexWepKey chooses between storing the key as given and storing it through
        // convertToQuotedString.
        if (NetworkUtil.isHexWepKey(password)) {
            config.wepKeys[index] = password;
        } else {
            config.wepKeys[index] = NetworkUtil.convertToQuotedString(password);
        }

        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        config.wepTxKeyIndex = index;

        return requestNetworkChange(config);
    }

    /**
     * Sets both the WPA and RSN protocols and both the TKIP and CCMP group ciphers, so one profile
     * accepts either WPA or WPA2 PSK access points.
     */
    private int changeNetworkWPA(NetworkSetting setting) {
        WifiConfiguration config;
        String password;

        config = changeNetworkCommon(setting);

        // 64桁の16進数はそのままPSKとして扱う
        password = setting.getPassword();
        if (HEX_DIGITS_64.matcher(password).matches()) {
            config.preSharedKey = password;
        } else {
            config.preSharedKey = NetworkUtil.convertToQuotedString(password);
        }

        config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        return requestNetworkChange(config);
    }

    /**
     * Linear search of the configured list for an SSID compared by exact equals against the stored
     * form; returns the first match or null. Callers pass config.SSID or the SSID wrapped in
     * double quotes.
     */
    private WifiConfiguration findNetworkInExistingConfig(String ssid) {
        List<WifiConfiguration> existingConfig;

        existingConfig = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration confignetwork : existingConfig) {
            if (confignetwork.SSID != null && confignetwork.SSID.equals(ssid)) {
                if (log_on) {
                    Log.d(getString(R.string.log_tag),
                            "findNetworkInExistingConfig existConfig_ssid = "
                                    + confignetwork.SSID);
                }
                return confignetwork;
            }
        }
        return null;
    }

    /**
     * Writes config as a fresh profile and returns its id, or -1 with E_ETC_ERROR. A profile with
     * the same SSID is first removed and awaited. Each add is followed by save, updateNetwork and
     * a wait until the list shows the SSID, then enableNetwork. Finally every configured network
     * is enabled without connecting, and the list is saved.
     */
    private int updateNetwork(WifiConfiguration config, boolean connect_flag) {
        WifiConfiguration foundNetwork;
        int cnt;

        try {
            // One-second pause on the calling thread before the configured list is read; callers
            // run this on the Progress worker.
            Thread.sleep(1000);// ms Wait
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        foundNetwork = findNetworkInExistingConfig(config.SSID);
        if (foundNetwork == null) {
            if (log_on)
                Log.d("WifiActivity", "Creating new network");
            // addNetwork returns -1 on failure, which is turned into E_ETC_ERROR below.
            networkId = wifiManager.addNetwork(config);
            if (log_on)
                Log.d("WifiActivity", "Inserted/Modified network " + networkId);
            if (networkId < 0) {
                m_wifi_error_code = WifiErrorCode.E_ETC_ERROR;
                return -1;
            }
            wifiManager.saveConfiguration();
            wifiManager.updateNetwork(config);

            // プロファイルが作成されるまで待つ
            cnt = 1;
            // Polls at most 500 times, about 10 ms apart: cnt runs 1 to 500, and the pass with cnt
            // 501 only logs and breaks. A timeout is not an error; enableNetwork still runs with
            // the id addNetwork gave.
            while (foundNetwork == null) {
                if (cnt > 500) {
                    if (log_on)
                        Log.d("WifiActivity", "Profile creater wait Timeout!! ("
                                + cnt + ")");
                    break;
                } else {
                    if (log_on)
                        Log.d("WifiActivity", "Profile creater wait(" + cnt
                                + ")");
                    foundNetwork = findNetworkInExistingConfig(config.SSID);
                }
                try {
                    Thread.sleep(10);// ms Wait
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                cnt++;
            }

            // try to enable the new network, forcing this connect flag
            if (!wifiManager.enableNetwork(networkId, connect_flag)) {
                // The id is dropped so a later doError does not try to remove it; the added
                // profile itself stays in the list.
                networkId = -1;
                m_wifi_error_code = WifiErrorCode.E_ETC_ERROR;
                return -1;
            }
            errorCount = 0;
        } else {
            if (log_on)
                Log.d("WifiActivity", "Removing network "
                        + foundNetwork.networkId);
            // The stored profile with this SSID is removed so the re-added one carries the
            // credentials in config rather than the old ones.
            wifiManager.removeNetwork(foundNetwork.networkId);
            wifiManager.saveConfiguration();

            // プロファイルが削除されるまで待つ
            cnt = 1;
            // Same 500-pass bound as the creation wait, here until the SSID is gone from the list.
            while (foundNetwork != null) {
                if (cnt > 500) {
                    if (log_on)
                        Log.d("WifiActivity",
                                "Profile Removing wait Timeout!! (" + cnt + ")");
                    break;
                } else {
                    if (log_on)
                        Log.d("WifiActivity", "Profile Removing wait(" + cnt
                                + ")");
                    foundNetwork = findNetworkInExistingConfig(config.SSID);
                }
                try {
                    Thread.sleep(10);// ms Wait
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                cnt++;
            }

            networkId = wifiManager.addNetwork(config);

            if (log_on)
                Log.d("WifiActivity", "Inserted/Modified network " + networkId);
            if (networkId < 0) {
                m_wifi_error_code = WifiErrorCode.E_ETC_ERROR;
                return -1;
            }
            wifiManager.saveConfiguration();
            wifiManager.updateNetwork(config);

            // プロファイルが再作成されるまで待つ
            cnt = 1;
            // After a completed removal wait foundNetwork is null, so this polls until the
            // re-added profile is listed. The enableNetwork call below uses the id addNetwork gave,
            // which stays right even when a wait times out.
            while (foundNetwork == null) {
                if (cnt > 500) {
                    if (log_on)
                        Log.d("WifiActivity",
                                "Profile creater2 wait Timeout!! (" + cnt + ")");
                    break;
                } else {
                    if (log_on)
                        Log.d("WifiActivity", "Profile creater2 wait(" + cnt
                                + ")");
                    foundNetwork = findNetworkInExistingConfig(config.SSID);
                }
                try {
                    Thread.sleep(10);// ms Wait
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                cnt++;
            }

            // try to enable the new network, forcing this connect flag
            if (!wifiManager.enableNetwork(networkId, connect_flag)) {
                networkId = -1;
                m_wifi_error_code = WifiErrorCode.E_ETC_ERROR;
                return -1;
            }
            errorCount = 0;
        }

        // enable all configured networks without forcing a connection
        for (WifiConfiguration confignetwork : wifiManager
                .getConfiguredNetworks()) {
            // With connect set to true, enableNetwork disables every other network, so this pass
            // enables each configured network again without forcing a connection; a false result
            // is only logged.
            if (wifiManager.enableNetwork(confignetwork.networkId, false)) {
                if (log_on)
                    Log.d("WifiActivity", "Profile enable ("
                            + confignetwork.SSID + " = true )");
            } else {
                if (log_on)
                    Log.d("WifiActivity", "Profile enable ("
                            + confignetwork.SSID + " = false )");
            }
        }

        wifiManager.saveConfiguration();

        // Non-negative id of the profile just added and enabled.
        return networkId;
    }

    // 画面サイズにより、アプリ画面組み分け
    private void setLayout(int dpi, int disp_width, int disp_height) {
        int longbar;
        float fsize_machine_name_view;
        float fsize_text_view;

        if (log_on)
            Log.d("Rakuraku", "width = " + disp_width);
        if (log_on)
            Log.d("Rakuraku", "height = " + disp_height);
        if (log_on)
            Log.d("Rakuraku", "DPI = " + dpi);


        // Uses the longer side so the same layout is picked whatever the current orientation.
        if (disp_width > disp_height) {
            longbar = disp_width;
        } else {
            longbar = disp_height;
        }


        if (log_on)
            Log.d("Rakuraku", " OS 4.x up");
        // XGA test: only 160 dpi with a long side from 1024 up to, but not including, 1280.
        if (dpi == 160 && longbar >= 1024 && longbar < 1280 )

        { // Tablet XGA
            if (log_on)
                Log.d("Rakuraku", " Select Layout network_xga");
            setContentView(R.layout.network_xga);
            layout_xga_flag = true;
        } else if (dpi >= 200 && longbar >= 1024 && longbar <= 1280){
            if (log_on)
                Log.d("Rakuraku", " Select Layout network_xlarge");
            setContentView(R.layout.network_xlarge);
            layout_xga_flag = true;
        }
        else if (dpi == 160 && longbar >= 1280){   // Tablet WXGA
            if (log_on)
                Log.d("Rakuraku", " Select Layout network_xlarge");
            setContentView(R.layout.network_xlarge);
            layout_xga_flag = true;
        } else if (dpi > 240 && longbar >= 1920 ) {  // fullhd
            if (log_on)
                Log.d("Rakuraku", " Select Layout network_xlarge");
            setContentView(R.layout.network_fullhd);
            layout_xga_flag = true;
        }

        else {
            if (log_on)
                Log.d("Rakuraku", " Select Layout network_xga else");
            setContentView(R.layout.network_xga);
            layout_xga_flag = true;
        }

        // text初期値
        Resources res = getResources();
        // getDimension returns pixels, and the text sizes below are also set in pixels.
        float ts_title_ver = res.getDimension(R.dimen.dim_sp_title);
        float ts_text_ver = res.getDimension(R.dimen.dim_sp_text);
        float magni = 1.0f;
        // System font scale, defaulting to 1.0 when the setting is absent.
        float scale =  android.provider.Settings.System.getFloat(
                getContentResolver(), android.provider.Settings.System.FONT_SCALE, 1.0f);

        Log.d("rakuraku", "scale" + scale);

        // Above 240 dpi the larger xhigh dimensions replace the base ones before the multiplier is
        // applied.
        if (dpi > 240) {
            ts_title_ver = res.getDimension(R.dimen.dim_sp_title_xhigh);
            ts_text_ver = res.getDimension(R.dimen.dim_sp_text_xhigh);
        }

        // setFontMagni receives the long side in its disp_width parameter.
        magni = setFontMagni(dpi, longbar);

        Log.d("rakuraku", "magni:" + magni);


        // Divides by the font scale and multiplies by magni. For example, a 30 px title with scale
        // 1.15 and magni 1.5 gives 30 / 1.15 * 1.5, about 39.1 px.
        fsize_machine_name_view = (ts_title_ver ) / scale * magni;
        fsize_text_view = (ts_text_ver ) / scale * magni;



        Log.d("rakuraku", "ts_machine_name_view:" + fsize_machine_name_view);
        Log.d("rakuraku", "ts_text_view:" + fsize_text_view);


        // フォントサイズ変更
        TextView m_textview = (TextView) findViewById(R.id.ResultReadText_Machine_V);
        // Every layout chosen above must contain each of these ids, or findViewById returns null
        // and setTextSize throws.
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_machine_name_view);

        m_textview = (TextView) findViewById(R.id.ResultReadText_SSID);
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_text_view);

        m_textview = (TextView) findViewById(R.id.ResultReadText_SSID_V);
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_text_view);

        m_textview = (TextView) findViewById(R.id.ResultReadText_NetworkType);
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_text_view);

        m_textview = (TextView) findViewById(R.id.ResultReadText_NetworkType_V);
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_text_view);

        m_textview = (TextView) findViewById(R.id.ResultReadText_Password);
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_text_view);

        m_textview = (TextView) findViewById(R.id.ResultReadText_Password_V);
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_text_view);


        m_textview = (TextView) findViewById(R.id.ResultReadText_SSID_S);
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_text_view);


        m_textview = (TextView) findViewById(R.id.ResultReadText_SSID_V_S);
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_text_view);


        m_textview = (TextView) findViewById(R.id.ResultReadText_NetworkType_S);
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_text_view);


        m_textview = (TextView) findViewById(R.id.ResultReadText_NetworkType_V_S);
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_text_view);


        m_textview = (TextView) findViewById(R.id.ResultReadText_Password_S);
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_text_view);


        m_textview = (TextView) findViewById(R.id.ResultReadText_Password_V_S);
        m_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fsize_text_view);


        String model = Build.MODEL;
        if (log_on)
            Log.d("rakuraku", "Model " + model + "!!");


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // スリープ抑止処理
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity onCreate");

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        if (intent == null) {
            // error
            finish();
            return;
        }

        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        m_machine_name = intent.getStringExtra("MACHINE");
        // 再起動に時間がかかる機種はプライマリとセカンダリを入れ替える
        boolean isLongTimeRebootMachine = NetworkManager.isLongTimeRebootMachine(m_machine_name);
        if ( isLongTimeRebootMachine ) {
            this.m_pri_ssid = intent.getStringExtra("SEC_SSID");
            this.m_pri_type = intent.getStringExtra("SEC_TYPE");
            this.m_pri_pass = intent.getStringExtra("SEC_PASS");
            this.m_sec_ssid = intent.getStringExtra("PRI_SSID");
            this.m_sec_type = intent.getStringExtra("PRI_TYPE");
            this.m_sec_pass = intent.getStringExtra("PRI_PASS");
            this.m_sec_process = intent.getIntExtra("SEC_PROC", 0);
            this.m_pri_force_flag = intent.getBooleanExtra("SEC_FORCE_FLAG", false);
            this.m_sec_force_flag = intent.getBooleanExtra("PRI_FORCE_FLAG", false);
            this.m_pri_wep_no = Integer.parseInt(intent.getStringExtra("SEC_WEP_NO"));
            this.m_sec_wep_no = Integer.parseInt(intent.getStringExtra("PRI_WEP_NO"));
        } else {
            this.m_pri_ssid = intent.getStringExtra("PRI_SSID");
            this.m_pri_type = intent.getStringExtra("PRI_TYPE");
            this.m_pri_pass = intent.getStringExtra("PRI_PASS");
            this.m_sec_ssid = intent.getStringExtra("SEC_SSID");
            this.m_sec_type = intent.getStringExtra("SEC_TYPE");
            this.m_sec_pass = intent.getStringExtra("SEC_PASS");
            this.m_sec_process = intent.getIntExtra("SEC_PROC", 0);
            this.m_pri_force_flag = intent.getBooleanExtra("PRI_FORCE_FLAG",
                    false);
            this.m_sec_force_flag = intent.getBooleanExtra("SEC_FORCE_FLAG",
                    false);
            this.m_pri_wep_no = Integer.parseInt(intent.getStringExtra("PRI_WEP_NO"));
            this.m_sec_wep_no = Integer.parseInt(intent.getStringExtra("SEC_WEP_NO"));
        }
        this.m_qr_version = Integer.parseInt(intent.getStringExtra("VERSION"));

        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity MACHINE:"  + m_machine_name);
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity PRI_SSID:" + m_pri_ssid);
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity PRI_TYPE:" + m_pri_type);
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity PRI_PASS:****");
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity SEC_SSID:" + m_sec_ssid);
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity SEC_TYPE:" + m_sec_type);
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity SEC_PASS:****");
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity SEC_PROC:" + m_sec_process);
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity PRI_FORCE_FLAG:" + m_pri_force_flag);
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity SEC_FORCE_FLAG:" + m_sec_force_flag);
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity PRI_WEP_NO:" + m_pri_wep_no);
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity SEC_WEP_NO:" + m_sec_wep_no);

        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity VERSION:" + m_qr_version);

        // A nonzero VERSION_OUT suppresses the capture-error dialog below, but the fields are
        // still blanked and the config button disabled.
        int version_out = intent.getIntExtra("VERSION_OUT", 0);


        // レイアウトを選択
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display disp = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();


        Point size = new Point();

        disp.getSize(size);
        int disp_width = size.x;
        int disp_height = size.y;

        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        int densityDPI = metrics.densityDpi;


        setLayout(densityDPI, disp_width, disp_height);


        // 可変変数定義
        m_machine_textview = (TextView) findViewById(R.id.ResultReadText_Machine_V);
        m_ssid_textview = (TextView) findViewById(R.id.ResultReadText_SSID_V);
        m_type_textview = (TextView) findViewById(R.id.ResultReadText_NetworkType_V);
        m_pass_textview = (TextView) findViewById(R.id.ResultReadText_Password_V);

        m_sec_ssid_textview = (TextView) findViewById(R.id.ResultReadText_SSID_V_S);
        m_sec_type_textview = (TextView) findViewById(R.id.ResultReadText_NetworkType_V_S);
        m_sec_pass_textview = (TextView) findViewById(R.id.ResultReadText_Password_V_S);

        m_retry_button = (ImageButton) findViewById(R.id.Read_Retry_Button);
        m_config_button = (ImageButton) findViewById(R.id.WiFi_Config_Button);
        m_info_button = (Button) findViewById(R.id.Info_Button);

        // 可変変数初期化
        m_machine_textview.setText(m_machine_name);

        // Forcing only the primary masks the secondary fields, forcing only the secondary masks
        // the primary ones, and any other combination shows both. NOPASS is shown as the
        // networktype_open string.
        if (m_pri_force_flag && !m_sec_force_flag) {
            m_ssid_textview.setText(m_pri_ssid);
            String str_type = m_pri_type;
            if (m_pri_type.equals("NOPASS")) {
                str_type = getString(R.string.networktype_open);
            }
            m_type_textview.setText(str_type);
            m_pass_textview.setText(m_pri_pass);

            m_sec_ssid_textview.setText(getString(R.string.mask_data));
            m_sec_type_textview.setText(getString(R.string.mask_data));
            m_sec_pass_textview.setText(getString(R.string.mask_data));
        } else if (!m_pri_force_flag && m_sec_force_flag) {
            m_ssid_textview.setText(getString(R.string.mask_data));
            m_type_textview.setText(getString(R.string.mask_data));
            m_pass_textview.setText(getString(R.string.mask_data));

            m_sec_ssid_textview.setText(m_sec_ssid);
            String str_type = m_sec_type;
            if (m_sec_type.equals("NOPASS")) {
                str_type = getString(R.string.networktype_open);
            }
            m_sec_type_textview.setText(str_type);
            m_sec_pass_textview.setText(m_sec_pass);
        } else {
            m_ssid_textview.setText(m_pri_ssid);
            String str_type = m_pri_type;
            if (m_pri_type.equals("NOPASS")) {
                str_type = getString(R.string.networktype_open);
            }
            m_type_textview.setText(str_type);
            m_pass_textview.setText(m_pri_pass);

            m_sec_ssid_textview.setText(m_sec_ssid);
            str_type = m_sec_type;
            if (m_sec_type.equals("NOPASS")) {
                str_type = getString(R.string.networktype_open);
            }
            m_sec_type_textview.setText(str_type);
            m_sec_pass_textview.setText(m_sec_pass);
        }

        // A "-" in any primary field marks a failed capture: the optional dialog is shown, all six
        // values become "-", and the config button is disabled with its greyed image.
        if (m_pri_ssid.equals("-") || m_pri_type.equals("-")
                || m_pri_pass.equals("-")) {
            if (version_out == 0) {
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setTitle(getString(R.string.app_name));
                String msg = getString(R.string.capture_error);
                dlg.setMessage(msg);

                dlg.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                dlg.show();
            }
            m_ssid_textview.setText("-");
            m_type_textview.setText("-");
            m_pass_textview.setText("-");

            m_sec_ssid_textview.setText("-");
            m_sec_type_textview.setText("-");
            m_sec_pass_textview.setText("-");

            m_config_button.setEnabled(false);
            if (layout_xga_flag) {
                m_config_button.setImageResource(R.drawable.bt_config_03_960);
            } else {
                // Only used when layout_xga_flag is false; the 320 image covers display heights
                // from 320 up to 639.
                if (disp_height >= 320 && disp_height < 640)
                    m_config_button.setImageResource(R.drawable.bt_config_03_320);
                else
                    m_config_button.setImageResource(R.drawable.bt_config_03);
            }

        } else {
            m_config_button.setEnabled(true);
        }

        // バージョンアップ
        // 自身のversionを取得
        int _version = Integer.parseInt(getString(R.string.app_version));
        if (m_qr_version > _version) {
            String btnversion = getString(R.string.button_open_browser);
            String btncancel = getString(R.string.button_cancel);

            m_read_data = intent.getStringExtra("READ_DATA");

            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle(getString(R.string.app_name));
            dlg.setMessage(getString(R.string.app_update_msg));

            dlg.setPositiveButton(btnversion, new VersionUpDlg());
            dlg.setNegativeButton(btncancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dlg.show();
        }

        // The receiver is given the WifiManager and this activity, and receives Wi-Fi state,
        // connectivity, supplicant, network state and scan-result broadcasts. It is registered
        // here and in onResume, and unregistered in onPause, onDestroy and doError.
        wifiReceiver = new WifiReceiver(wifiManager, this);
        mWifiStateFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mWifiStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mWifiStateFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mWifiStateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mWifiStateFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, mWifiStateFilter);
        receiverRegistered = true;
        bNowConfig = false;

        // ボタンイベント
        m_retry_button.setOnClickListener(new RetryClick());
        m_config_button.setOnClickListener(new ConfigClick());
        m_info_button.setOnClickListener(new InfoClick());

    }

    @Override
    public void onPause() {
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity onPause");

        super.onPause();

        // スリープ抑止を解除
        getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (receiverRegistered) {
            unregisterReceiver(wifiReceiver);
            receiverRegistered = false;
        }

    }

    @Override
    public void onResume() {
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity onResume");

        super.onResume();

        // スリープ抑止
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (wifiReceiver != null && mWifiStateFilter != null) {
            if (!receiverRegistered) {
                registerReceiver(wifiReceiver, mWifiStateFilter);
                receiverRegistered = true;
            }
        }

        // running App check
        android.app.ActivityManager am = (android.app.ActivityManager) this
                .getSystemService(ACTIVITY_SERVICE);

        // Only logs the pid and name of running processes whose names contain "rakuraku"; nothing
        // else depends on it.
        List<ActivityManager.RunningAppProcessInfo> list = am
                .getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.processName.indexOf("rakuraku") != -1) {
                Log.d("rakuraku", "Process [" + process.pid + "]"
                        + process.processName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (log_on)
            Log.d(getString(R.string.log_tag), "WifiActivity onDestroy");
        bNowConfig = false;
        if (wifiReceiver != null) {
            if (receiverRegistered) {
                unregisterReceiver(wifiReceiver);
                receiverRegistered = false;
            }
            wifiReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (endFlag) {
                    return false; // backキーを無効にする
                } else {

                    setResult(RESULT_CANCELED);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    finish();

                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, ABOUT_ID, Menu.NONE, R.string.menu_about);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case ABOUT_ID: {
                StringBuilder s = new StringBuilder();
                s.append("Version");
                s.append(getString(R.string.about_version));
                AlertDialog.Builder dlg = new AlertDialog.Builder(this);
                dlg.setTitle(getString(R.string.app_name));
                dlg.setMessage(s.toString());
                dlg.setPositiveButton("OK", aboutListener);
                dlg.show();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void permissionCheck() {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            Log.d( getString(R.string.log_tag), "permission NG" );
            // 許可されていない場合は権限を要求する
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
        } else {
            Log.d( getString(R.string.log_tag), "permission OK" );
            configThreadStart();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

        if (requestCode == REQUEST_CODE && grantResults.length > 0) {
            if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("rakuraku", permissions[0] + " Yes");
                } else {
                    // 権限NG時の処理を記述
                    Log.d("rakuraku", permissions[0] + " No");
                    moveTaskToBack(true);
                    finish();
                    Toast toast = Toast.makeText(this, getString(R.string.permission_error_exit), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0); // 表示位置の調整

                    toast.show();

                }
            }
        }

    }

    // Retry_Button
    public class RetryClick implements View.OnClickListener {
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    // 無線LAN設定ボタンクリック
    public class ConfigClick implements View.OnClickListener {
        /**
         * Reads AIRPLANE_MODE_ON, defaulting to 0. With airplane mode on it only shows an alert
         * and sets isAirPlaned; otherwise it starts configuration, through the permission check
         * from Android M.
         */
        public void onClick(View v) {

            int airplane = Settings.System.getInt(getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0);

            if (airplane == 1) {
                isAirPlaned = true;
                AlertDialog.Builder dlg = new AlertDialog.Builder(
                        WifiActivity.this);
                dlg.setTitle(getString(R.string.app_name));
                String msg = getString(R.string.msg_plane_mode_alert);
                dlg.setMessage(msg);
                dlg.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                dlg.show();

            } else {

                int version = Build.VERSION.SDK_INT;

                if( version >= Build.VERSION_CODES.M ){
                    // MarshMellow以降は動的許可
                    permissionCheck();
                }else{
                    configThreadStart();
                }
            }
        }
    }

    /**
     * Sleeps SLEEP_TIME on the calling thread, then starts a run only when wifiManager exists and
     * no run is in progress. It shows a non-cancelable progress dialog and starts Progress on a
     * new thread, and the handler ends the run.
     */
    public void configThreadStart() {

        try {
            if (log_on)
                Log.d(getString(R.string.log_tag), "ConfigClick Sleep Time:" + SLEEP_TIME);
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (wifiManager != null) {
            if (log_on)
                Log.d(getString(R.string.log_tag), "wifiManager:"
                        + wifiManager + " wifiReceiver:" + wifiReceiver);

            if( bNowConfig == false ){
                if (log_on)
                    Log.d(getString(R.string.log_tag), "NowConfig");

                bNowConfig = true;
                bTimeoutSetting = false;

                m_progress = new ProgressDialog(this);
                m_progress.setIndeterminate(true);
                m_progress.setCancelable(false);
                m_progress.setMessage("設定中...");
                m_progress.show();

                thread = new Thread(new Progress());
                thread.start();

            }

        }
    }

    // エラー
    public void configErr(WifiErrorCode error) {
        String msg = null;
        bNowConfig = false;

        if (log_on)
            Log.d(getString(R.string.log_tag), "configErr --- ");

        switch (error) {
            case E_ROOTER_WIFI_OFF: // ROOTER WIFI OFF
                if (log_on)
                    Log.d(getString(R.string.log_tag), "E_ROOTER_WIFI_OFF");
                msg = getString(R.string.wifi_error_rooter);
                url_wifi_error = getString(R.string.wifi_error_rooter_url);
                break;

            case E_CHILD_WIFI_OFF: // CHILD WIFI OFF
                if (log_on)
                    Log.d(getString(R.string.log_tag), "E_CHILD_WIFI_OFF");
                msg = getString(R.string.wifi_error_child);
                url_wifi_error = getString(R.string.wifi_error_child_url);
                break;

            case E_ENCRYPT_ERROR: // 暗号設定ミス
                if (log_on)
                    Log.d(getString(R.string.log_tag), "E_ENCRYPT_ERROR");
                msg = getString(R.string.wifi_error_encrypt);
                url_wifi_error = getString(R.string.wifi_error_encrypt_url);
                break;

            case E_ETC_ERROR: // その他エラー
                if (log_on)
                    Log.d(getString(R.string.log_tag), "E_ETC_ERROR");
                msg = getString(R.string.wifi_error_etc);
                url_wifi_error = getString(R.string.wifi_error_etc_url);
                break;

            case E_WEP_ERROR: // WEP設定ミス
                if (log_on)
                    Log.d(getString(R.string.log_tag), "E_WEP_ERROR");
                msg = getString(R.string.wifi_error_wep);
                url_wifi_error = getString(R.string.wifi_error_wep_url);
                break;

            case E_WEP152_ERROR: // WEP152ビット
                if (log_on)
                    Log.d(getString(R.string.log_tag), "E_WEP152_ERROR");
                msg = getString(R.string.wifi_error_wep152);
                url_wifi_error = getString(R.string.wifi_error_wep152_url);
                break;

            default: // その他エラー
                if (log_on)
                    Log.d(getString(R.string.log_tag), "E_ETC_ERROR");
                msg = getString(R.string.wifi_error_etc);
                url_wifi_error = getString(R.string.wifi_error_etc_url);
                break;
        }

        if (log_on)
            Log.d(getString(R.string.log_tag), "configErr --- ");

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(getString(R.string.app_name));
        dlg.setMessage(msg);

        dlg.setPositiveButton(getString(R.string.button_open_browser),
                new MisstakeConfig());
        dlg.setNegativeButton(getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dlg.show();
    }

    /**
     * Runs on the Timer thread two seconds after endOfApplication. It cancels the timer so that
     * thread ends, then reports RESULT_OK and finishes.
     */
    public class SplashTask extends TimerTask {

        @Override
        public void run() {

            timer.cancel();
            if (log_on)
                Log.d(getString(R.string.log_tag), "Connected WifiActivity finish()");

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * READ_DATA must contain "Pro=", because the jump URL is the text before it; for "abcPro=1"
     * that is "abc", and without it substring throws. When READ_DATA is null or empty the static
     * m_jump_url keeps its earlier value.
     */
    public void confirmBookMark() {

        String _msg;
        Intent intent = getIntent();

        m_read_data = intent.getStringExtra("READ_DATA");
        if (m_read_data != null && !m_read_data.equals("")) {
            m_jump_url = intent.getStringExtra("READ_DATA").substring(0,  intent.getStringExtra("READ_DATA").indexOf("Pro=") );
            if (log_on)
                Log.d(getString(R.string.log_tag),"onCreate JUMP_URL:" + m_jump_url);
        }

        if (log_on)
            Log.d(getString(R.string.log_tag),"JUMP_URL:" + m_jump_url);

        _msg = "ブックマークに登録してブラウザを起動しますか？\n\n" + m_jump_url;

        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(getString(R.string.app_name));
        dlg.setMessage(_msg);

        dlg.setPositiveButton("登録して起動", new BookmarkJumpWebsite());
        dlg.setNeutralButton("登録せずに起動", new JumpWebsite());
        dlg.setNegativeButton("アプリ終了", new CancelJump());
        dlg.show();
    }

    // アプリ終了
    public class CancelJump implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            endOfApplication(true);
        }
    }

    // ブックマーク登録してブラウザ起動
    public class BookmarkJumpWebsite implements DialogInterface.OnClickListener {

        /**
         * Calls bookMarkWebsite with a blank title, then opens m_jump_url in a viewer only if it
         * is non-empty.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {

            bookMarkWebsite(" ", m_jump_url);

            if (m_jump_url == null || m_jump_url.equals("")) {
                return;
            }

            // Webサイトセット
            Uri uri = Uri.parse(m_jump_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    public void bookMarkWebsite(String title, String url) {
    }

    // ブラウザ起動。ブックマークしない場合
    public class JumpWebsite implements DialogInterface.OnClickListener {

        /**
         * Same as BookmarkJumpWebsite without the bookmark call; an empty URL does nothing.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Webサイトセット
            if (m_jump_url == null || m_jump_url.equals("")) {
                return;
            }

            Uri uri = Uri.parse(m_jump_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Disables all three buttons, blocks the back key and shows a toast chosen by ok, then
     * schedules SplashTask on a daemon Timer. The activity finishes with RESULT_OK after two
     * seconds whatever ok is.
     */
    public void endOfApplication(boolean ok) {

        endFlag = true;

        m_config_button.setEnabled(false);
        m_retry_button.setEnabled(false);
        m_info_button.setEnabled(false);

        SplashTask task = new SplashTask();
        timer = new Timer(true);

        Toast toast = Toast.makeText(this,
                (ok == true ? getString(R.string.connect_success)
                        : getString(R.string.connect_failed)),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0); // 表示位置の調整
        toast.show();

        timer.schedule(task, TimeUnit.SECONDS.toMillis(2));
    }

    /**
     * Worker thread for one configuration run. It resets the error code, waits, and reports Wi-Fi
     * off as E_CHILD_WIFI_OFF. Otherwise it starts a scan and runs the path chosen by the QR
     * version and force flags. The version 1 and version 2+ paths each end by sending message 0 to
     * the handler.
     */
    public class Progress implements Runnable {

        @Override
        public void run() {
            boolean bRoot = true;

            bNowConfig = true;

            try {
                Thread.sleep(1000);// ms Wait
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Reset here, after the first pause, so a code left by an earlier run does not leak
            // into this one.
            m_wifi_error_code = WifiErrorCode.E_NO_ERROR;
            if (isAirPlaned) {
                try {
                    Thread.sleep(3000);// ms Wait
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isAirPlaned = false;
            }

            // Nothing is configured when Wi-Fi is off; the error goes straight to the handler.
            if (!wifiManager.isWifiEnabled()) {
                m_wifi_error_code = WifiErrorCode.E_CHILD_WIFI_OFF;
                handler.sendEmptyMessage(0);
            } else {
                // The result is only logged; the scan refreshes the results that searchNetwork and
                // searchNetworkID read.
                boolean b_scan = wifiManager.startScan();
                if (log_on)
                    Log.d(getString(R.string.log_tag), "b_scan = " + b_scan);

                if (m_qr_version == 1) {
                    profile_flow_step1();
                    handler.sendEmptyMessage(0);
                } else if (m_qr_version >= 2) {
                    if (log_on)
                        Log.d(getString(R.string.log_tag), "Progress Ver2");
                    // Version2 プライマリフラグとセカンダリフラグを想定
                    if (m_pri_force_flag && !m_sec_force_flag) {
                        if (log_on)
                            Log.d(getString(R.string.log_tag),
                                    "Force Primary");

                        // Forced primary: the profile is written, then, only if that left no
                        // error, the scan is watched up to 10 s for the SSID. If the connect check
                        // fails and the SSID was never seen, E_ROOTER_WIFI_OFF replaces
                        // E_ENCRYPT_ERROR.
                        setPrimaryNetwork();

                        if (m_wifi_error_code == WifiErrorCode.E_NO_ERROR) {
                            if (searchNetworkID(m_pri_ssid)) {
                                if (log_on)
                                    Log.d(getString(R.string.log_tag),
                                            "Primary HIT");
                            } else {
                                bRoot = false;
                            }

                            if (connectPrimaryNetwork()) {
                                if (log_on)
                                    Log.d(getString(R.string.log_tag),
                                            "Primary Connect Complete");
                            } else {
                                if (!bRoot) {
                                    m_wifi_error_code = WifiErrorCode.E_ROOTER_WIFI_OFF;
                                }
                            }
                        }

                        handler.sendEmptyMessage(0);
                    } else if (!m_pri_force_flag && m_sec_force_flag) {
                        if (log_on)
                            Log.d(getString(R.string.log_tag),
                                    "Force Secondary");

                        // Same steps as the forced-primary branch, applied to the secondary
                        // setting.
                        setSecondaryNetwork();

                        if (m_wifi_error_code == WifiErrorCode.E_NO_ERROR) {
                            if (searchNetworkID(m_sec_ssid)) {
                                if (log_on)
                                    Log.d(getString(R.string.log_tag),
                                            "Secondary HIT");

                            } else {
                                bRoot = false;
                            }

                            if (connectSecondaryNetwork()) {
                                if (log_on)
                                    Log.d(getString(R.string.log_tag),
                                            "Secondary Connect Complete");
                            } else {
                                if (!bRoot) {
                                    m_wifi_error_code = WifiErrorCode.E_ROOTER_WIFI_OFF;
                                }
                            }
                        }

                        handler.sendEmptyMessage(0);
                    } else if (!m_pri_force_flag && !m_sec_force_flag) {
                        if (log_on)
                            Log.d(getString(R.string.log_tag),
                                    "No Force Flag, To Flow Step1");
                        // 強制フラグが【両方】否の場合は、フロー通りの接続処理とする

                        profile_flow_step1();
                        handler.sendEmptyMessage(0);

                    } else {
                        if (log_on)
                            Log.d(getString(R.string.log_tag),
                                    "PRI and SEC Force Flag, Set Primary.");
                        // 強制フラグが【両方】可の場合は、プライマリを優先とする
                        setPrimaryNetwork();

                        if (m_wifi_error_code == WifiErrorCode.E_NO_ERROR) {
                            if (searchNetworkID(m_pri_ssid)) {
                                if (log_on)
                                    Log.d(getString(R.string.log_tag),
                                            "Primary HIT");
                            } else {
                                bRoot = false;
                            }

                            if (connectPrimaryNetwork()) {
                                if (log_on)
                                    Log.d(getString(R.string.log_tag),
                                            "Primary Connect Complete");
                            } else {
                                if (!bRoot) {
                                    m_wifi_error_code = WifiErrorCode.E_ROOTER_WIFI_OFF;
                                }
                            }
                        }
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is bound to
     * the main thread's Looper and handleMessage runs on the UI thread. Message 0 comes from
     * Progress and message 1 from the recheck thread below.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.d(getString(R.string.log_tag), "WifiActivity handleMessage");

            // One last connection check before reporting: a network that came up after the connect
            // step gave up turns E_ENCRYPT_ERROR into success. The check sleeps at least 3 s, so it
            // runs on its own thread, which then sends the message again as what 1.
            if( ( m_wifi_error_code == WifiErrorCode.E_ENCRYPT_ERROR ) && msg.what == 0 ){
                new Thread(new Runnable() {
                    public void run() {
                        if (isConnected(getApplicationContext())) {
                            m_wifi_error_code = WifiErrorCode.E_NO_ERROR;
                        }
                        sendEmptyMessage(1);
                    }
                }).start();
                return;
            }

            // RESULT_OK is set for both outcomes; only endOfApplication or configErr tells them
            // apart on screen.
            setResult(RESULT_OK);
            m_progress.dismiss();
            bNowConfig = false;

            if ( m_wifi_error_code == WifiErrorCode.E_NO_ERROR ) {
                endOfApplication(true);
            } else {
                configErr(m_wifi_error_code);
            }
        }
    };

    /**
     * Tries the secondary first unless it is WEP, and falls back to the primary unless that is
     * WEP. A failed network's profile is deleted. If neither network was seen in a scan, the error
     * becomes E_ROOTER_WIFI_OFF. For example, secondary WEP and primary WPA try only the primary;
     * both WEP give E_WEP_ERROR without writing anything.
     */
    private void profile_flow_step1() {
        // 2G/5G切替プロファイルフロー
        if (log_on)
            Log.d(getString(R.string.log_tag), "profile flow step1 start");

        boolean bRoot = false;

        if (!m_sec_type.equals("WEP")) {
            if (log_on)
                Log.d(getString(R.string.log_tag), "Secondary NO WEP");

            if (searchNetwork(m_sec_ssid)) {
                if (log_on)
                    Log.d(getString(R.string.log_tag), "Secondary HIT");
                bRoot = true;
            } else {
                bRoot = false;
            }

            setSecondaryNetwork();

            if (connectSecondaryNetwork()) {
                if (log_on)
                    Log.d(getString(R.string.log_tag), "Secondary Connect Complete");

            } else {
                // Removes the failed secondary profile by its quoted SSID, waiting up to 5000 ms
                // in 10 ms steps; the result is ignored.
                delete_profiledata("\"" + m_sec_ssid + "\"", 5000, 10);
                if (log_on) Log.d(getString(R.string.log_tag), "delete_sec_profiledata");
                if (log_on)
                    Log.d(getString(R.string.log_tag), "Secondary NO HIT");

                if (!m_pri_type.equals("WEP")) {
                    if (log_on)
                        Log.d(getString(R.string.log_tag), "Primary NO WEP");
                    // プライマリが見つからない場合はセカンダリの検索結果を引き継ぐ
                    if (searchNetwork(m_pri_ssid)) {
                        if (log_on)
                            Log.d(getString(R.string.log_tag), "Primary HIT");
                        bRoot = true;
                    }

                    // For version 1 a non-WPA primary only sets E_ETC_ERROR here, but
                    // connectPrimaryNetwork then replaces that code with its own result.
                    setPrimaryNetwork();

                    if (connectPrimaryNetwork()) {
                        if (log_on)
                            Log.d(getString(R.string.log_tag), "Primary Connect Complete");
                    } else {
                        if (log_on)
                            Log.d(getString(R.string.log_tag), "Primary NO HIT");

                        if (log_on)
                            Log.d(getString(R.string.log_tag), "Primary Secondary NO HIT");
                        if (log_on)
                            Log.d(getString(R.string.log_tag), "delete_pri_profiledata");
                        delete_profiledata("\"" + m_pri_ssid + "\"", 5000, 10);

                        if (!bRoot) {
                            // ROOTERのWIFIがOFF
                            m_wifi_error_code = WifiErrorCode.E_ROOTER_WIFI_OFF;
                        }
                    }
                } else {
                    if (log_on)
                        Log.d(getString(R.string.log_tag), "Primary WEP");
                    m_wifi_error_code = WifiErrorCode.E_WEP_ERROR;
                }
            }
        } else {
            if (log_on)
                Log.d(getString(R.string.log_tag), "Secondary WEP");

            // A WEP secondary is skipped entirely, without writing a profile, and only the primary
            // is tried.
            if (!m_pri_type.equals("WEP")) {
                if (log_on)
                    Log.d(getString(R.string.log_tag), "Primary NO WEP");

                if (searchNetwork(m_pri_ssid)) {
                    if (log_on)
                        Log.d(getString(R.string.log_tag), "Primary HIT");
                    bRoot = true;
                } else {
                    bRoot = false;
                }

                setPrimaryNetwork();

                if (connectPrimaryNetwork()) {
                    if (log_on)
                        Log.d(getString(R.string.log_tag), "Primary Connect Complete");
                } else {
                    if (log_on)
                        Log.d(getString(R.string.log_tag), "delete_pri_profiledata");
                    delete_profiledata("\"" + m_pri_ssid + "\"", 5000, 10);
                    if (!bRoot) {
                        // ROOTERのWIFIがOFF
                        m_wifi_error_code = WifiErrorCode.E_ROOTER_WIFI_OFF;
                    }
                }
            } else {
                if (log_on)
                    Log.d(getString(R.string.log_tag), "Primary WEP");
                if (log_on)
                    Log.d(getString(R.string.log_tag), "Primary Secondary WEP");
                m_wifi_error_code = WifiErrorCode.E_WEP_ERROR;
            }
        }
        if (log_on)
            Log.d(getString(R.string.log_tag), "profile flow step1 end");
    }

    /**
     * Classifies by key length only: 5 or 13 gives WEP_64, 10 or 26 gives WEP_128, and any other
     * length, such as 16 or 32, gives WEP_152, which changeNetworkWEP rejects.
     */
    private WepMode checkWep152(String password) {
        if (password.length() == 5 || password.length() == 13) {
            return WepMode.WEP_64;
        } else if (password.length() == 10 || password.length() == 26) {
            return WepMode.WEP_128;
        } else {
            return WepMode.WEP_152;
        }
    }

    enum WepMode {
        WEP_64, WEP_128, WEP_152
    }

    /**
     * Only the first three characters count, so "WPA2" maps to WPA and "NOPASS" to NOPASS. The
     * type must be at least three characters long, or substring throws.
     */
    private NetworkType setNetworkType(String type) {
        NetworkType network_type;

        String strSlice = type.substring(0, 3);

        if (strSlice.equals("WPA")) {
            network_type = NetworkType.NETWORK_WPA;
        } else if (strSlice.equals("WEP")) {
            network_type = NetworkType.NETWORK_WEP;
        } else if (strSlice.equals("NOP")) {
            network_type = NetworkType.NETWORK_NOPASS;
        } else {
            network_type = NetworkType.NETWORK_INVALID;
        }

        return network_type;
    }

    /**
     * A null password is passed on as an empty string, which changeNetwork turns into -1 without
     * writing a profile, unless the network is open. Always pauses 1 s afterwards, on the calling thread.
     */
    private void setNetwork(String ssid, String password,
                            NetworkType network_type, int wepIndex) {

        if (password == null) {
            retConfig = changeNetwork(new NetworkSetting(ssid, "",
                    network_type, wepIndex));
        } else {
            retConfig = changeNetwork(new NetworkSetting(ssid, password,
                    network_type, wepIndex));
        }
        try {
            Thread.sleep(1000);// ms Wait
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * QR version 1 writes a profile only for a WPA primary and otherwise sets E_ETC_ERROR; version
     * 2 and above write any type. Versions below 1 do nothing.
     */
    private void setPrimaryNetwork() {
        NetworkType network_type;

        if (log_on) Log.d(getString(R.string.log_tag), "call setPrimaryNetwork");

        network_type = setNetworkType(m_pri_type);
        if (m_qr_version == 1) {
            if (network_type == NetworkType.NETWORK_WPA) {
                setNetwork(m_pri_ssid, m_pri_pass, network_type, m_pri_wep_no);
            } else {
                m_wifi_error_code = WifiErrorCode.E_ETC_ERROR;
            }
        } else if (m_qr_version >= 2) {
            setNetwork(m_pri_ssid, m_pri_pass, network_type, m_pri_wep_no);
        }
    }

    /**
     * For QR version 1 a non-WPA secondary writes no profile and only records TYPE_2G, so the
     * following connect check looks for an existing link to that SSID.
     */
    private void setSecondaryNetwork() {
        NetworkType network_type;
        if (log_on)
            Log.d(getString(R.string.log_tag), "call setSecondaryNetwork");

        network_type = setNetworkType(m_sec_type);
        if (m_qr_version == 1) {
            if (network_type == NetworkType.NETWORK_WPA) {
                m_config_type = ConfigType.TYPE_5G;
                setNetwork(m_sec_ssid, m_sec_pass, network_type, m_sec_wep_no);
            } else {
                m_config_type = ConfigType.TYPE_2G;
            }

        } else if (m_qr_version >= 2) {
            setNetwork(m_sec_ssid, m_sec_pass, network_type, m_sec_wep_no);
        }
    }

    /**
     * Makes two checks, each after a 2 s sleep plus the at least 3 s inside isConnected, so a
     * failure takes 10 s or more. It does not look at the current error code, and it always ends
     * by setting E_NO_ERROR or E_ENCRYPT_ERROR.
     */
    private boolean connectPrimaryNetwork() {
        if (log_on)
            Log.d(getString(R.string.log_tag), "call connectPrimaryNetwork");

        // A missing wifiManager only sets E_ETC_ERROR, which the code set after the checks below
        // then replaces.
        if (wifiManager == null) {
            m_wifi_error_code = WifiErrorCode.E_ETC_ERROR;
        }

        now_ssid = m_pri_ssid;

        try {
            Thread.sleep(2000);// ms Wait
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isConnected(getApplicationContext())) {
            m_wifi_error_code = WifiErrorCode.E_NO_ERROR;
            return true;
        }

        // リトライ
        if (log_on)
            Log.d(getString(R.string.log_tag),
                    "WifiActivity primary network connect retry.");
        try {
            Thread.sleep(2000);// ms Wait
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isConnected(getApplicationContext())) {
            m_wifi_error_code = WifiErrorCode.E_NO_ERROR;
            return true;
        }

        // 接続できない場合、暗号設定ミス
        m_wifi_error_code = WifiErrorCode.E_ENCRYPT_ERROR;
        return false;
    }

    /**
     * Same two-check timing as connectPrimaryNetwork, but it returns false at once when an error
     * is already set, for example from setSecondaryNetwork, which leaves that code in place.
     */
    private boolean connectSecondaryNetwork() {
        if (log_on)
            Log.d(getString(R.string.log_tag), "call connectSecondaryNetwork");

        if (!(m_wifi_error_code == WifiErrorCode.E_NO_ERROR)) {
            return false;
        }

        if (wifiManager == null) {
            m_wifi_error_code = WifiErrorCode.E_ETC_ERROR;
        }

        now_ssid = m_sec_ssid;

        try {
            Thread.sleep(2000);// ms Wait
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isConnected(getApplicationContext())) {
            m_wifi_error_code = WifiErrorCode.E_NO_ERROR;
            return true;
        }

        // リトライ
        if (log_on)
            Log.d(getString(R.string.log_tag),
                    "WifiActivity primary network connect retry.");
        try {
            Thread.sleep(2000);// ms Wait
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isConnected(getApplicationContext())) {
            m_wifi_error_code = WifiErrorCode.E_NO_ERROR;
            return true;
        }

        // 接続できない場合、暗号設定ミス
        m_wifi_error_code = WifiErrorCode.E_ENCRYPT_ERROR;
        return false;
    }

    /**
     * Waits 2 s, then reads the scan results twice in a row, and a hit in either pass counts.
     * ScanResult.SSID is compared with the given string by exact equals.
     */
    private boolean searchNetwork( String sui ){
        boolean bHit = false;

        try {
            Thread.sleep(2000);// ms Wait
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        List<ScanResult> scanResultList = wifiManager
                .getScanResults();

        if (log_on)
            Log.d(getString(R.string.log_tag), "scanResultLists = "
                    + scanResultList.size());

        for (ScanResult result : scanResultList) {
            if (log_on)
                Log.d(getString(R.string.log_tag), "scanResultList[" + result.SSID + "]");

            if( result.SSID.equals(  sui )){
                bHit = true;
                break;
            }
        }

        scanResultList = wifiManager.getScanResults();

        if (log_on)
            Log.d(getString(R.string.log_tag), "scanResultLists = "
                    + scanResultList.size());

        for (ScanResult result : scanResultList) {
            if (log_on)
                Log.d(getString(R.string.log_tag), "scanResultList[" + result.SSID + "]");

            if( result.SSID.equals(  sui )){
                bHit = true;
                break;
            }
        }
        return bHit;
    }

    /**
     * Starts a scan and re-reads the results without pausing until the SSID appears or the 10 s
     * timer sets b_search_timer_cancel; either way the timer is cancelled. Returns false on
     * timeout.
     */
    private boolean searchNetworkID( String sui ) {
        boolean bHit = false;

        search_timer = new Timer();
        b_search_timer_cancel = false;
        TimerTask task = new TimerTask() {
            public void run() {
                if (log_on)
                    Log.d(getString(R.string.log_tag), "search timer, time out >> search cancel.");
                b_search_timer_cancel = true;
                search_timer.cancel();
            }
        };
        search_timer.schedule(task, TimeUnit.SECONDS.toMillis(10));


        wifiManager.startScan();

        while (!b_search_timer_cancel) {
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            for (ScanResult result : scanResultList) {
                if ( result.SSID.equals(  sui )) {
                    if (log_on) Log.d(getString(R.string.log_tag), "scanResultList[" + result.SSID + "]");
                    b_search_timer_cancel = true;
                    search_timer.cancel();
                    bHit = true;
                    break;
                }
            }
            if( bHit )
                break;
        }
        return bHit;
    }

    /**
     * Loops while the Wi-Fi NetworkInfo reports CONNECTING, sleeping 3 s per pass. A call
     * therefore never returns in under 3 s, and it has no upper bound while a connection attempt
     * is still in progress. After the sleep it returns false when no TYPE_WIFI entry exists or
     * when the state is anything other than CONNECTED or CONNECTING, and a connection counts
     * only when it is to now_ssid.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        while (true) {
            int type = ConnectivityManager.TYPE_WIFI;

            // Picks the first entry of type TYPE_WIFI; if none exists the loop ends and the method
            // returns false.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            NetworkInfo wifiInfo = null;

            for (int i = 0; i < info.length; i++) {
                int curType = info[i].getType();
                if (curType == type) {
                    wifiInfo = info[i];
                    break;
                }
            }

            try {
                Thread.sleep(3000);// ms Wait 3sec
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (wifiInfo == null) {
                if (log_on)
                    Log.d(getString(R.string.log_tag), "isConnected: NO WIFI TYPE");
                break;
            } else if (wifiInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (wifiInfo.isConnected()) {
                    if (log_on) Log.d(getString(R.string.log_tag), "isConnected: WIFI NETWORK CONNECTED.");
                    // Reports success only when the active Wi-Fi SSID from
                    // NetworkManager.getWiFiSSID equals now_ssid after conversion, so a link to
                    // another network counts as not connected.
                    return NetworkUtil.convertToQuotedString(now_ssid).equals(NetworkManager.getWiFiSSID(context));
                } else {
                    NetworkInfo.State state = wifiInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        if (log_on) Log.d(getString(R.string.log_tag), "isConnected: WIFI NETWORK CONNECTED.");
                        return NetworkUtil.convertToQuotedString(now_ssid).equals(NetworkManager.getWiFiSSID(context));
                    } else if (state == NetworkInfo.State.CONNECTING) {
                        // 接続中の間は再確認する
                        continue;
                    }

                    if (log_on)
                        Log.d(getString(R.string.log_tag), "isConnected: WIFI NETWORK NO CONNECT");
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Returns true at once when no profile with this SSID exists. Otherwise it removes and saves,
     * then polls every interval ms until the SSID is gone (true), the time passes timeoutMs
     * (false) or the sleep is interrupted (false). With 5000 and 10 that is at most about 500
     * lookups.
     */
    private boolean delete_profiledata(String ssid, int timeoutMs, int interval) {
        long startTimer;
        WifiConfiguration existConfig = findNetworkInExistingConfig(ssid);
        if (existConfig == null) {
            if (log_on) Log.d(getString(R.string.log_tag), "[delete_profiledata] " + ssid + " Not found!");
            return true;
        }
        wifiManager.removeNetwork(existConfig.networkId);
        wifiManager.saveConfiguration();

        startTimer = System.currentTimeMillis();
        while (existConfig != null) {
            long elapseTimer = System.currentTimeMillis() - startTimer;
            if (elapseTimer > timeoutMs) {
                if (log_on)
                    Log.d(getString(R.string.log_tag), "Profile Removing wait Timeout!! (" + elapseTimer + ")");
                return false;
            }
            if (log_on)
                Log.d(getString(R.string.log_tag), "Profile Removing wait(" + elapseTimer + ")");
            existConfig = findNetworkInExistingConfig(ssid);
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens m_read_data, which onCreate sets from READ_DATA just before it shows this dialog, in a
     * viewer activity.
     */
    public class VersionUpDlg implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // URLセット
            if (log_on)
                Log.d(getString(R.string.log_tag), "JumpURL = " + m_read_data);
            Uri uri = Uri.parse(m_read_data);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Opens the help URL that configErr stored for the error being shown.
     */
    public class MisstakeConfig implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Uri uri = Uri.parse(url_wifi_error);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    // インフォーマーションボタンクリック
    public class InfoClick implements View.OnClickListener {
        /**
         * Shows the same version dialog as the ABOUT_ID menu item.
         */
        public void onClick(View v) {
            StringBuilder s = new StringBuilder();
            s.append("Version");
            s.append(getString(R.string.about_version));
            AlertDialog.Builder dlg = new AlertDialog.Builder(WifiActivity.this);
            dlg.setTitle(getString(R.string.app_name));
            dlg.setMessage(s.toString());
            dlg.setPositiveButton("OK", aboutListener);
            dlg.show();
        }
    }

    /**
     * Text-size multiplier. For example, 420 dpi with a long side of 1920 gives 1.8, 320 dpi at
     * 1920 gives 0.6, 320 dpi at 1280 gives 1.5, 240 gives 1.0, 120 gives 0.7, and 160 stays at
     * 1.0.
     */
    private float setFontMagni(int densityDPI, int disp_width){
        float magni;

        magni = 1.0f;
        if( densityDPI >= 420 && disp_width >= 1920 )
            magni = 1.8f;
        else if( disp_width >= 1920 )
            magni = 0.6f;
        else if( densityDPI > 240 ){
            magni = 1.5f;
        }else{
            if( densityDPI == 240 )
                magni = 1.0f;
            else if( densityDPI == 120 )
                magni = 0.7f;
        }

        return( magni );

    }


}
