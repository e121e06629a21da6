package com.zenlabex.android.rakuraku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the phone's part under Robolectric, as Android would for the app: lists the app's task as
 * the running task, holds the phone's Wi-Fi state, starts the activities the app asks for and
 * hands their results back to the caller.
 */
public final class Phone {
    public static final int TASK_ID = 7;
    public final Application app = RuntimeEnvironment.getApplication();
    public final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    public Phone() {
        front(TASK_ID);
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        com.zenlabex.android.rakuraku.utility.HttpGetTask.http_get_responce = 0; // a fresh app process
        joinWifi("HomeAP", "192.168.1.10");
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeAP\"";
        wifi.addNetwork(home);
        if (System.getProperty("phone.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    /** The task whose id is given is in front. */
    private void front(int id) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = id;
        task.topActivity = new ComponentName(app, Main.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /**
     * Another app comes to front; the app's task is back after the given seconds, so that a wait
     * for the front cannot hang a test. The flag tells whether it is back.
     */
    public java.util.concurrent.atomic.AtomicBoolean elsewhere(double seconds) {
        front(TASK_ID + 1);
        java.util.concurrent.atomic.AtomicBoolean back = new java.util.concurrent.atomic.AtomicBoolean();
        Thread thread = new Thread(() -> {
            try {
                Thread.sleep((long) (seconds * 1000));
            } catch (InterruptedException e) {
                return;
            }
            back.set(true);
            front(TASK_ID);
        });
        thread.setDaemon(true);
        thread.start();
        return back;
    }

    /** Joins (ssid non-null) or leaves the Wi-Fi network; the phone's connectivity follows. */
    public void joinWifi(String ssid, String address) {
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        if (ssid != null) {
            shadow.setSSID(ssid);
            shadow.setSupplicantState(SupplicantState.COMPLETED);
            try {
                shadow.setInetAddress(InetAddress.getByName(address));
            } catch (java.net.UnknownHostException e) {
                throw new AssertionError(e);
            }
        } else {
            shadow.setSupplicantState(SupplicantState.DISCONNECTED);
        }
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo net = ShadowNetworkInfo.newInstance(
                ssid != null ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                ssid != null ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        shadowOf(cm).setActiveNetworkInfo(net);
    }

    /** The access points in range. */
    public void inRange(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult result = new ScanResult();
            result.SSID = ssid;
            results.add(result);
        }
        shadowOf(wifi).setScanResults(results);
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Main as the launcher starts it. */
    public Main launchMain() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, Main.class);
        return launch(Main.class, intent);
    }

    /** Starts the activity that caller asked for, once it has asked. */
    public Activity next(Activity caller, double seconds) {
        until(() -> {
            while (shadowOf(caller).peekNextStartedActivityForResult() != null
                    && shadowOf(caller).peekNextStartedActivityForResult().intent.getComponent() == null) {
                shadowOf(caller).getNextStartedActivityForResult(); // a permission request, answered by grants
            }
            return shadowOf(caller).peekNextStartedActivityForResult() != null;
        }, seconds);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for child to finish and hands its result back to caller. */
    public void result(Activity child, Activity caller, int requestCode) {
        until(child::isFinishing, 30);
        shadowOf(caller).receiveResult(new Intent(app, child.getClass()), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    /** Points the camera at the image and opens CaptureActivity as Main starts it, its surface created. */
    public CaptureActivity capture(java.io.File image) {
        System.setProperty("camera.image", image.getPath());
        CaptureActivity capture = launch(CaptureActivity.class, new Intent(app, CaptureActivity.class));
        createSurface(capture.findViewById(R.id.preview));
        return capture;
    }

    /** Creates the surface of a SurfaceView, as the window does once it is shown. */
    public void createSurface(View surfaceView) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) surfaceView).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** Lets the app run for real seconds, its clock ten times faster. */
    public void run(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        until(() -> System.nanoTime() > end, seconds + 60);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock ten times faster than real time, until condition holds. */
    public void until(BooleanSupplier condition, double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out; screen: " + screen());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Waits for a new dialog whose message holds text, and returns it. */
    public AlertDialog dialog(String text, double seconds) {
        until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && message((AlertDialog) d).contains(text);
        }, seconds);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(AlertDialog dialog) {
        CharSequence message = ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage();
        return message == null ? "" : message.toString();
    }

    /** Presses a dialog's button (DialogInterface.BUTTON_POSITIVE and so on). */
    public void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the screen shows: the texts of the focused activity's views, the dialog and toast. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            out.append("[dialog] ").append(message((AlertDialog) dialog)).append('\n');
        }
        if (toast() != null) {
            out.append("[toast] ").append(toast()).append('\n');
        }
        return out.toString();
    }

    public static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
