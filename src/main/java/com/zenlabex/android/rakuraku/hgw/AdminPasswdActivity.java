/*
 * Collects an administrator password, either as a first registration or as a change, and returns
 * it to the launching activity as the "newPasswd" extra with RESULT_OK. onCreate uses the
 * "passConf" extra to pick the layout and the blank-input message, and it fills three text views
 * from the "topmsg", "msgmsg" and "commmsg" extras. onClick checks the entries and then either
 * finishes with the result or passes an ApaErrorCode to ErrDlgView. task_id is captured in
 * onCreate and onResume. Before it shows any dialog, ErrDlgView calls wait_foreground, which polls
 * until that task is on top again.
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
import android.widget.TextView;

import com.zenlabex.android.rakuraku.R;

import java.util.List;

public class AdminPasswdActivity extends Activity implements
        OnClickListener {

    /**
     * Id of the task that was on top when this screen was created or last resumed; wait_foreground
     * compares against it, and it stays zero until one of those captures sets it.
     */
    private int task_id = 0;
    /**
     * Message for an empty entry, chosen in onCreate to match the registration or change layout
     * and read by ErrDlgView for E_INPUT_PASS.
     */
    private String passwd_brank_msg = "";
    private Button m_info_button;
    /**
     * Value of the "passConf" extra; "passConfNoInput" means first registration, which changes
     * both the layout and how onClick finds the confirmation field.
     */
    private String pass_conf;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("rakuraku", "AdminPasswd onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before setContentView, which comes later in this method, since a window feature
        // cannot be requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Top画面を取得
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most one entry, the task on top, so the loop leaves
        // task_id holding that task's id.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
        if (taskInfoList != null) {
            for (ActivityManager.RunningTaskInfo info : taskInfoList) {
                task_id = info.id;
                Log.d("rakuraku", "(Create)Get Pass taskID  = " + info.id);
            }
        }
        // Default result: any exit other than the OK path, including finishing from the
        // break-confirmation dialog or the back key, reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);
        Intent intent = getIntent();

        // getExtras() is dereferenced directly, so the launching intent is expected to carry
        // extras including "passConf", "topmsg", "msgmsg" and "commmsg".
        pass_conf = intent.getExtras()
                .getString("passConf");
        if ("passConfNoInput".equals(pass_conf)) {
            // 管理者パスワード初期登録画面表示
            setContentView(R.layout.init);
            passwd_brank_msg = getString(R.string.msg_pass_init_input_error);

        } else {
            // 管理者パスワード変更画面表示
            setContentView(R.layout.passwd);
            passwd_brank_msg = getString(R.string.msg_pass_input_error);
        }
        ImageButton pButton = (ImageButton) findViewById(R.id.button_ok);
        pButton.setOnClickListener(this);
        ImageButton cButton = (ImageButton) findViewById(R.id.button_cancel);
        cButton.setOnClickListener(this);

        String topmsg = intent.getExtras()
                .getString("topmsg");
        TextView tv = (TextView) findViewById(R.id.textView1);
        tv.setText(topmsg);

        String msgmsg = intent.getExtras()
                .getString("msgmsg");
        TextView tv_msg = (TextView) findViewById(R.id.textView4);
        tv_msg.setText(msgmsg);

        String commmsg = intent.getExtras()
                .getString("commmsg");
        TextView tv_comm = (TextView) findViewById(R.id.textView5);
        tv_comm.setText(commmsg);

        this.m_info_button = (Button) findViewById(R.id.Info_Button);
        this.m_info_button.setOnClickListener(
                new InfoClick());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("rakuraku", "AdminPasswd onResume");
        // Re-added on each resume because onPause and onStop clear it, so the screen stays on only
        // while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only logs the pid and name of processes whose name contains "rakuraku"; nothing else is
        // done with the list.
        List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : procInfoList) {
            if (info.processName.indexOf("rakuraku") != -1) {
                Log.d("rakuraku", "Process [" + info.pid + "]" + info.processName);
            }
        }


        //Top画面を取得
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Re-read on each resume so task_id follows the task this screen is currently in before
        // any later error dialog waits on it.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
        if (taskInfoList != null) {
            for (ActivityManager.RunningTaskInfo info : taskInfoList) {
                task_id = info.id;
                Log.d("rakuraku", "(Resume)Get Pass taskID  = " + info.id);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("rakuraku", "AdminPasswd onPause");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("rakuraku", "AdminPasswd onDestroy");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("rakuraku", "AdminPasswd onStop");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onClick(View v) {
        // ボタン種別で分岐
        switch (v.getId()) {

            case R.id.button_ok:
                // 入力情報チェック
                EditText newPasswd = (EditText) findViewById(R.id.editPasswd);
                EditText confPasswd;
                // On first registration the layout has a single field, so the same EditText
                // supplies both values and the match check below always succeeds for a non-empty
                // entry.
                if ("passConfNoInput".equals(pass_conf)) {
                    confPasswd = newPasswd;
                } else {
                    confPasswd = (EditText) findViewById(R.id.editPasswdConf);
                }

                String str_newpasswd = newPasswd.getText().toString();
                String str_confpasswd = confPasswd.getText().toString();

                // Checks run in order: empty, then too long, then mismatch; for example new "abc"
                // with confirmation "abd" passes the first two and ends in E_PASS_ERROR.
                if ((str_newpasswd.length() == 0) || (str_confpasswd.length() == 0)) {
                    ErrDlgView(ApaErrorCode.E_INPUT_PASS);
                } else {
                    // Only the confirmation length is tested here; a 65-character confirmation
                    // gives E_INPUT_OVER, while 64 characters go on to the match check.
                    if (str_confpasswd.length() > 64) {
                        ErrDlgView(ApaErrorCode.E_INPUT_OVER);
                    } else {
                        if (str_newpasswd.equals(str_confpasswd)) { // 確認入力チェック
                            Intent intent = new Intent();
                            intent.putExtra("newPasswd", str_newpasswd);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            ErrDlgView(ApaErrorCode.E_PASS_ERROR);
                        }
                    }
                }
                break;

            case R.id.button_cancel:
                // Cancel does not close the screen at once; it asks through the E_BREAK_CONF
                // dialog, whose OK button finishes the activity and whose Cancel button returns to
                // the form.
                ErrDlgView(ApaErrorCode.E_BREAK_CONF);
                break;

            default:

                break;
        }
    }

    /**
     * Shows an About dialog with the app name and "Version" followed by the about_version string;
     * its OK button uses aboutListener, which does nothing, so the button only closes the dialog.
     */
    public class InfoClick implements OnClickListener {
        @Override
        public void onClick(View v)
        {
            String strMsg = "Version" + getString(R.string.about_version);
            AlertDialog.Builder dlgAbout = new AlertDialog.Builder(AdminPasswdActivity.this);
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
    public void ErrDlgView(ApaErrorCode eObj) {
        String message;

        // Each case sets the message and buttons: the three input errors get an OK button that
        // only closes the dialog and leaves the entries for correction, while E_BREAK_CONF gets OK
        // and Cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        switch (eObj) {
            case E_INPUT_PASS: {
                Log.d(getString(R.string.log_tag), "E_INPUT_PASS");
                message = passwd_brank_msg;
                builder.setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
            }

            break;
            case E_INPUT_OVER: {
                Log.d(getString(R.string.log_tag), "E_INPUT_OVER");
                message = getString(R.string.pwd_pass_error);
                builder.setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
            }
            break;
            case E_PASS_ERROR:
                Log.d(getString(R.string.log_tag), "E_PASS_ERROR");
                message = getString(R.string.msg_pass_check_error);
                builder.setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                break;

            case E_BREAK_CONF:
                Log.d(getString(R.string.log_tag), "E_BREAK_CONF");
                message = getString(R.string.msg_break_conf);
                builder.setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Finishing here keeps the RESULT_CANCELED set in onCreate, so the
                                // caller receives no password.
                                AdminPasswdActivity.this.finish();
                            }
                        });
                builder.setNegativeButton(getString(R.string.button_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                break;
            default:
                Log.d(getString(R.string.log_tag), "E_ETC_ERROR");
                message = getString(R.string.wifi_error_etc);
                break;
        }

        // Blocks the calling thread, polling every 100 ms, until task_id is the top task again, so
        // the dialog is shown only once this screen's task is in front.
        wait_foreground();
        Log.d("rakuraku", "wait End(AdminPasswd)");
        builder.setMessage(message);
        // Together with setCanceledOnTouchOutside(false), the dialog can be closed only through
        // its buttons, so E_BREAK_CONF always ends in an explicit choice.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Loops until the entry from getRunningTasks(1) has the id stored in task_id; there is no
     * timeout, and an interrupted sleep is ignored and polling continues.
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
    public enum ApaErrorCode {
        E_BREAK_CONF,            // 他画面への中断
        E_PASS_ERROR,            // 管理者パスワード不一致
        E_INPUT_PASS,            // 入力情報エラー(入力漏れなど)
        E_INPUT_OVER,        //入力超過(64文字超)
    }
}
