package com.zenlabex.android.rakuraku.hgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlabex.android.rakuraku.Phone;
import com.zenlabex.android.rakuraku.R;
import com.zenlabex.android.rakuraku.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HgwActivityTest {
    static final String[] LINE = {"line_user=u1@isp.example", "line_password=p1", "line_pppoe_ip=203.0.113.7/32",
            "lan_ip=192.168.1.1/24", "reboot_seconds=2"};
    private final Phone phone = new Phone();
    private HgwActivity hgw;

    private static String[] with(String[] base, String... more) {
        String[] all = java.util.Arrays.copyOf(base, base.length + more.length);
        System.arraycopy(more, 0, all, base.length, more.length);
        return all;
    }

    /** HgwActivity as Main's internet setup button starts it. */
    private HgwActivity start() {
        hgw = phone.launch(HgwActivity.class, new Intent(phone.app, HgwActivity.class));
        return hgw;
    }

    private void press(int text, int which) {
        phone.press(phone.dialog(phone.app.getString(text), 40), which);
    }

    private void ok(int text) {
        press(text, DialogInterface.BUTTON_POSITIVE);
    }

    /** Fills the screen HgwActivity opened, presses its OK button and hands the result back. */
    private Activity fill(int requestCode, int okButton, int[] fields, String... values) {
        Activity screen = phone.next(hgw, 40);
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
        screen.findViewById(okButton).performClick();
        phone.result(screen, hgw, requestCode);
        return screen;
    }

    private void password(String... values) {
        int[] fields = values.length == 1 ? new int[]{R.id.editPasswd} : new int[]{R.id.editPasswd, R.id.editPasswdConf};
        fill(HgwActivity.ADMIN_PASSWD, R.id.button_ok, fields, values);
    }

    private void pppoe(String id, String pass) {
        fill(HgwActivity.PPPOE_INPUT, R.id.button_ok, new int[]{R.id.editPPPoEId, R.id.editPPPoEPasswd}, id, pass);
    }

    /**
     * The phone's side of a router restart: its Wi-Fi drops, then joins the router again. The app
     * probes the router once its reboot wait (60 s, 65 s after initialisation) has passed.
     */
    private void rebootSeen(String address) {
        phone.joinWifi(null, null);
        phone.run(4);
        phone.joinWifi("HomeAP", address);
        phone.run(60);
    }

    /** No router, and a router without the needed interface, which opens the browser. */
    @Test
    public void routerNotFoundOrUnsupported() throws Exception {
        start();
        ok(R.string.msg_not_aterm);
        phone.until(hgw::isFinishing, 10);
        try (Router router = new Router(with(LINE, "product=AtermTEST6", "system_mode=1", "support_req=PRODUCT_NAME_GET"))) {
            start();
            ok(R.string.msg_not_support);
            phone.until(() -> shadowOf(hgw).peekNextStartedActivity() != null, 10);
            Intent browser = shadowOf(hgw).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("http://hgw.example", browser.getDataString());
        }
    }

    /** Starts the flow on a router without an admin password and sets one, as the app asks. */
    private void startAndSetPassword() {
        start();
        password("admin-pass", "admin-pass");
    }

    /** No admin password: set it, save, then PPPoE with the stored account comes up. */
    @Test
    public void adminPasswordThenPppoeComplete() throws Exception {
        try (Router router = new Router(with(LINE, "product=AtermTEST1", "system_mode=1",
                "pppoe_user=u1@isp.example", "pppoe_password=p1"))) {
            startAndSetPassword();
            ok(R.string.msg_net_set_fin);
            phone.until(hgw::isFinishing, 10);
        }
    }

    /**
     * A shipping-password model refuses a wrong one, takes the right one, then the change; a
     * skip keeps the shipping password for the commands that follow, here the account's.
     */
    @Test
    public void shippingPassword() throws Exception {
        String[] model = with(LINE, "product=AtermTEST3", "device_type=IN_WEBPW", "shipping_password=ship-1234",
                "system_mode=1");
        try (Router router = new Router(with(model, "pppoe_user=u1@isp.example", "pppoe_password=p1"))) {
            start();
            password("wrong-one");
            ok(R.string.pwd_init_pas_error);
            password("ship-1234");
            press(R.string.msg_adminpass_hgw_set, DialogInterface.BUTTON_NEGATIVE);
            password("new-pass", "new-pass");
            ok(R.string.msg_net_set_fin);
        }
        try (Router router = new Router(model)) {
            start();
            password("ship-1234");
            press(R.string.msg_adminpass_hgw_set, DialogInterface.BUTTON_POSITIVE);
            ok(R.string.msg_input_net_id_pass);
            pppoe("u1@isp.example", "p1");
            ok(R.string.msg_net_set_fin);
        }
    }

    /** A router with an unknown admin password is initialised, with its reboot awaited. */
    @Test
    public void initialisationWithReboot() throws Exception {
        try (Router router = new Router(with(LINE, "product=AtermTEST1", "admin_password=old-pass", "system_mode=1"))) {
            start();
            ok(R.string.msg_rooter_init);
            password("wrong-one");
            ok(R.string.pwd_init_pas_error);
            password("old-pass");
            rebootSeen("192.168.1.10");
            Activity screen = phone.next(hgw, 60);
            assertTrue(screen instanceof AdminPasswdActivity);
            assertTrue(screen.findViewById(R.id.editPasswdConf) != null);
        }
    }

    /**
     * No account: the PPPoE screen, set, save, then the countdown until the internet answers;
     * its dialog shows though another app came to front meanwhile.
     */
    @Test
    public void pppoeNoAccountCountdown() throws Exception {
        try (Router router = new Router(with(LINE, "product=AtermTEST1", "system_mode=1"))) {
            startAndSetPassword();
            ok(R.string.msg_input_net_id_pass);
            java.util.concurrent.atomic.AtomicBoolean back = phone.elsewhere(60);
            pppoe("u1@isp.example", "p1");
            ok(R.string.msg_net_set_fin);
            assertTrue(!back.get());
        }
    }

    /** A refused account is entered again; a model that needs it restarts, then completes. */
    @Test
    public void pppoeRefusedAccountRestart() throws Exception {
        try (Router router = new Router(with(LINE, "product=AtermTEST4", "device_type=NEED_REBOOT", "system_mode=1",
                "pppoe_user=u1@isp.example", "pppoe_password=old"))) {
            startAndSetPassword();
            ok(R.string.msg_id_pass_retry);
            pppoe("u1@isp.example", "p1");
            ok(R.string.msg_aterm_restart);
            rebootSeen("192.168.1.10");
            ok(R.string.msg_net_set_fin);
        }
    }

    /** The account is taken but nothing answers beyond the line: the failed dialog. */
    @Test
    public void pppoeUpWithoutInternetFails() throws Exception {
        try (Router router = new Router("product=AtermTEST1", "system_mode=1", "lan_ip=192.168.1.1/24",
                "line_user=u1@isp.example", "line_password=p1", "pppoe_user=u1@isp.example", "pppoe_password=p1")) {
            startAndSetPassword();
            ok(R.string.msg_error_finish_msg);
            phone.until(hgw::isFinishing, 10);
        }
    }

    @Test
    public void pppoeCableDown() throws Exception {
        try (Router router = new Router(with(LINE, "product=AtermTEST1", "system_mode=1", "wan_cable=false"))) {
            startAndSetPassword();
            ok(R.string.msg_wan_cable_insert);
            phone.dialog(phone.app.getString(R.string.msg_wan_cable_insert), 40);
        }
    }

    /** Local router mode with a WAN address: complete, or complete behind NAT. */
    @Test
    public void localRouterComplete() throws Exception {
        try (Router router = new Router(with(LINE, "product=AtermTEST1", "system_mode=2",
                "local_wan_ip=203.0.113.20/24"))) {
            startAndSetPassword();
            ok(R.string.msg_net_set_fin);
        }
        try (Router router = new Router(with(LINE, "product=AtermTEST1", "system_mode=2", "local_wan_ip=10.0.0.20/8"))) {
            startAndSetPassword();
            ok(R.string.msg_internet_setting_finish_caution);
        }
    }

    /** No WAN address on a PPPoE line: PADI probe, account, PPPoE mode, save, restart, complete. */
    @Test
    public void localRouterSwitchesToPppoe() throws Exception {
        try (Router router = new Router(with(LINE, "product=AtermTEST5", "padi=true", "system_mode=2"))) {
            startAndSetPassword();
            ok(R.string.msg_pppoe_mode_chg);
            pppoe("u1@isp.example", "p1");
            ok(R.string.msg_aterm_restart);
            rebootSeen("192.168.1.10");
            ok(R.string.msg_net_set_fin);
        }
    }

    /** The WAN address falls in the LAN: new LAN address, the phone moves, save, restart. */
    @Test
    public void ipConflict() throws Exception {
        try (Router router = new Router(with(LINE, "product=AtermTEST1", "system_mode=2",
                "local_wan_ip=192.168.1.50/24"))) {
            startAndSetPassword();
            ok(R.string.msg_ip_competing);
            Activity setIp = phone.next(hgw, 40);
            assertEquals("192.168.1.1", ((EditText) setIp.findViewById(R.id.editIpAddr)).getText().toString());
            assertEquals("24", ((EditText) setIp.findViewById(R.id.editIpMask)).getText().toString());
            assertEquals("192.168.1.1/24", ((TextView) setIp.findViewById(R.id.textViewIpList)).getText().toString());
            ((EditText) setIp.findViewById(R.id.editIpAddr)).setText("172.16.0.1");
            setIp.findViewById(R.id.button_ok).performClick();
            phone.result(setIp, hgw, HgwActivity.SETIP_ADDR);
            phone.run(2);
            phone.joinWifi("HomeAP", "172.16.0.10");
            ok(R.string.msg_aterm_restart);
            rebootSeen("172.16.0.10");
            ok(R.string.msg_internet_setting_finish_caution);
        }
    }

    /** The candidate address: 172.16.0.1/24 when the WAN prefix is the shorter, else by PADI support. */
    @Test
    public void candidateAddress() throws Exception {
        String[][] cases = {{"192.168.1.50/16", "false", "172.16.0.1/24"}, {"192.168.1.50/24", "true", "192.168.11.1/24"}};
        for (String[] c : cases) {
            try (Router router = new Router(with(LINE, "product=AtermTEST1", "system_mode=2", "local_wan_ip=" + c[0],
                    "padi=" + c[1]))) {
                startAndSetPassword();
                ok(R.string.msg_ip_competing);
                Activity setIp = phone.next(hgw, 40);
                assertEquals(c[2], ((TextView) setIp.findViewById(R.id.textViewIpList)).getText().toString());
            }
        }
    }

    /** Switching to the network the phone is already on leaves the saved networks as they are. */
    @Test
    public void ssidSwitchToTheCurrentNetwork() {
        assertTrue(com.zenlabex.android.rakuraku.utility.NetworkManager.connectWifiToSSID(phone.app, "HomeAP"));
        assertEquals(null, shadowOf(phone.wifi).getLastEnabledNetwork());
    }

    @Test
    public void privateAddresses() {
        HgwActivity activity = start();
        for (String ip : new String[]{"10.1.2.3", "172.16.0.1", "172.31.255.1", "192.168.0.1"}) {
            assertTrue(ip, activity.checkPrivateIP(ip));
        }
        for (String ip : new String[]{"172.15.0.1", "172.32.0.1", "192.169.0.1", "11.0.0.1", "203.0.113.7"}) {
            assertTrue(ip, !activity.checkPrivateIP(ip));
        }
    }
}
