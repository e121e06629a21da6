/*
 * Asks for a PPPoE user id and password and returns them to the launching activity as the
 * "pppoeId" and "pppoePasswd" extras with RESULT_OK. onClick accepts the pair only when both
 * fields are non-empty; otherwise ErrDlgView shows the input error. task_id is captured in
 * onCreate and onResume, and wait_foreground holds the error dialog back until that task is on
 * top.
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
import android.widget.ImageButton;

import com.zenlabex.android.rakuraku.R;

import java.util.List;

public class PPPoEActivity extends Activity implements OnClickListener {

    /**
     * Id of the top task when this screen was created or last resumed; wait_foreground waits until
     * this id is on top again.
     */
    private int task_id = 0;
    private Button m_info_button;

    /**
     * Error kinds passed to ErrDlgView; E_INPUT_ID_PASS is raised when either field is empty.
     */
    public enum PoeErrorCode {
        E_INPUT_ID_PASS        // 入力情報エラー
    }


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
                Log.d("rakuraku", "(Create)Get PPPoE taskID  = " + info.id);
            }
        }

        // Requested before setContentView below, as a window feature must be requested before the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Default result, so leaving by the back key returns RESULT_CANCELED; only a valid OK
        // press replaces it.
        setResult(Activity.RESULT_CANCELED);

        setContentView(R.layout.pppoe);

        ImageButton mButton = (ImageButton) findViewById(R.id.button_ok);
        mButton.setOnClickListener(this);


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
            // Only logs the pid and name of processes whose name contains "rakuraku"; the list is
            // not used otherwise.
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
                Log.d("rakuraku", "(Resume)Get PPPoE taskID  = " + info.id);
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


    /**
     * Clickイベント処理.
     *
     * @param v view
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_ok:

                // 入力情報チェック
                EditText editId = (EditText) findViewById(R.id.editPPPoEId);
                EditText editPasswd = (EditText) findViewById(R.id.editPPPoEPasswd);

                String str_editId = editId.getText().toString();
                String str_editPasswd = editPasswd.getText().toString();

                // Lengths are checked untrimmed, so a field holding only spaces counts as filled;
                // for example id "user" with an empty password gives E_INPUT_ID_PASS.
                if ((str_editPasswd.length() != 0) && (str_editId.length() != 0)) {
                    Intent intent = new Intent();
                    intent.putExtra("pppoeId", str_editId);
                    intent.putExtra("pppoePasswd", str_editPasswd);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ErrDlgView(PoeErrorCode.E_INPUT_ID_PASS);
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
            AlertDialog.Builder dlgAbout = new AlertDialog.Builder(PPPoEActivity.this);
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
    public void ErrDlgView(PoeErrorCode eObj) {

        String message;

        // E_INPUT_ID_PASS gets an OK button that only closes the dialog, leaving both entries in
        // place for correction.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        switch (eObj) {
            case E_INPUT_ID_PASS: {
                Log.d(getString(R.string.log_tag), "E_INPUT_ID_PASS");
                message = getString(R.string.msg_id_pass_input_error);
                builder.setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
            }

            break;

            default:
                Log.d(getString(R.string.log_tag), "E_ETC_ERROR");
                message = getString(R.string.wifi_error_etc);
                break;
        }
        // Blocks, polling every 100 ms, until the task in task_id is on top, then shows a dialog
        // that can be closed only by its button.
        wait_foreground();
        Log.d("rakuraku", "wait End(PPPoA)");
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
}
