/*
 * Drives WifiActivity end to end under Robolectric. A code is turned into a QR image and captured,
 * and the capture's result is handed to Main, which opens the Wi-Fi screen. Each test then checks
 * what that screen shows, which dialogs and browser pages its errors lead to, and which
 * WifiConfiguration ends up saved. Through the Phone helper the tests set the networks in range
 * and the joined network, and read back saved profiles, dialogs and toasts. Those settings carry
 * over between screens, so the order of steps inside a test matters.
 */
package com.zenlabex.android.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TextView;

import com.zenlabex.android.rakuraku.wifi.WifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;


@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {
    /**
     * JUnit makes a new test object for each test method, so every test starts from a fresh Phone.
     */
    private final Phone phone = new Phone();
    /**
     * Set by each screen call to the Main that opened the latest screen; the retry test hands the
     * Wi-Fi screen's result back to it.
     */
    private Main main;

    /** Reads the code, then lets Main open the result screen with what the capture returned. */
    private WifiActivity screen(String code) throws Exception {
        // The capture runs to completion before Main is launched, because its result code and
        // intent are read from it afterwards.
        CaptureActivity capture = phone.capture(QrCodes.image(code));
        main = phone.launchMain();
        // Request code 0 is passed together with the capture's own result, so Main reacts as if
        // its capture had just returned.
        shadowOf(main).callOnActivityResult(0, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The screen Main starts next must be a WifiActivity; anything else fails the test with a
        // ClassCastException.
        return (WifiActivity) phone.next(main, 5);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String profile(String net1, String pw1, String ki1, String opt1, String net2, String pw2, String opt2) {
        // Fills in the fixed names HomeAP-A and HomeAP-G and key number 0 for the second entry, so
        // tests pass only what they vary. For example, profile("00", "none", "0", "00000000",
        // "07", "secret-key2", "00000000") gives a first entry the first test shows as open and a
        // second entry it shows as WPA2-PSK.
        return QrCodes.profile("HomeAP-A", net1, pw1, ki1, opt1, "HomeAP-G", net2, pw2, "0", opt2);
    }

    /** The phone joins ssid once the app has written its profile. */
    private void joinsOnceWritten(String ssid) {
        // Saved SSIDs carry double quotes, so the name is quoted for the lookup; the join is
        // simulated only once the profile exists, so it follows the app's own write.
        phone.until(() -> saved("\"" + ssid + "\"") != null, 20);
        phone.joinWifi(ssid, "192.168.1.10");
    }

    private WifiConfiguration saved(String ssid) {
        // Linear scan returning the first profile with that exact quoted SSID, or null when none
        // matches, which the error test relies on to see a removed profile.
        for (WifiConfiguration config : phone.wifi.getConfiguredNetworks()) {
            if (config.SSID.equals(ssid)) {
                return config;
            }
        }
        return null;
    }

    /** The entries of the code; a force flag masks the other entry, an open one is named so. */
    @Test
    public void showsEntriesAndMasksTheUnforcedOne() throws Exception {
        // Here the second entry carries 80000000, and the first entry's SSID shows only as
        // ********, while the second entry's name, type and key fill the views ending in _S.
        WifiActivity wifi = screen(QrCodes.v2("AtermTEST1", profile("00", "none", "0", "00000000", "07", "secret-key2",
                "80000000"), "2"));
        assertEquals("AtermTEST1", text(wifi, R.id.ResultReadText_Machine_V));
        assertEquals("********", text(wifi, R.id.ResultReadText_SSID_V));
        assertEquals("HomeAP-G", text(wifi, R.id.ResultReadText_SSID_V_S));
        assertEquals("WPA2-PSK", text(wifi, R.id.ResultReadText_NetworkType_V_S));
        assertEquals("secret-key2", text(wifi, R.id.ResultReadText_Password_V_S));
        assertTrue(wifi.findViewById(R.id.WiFi_Config_Button).isEnabled());

        // With 00000000 on both entries nothing is masked: the first entry's name appears, and its
        // type 00 reads as the open-network text.
        WifiActivity both = screen(QrCodes.v2("AtermTEST1", profile("00", "none", "0", "00000000", "07", "secret-key2",
                "00000000"), "2"));
        assertEquals("HomeAP-A", text(both, R.id.ResultReadText_SSID_V));
        assertEquals(both.getString(R.string.networktype_open), text(both, R.id.ResultReadText_NetworkType_V));
    }

    @Test
    public void unreadableCodeDisablesConfig() throws Exception {
        // A link whose Pro value the app does not take leads to the capture error dialog; after it
        // is dismissed the SSID shows - and the config button stays disabled.
        WifiActivity wifi = screen("http://example.com/?Pro=Other");
        phone.press(phone.dialog(wifi.getString(R.string.capture_error), 5), DialogInterface.BUTTON_POSITIVE);
        assertEquals("-", text(wifi, R.id.ResultReadText_SSID_V));
        assertFalse(wifi.findViewById(R.id.WiFi_Config_Button).isEnabled());
    }

    @Test
    public void newerCodeOffersTheBrowser() throws Exception {
        // Same layout as the other codes but with 3 as the last argument; the screen then offers
        // the app update, and OK opens a browser on the whole code text.
        String code = QrCodes.v2("AtermTEST1", profile("07", "secret-key1", "0", "00000000", "07", "secret-key2",
                "00000000"), "3");
        WifiActivity wifi = screen(code);
        phone.press(phone.dialog(wifi.getString(R.string.app_update_msg), 5), DialogInterface.BUTTON_POSITIVE);
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is read once.
        Intent browser = shadowOf(wifi).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(code, browser.getDataString());
    }

    /** Retry goes back to capture; info and the About menu item show the version. */
    @Test
    public void retryInfoAndAboutMenu() throws Exception {
        WifiActivity wifi = screen(QrCodes.v2("AtermTEST1", profile("07", "secret-key1", "0", "00000000", "07",
                "secret-key2", "00000000"), "2"));
        // For a code built with 2 as its last argument, both the Info button and the About menu
        // item must show the text Version2.0.7.
        wifi.findViewById(R.id.Info_Button).performClick();
        assertEquals("Version2.0.7", Phone.message(phone.dialog("Version", 5)));

        // RoboMenu lets the test build the options menu without an action bar; it must hold
        // exactly the About item.
        Menu menu = new RoboMenu(wifi);
        wifi.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertEquals(wifi.getString(R.string.menu_about), menu.getItem(0).getTitle().toString());
        // The Info dialog is dismissed first, so the check after the menu selection cannot be met
        // by that older dialog.
        phone.dialog("Version", 5).dismiss();
        wifi.onOptionsItemSelected(menu.getItem(0));
        assertEquals("Version2.0.7", Phone.message(phone.dialog("Version", 5)));

        // Retry finishes the screen; its result goes back to Main under request code 1, and Main
        // must respond by starting CaptureActivity for a result.
        wifi.findViewById(R.id.Read_Retry_Button).performClick();
        phone.result(wifi, main, 1);
        assertEquals(CaptureActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The secondary WPA entry is written quoted, joined, and the screen returns OK. */
    @Test
    public void writesWpaProfileAndConnects() throws Exception {
        // Both names are in range; with no 80000000 flag on either entry, the test expects the
        // profile for the second entry, HomeAP-G, to be written and joined.
        phone.inRange("HomeAP-A", "HomeAP-G");
        WifiActivity wifi = screen(QrCodes.v2("AtermTEST1", profile("07", "secret-key1", "0", "00000000", "04",
                "secret-key2", "00000000"), "2"));
        wifi.findViewById(R.id.WiFi_Config_Button).performClick();
        joinsOnceWritten("HomeAP-G");
        // Waits up to 40 for the screen to finish after the join, before the success toast and
        // RESULT_OK are checked.
        phone.until(wifi::isFinishing, 40);
        assertEquals(wifi.getString(R.string.connect_success), phone.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(wifi).getResultCode());
        WifiConfiguration config = saved("\"HomeAP-G\"");
        // A text passphrase is saved wrapped in double quotes, as WifiConfiguration needs for
        // ASCII keys, with WPA_PSK key management.
        assertEquals("\"secret-key2\"", config.preSharedKey);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
    }

    /** Forced entries: a 64-hex-digit key stays unquoted, a WEP key goes to the slot of its number. */
    @Test
    public void forcedHexWpaAndWepProfiles() throws Exception {
        phone.inRange("HomeAP-A", "HomeAP-G");
        // Sixty-four hex digits form a raw key, which WifiConfiguration takes without quotes, so
        // the saved value must equal it unchanged.
        String hex = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        WifiActivity wpa = screen(QrCodes.v2("AtermTEST1", profile("07", hex, "0", "80000000", "07", "secret-key2",
                "00000000"), "2"));
        wpa.findViewById(R.id.WiFi_Config_Button).performClick();
        joinsOnceWritten("HomeAP-A");
        phone.until(wpa::isFinishing, 40);
        assertEquals(hex, saved("\"HomeAP-A\"").preSharedKey);

        // Key number 3 in the code lands in wepKeys[2] and sets wepTxKeyIndex to 2: the code
        // counts slots from 1, the array from 0. The key is quoted and key management is NONE,
        // which is how WEP is stored.
        WifiActivity wep = screen(QrCodes.v2("AtermTEST1", profile("01", "abcde", "3", "80000000", "07", "secret-key2",
                "00000000"), "2"));
        wep.findViewById(R.id.WiFi_Config_Button).performClick();
        // No join is simulated here; the test waits only for the screen to finish, then reads the
        // first profile saved for HomeAP-A, which must hold the WEP settings.
        phone.until(wep::isFinishing, 40);
        WifiConfiguration config = saved("\"HomeAP-A\"");
        assertEquals("\"abcde\"", config.wepKeys[2]);
        assertEquals(2, config.wepTxKeyIndex);
        assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
    }

    /** An open secondary, without a password, gets key management NONE; four authentication errors remove the profile. */
    @Test
    public void openProfileAndAuthenticationErrors() throws Exception {
        // Only HomeAP-G is in range, and the second entry is open with an empty password, so the
        // saved profile must use key management NONE.
        phone.inRange("HomeAP-G");
        WifiActivity wifi = screen(QrCodes.v2("AtermTEST1", profile("07", "secret-key1", "0", "00000000", "00", "",
                "00000000"), "2"));
        wifi.findViewById(R.id.WiFi_Config_Button).performClick();
        phone.until(() -> saved("\"HomeAP-G\"") != null, 20);
        assertTrue(saved("\"HomeAP-G\"").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        Intent authError = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        // Three errors must leave the profile in place and the fourth must remove it; the phone is
        // idled after each send so the app's receiver has run before the next send or check.
        for (int i = 0; i < 3; i++) {
            phone.app.sendBroadcast(authError);
            phone.idle();
        }
        assertTrue(saved("\"HomeAP-G\"") != null);
        phone.app.sendBroadcast(authError);
        phone.idle();
        assertNull(saved("\"HomeAP-G\""));
    }

    /**
     * Errors the run reports: phone Wi-Fi off, WEP on both entries, a 152-bit WEP key, the router
     * out of range, and the phone staying on another saved network.
     */
    @Test
    public void errorDialogsOpenTheirHelpPages() throws Exception {
        // Both entries use type 01, the both-WEP case; OK on its dialog must open the WEP help
        // page.
        String bothWep = QrCodes.v2("AtermTEST1", QrCodes.profile("HomeAP-A", "01", "abcde", "1", "00000000",
                "HomeAP-G", "01", "fghij", "1", "00000000"), "2");
        WifiActivity wifi = screen(bothWep);
        wifi.findViewById(R.id.WiFi_Config_Button).performClick();
        AlertDialog dialog = phone.dialog(wifi.getString(R.string.wifi_error_wep), 20);
        phone.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(wifi.getString(R.string.wifi_error_wep_url), shadowOf(wifi).getNextStartedActivity().getDataString());

        // A 16-character WEP key on the forced first entry yields the wep152 error dialog.
        WifiActivity wep152 = screen(QrCodes.v2("AtermTEST1", profile("01", "abcdefghijklmnop", "1", "80000000", "07",
                "secret-key2", "00000000"), "2"));
        wep152.findViewById(R.id.WiFi_Config_Button).performClick();
        phone.dialog(wep152.getString(R.string.wifi_error_wep152), 20);

        // The first entry is forced; the phone is then taken out of range and off any network
        // before the press, so the run ends in the router error and its help page.
        WifiActivity away = screen(QrCodes.v2("AtermTEST1", profile("07", "secret-key1", "0", "80000000", "07",
                "secret-key2", "00000000"), "2"));
        phone.inRange(); // the router's network is not in range, so the phone joins nothing
        phone.joinWifi(null, null);
        away.findViewById(R.id.WiFi_Config_Button).performClick();
        phone.press(phone.dialog(away.getString(R.string.wifi_error_rooter), 40), DialogInterface.BUTTON_POSITIVE);
        assertEquals(away.getString(R.string.wifi_error_rooter_url), shadowOf(away).getNextStartedActivity().getDataString());

        // The phone is joined to HomeAP, a network other than the two in the code, while both are
        // in range; the run must report wifi_error_encrypt.
        phone.inRange("HomeAP-A", "HomeAP-G");
        phone.joinWifi("HomeAP", "192.168.1.10");
        WifiActivity other = screen(QrCodes.v2("AtermTEST1", profile("07", "secret-key1", "0", "80000000", "07",
                "secret-key2", "00000000"), "2"));
        other.findViewById(R.id.WiFi_Config_Button).performClick();
        phone.dialog(other.getString(R.string.wifi_error_encrypt), 40);

        // With Wi-Fi off, the same both-WEP code shows wifi_error_child instead of the WEP error
        // seen earlier, so the Wi-Fi-off check comes first.
        phone.wifi.setWifiEnabled(false);
        WifiActivity off = screen(bothWep);
        off.findViewById(R.id.WiFi_Config_Button).performClick();
        phone.dialog(off.getString(R.string.wifi_error_child), 20);
    }

    /** Airplane mode only shows a notice; a refused location permission closes the screen. */
    @Test
    public void airplaneNoticeAndRefusedLocation() throws Exception {
        String code = QrCodes.v2("AtermTEST1", profile("07", "secret-key1", "0", "00000000", "07", "secret-key2",
                "00000000"), "2");
        // With airplane mode on, pressing config only shows the notice; the flag is cleared
        // straight after so the next screen in this test is not affected.
        Settings.System.putInt(phone.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        WifiActivity wifi = screen(code);
        wifi.findViewById(R.id.WiFi_Config_Button).performClick();
        phone.dialog(wifi.getString(R.string.msg_plane_mode_alert), 5);
        Settings.System.putInt(phone.app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

        // Coarse location is denied, and after the press the denial is delivered by hand with
        // request code 0x65; the screen must then finish with the permission error toast.
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiActivity refused = screen(code);
        refused.findViewById(R.id.WiFi_Config_Button).performClick();
        refused.onRequestPermissionsResult(0x65, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());
        assertEquals(refused.getString(R.string.permission_error_exit), phone.toast());
    }
}
