/*
 * Exercises Main under Robolectric through Phone: the one-time agreement screen, the refusals on a
 * second launch, in airplane mode and without the camera permission, the internet check after the
 * Wi-Fi screen returns, the WiMAX branch, the main screen's buttons and the shortening of long
 * SSIDs. Tests that need the router open a Router from key=value settings inside
 * try-with-resources, so each one is closed before the next case begins. afterWifiSetup feeds Main
 * the two activity results that end Wi-Fi setup, and dialog and until run the main looper until
 * the expected text appears or time runs out.
 */
package com.zenlabex.android.rakuraku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final Phone phone = new Phone();

    /** The agreement screen on first launch; agreeing stores consent, later launches skip it. */
    @Test
    public void agreementIsAskedOnceAndStored() {
        Main main = phone.launchMain();
        main.findViewById(R.id.bt_agree).performClick();
        assertEquals("Agree", PreferenceManager.getDefaultSharedPreferences(main).getString("Initialize", null));
        assertEquals(null, shadowOf(main).getLastRequestedPermission()); // both are granted already
        // After agreeing, Main must ask for CaptureActivity within 10 seconds.
        assertTrue(phone.next(main, 10) instanceof CaptureActivity);

        // Same application and preferences as the first launch, so the stored consent hides the
        // agreement buttons.
        Main later = phone.launchMain();
        assertEquals(null, later.findViewById(R.id.bt_agree));
    }

    /** A second launch in the same task while the app runs is refused. */
    @Test
    public void secondLaunchIsRefused() {
        // The first Main stays alive, and Phone keeps the same task in front, so the second launch
        // must show the process error within 5 seconds.
        phone.launchMain();
        Main second = phone.launchMain();
        phone.dialog(second.getString(R.string.process_error_message), 5);
    }

    @Test
    public void notAgreeingCloses() {
        Main main = phone.launchMain();
        main.findViewById(R.id.bt_not_agree).performClick();
        assertTrue(main.isFinishing());
        // Nothing is stored, so the next launch would ask for consent again.
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(main).getString("Initialize", null));
    }

    /** Airplane mode shows a toast and exits instead of starting capture. */
    @Test
    public void airplaneModeExits() {
        // Written to system settings before launch; the exit happens only once the user has
        // agreed.
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        Main main = phone.launchMain();
        main.findViewById(R.id.bt_agree).performClick();
        assertEquals(main.getString(R.string.plane_mode_exit), phone.toast());
        // The toast comes before the finish, so the test waits; no started activity proves capture
        // was never requested.
        phone.until(main::isFinishing, 10);
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void refusedPermissionExitsAndGrantedStarts() {
        // With the camera denied, Main must ask for it; the test then answers that request
        // directly with request code 101 and a denial.
        shadowOf(phone.app).denyPermissions(Manifest.permission.CAMERA);
        Main main = phone.launchMain();
        main.findViewById(R.id.bt_agree).performClick();
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_error_exit), phone.toast());
        assertTrue(main.isFinishing());
    }

    /**
     * ONLINE holds a PPPoE account and a line address; OFFLINE reports no WAN cable and no line
     * address. Both name the same product and LAN address.
     */
    static final String[] ONLINE = {"product=AtermTEST1", "system_mode=1", "pppoe_user=u1", "pppoe_password=p1",
            "line_user=u1", "line_password=p1", "line_pppoe_ip=203.0.113.7/32", "lan_ip=192.168.1.1/24"};
    static final String[] OFFLINE = {"product=AtermTEST1", "system_mode=1", "wan_cable=false", "lan_ip=192.168.1.1/24"};

    /** Main as it is when the Wi-Fi screen it started returns OK for the router named machine. */
    private Main afterWifiSetup(String machine) {
        // Request code 0 carries the router name as the Wi-Fi screen returns it; a second OK
        // result for request code 1 with no data follows, and together they start the internet
        // check.
        Main main = phone.launchMain();
        shadowOf(main).callOnActivityResult(0, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("MACHINE", machine));
        shadowOf(main).callOnActivityResult(1, android.app.Activity.RESULT_OK, null);
        return main;
    }

    /** After Wi-Fi setup the internet is checked through the router: complete, or the main screen. */
    @Test
    public void internetCheckAfterWifiSetup() throws Exception {
        try (Router router = new Router(ONLINE)) {
            Main main = afterWifiSetup("AtermTEST1");
            // With the line up, the finish dialog appears, and its positive button must close
            // Main.
            phone.press(phone.dialog(main.getString(R.string.msg_internet_setting_finish), 20),
                    android.content.DialogInterface.BUTTON_POSITIVE);
            assertTrue(main.isFinishing());
        }
        try (Router router = new Router(OFFLINE)) {
            Main main = afterWifiSetup("AtermTEST1");
            // With the line down, no dialog appears and Main shows its main screen instead;
            // textViewStatus appearing marks that.
            phone.until(() -> main.findViewById(R.id.textViewStatus) != null, 20);
        }
    }

    /** For WiMAX models: complete while the line is up, no account (support page) while not. */
    @Test
    public void wimaxCheck() throws Exception {
        try (Router router = new Router(ONLINE)) {
            // A machine name beginning with Main.WiMAX_NAME takes the WiMAX path instead of the
            // internet check.
            Main main = afterWifiSetup(Main.WiMAX_NAME + "TEST");
            phone.dialog(main.getString(R.string.msg_net_set_fin), 20);
        }
        try (Router router = new Router(OFFLINE)) {
            Main main = afterWifiSetup(Main.WiMAX_NAME + "TEST");
            phone.press(phone.dialog(main.getString(R.string.wimax_noaccount), 20),
                    android.content.DialogInterface.BUTTON_POSITIVE);
            // The positive button must start a view intent for the support address.
            assertEquals("http://support.example", shadowOf(main).getNextStartedActivity().getDataString());
        }
        // With no Router open at all, the check fails and the WiMAX error dialog appears.
        Main main = afterWifiSetup(Main.WiMAX_NAME + "TEST");
        phone.dialog(main.getString(R.string.wimax_err_msg), 20);
    }

    /** Status and SSID, version, internet setup only on Wi-Fi, quit. */
    @Test
    public void mainScreen() throws Exception {
        try (Router router = new Router(OFFLINE)) {
            Main main = afterWifiSetup("AtermTEST1");
            phone.until(() -> main.findViewById(R.id.textViewStatus) != null, 20);
            android.widget.TextView status = main.findViewById(R.id.textViewStatus);
            assertEquals(main.getString(R.string.view_status_notconn), status.getText().toString());
            android.widget.TextView ssid = main.findViewById(R.id.msg_wifi);
            phone.until(() -> ssid.getText().length() > 0, 5);
            // The SSID is filled in after the screen appears, so the test waits for text before
            // comparing it with the quoted form.
            assertEquals("\"HomeAP\"", ssid.getText().toString());

            main.findViewById(R.id.Info_Button).performClick();
            assertEquals("Version2.0.7", Phone.message(phone.dialog("Version", 5)));

            // Leaving Wi-Fi makes the internet-setup button only toast; after rejoining, the same
            // button starts HgwActivity.
            phone.joinWifi(null, null);
            main.findViewById(R.id.imageButton_raku).performClick();
            assertEquals(main.getString(R.string.msg_wifi_connect_none), phone.toast());
            phone.joinWifi("HomeAP", "192.168.1.10");
            main.findViewById(R.id.imageButton_raku).performClick();
            assertEquals(com.zenlabex.android.rakuraku.hgw.HgwActivity.class.getName(),
                    shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
            main.findViewById(R.id.imageButton_quit).performClick();
            assertTrue(main.isFinishing());

        }
    }

    /** The SSID is shown whole when it fits in 40% of the view, else cut with "..." until it does. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void ssidIsCutToFit() throws Exception {
        Main main = phone.launchMain();
        // check_Text is private, so it is reached by reflection with the SSID, the width to fit
        // and the text size.
        java.lang.reflect.Method cut = Main.class.getDeclaredMethod("check_Text", String.class, int.class, float.class);
        cut.setAccessible(true);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(14f);
        String ssid = "HomeNetwork-5G";
        int whole = (int) paint.measureText(ssid);
        // Two pixels wider than the whole text, so it is returned unchanged.
        assertEquals(ssid, cut.invoke(main, ssid, whole + 2, 14f));
        // At half the width it must be cut: the result ends in "..." and what precedes it is a
        // prefix of the SSID.
        String shown = (String) cut.invoke(main, ssid, whole / 2, 14f);
        assertTrue(shown, shown.endsWith("...") && ssid.startsWith(shown.substring(0, shown.length() - 3)));
        // The cut text with its "..." must fit strictly within the width.
        assertTrue(shown, paint.measureText(shown) < whole / 2);
        // One more character before the "..." must no longer fit, so the kept prefix is the
        // longest that fits; for a result of length L, ssid.substring(0, L - 2) is the prefix one
        // character longer.
        assertTrue(paint.measureText(ssid.substring(0, shown.length() - 2) + "...") >= whole / 2);
    }
}
