/*
 * Launches AdminPasswdActivity, PPPoEActivity and SetIpActivity directly with the extras
 * HgwActivity would pass, types into their fields and presses OK. Each press either opens an
 * AlertDialog whose message names the rule that failed, or finishes the screen with RESULT_OK and
 * the entry in its result intent. submit tells these apart by whether a dialog appeared.
 */
package com.zenlabex.android.rakuraku.hgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlabex.android.rakuraku.Phone;
import com.zenlabex.android.rakuraku.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The input screens HgwActivity opens, with the extras it passes. */
@RunWith(RobolectricTestRunner.class)
public class InputScreensTest {
    private final Phone phone = new Phone();

    /**
     * passConf chooses the layout: passConfInput gives the change screen with a confirm field,
     * passConfNoInput the first-time screen without one; topmsg fills textView1.
     */
    private AdminPasswdActivity admin(String passConf) {
        Intent intent = new Intent(phone.app, AdminPasswdActivity.class).putExtra("topmsg", "top")
                .putExtra("msgmsg", "msg").putExtra("commmsg", "comm").putExtra("passConf", passConf);
        return phone.launch(AdminPasswdActivity.class, intent);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses OK and returns the error the screen shows, or null when it closed with the entry. */
    private String submit(Activity activity) {
        // Clearing Robolectric's dialog record first means any dialog found afterwards was opened
        // by this press, so null means the entry was accepted.
        ShadowDialog.reset();
        activity.findViewById(R.id.button_ok).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : Phone.message((android.app.AlertDialog) dialog);
    }

    /** Change screen rules, in order: empty, over 64 characters, mismatch; then the entry. */
    @Test
    public void adminPasswordChangeScreen() {
        AdminPasswdActivity screen = admin("passConfInput");
        assertEquals("top", ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
        // With both fields empty, the press fails first with msg_pass_input_error.
        assertEquals(screen.getString(R.string.msg_pass_input_error), submit(screen));
        // Sixty-five a characters, built by replacing the NULs of a fresh char array; that is one
        // over the 64 limit, and both fields are equal so only length can fail.
        String long65 = new String(new char[65]).replace('\0', 'a');
        type(screen, R.id.editPasswd, long65);
        type(screen, R.id.editPasswdConf, long65);
        assertEquals(screen.getString(R.string.pwd_pass_error), submit(screen));
        type(screen, R.id.editPasswd, "secret-1");
        type(screen, R.id.editPasswdConf, "secret-2");
        // The length rule is now met but the two entries differ, which gives the mismatch error.
        assertEquals(screen.getString(R.string.msg_pass_check_error), submit(screen));
        type(screen, R.id.editPasswdConf, "secret-1");
        assertNull(submit(screen));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The accepted password returns under newPasswd.
        assertEquals("secret-1", shadowOf(screen).getResultIntent().getStringExtra("newPasswd"));
    }

    /** The first-time screen has one field; cancel asks first and leaves RESULT_CANCELED. */
    @Test
    public void adminPasswordFirstScreenAndCancel() {
        AdminPasswdActivity screen = admin("passConfNoInput");
        // The first-time layout has no confirm field at all, and an empty entry gets its own
        // message.
        assertNull(screen.findViewById(R.id.editPasswdConf));
        assertEquals(screen.getString(R.string.msg_pass_init_input_error), submit(screen));
        screen.findViewById(R.id.button_cancel).performClick();
        // Cancel only asks msg_break_conf; the screen keeps running until OK is pressed, then
        // finishes with RESULT_CANCELED.
        android.app.AlertDialog ask = phone.dialog(screen.getString(R.string.msg_break_conf), 5);
        assertFalse(screen.isFinishing());
        phone.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** Both fields are needed; the entry comes back as pppoeId and pppoePasswd. */
    @Test
    public void pppoeAccountScreen() {
        PPPoEActivity screen = phone.launch(PPPoEActivity.class, new Intent(phone.app, PPPoEActivity.class));
        type(screen, R.id.editPPPoEId, "u1@isp.example");
        // With only the id typed, the press is refused with msg_id_pass_input_error.
        assertEquals(screen.getString(R.string.msg_id_pass_input_error), submit(screen));
        type(screen, R.id.editPPPoEPasswd, "p1");
        assertNull(submit(screen));
        assertEquals("u1@isp.example", shadowOf(screen).getResultIntent().getStringExtra("pppoeId"));
        assertEquals("p1", shadowOf(screen).getResultIntent().getStringExtra("pppoePasswd"));
    }

    /** First octet 1-223, others 0-255, mask 1-30; a good entry comes back trimmed. */
    @Test
    public void lanAddressScreen() {
        // ipaddress is split at the slash into the address and mask fields, and candidate is shown
        // as is in the list view.
        Intent intent = new Intent(phone.app, SetIpActivity.class).putExtra("ipaddress", "192.168.1.1/24")
                .putExtra("wanip", "192.168.1.50/24").putExtra("candidate", "172.16.0.1/24");
        SetIpActivity screen = phone.launch(SetIpActivity.class, intent);
        assertEquals("192.168.1.1", ((EditText) screen.findViewById(R.id.editIpAddr)).getText().toString());
        assertEquals("24", ((EditText) screen.findViewById(R.id.editIpMask)).getText().toString());
        assertEquals("172.16.0.1/24", ((TextView) screen.findViewById(R.id.textViewIpList)).getText().toString());
        // Each row breaks one rule: 0 or 224 as first octet, an octet of 256, three octets, an
        // empty octet, mask 0 or 31, a mask that is not a number, or an empty address.
        String[][] bad = {{"0.0.0.0", "24"}, {"224.0.0.1", "24"}, {"0.1.2.3", "24"}, {"10.0.0.256", "24"},
                {"10.0.0", "24"}, {"10..0.1", "24"}, {"10.0.0.1", "0"}, {"10.0.0.1", "31"}, {"10.0.0.1", "x"}, {"", "24"}};
        for (String[] entry : bad) {
            type(screen, R.id.editIpAddr, entry[0]);
            type(screen, R.id.editIpMask, entry[1]);
            // The row is used as the assertion message so that a failure names the entry.
            assertEquals(entry[0] + "/" + entry[1], screen.getString(R.string.msg_ip_set_err), submit(screen));
        }
        // Surrounding spaces are dropped, and the upper bounds 223 and 30 are accepted.
        type(screen, R.id.editIpAddr, " 223.255.0.1 ");
        type(screen, R.id.editIpMask, "30");
        assertNull(submit(screen));
        assertEquals("223.255.0.1", shadowOf(screen).getResultIntent().getStringExtra("ipAddress"));
        assertEquals("30", shadowOf(screen).getResultIntent().getStringExtra("ipMask"));
    }
}
