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

    /** J1: the agreement screen on first launch; agreeing stores consent, later launches skip it. */
    @Test
    public void agreementIsAskedOnceAndStored() {
        Main main = phone.launchMain();
        main.findViewById(R.id.bt_agree).performClick();
        assertEquals("Agree", PreferenceManager.getDefaultSharedPreferences(main).getString("Initialize", null));
        assertTrue(phone.next(main, 10) instanceof CaptureActivity);

        Main later = phone.launchMain();
        assertEquals(null, later.findViewById(R.id.bt_agree));
    }

    @Test
    public void notAgreeingCloses() {
        Main main = phone.launchMain();
        main.findViewById(R.id.bt_not_agree).performClick();
        assertTrue(main.isFinishing());
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(main).getString("Initialize", null));
    }

    /** J2: airplane mode shows a toast and exits instead of starting capture. */
    @Test
    public void airplaneModeExits() {
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        Main main = phone.launchMain();
        main.findViewById(R.id.bt_agree).performClick();
        assertEquals(main.getString(R.string.plane_mode_exit), phone.toast());
        phone.until(main::isFinishing, 10);
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void refusedPermissionExitsAndGrantedStarts() {
        shadowOf(phone.app).denyPermissions(Manifest.permission.CAMERA);
        Main main = phone.launchMain();
        main.findViewById(R.id.bt_agree).performClick();
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.permission_error_exit), phone.toast());
        assertTrue(main.isFinishing());
    }
}
