/*
 * Lets the user edit a LAN address and mask length, pre-filled from the "ipaddress" extra in
 * address/length form, with the "candidate" extra shown as a list beside them. onClick trims both
 * fields and checks that the address is four dotted octets, the first in 1–223 and the rest in
 * 0–255. It also checks that the mask length is in 1–30, then returns both values as "ipAddress"
 * and "ipMask" with RESULT_OK. Any failure goes to ErrDlgView, which waits in wait_foreground
 * until task_id is the top task before showing its dialog.
 */
package com.zenlabex.android.rakuraku.hgw;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlabex.android.rakuraku.R;

import java.util.List;

public class SetIpActivity extends Activity implements OnClickListener {

    /**
     * Id of the top task when this screen was created or last resumed; wait_foreground compares
     * against it.
     */
    private int task_id = 0;
    private Button m_info_button;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Top画面を取得
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) yields at most one entry, so task_id ends up holding the id of the
        // task on top.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
        if (taskInfoList != null) {
            for (ActivityManager.RunningTaskInfo info : taskInfoList) {
                task_id = info.id;
                Log.d("rakuraku", "(Create)Get IPSet taskID  = " + info.id);
            }
        }

        // Window タイトルを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Default result, so any exit other than a valid OK press reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        // IP設定登録画面表示
        setContentView(R.layout.setip);

        TextView textView = (TextView) findViewById(R.id.textViewIpList);
        // Cleared first so the list stays empty when no intent is present.
        textView.setText("");

        // 遷移元画面より入力IPアドレス, 候補IPを受け取る
        Intent intent = getIntent();
        if (intent != null) {
            String ipaddress = intent.getExtras().getString("ipaddress");
            intent.getExtras().getString("wanip");
            String candidate = intent.getExtras().getString("candidate");
            String[] ipAndMask = ipaddress.split("/");

            EditText editAddr = (EditText) findViewById(R.id.editIpAddr);
            EditText editMask = (EditText) findViewById(R.id.editIpMask);
            editAddr.setText(ipAndMask[0]);
            editMask.setText(ipAndMask[1]);
            textView.setText(candidate);

        }


        // 設定ボタン
        Button sButton = (Button) findViewById(R.id.button_ok);
        sButton.setOnClickListener(this);


        this.m_info_button = (Button) findViewById(R.id.Info_Button);
        this.m_info_button.setOnClickListener(
                new InfoClick());
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : procInfoList) {
            if (info.processName.indexOf("rakuraku") != -1) {
                Log.d("rakuraku", "Process [" + info.pid + "]" + info.processName);
            }
        }


        //Top画面を取得
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Refreshed on each resume so task_id follows the task this screen is currently in.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
        if (taskInfoList != null) {
            for (ActivityManager.RunningTaskInfo info : taskInfoList) {
                task_id = info.id;
                Log.d("rakuraku", "(Resume)Get IPSet taskID  = " + info.id);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the addFlags in onResume, so the screen is kept on only while this activity
        // is in the foreground.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:

                // 入力情報チェック
                EditText editAddr = (EditText) findViewById(R.id.editIpAddr);
                EditText editMask = (EditText) findViewById(R.id.editIpMask);
                // Both values are trimmed, and the trimmed text is what gets validated and
                // returned.
                String str_addr = editAddr.getText().toString().trim();
                String str_mask = editMask.getText().toString().trim();
                if ((str_addr.length() == 0) || (str_mask.length() == 0)) {
                    ErrDlgView(setIpErrorCode.E_INPUT_IPADDR);
                } else {

                    // IPアドレス:4オクテット、先頭は1-223、以降は0-255
                    String ipstr = str_addr;
                    String[] ary = ipstr.split("\\.");
                    boolean bRet = false;
                    if (ary.length != 4 || str_addr.equals("0.0.0.0")) {
                        bRet = true;
                    } else {
                        int no;
                        for (int i = 0; i < 4; i++) {
                            try {
                                no = Integer.parseInt(ary[i]);
                                if (i == 0) {
                                    if (no < 1 || no > 223) {
                                        bRet = true;
                                        break;
                                    }
                                } else {
                                    if (no < 0 || no > 255) {
                                        bRet = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                // A non-numeric part, such as the "a" in "10.a.0.1", throws
                                // NumberFormatException and marks the address invalid.
                                bRet = true;
                                break;
                            }
                        }
                    }

                    //サブネットマスク長は 1-30 の範囲
                    try {
                        // Checked even when the address has already failed; "24" passes, "0" or
                        // "31" fails, and non-numeric text is caught below.
                        int maskLen = Integer.parseInt(str_mask);
                        if (maskLen < 1 || maskLen > 30) {
                            bRet = true;
                        }
                    } catch (Exception e) {
                        bRet = true;
                    }
                    // One error code covers both address and mask faults, so the same dialog
                    // appears whichever part is wrong.
                    if (bRet) {
                        ErrDlgView(setIpErrorCode.E_INPUT_IPADDR);
                    } else {
                        Intent intent = new Intent();
                        // Returns the trimmed strings as entered; the mask stays text, for example
                        // "24".
                        intent.putExtra("ipAddress", str_addr);
                        intent.putExtra("ipMask", str_mask);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows an About dialog with the app name and "Version" followed by about_version;
     * aboutListener does nothing, so OK only closes it.
     */
    public class InfoClick implements OnClickListener {
        @Override
        public void onClick(View v)
        {
            String strMsg = "Version" + getString(R.string.about_version);
            AlertDialog.Builder dlgAbout = new AlertDialog.Builder(SetIpActivity.this);
            dlgAbout.setTitle(getString(R.string.app_name));
            dlgAbout.setMessage(strMsg);
            dlgAbout.setPositiveButton("OK", aboutListener);
            dlgAbout.show();
        }
    }

    private final DialogInterface.OnClickListener aboutListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            };


    /**
     * エラーダイアログ表示.
     *
     * @param eObj エラー情報
     */
    public void ErrDlgView(setIpErrorCode eObj) {

        String message;

        // For E_INPUT_IPADDR the OK label is placed on the negative button, which only closes the
        // dialog and leaves the entries for correction.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        switch (eObj) {
            case E_INPUT_IPADDR: { // ipaddress error
                Log.d(getString(R.string.log_tag), "E_INPUT_IPADDR");
                message = getString(R.string.msg_ip_set_err);
                builder.setNegativeButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                break;
            }

            default:
                Log.d(getString(R.string.log_tag), "E_ETC_ERROR");
                message = getString(R.string.wifi_error_etc);
                break;
        }
        // Blocks, polling every 100 ms, until task_id is the top task, then shows a dialog that
        // can be closed only by its button.
        wait_foreground();
        Log.d("rakuraku", "wait End(SetIP)");
        builder.setMessage(message);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns only when the top task id equals task_id, with no timeout; an interrupted sleep is
     * ignored and polling resumes.
     */
    private void wait_foreground() {
        while (true) {
            //Top画面を取得
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
            if (taskInfoList != null) {
                for (ActivityManager.RunningTaskInfo info : taskInfoList) {
                    if (info.id == task_id) {
                        Log.d("rakuraku", "top_task.id = " + info.id + " qr_task." +
                                "id = "
                                + task_id);
                        return;
                    }
                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }


    /**
     * エラー種別.
     */
    public enum setIpErrorCode {

        E_INPUT_IPADDR            // 入力情報エラー
    }
}
