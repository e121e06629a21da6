/*
 * Drives CaptureActivity under Robolectric with QR images built by QrCodes, and checks the extras
 * it hands back: router name, SSIDs, network types, passwords, key numbers, force flags and
 * version, or "Unknown" and "-" when a code is rejected. Most tests open the capture screen
 * directly through read, which shows it one image and takes its result. One test goes through Main
 * instead, so the hand-off from capture to the Wi-Fi screen is covered end to end. Each test
 * builds a fresh Phone, which grants the camera permission and joins a home network before
 * anything starts.
 */
package com.zenlabex.android.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenlabex.android.rakuraku.wifi.WifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
    /**
     * Two plain-text Wi-Fi entries shared by several tests; the assertions below show type code
     * "07" arriving as "WPA2-PSK" and "04" as "WPA/WPA2-PSK".
     */
    static final String PROFILE = QrCodes.profile("HomeAP-A", "07", "secret-key1", "0", "00000000",
            "HomeAP-G", "04", "secret-key2", "0", "00000000");
    private final Phone phone = new Phone();

    /** Shows the code to the camera of a CaptureActivity started as Main starts it. */
    private Intent read(String code) throws Exception {
        CaptureActivity capture = phone.capture(QrCodes.image(code));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        return shadowOf(capture).getResultIntent();
    }

    /** From Main, a version-2 code is decoded and its fields go on to the Wi-Fi screen. */
    @Test
    public void decodesVersion2CodeAndHandsItToMain() throws Exception {
        // Stores the consent that the agreement screen would store, so Main skips that screen and
        // goes straight on to capture.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit().putString("Initialize", "Agree").commit();
        // Set before Main launches because Main, not the test, opens the capture screen;
        // Phone.capture sets the same property for the direct path.
        System.setProperty("camera.image", QrCodes.image(QrCodes.v2("AtermTEST1", PROFILE, "2")).getPath());
        Main main = phone.launchMain();
        // Waits up to 10 seconds for Main's start request and launches that activity; the
        // preview's surface callbacks are then fired by hand, as the window would fire them once
        // shown.
        Activity capture = phone.next(main, 10);
        phone.createSurface(capture.findViewById(R.id.preview));
        // Waits for capture to finish and delivers its result to Main under request code 0; Main
        // must then start WifiActivity with the decoded fields copied onto the intent.
        phone.result(capture, main, 0);
        Intent wifi = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WifiActivity.class.getName(), wifi.getComponent().getClassName());
        assertEquals("AtermTEST1", wifi.getStringExtra("MACHINE"));
        assertEquals("HomeAP-A", wifi.getStringExtra("PRI_SSID"));
        assertEquals("WPA2-PSK", wifi.getStringExtra("PRI_TYPE"));
        assertEquals("secret-key1", wifi.getStringExtra("PRI_PASS"));
        assertEquals("HomeAP-G", wifi.getStringExtra("SEC_SSID"));
        assertEquals("WPA/WPA2-PSK", wifi.getStringExtra("SEC_TYPE"));
        assertEquals("2", wifi.getStringExtra("VERSION"));
        // The router name must also be kept where NetworkManager reports it, not only on the
        // intent.
        assertEquals("AtermTEST1", com.zenlabex.android.rakuraku.utility.NetworkManager.getDeviceName());
    }

    @Test
    public void decodesVersion1FieldByField() throws Exception {
        // In version 1 each field is encrypted on its own, and VERSION comes back as "1".
        Intent r = read(QrCodes.v1("AtermTEST2", "HomeAP-A", "WPA2-PSK", "secret-key1", "HomeAP-W", "WEP", "abcde"));
        assertEquals("AtermTEST2", r.getStringExtra("MACHINE"));
        assertEquals("HomeAP-A", r.getStringExtra("PRI_SSID"));
        assertEquals("WPA2-PSK", r.getStringExtra("PRI_TYPE"));
        assertEquals("secret-key1", r.getStringExtra("PRI_PASS"));
        assertEquals("abcde", r.getStringExtra("SEC_PASS"));
        assertEquals("1", r.getStringExtra("VERSION"));

        // Swaps S1's IV and cipher text for four hex digits, far fewer than the 32 the IV alone
        // needs; the test only requires that the primary SSID falls back to "-".
        String shortField = QrCodes.v1("AtermTEST2", "HomeAP-A", "WPA2-PSK", "secret-key1", "HomeAP-W", "WEP", "abcde")
                .replaceFirst("&S1=[0-9A-F]+", "&S1=0011");
        assertEquals("-", read(shortField).getStringExtra("PRI_SSID"));
    }

    /**
     * A code under another key, a foreign code, a short one, and codes with a field missing or
     * malformed all end in "Unknown".
     */
    @Test
    public void foreignOrBrokenCodesReturnUnknown() throws Exception {
        // In order: a profile under a 16-character key other than the one the MAC gives, another
        // product name, a URL without the code prefix, a code with Seri removed, a code with a
        // non-numeric Ver and no other fields, a version-1 code without its MAC, and one whose Pro
        // value is cut short.
        String[] codes = {
                QrCodes.v2("AtermTEST1", PROFILE, "2", "ANOTHERKEY123456"),
                QrCodes.v2("OtherRouter", PROFILE, "2"),
                "http://example.com/",
                QrCodes.v2("AtermTEST1", PROFILE, "3").replace("&Seri=12345", ""),
                QrCodes.URL + "Pro=AtermTEST1&Ver=x",
                QrCodes.v1("AtermTEST2", "HomeAP-A", "WPA2-PSK", "secret-key1", "HomeAP-W", "WEP", "abcde")
                        .replace("&MAC=" + QrCodes.MAC, ""),
                QrCodes.URL + "T=2018&Ver=1&Pro=Ate",
        };
        for (String code : codes) {
            Intent r = read(code);
            // The code itself is the failure message, so a failing case names its own string.
            assertEquals(code, "Unknown", r.getStringExtra("MACHINE"));
            assertEquals("-", r.getStringExtra("PRI_SSID"));
            assertEquals("-", r.getStringExtra("PRI_PASS"));
        }
    }

    /** Profile rules: key numbers by type, the force flags of Opt, and no forced open network. */
    @Test
    public void profileRules() throws Exception {
        // The SSID is written with an HTML entity and expected back as "A&B"; type "01" with key
        // number 3 must come out as WEP key 3.
        Intent forced = read(QrCodes.v2("AtermTEST1", QrCodes.profile("A&amp;B", "01", "abcde", "3", "80000000",
                "HomeAP-G", "07", "secret-key2", "0", "00000000"), "2"));
        assertEquals("A&B", forced.getStringExtra("PRI_SSID"));
        assertEquals("WEP", forced.getStringExtra("PRI_TYPE"));
        assertEquals("3", forced.getStringExtra("PRI_WEP_NO"));
        assertTrue(forced.getBooleanExtra("PRI_FORCE_FLAG", false));
        // The default of true makes a missing SEC_FORCE_FLAG fail, so Opt "00000000" must produce
        // an explicit false, while "80000000" sets PRI_FORCE_FLAG.
        assertFalse(forced.getBooleanExtra("SEC_FORCE_FLAG", true));

        // Each profile breaks one rule: WEP with key number 0, WPA2 with key number 1, type "00"
        // with an empty password and the force flag set, and a five-character WPA2 password; any
        // one of them rejects the whole code.
        String[] invalid = {
                QrCodes.profile("HomeAP-A", "01", "abcde", "0", "00000000", "HomeAP-G", "07", "secret-key2", "0", "00000000"),
                QrCodes.profile("HomeAP-A", "07", "secret-key1", "1", "00000000", "HomeAP-G", "07", "secret-key2", "0", "00000000"),
                QrCodes.profile("HomeAP-A", "00", "", "0", "80000000", "HomeAP-G", "07", "secret-key2", "0", "00000000"),
                QrCodes.profile("HomeAP-A", "07", "short", "0", "00000000", "HomeAP-G", "07", "secret-key2", "0", "00000000"),
        };
        for (String profile : invalid) {
            assertEquals(profile, "Unknown", read(QrCodes.v2("AtermTEST1", profile, "2")).getStringExtra("MACHINE"));
        }
    }

    /** A code newer than the app is marked VERSION_OUT 2 with its own version. */
    @Test
    public void newerCodeIsMarked() throws Exception {
        Intent r = read(QrCodes.v2("AtermTEST1", PROFILE, "3"));
        // The default of 0 makes a missing VERSION_OUT fail; the fields are still decoded although
        // the version is newer.
        assertEquals(2, r.getIntExtra("VERSION_OUT", 0));
        assertEquals("3", r.getStringExtra("VERSION"));
        assertEquals("HomeAP-A", r.getStringExtra("PRI_SSID"));
    }

    /** A frame without a code hands nothing back, as a camera pointed at nothing. */
    @Test
    public void imageWithoutCodeReturnsNothing() throws Exception {
        // A new TYPE_INT_RGB image starts all black, so the frame holds no code and the capture
        // screen must keep running.
        java.io.File blank = java.io.File.createTempFile("blank", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", blank);
        CaptureActivity capture = phone.capture(blank);
        assertFalse(capture.isFinishing());
    }
}
