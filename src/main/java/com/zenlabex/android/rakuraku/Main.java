/*
 * Runs the app's start-up and connection-setup flow on one activity. onCreate refuses a second
 * live instance by comparing the stored task id and "ProcessStatus" preference, then shows either
 * an agreement screen or a blank screen followed by splash(). splash() either exits for airplane
 * mode, shows a choice dialog, or runs a permission check that leads to goCaptureActivity, which
 * schedules SplashTask to enable Wi-Fi and open CaptureActivity. onActivityResult chains the
 * screens by request code (0 QR capture, then 1 Wi-Fi setup, then 2 internet setup), and
 * background connection checks post their outcome through the main-thread handler to a final
 * dialog or to the main screen that create_base builds. The timer, task_id, the static flags and
 * the single progress dialog field are shared across these steps.
 */
package com.zenlabex.android.rakuraku;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.zenlabex.android.rakuraku.hgw.HgwActivity;
import com.zenlabex.android.rakuraku.utility.HttpGetTask;
import com.zenlabex.android.rakuraku.utility.NetworkManager;
import com.zenlabex.android.rakuraku.wifi.WifiActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class Main extends Activity {
    //////////////////////////////////////////////
    //追加
    boolean			mStartFlag = true;
    /**
     * Daemon timer created by splash(); goCaptureActivity schedules SplashTask on it as well, so
     * splash() must have created it first, and SplashTask cancels it when it fires.
     */
    Timer			timer = null;
    /**
     * Created by create_base to fire getSSIDSize at once, which asks ssid_set to fit the SSID text
     * into the main screen.
     */
    Timer			SSID_settimer = null;
    /**
     * Static, so it outlives one instance; set in onCreate from the airplane-mode setting and read
     * by splash() and SplashTask to decide whether to exit instead of continuing.
     */
    static boolean	isPlane     = false;
    static boolean	next		= false;
    /**
     * When true, onCreate and Agree build the main screen right after splash(), and splash() shows
     * the INET_SET_MSG choice instead of going to QR capture.
     */
    boolean			bSelectStart = false;
    /**
     * Id of the front task, taken in onCreate and refreshed in onResume; ProcessCheck stores it
     * and wait_foreground compares the front task against it.
     */
    private int		task_id     = 0;
    public  int 	iWIMAX 		= 0;
    private Button	m_info_button;
    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so its messages run there; getSSIDSize sends to it from the timer thread so the
     * TextView is only touched on the main thread.
     */
    private final	Handler ssid_set = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message carries no data; the SSID text comes from now_ssid, which write_msg
            // fills in.
            TextView	ssid		= (TextView) findViewById(R.id.msg_wifi);
            // Before its first layout pass the view is 0 px wide, so the message comes again after it.
            if (!ssid.isLaidOut()) {
                // The listener removes itself on the first layout change, so it re-sends the
                // message exactly once per wait.
                ssid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                        v.removeOnLayoutChangeListener(this);
                        sendEmptyMessage(0);
                    }
                });
                return;
            }
            // Only 40% of the view's width is given to the SSID: a 500 px wide view gives a 200 px
            // budget to check_Text.
            int			width		= ssid.getWidth() * 40 / 100;
            // The view's own text size is passed so the measured width matches what the view will
            // draw.
            String		disp_ssid	= check_Text(now_ssid , width , ssid.getTextSize());
            ssid.setText(disp_ssid);
        }
    };

    /**
     * Written by write_msg and read by the ssid_set handler; it holds a placeholder when no SSID
     * is reported.
     */
    private String			now_ssid = "";
    /**
     * At most one wait dialog is referenced here; showWaitDlg dismisses any previous one before
     * replacing it, and hideWaitDlg clears it.
     */
    private	ProgressDialog	progressDialog ;
    /**
     * Compile-time constant true, so every log call guarded by it runs.
     */
    public static final boolean log_on = true;
    /**
     * Taken from the application context; SplashTask uses it to switch Wi-Fi on.
     */
    private WifiManager wm ;
    /**
     * Static counter raised in onCreate and lowered in onDestroy; it is only logged.
     */
    private static int		process_count	= 0;
    /**
     * SetBaseMSGThread treats only iSTS_INETCONNECT as success; any other status leads to the main
     * screen.
     */
    public static final int	iSTS_INETCONNECT= 0 ;	//	インターネット接続完了
    public static final int	iSTS_NOINET		= 1 ;	//	Wi-Fiだけ接続（SSIDがある)
    public static final int	iSTS_NOWIFI		= 2 ;	//	いずれも未設定
    public static final int iSTS_UNKNOWN	= 99;
    /**
     * check_base_start compares the start of the saved device name with this prefix to choose the
     * WiMAX check over the plain internet check.
     */
    public static final String WiMAX_NAME	= "AtermWM";						//	WiMAX機器名の接頭辞
    /**
     * Results of startWiMaxCheck; checkWiMAXEnd_Thread maps iWiMAX_COMP and iWiMAX_NOACCOUNT to
     * their own dialogs and every other value to the error dialog.
     */
    public static final int		iWiMAX_NOT		= 0;								//	未接続
    public static final int		iWiMAX_NONET	= 1;								//	ネットワーク未接続
    public static final int		iWiMAX_COMP		= 2;								//	接続完了
    public static final int		iWiMAX_NOACCOUNT= 3;								//	アカウント未登録
    /**
     * Request code for CaptureActivity; WifiActivity uses the literal 1 and HgwActivity the
     * literal 2 in onActivityResult.
     */
    private static final int RC_BARCODE_CAPTURE = 0;
    /**
     * Request code for the runtime permission request; onRequestPermissionsResult ignores any
     * other code.
     */
    private static final int REQUEST_CODE= 101;

    /** Activityが呼び出された時に最初に呼ばれる関数 */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {

        // Any exception during setup is logged and swallowed, leaving whatever layout was already
        // set.
        try {
            super.onCreate(savedInstanceState);
            if (log_on) { Log.d("rakuraku", "main_onCreate"); }

            //	画面をロックさせない
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Asking for one task returns at most the front task, so the loop leaves task_id
            // holding that single id.
            List<RunningTaskInfo> recentTasks = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
            if (recentTasks != null)
            {
                for (RunningTaskInfo task : recentTasks)
                {
                    task_id = task.id ;
                    if (log_on) {
                        Log.d("rakuraku", "(Create)Get Main taskID  = " + task.id);
                    }
                }
            }

            // Must come before any setContentView below; the window rejects feature requests once
            // content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE) ;
            // Counted before the duplicate check, so a refused instance is counted too until its
            // onDestroy.
            process_count++;
            if (log_on) { Log.d("rakuraku", "Process Count = " + process_count); }

            //	Wi-Fiサービス取得
            wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);


            //  ２重起動防止
            if(ProcessCheck(task_id) == false)
            {
                //	ダイアログ表示
                if (log_on) { Log.d(getString(R.string.log_tag), "process NG！"); }
                AlertDlgView(AlterDlgCode.PROCESS_ERR_MSG);
            }
            else
            {
                //  ProcessStatus は　onDestroyまで"onGoing"とする
                saveString("ProcessStatus", "onGoing");

                // A missing setting reads as 0, which is treated as airplane mode off; only 1
                // means on.
                isPlane = (Settings.System.getInt( getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0 ) == 1);
                final  SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                // Null or empty means the agreement was never stored; Agree stores "Agree" here,
                // so later launches skip the agreement screen.
                String initialize = pref.getString("Initialize", null);
                if (initialize == null ||
                        initialize.equals("")) {
                    // 同意されていない場合

                    setContentView(R.layout.agree);

                    // agreeBtn,notAgreeBtn
                    Button notAgreeBtn = (Button)findViewById(R.id.bt_not_agree);
                    // The agreement layout supplies both buttons; the flow waits here until one of
                    // them is tapped.
                    Button agreeBtn = (Button)findViewById(R.id.bt_agree);
                    notAgreeBtn.setOnClickListener(new NotAgree());
                    agreeBtn.setOnClickListener(new Agree());
                } else {
                    // 同意されたことがある場合

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);				// スクリーン角度固定
                    // The blank layout stays up while splash() shows toasts and timers run before
                    // the next screen opens.
                    setContentView(R.layout.blank);

                    ///////////////////////////////////////////////////////
                    if (mStartFlag) {
                        // Clearing the flag first keeps splash() to one run per instance even if
                        // this path is reached again.
                        mStartFlag = false;
                        splash();
                    }
                    if (bSelectStart) {
                        this.create_base();
                    }
                }
            }
        }
        catch(Exception ex)
        {
            // Log only; no error screen is shown.
            Log.e(getString(R.string.log_tag),"例外発生：" + ex);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //	< 機能 >
    //	taskIDを参照して、稼働状況チェックを行う
    //
    //	< 引数 >
    //	task_num  ：	タスクID
    //
    //	< 戻り値 >
    //	true      ：    実行可能
    //	false     ：    実行不可能
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean ProcessCheck(int task_num){
        // Starts as true, so a failure while reading or writing preferences allows the start.
        boolean		rc			= true;
        // The current id is written before comparing, so the next call compares against this run's
        // id; on the very first run the stored id is "" and the check passes.
        try {
            //  ２重起動防止
            String save_taskID = loadString("taskID");
            //  taskIDを保存
            saveString("taskID", String.valueOf(task_num));
            //  保存済みtaskIDと比較
            if (save_taskID.equals(String.valueOf(task_num)))
            {
                // Example: stored id "12", current id 12 and status "onGoing" means an instance in
                // this task has not reached onDestroy, so false is returned.
                String save_status = loadString("ProcessStatus");
                Log.d(getString(R.string.log_tag), "save_status  = " + save_status);
                if (save_status.equals("onGoing")) {
                    rc = false;
                }
            }
        }
        catch (Exception ex) {
            Log.e(getString(R.string.log_tag),"例外発生：" + ex);
        }

        return	rc;
    }

/* ***********************************************************************
 * 文字列を設定
 */
    public void saveString(String key, String value) {
        // Uses the default preferences file, the same one the agreement flag lives in.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        // apply() writes in the background, so a value is visible to later reads in this process
        // right away but may not be on disk yet.
        edit.apply();
    }

/* ***********************************************************************
 * 文字列を取得
 */
    public String loadString(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys come back as "", so callers can call equals without a null check.
        String value = pref.getString(key, "");
        return value;
    }

    //**************************************************************************************************
    // 安卓 6.0 permission 設定
    //**************************************************************************************************
    @TargetApi(Build.VERSION_CODES.M)
    public void permissionCheck(){
        // Collects only the permissions not yet granted, so an empty list means both camera and
        // coarse location are already held.
        List<String> permissions          = new ArrayList<String>();

        // Camera
        if( checkSelfPermission( android.Manifest.permission.CAMERA ) == PackageManager.PERMISSION_GRANTED )
        {
            if(log_on){ Log.d("rakuraku","CAMERA OK");}
        }
        else
        {
            // Camera access is needed for QR capture.
            permissions.add(Manifest.permission.CAMERA);
        }

        // LOCATION
        if( checkSelfPermission( android.Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
        {
            if(log_on){ Log.d("rakuraku","ACCESS_COARSE_LOCATION OK");}
        }
        else
        {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // With something missing, the flow continues in onRequestPermissionsResult under
        // REQUEST_CODE instead of going on here.
        if (!permissions.isEmpty()){
            ActivityCompat.requestPermissions( this,permissions.toArray( new String[permissions.size()] ),REQUEST_CODE);
        }
        else{
            // Both already granted, so QR capture starts straight away.
            goCaptureActivity();
        }
    }

    /** アプリが表示された時に呼ばれる */
    @Override
    protected void onResume()
    {
        // Called again each time the activity returns to the front, including after child
        // activities finish.
        super.onResume();
        //	画面をロックさせない
        if (log_on) { Log.d("rakuraku" , "main onResume"); }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Refreshing task_id keeps wait_foreground comparing against the task that is currently in
        // front.
        List<RunningTaskInfo> recentTasks = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                .getRunningTasks(1);
        if (recentTasks != null)
        {
            for (RunningTaskInfo task : recentTasks)
            {
                task_id = task.id ;
                if (log_on) Log.d("rakuraku", "(Resume)Get Main taskID  = "
                        + task.id);
            }
        }
        // Only logs the processes whose names contain "rakuraku"; nothing is decided from this
        // list.
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo proc:procList){
            if (proc.processName.indexOf("rakuraku")!= -1) {
                if (log_on) Log.d("rakuraku", "Process [" + proc.pid + "]" + proc.processName) ;
            }
        }
    }

    /** アプリが非表示になった時に呼ばれる */
    @Override
    protected void onPause()
    {
        // Undoes the keep-screen-on flag that onCreate and onResume add.
        super.onPause();
        if (log_on) { Log.d("rakuraku" , "main onPouse"); }
        //	画面ロックの解除
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** アプリが消されるときに呼ばれる */
    @Override
    protected void onDestroy()
    {
        // Clearing ProcessStatus lets the next ProcessCheck in the same task pass.
        process_count-- ;
        //  稼働状況を削除
        saveString("ProcessStatus", "");
        super.onDestroy();
        if (log_on) {
            Log.d("rakuraku", "main onDestroy");
        }
    }
    //**************************************************************************************************/
    // < 機能 >
    //	スプラッシュ画面表示
    //
    // < 引数 >
    //
    // < 戻り値 >
    //
    //**************************************************************************************************/
    public void splash()	{
        // A SplashTask instance may run only once, so a fresh one is made per call.
        SplashTask task = new SplashTask();
        // The daemon flag keeps this timer thread from holding the process open.
        timer = new Timer(true);
        // Airplane mode: a toast is shown and SplashTask runs after 3000 ms; because isPlane is
        // set it then finishes the activity.
        if (isPlane == true){
            isPlane = true;
            Toast ts = Toast.makeText(this, getString(R.string.plane_mode_exit), Toast.LENGTH_LONG);
            ts.setGravity(Gravity.CENTER, 0, 0);
            ts.show();
            timer.schedule(task,TimeUnit.SECONDS.toMillis(3));
        }
        else if (bSelectStart == true ) {
            // A choice between the main screen and QR capture, shown instead of starting capture.
            AlertDlgView(AlterDlgCode.INET_SET_MSG);
        }
        else {
            if (log_on) { Log.d("rakuraku","main permissioncheck1"); }
            // Runtime permissions exist only from Android 6.0 (API 23); older devices hold them
            // from install and go straight to capture.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissionCheck();
            }
            else {
                goCaptureActivity();
            }
        }
    }

    //**************************************************************************************************/
    // < 機能 >
    //	Barcode captureを起動
    //
    // < 引数 >
    //
    // < 戻り値 >
    //
    //**************************************************************************************************/
    public void nextCaptureActivity(){
        // Result comes back to onActivityResult under RC_BARCODE_CAPTURE.
        Intent intent = new Intent(this, CaptureActivity.class);

        //	CaptureActivityを起動
        startActivityForResult(intent, RC_BARCODE_CAPTURE);
    }

    //**************************************************************************************************/
    // < 機能 >
    //	各アクティビティからの結果受信時に、各画面の呼び出し指示を行う
    //
    // < 引数 >
    //
    // < 戻り値 >
    //
    //**************************************************************************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode,	Intent intent)
    {
        //	画面回転を縦固定に戻す
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
        // Every child result resets the screen to portrait before any branch runs.
        if(log_on) { Log.d(getString(R.string.log_tag),"Main onActivityResult: requestCode = " + requestCode +"resultCode = " + resultCode ); }

        //QRコード
        if (requestCode == RC_BARCODE_CAPTURE) {
            // This block only logs a successful read; the hand-off is done in the block that
            // follows.
            if (resultCode == CommonStatusCodes.SUCCESS)
            {
                if (intent != null)
                {
                    if (log_on)		Log.d(getString(R.string.log_tag),"Barcode read: Barcode");
                }
            }
        }

        //  CaptureActivityの終了通知
        if (requestCode == RC_BARCODE_CAPTURE)
        {
            //	戻るボタンなどのキャンセル
            if (resultCode == RESULT_CANCELED)
            {	//	MainActivityを終了
                // Back or cancel in CaptureActivity ends this activity and the whole flow.
                if (log_on) { Log.d(getString(R.string.log_tag),"CaptureActivity >>> MainActivity finish.") ; }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
                finish();
            }
            //	次画面へ
            else if (resultCode == RESULT_OK)
            {
                //	機器名を保存
                NetworkManager.saveDeviceName(intent.getStringExtra("MACHINE"));
                //	WifiActivity画面へ
                Intent wifi_intent = new Intent(Main.this, WifiActivity.class);
                // Each extra from CaptureActivity's result is copied onto the WifiActivity intent;
                // missing int extras become 0 and missing booleans false.
                wifi_intent.putExtra("MACHINE"	, intent.getStringExtra("MACHINE"));
                wifi_intent.putExtra("PRI_SSID"  	, intent.getStringExtra("PRI_SSID"));
                wifi_intent.putExtra("PRI_TYPE"  	, intent.getStringExtra("PRI_TYPE"));
                wifi_intent.putExtra("PRI_PASS"  	, intent.getStringExtra("PRI_PASS"));
                wifi_intent.putExtra("SEC_SSID"  	, intent.getStringExtra("SEC_SSID"));
                wifi_intent.putExtra("SEC_TYPE"  	, intent.getStringExtra("SEC_TYPE"));
                wifi_intent.putExtra("SEC_PASS"  	, intent.getStringExtra("SEC_PASS"));
                wifi_intent.putExtra("SEC_PROC"  	, intent.getIntExtra("SEC_PROC",0));
                wifi_intent.putExtra("VERSION_OUT", intent.getIntExtra("VERSION_OUT",0));
                wifi_intent.putExtra("READ_DATA"  , intent.getStringExtra("READ_DATA"));
                wifi_intent.putExtra("PRI_FORCE_FLAG", intent.getBooleanExtra("PRI_FORCE_FLAG", false));
                wifi_intent.putExtra("SEC_FORCE_FLAG", intent.getBooleanExtra("SEC_FORCE_FLAG", false));
                wifi_intent.putExtra("PRI_WEP_NO", intent.getStringExtra("PRI_WEP_NO"));
                wifi_intent.putExtra("SEC_WEP_NO", intent.getStringExtra("SEC_WEP_NO"));
                wifi_intent.putExtra("VERSION", intent.getStringExtra("VERSION"));
                // Request code 1 sends WifiActivity's result to the block below.
                startActivityForResult(wifi_intent, 1);
            }
        }
        // WifiActivity cancelled means the user goes back to QR capture, not out of the app.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_CANCELED)
            {	//	QRコード読取りをやり直す
                startActivityForResult(new Intent(this, CaptureActivity.class), RC_BARCODE_CAPTURE);
            }

            if (resultCode == RESULT_OK)
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
                // An int extra "finish" equal to 1 ends the flow; any other OK result starts the
                // connection check behind a wait dialog.
                if (intent != null && intent.getExtras().getInt("finish") == 1) {
                    finish();
                } else {
                    //	接続アイコン表示
                    showWaitDlg(getString(R.string.msg_wait_minutes));
                    if (log_on) { Log.d(getString(R.string.log_tag),"WifiActivity >>> HgwActivity") ; }
                    // check_base_start shows its own wait dialog, which dismisses the one shown
                    // just above and replaces it.
                    check_base_start();
                }
            }
        }
        // Any result from HgwActivity, whatever its code, ends this activity.
        if (requestCode == 2)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
            finish();
        }
    }


    //**************************************************************************************************/
    // < 機能 >
    //	Backキーで終了
    //
    // < 引数 >
    //
    // < 戻り値 >
    //
    //**************************************************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event is still passed on to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
            finish() ;
        }
        return super.onKeyDown(keyCode, event);
    }


    //**************************************************************************************************/
    // < 機能 >
    //	アラートダイアログ表示
    //
    // < 引数 >
    //
    // < 戻り値 >
    //
    //**************************************************************************************************/
    public enum AlterDlgCode{
        WIFI_SET_MSG,			//	Wi-Fi設定するか
        INET_SET_MSG,			//	インターネット接続を確認するか
        SET_COMP_MSG,			//	インターネット接続まで完了しているとき
        WIFI_ERR_MSG,			//	QRコード読取り完了時にWi-Fiに接続できなかったとき
        WIMAX_ERR_MSG,			//	QRコード読取り完了中にWiMAXに接続できなかったとき
        WIMAX_COMP_MSG,			//	QRコード読取り完了かつWiMAX接続完了済のとき
        WIMAX_NOACCOUNT_MSG,	//	QRコード読取り完了かつWiMAXアカウント未登録時
        PROCESS_ERR_MSG,		//  二重起動時
        /**
         * Shown by goCaptureActivity when the QR detector cannot run; its OK button finishes the
         * activity.
         */
        QR_DETECT_ERR_MSG
    }

    /**
     * Builds one non-cancelable dialog for the given code, with the message and buttons chosen by
     * the switch, and shows it once wait_foreground returns; the caller must be able to create
     * windows, which the handler-posted callers do on the main thread.
     */
    public void AlertDlgView(AlterDlgCode code){
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        // Stays empty for the default case, giving a dialog with a title and no message or
        // buttons.
        String msg_text = "";


        // With cancel disabled the back key cannot close the dialog, so one of the buttons must be
        // used.
        dlg.setCancelable(false);
        dlg.setTitle(getString(R.string.app_name));

        switch (code) {
            // "Do" starts QR capture; "don't" runs the internet check on the main handler after
            // 100 ms.
            case WIFI_SET_MSG:
                if(Main.log_on) { Log.d(getString(R.string.log_tag),"WIFI_SET_MSG"); }
                msg_text = getString(R.string.msg_wifi_set_do);
                //	Yesのとき
                dlg.setPositiveButton(getString(R.string.button_do),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                nextCaptureActivity();
                            }
                        });
                //	Noのとき
                dlg.setNegativeButton(getString(R.string.button_notdo),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                InternetConnectCheckThread(100);
                            }
                        });
                break;

            // The positive button builds the main screen; the negative one, with a fixed label,
            // starts QR capture.
            case INET_SET_MSG:
                if(Main.log_on) { Log.d(getString(R.string.log_tag),"INET_SET_MSG"); }
                msg_text = getString(R.string.msg_inet_set_do);
                dlg.setPositiveButton(getString(R.string.button_inetset),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                create_base();
                            }
                        });
                dlg.setNegativeButton("Wi-Fi接続",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                goCaptureActivity();
                            }
                        });
                break;
            // Internet is reachable; OK ends the flow.
            case SET_COMP_MSG:
                if(Main.log_on) { Log.d(getString(R.string.log_tag),"SET_COMP_MSG"); }
                msg_text = getString(R.string.msg_internet_setting_finish);
                dlg.setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                finish();
                            }
                        });
                break;
            // The Wi-Fi connection after a QR read failed; OK ends the flow.
            case WIFI_ERR_MSG:
                if(Main.log_on) { Log.d(getString(R.string.log_tag),"WIFI_ERR_MSG"); }
                msg_text = getString(R.string.connect_failed);
                dlg.setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                finish();
                            }
                        });
                break;
            // The WiMAX check ended without a result; OK ends the flow.
            case WIMAX_ERR_MSG:
                if(Main.log_on) { Log.d(getString(R.string.log_tag),"WIMAX_ERR_MSG"); }
                msg_text = getString(R.string.wimax_err_msg);
                dlg.setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                finish();
                            }
                        });
                break;
            // WiMAX check succeeded; OK ends the flow.
            case WIMAX_COMP_MSG:
                if(Main.log_on) { Log.d(getString(R.string.log_tag),"WIMAX_COMP_MSG"); }
                msg_text = getString(R.string.msg_net_set_fin);
                dlg.setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                finish();
                            }
                        });
                break;
            // A redirect was seen, read as no account; OK opens a fixed web page with ACTION_VIEW
            // and then finishes.
            case WIMAX_NOACCOUNT_MSG:
                if(Main.log_on) { Log.d(getString(R.string.log_tag),"WIMAX_NOACCOUNT_MSG"); }
                msg_text = getString(R.string.wimax_noaccount);
                dlg.setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://support.example")));
                                finish();
                            }
                        });
                break;
            // Duplicate start detected; OK still goes on into splash(), so the check only adds
            // this confirmation step.
            case PROCESS_ERR_MSG:
                if(Main.log_on) { Log.d(getString(R.string.log_tag),"PROCESS_ERR_MSG"); }
                msg_text = getString(R.string.process_error_message);
                dlg.setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                // process が2個できた場合
                                splash();
                            }
                        });
                break;
            // The QR detector is not available; OK finishes the activity.
            case QR_DETECT_ERR_MSG:
                if(Main.log_on) { Log.d(getString(R.string.log_tag),"QR_DETECT_ERR_MSG"); }
                msg_text = getString(R.string.vision_detect_error);
                dlg.setPositiveButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                break;
            default:
                break;

        }

        // Off the main thread, blocks the calling thread until this activity's task is on top, so
        // the dialog is only built once the activity is in front.
        wait_foreground();
        if (log_on) { Log.d("rakuraku", "wait End(Main)") ; }

        dlg.setMessage(msg_text);
        // Created only after wait_foreground, so the message set above is part of the dialog that
        // is built.
        AlertDialog ad = dlg.create();
        // Touches outside the dialog are ignored as well, matching the disabled cancel.
        ad.setCanceledOnTouchOutside(false);
        ad.show();
    }

    //**************************************************************************************************/
    // < 機能 >
    //	インターネット接続確認
    //
    // < 引数 >
    //
    // < 戻り値 >
    //
    //**************************************************************************************************/
    public void internetConnectCheck(Context context){

        // Runs the check on the calling thread; reachable shows the completion dialog, anything
        // else builds the main screen.
        if (checkInternetConnect(context)){
            AlertDlgView(AlterDlgCode.SET_COMP_MSG);
        } else {
            create_base();
        }
    }

    //**************************************************************************************************/
    // < 機能 >
    //	Wi-Fi接続しているか
    //
    // < 引数 >
    //
    // < 戻り値 >  　false ：　未接続
    //			  true  ; Wi-fi接続
    //**************************************************************************************************/
    public boolean checkWifiConnect(Context context){
        // Delegates the Wi-Fi test to NetworkManager; create_base uses it to allow the internet
        // setup button.
        return NetworkManager.isWifiConnected(context);
    }

    //**************************************************************************************************/
    // < 機能 >
    //	インターネット接続しているか
    //
    // < 引数 >
    //
    // < 戻り値 >
    //
    //**************************************************************************************************/
    public boolean checkInternetConnect(Context context){
        // Delegates to NetworkManager; the result chooses between the completion dialog and the
        // main screen.
        return NetworkManager.checkInternet(context);
    }

    //**************************************************************************************************/
    // < 機能 >
    //	インターネット設定画面に移動
    //
    // < 引数 >
    //
    // < 戻り値 >
    //
    //**************************************************************************************************/
    public void nextHgwActivity(){

        // Request code 2 makes onActivityResult finish this activity whenever HgwActivity returns.
        Intent intent = new Intent(this, HgwActivity.class);

        //	HgwActivityを起動
        startActivityForResult(intent, 2);
    }

    /**
     * Empty listener: the dialog's OK button closes the dialog and nothing else happens.
     */
    private final DialogInterface.OnClickListener aboutListener =
            new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                }
            };

    //    バージョン情報画面表示
    public class InfoClick implements View.OnClickListener {
        /**
         * Shown from the main screen's info button; the title is "Version" followed directly by
         * the about_version string, with no separator.
         */
        public void onClick(View view) {
            String aboutTitle = "Version";
            String versionName = getString(R.string.about_version);
            aboutTitle = aboutTitle + versionName;

            // Main.this is needed because this is an inner class and a dialog must be built from
            // an activity context.
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(Main.this);
            alertDlg.setTitle(getString(R.string.app_name));
            alertDlg.setMessage(aboutTitle);
            alertDlg.setPositiveButton(
                    "OK",
                    aboutListener);
            alertDlg.show();

        }
    }

        ////////////////////////////////////////////////////////////////////////////
        //　<機能>
        //	 インターネット接続確認
        //
        //　<引数>
        //	iTime : 遅延時間(ms)
        //
        ///////////////////////////////////////////////////////////////////////////
    private void InternetConnectCheckThread(int iTime)	{
        // The runnable is posted to the main-thread handler, so the check and the UI it builds run
        // on the main thread after iTime ms, for example 100 ms from the WIFI_SET_MSG dialog.
        Runnable runnable = new Runnable() {
            public void run() {
                internetConnectCheck(getApplicationContext());
            }
        };
        handler.postDelayed(runnable , iTime);
    }

    //**************************************************************************************************/
    // < 機能 >
    //	QRコード読取りを実行
    //
    // < 引数 >
    //
    // < 戻り値 >
    //
    //**************************************************************************************************/
    public void goCaptureActivity(){

        if (log_on) { Log.d("rakuraku","goCaptureActivity") ; }

        // A QR-only detector is built just to test isOperational and is released at the end of the
        // method in both branches.
        final BarcodeDetector detector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        // Check if the barcode detector is available
        if (!detector.isOperational()) {
            // isOperational() can be used to check if the required native libraries are currently
            // available.
            Log.w(getString(R.string.log_tag) , "Detector dependencies are not yet available.");

            // The error dialog's OK finishes the activity; the low-storage test below only adds a
            // toast.
            AlertDlgView(AlterDlgCode.QR_DETECT_ERR_MSG);

            // Check for low storage.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky ACTION_DEVICE_STORAGE_LOW
            // broadcast if there is one, so a non-null result means storage is low.
            boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
                Log.w(getString(R.string.log_tag),getString(R.string.low_storage_error));
            }
        }else{
            Log.d(getString(R.string.log_tag),"Detector isOperational.");

            Toast ts = Toast.makeText(this,getString(R.string.start_app), Toast.LENGTH_LONG);
            ts.setGravity(Gravity.CENTER,0,0);
            ts.show();

            // A new task is needed because a TimerTask instance cannot be scheduled twice.
            SplashTask timertask = new SplashTask();
            // After a 2000 ms start toast, SplashTask turns Wi-Fi on and opens CaptureActivity;
            // the timer must come from splash().
            timer.schedule(timertask, TimeUnit.SECONDS.toMillis(2));
        }
        detector.release();
    }



    //**************************************************************************************************/
    // < 機能 >
    //	接続しているSSIDの表示
    //
    // < 引数 >
    //
    // < 戻り値 >
    //
    //**************************************************************************************************/
    public void write_msg(boolean Conn_Wifi){
        // Both views belong to the main layout, so this runs only after create_base has set it.
        TextView	textViewStatus		= (TextView) findViewById(R.id.textViewStatus);
        TextView	ssid				= (TextView) findViewById(R.id.msg_wifi);
        // Also feeds the ssid_set handler, which does the actual SSID display after measuring.
        now_ssid		= NetworkManager.getWiFiSSID(getApplicationContext());
        String		connection = getString(R.string.view_status_notconn);

        // No SSID means no Wi-Fi, so a placeholder name and the not-on-Wi-Fi status are used
        // whatever Conn_Wifi says.
        if (now_ssid == null) {
            now_ssid = "なし";
            connection = getString(R.string.view_status_notwifi);
        }
        else
        {
            // With an SSID present, Conn_Wifi alone chooses between the connected and
            // not-connected status texts.
            if(Conn_Wifi == true)
            {	connection = getString(R.string.view_status_conn);	}
            else if(Conn_Wifi == false)
            {	connection = getString(R.string.view_status_notconn);	}
        }

        textViewStatus.setText(connection);

        // デバッグ用
        int IP	= NetworkManager.getWiFiIPaddr(getApplicationContext());
        String IP_1 = String.valueOf(IP >> 0 & 0xFF);
        String IP_2 = String.valueOf(IP >> 8 & 0xFF);
        String IP_3 = String.valueOf(IP >> 16 & 0xFF);
        String IP_4 = String.valueOf(IP >> 24 & 0xFF);

        String IPaddress = IP_1 + "." + IP_2 + "." + IP_3 + "." + IP_4;

        if (log_on) { Log.d(getString(R.string.log_tag)
                , "[Show Base] SSID: " + now_ssid +" IP:" + IPaddress) ; }

    }

    //**************************************************************************************************/
    // < 機能 >
    //	メイン画面
    //
    // < 引数 >
    //
    // < 戻り値 >
    //
    //**************************************************************************************************/
    public void create_base()	{
        // Replaces the current layout, so every view lookup below refers to the main layout.
        setContentView(R.layout.main);

        // Starts with the not-connected status until a check says otherwise.
        write_msg(false);
        //	終了ボタン
        ((ImageButton) findViewById(R.id.imageButton_quit)).setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View view) {	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                finish();
            }
        });

        ((ImageButton) findViewById(R.id.imageButton_raku)).setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The internet setup screen opens only while Wi-Fi is connected; otherwise a toast
                // explains and the status is redrawn.
                if (checkWifiConnect(getApplicationContext()) == true) {
                    if (log_on) {
                        Log.d("rakuraku", "Internet Set Button -> Connect Wi-Fi OK");
                    }
                    //	OKボタン
                    nextHgwActivity();
                } else {
                    if (log_on) {
                        Log.d("rakuraku", "Internet Set Button -> Connect Wi-Fi NG");
                    }
                    Toast ts = Toast.makeText(Main.this, getString(R.string.msg_wifi_connect_none), Toast.LENGTH_LONG);
                    ts.setGravity(Gravity.CENTER, 0, 0);
                    ts.show();
                    //	MAIN画面表示
                    write_msg(false);
                }
            }
        });

        // A zero delay runs getSSIDSize at once on this timer's thread, which hands the work to
        // ssid_set on the main thread.
        SSID_settimer = new Timer(true);
        SSID_settimer.schedule(new getSSIDSize(), TimeUnit.SECONDS.toMillis(0));
        // The info button shows the version dialog through InfoClick.
        m_info_button = (Button) findViewById(R.id.Info_Button);
        m_info_button.setOnClickListener(new InfoClick());
    }


    /**
     * Built during construction on the main thread, so everything posted here (SplashTask,
     * SetBaseMSGThread, checkWiMAXEnd_Thread, InternetConnectCheckThread) runs on the main thread.
     */
    private final Handler handler = new Handler();

    /**
     * アクティビティのタスクIDと実際のフォアグランドの
     * タスクを比較して一致するまで待つ。
     */
    private void wait_foreground() {
        // Keeps looping while the list is null or the top task has a different id, sleeping 100 ms
        // between checks. An interrupt is ignored and the loop goes on. The main thread does not
        // wait: it would freeze the app, and its dialog shows when the task comes back to front.
        if (Looper.myLooper() == Looper.getMainLooper()) return;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE); // アクティビティマネージャー

        while (true) {
            List<RunningTaskInfo> RunningTaskInfoList = activityManager.getRunningTasks(1);

            // 実行中の先頭タスクを取得する
            if (RunningTaskInfoList != null) {
                for (RunningTaskInfo top_task : RunningTaskInfoList) {

                    if (top_task.id == task_id) {
                        if(log_on) Log.d("rakuraku", "top_task.id = " + top_task.id
                                + " qr_task.id = " + task_id);
                        return;
                    }

                }
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
        }
    }


    /**
     * No-argument overload: runs internetConnectCheck on a new background thread instead of on the
     * handler.
     */
    public void checkInternetConnect(){
        new Thread( new Runnable(){
            public void run (){
                internetConnectCheck(getApplicationContext());
            }
        }
        ).start();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //	< 機能 >
    //	インターネット接続確認をスレッドで実行
    //
    //	< 引数 >
    //	なし
    //
    //	< 戻り値 >
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private		void	check_base_start()
    {
        // Shows the wait dialog that the posted result runnables later dismiss through
        // hideWaitDlg.
        showWaitDlg(getString(R.string.msg_wait_minutes));
        //	接続機器名で判定
        if (NetworkManager.saveDeviceName("").startsWith(WiMAX_NAME))
        {
            //	WiMAX接続かどうかチェック
            checkWiMax_thread();
        }
        else
        {
            // Any device name without the WiMAX prefix gets the plain internet reachability check.
            checkInternetConnect_thread();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //	< 機能 >
    //	インターネット接続確認の結果を表示
    //
    //	< 引数 >
    //	iTime : 遅延時間(ms)
    //	iSts  : 接続状態
    //
    //	< 戻り値 >
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private		void	SetBaseMSGThread(int iTime , final int iSts)
    {
        // Posted to the main thread after iTime ms; it closes the wait dialog before showing the
        // result.
        Runnable	runnable = new Runnable() {
            public void run() {
                hideWaitDlg();
                // Only a full internet connection gets the completion dialog; every other status
                // falls back to the main screen.
                if (iSts == iSTS_INETCONNECT)
                {   //	接続完了
                    //****************************************************************************************************
                    //	インターネット接続完了
                    //****************************************************************************************************
                    AlertDlgView(AlterDlgCode.SET_COMP_MSG);
                }
                else
                {	//	接続未完
                    create_base();
                }
            }
        };
        // The delay comes from the caller; both calls in this class pass 100 ms.
        handler.postDelayed(runnable , iTime);
    }

    //////////////////////////////////////////////////////////////////////////
    //	< 機能 >
    //	インターネット接続確認をスレッドで実行
    //
    //	< 引数 >
    //
    //
    //	< 戻り値 >
    //
    //////////////////////////////////////////////////////////////////////////
    public void checkInternetConnect_thread()	{
        // The check runs on its own thread, and the UI outcome is handed back through
        // SetBaseMSGThread to the main thread.
        new Thread( new Runnable(){
            public void run (){
                if (log_on) { Log.d(getString(R.string.log_tag),"checkInternetConnect_thread"); }
                if(checkInternetConnect(getApplicationContext()) == true) {
                    if (log_on) {
                        Log.d(getString(R.string.log_tag), "checkInternetConnect [True]"); }
                    // Connected maps to iSTS_INETCONNECT; not connected maps to iSTS_NOINET, which
                    // leads to the main screen.
                    SetBaseMSGThread(100 , iSTS_INETCONNECT);
                }
                else {
                    if (log_on) { Log.d(getString(R.string.log_tag), "checkInternetConnect [False]"); }
                    SetBaseMSGThread(100 , iSTS_NOINET);
                }
            }
        }
        ).start();
    }


    //////////////////////////////////////////////////////////////////////////
    //
    //	< 機能 >
    //		待機ダイアログを表示
    //
    //	< 引数 >
    //
    //
    //	< 戻り値 >
    //
    //////////////////////////////////////////////////////////////////////////
    private void showWaitDlg(String msg){
        // Dismissing any earlier dialog first keeps at most one wait dialog on screen.
        if( progressDialog != null ){
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.app_name));
        // An empty msg falls back to the standard wait message.
        if (msg == ""){
            progressDialog.setMessage(getString(R.string.msg_wait_minutes));
        }
        else{
            progressDialog.setMessage(msg);
        }
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        // This later call overrides the setCancelable(true) above, so the back key cannot close
        // the dialog and only hideWaitDlg does.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false); //枠外をタッチされても閉じない
        progressDialog.show();
    }

    //////////////////////////////////////////////////////////////////////////
    /// < 機能 >
    ///	待機ダイアログを非表示
    ///
    ///	< 引数 >
    ///
    ///
    ///	< 戻り値 >
    ///
    //////////////////////////////////////////////////////////////////////////
    private		void		hideWaitDlg(){
        // The null check makes repeated calls harmless, and clearing the field lets the next
        // showWaitDlg skip its dismiss.
        if( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //	< 機能 >
    //	WiMAXの接続判定を実施
    //
    //	< 引数 >
    //	なし
    //
    //	< 戻り値 >
    //	iRet  : 各種チェック結果
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private	int		startWiMaxCheck()
    {
        // Runs on the background thread from checkWiMax_thread: name resolution first, then one
        // HTTP request whose status code decides the result.
        String		sURL		= "http://update.example";
        String   	sIP			= "";
        int			iRet		= iWiMAX_COMP;

        //	サーバのIP取得
        sIP	= getIP( "update.example");
        if (log_on) { Log.d("rakuraku","Get firmware IP [" + sIP + "]") ; }
        if (sIP.equals("") || sIP.equals("0.0.0.0"))
        {	// 　アドレス取得できず→未接続
            iRet	= iWiMAX_NONET;
            return		iRet;
        }

        //	HTTP responseコードを取得
        int res = sendHTTP(sURL);
        if (log_on) { Log.d("rakuraku","HTTP firmawre res = " + res) ; }
        // Any 3xx code counts as a redirect and is read as no account; for example 302 gives
        // iWiMAX_NOACCOUNT.
        if (res >= 300  &&  res <= 399 )
        {	// リダイレクト応答を受信→アカウント未登録
            iRet	= iWiMAX_NOACCOUNT;	}
        else
        {	//	各種完了
            // Every other code, including 200 and the 404 default of sendHTTP, counts as complete.
            iRet	= iWiMAX_COMP;	}

        return iRet;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //	< 機能 >
    //	サーバーIPの取得
    //
    //	< 引数 >
    //	Server: サーバー名
    //	< 戻り値 >
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public	String	getIP( String Server )
    {
        return NetworkManager.getStringtoIPaddress(Server);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //	< 機能 >
    //	HTTP responseコードを取得
    //
    //	< 引数 >
    //	sURL: URL
    //
    //	< 戻り値 >
    //	res : 結果
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private	int		sendHTTP( String sURL )
    {
        // 404 is returned if the wait for the worker thread is interrupted.
        int			res			= 404;
        //	通信スレッドを発行
        HttpGetTask	getTask = new HttpGetTask( sURL, false );
        // The request runs on its own thread, and join blocks the caller, here the background
        // thread from checkWiMax_thread, until it ends.
        Thread		thread = new Thread( getTask );
        thread.start();

        try
        {
            thread.join();
            // The code is read from a static field on HttpGetTask after the join, so the value is
            // whatever the task stored there.
            res		= HttpGetTask.http_get_responce;
        }
        catch (InterruptedException ex)
        {
            ex.printStackTrace();
        }

        return 	res;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //	< 機能 >
    //	WiMAXの接続判定を実施をスレッドで実施
    //
    //	< 引数 >
    //
    //	< 戻り値 >
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public void checkWiMax_thread(){
        // startWiMaxCheck blocks on network work, so it runs off the main thread; its result is
        // posted back with a 100 ms delay.
        new Thread( new Runnable(){
            public void run (){
                //	WiMAX接続の確認を開始
                int iResult = startWiMaxCheck();
                //	結果を表示
                checkWiMAXEnd_Thread(100 , iResult);
            }
        }
        ).start();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //	< 機能 >
    //	WiMAXの接続判定結果を受取り、メッセージを表示
    //
    //	< 引数 >
    //	iTime : 遅延時間(ms)
    //	iSts  : 判定結果
    //
    //	< 戻り値 >
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private		void	checkWiMAXEnd_Thread(int iTime , final int iSts){
        // Posted to the main thread; it closes the wait dialog and then picks the result dialog.
        Runnable	runnable = new Runnable() {
            public void run() {
                hideWaitDlg();

                // iWiMAX_COMP shows the success dialog.
                switch(iSts)
                {	case iWiMAX_COMP:	//	接続完了
                    if (log_on) { Log.d("rakuraku",iSts+ ": WiMax Connect Comp!"); }
                    AlertDlgView(AlterDlgCode.WIMAX_COMP_MSG);
                    break;
                    // Redirect seen: the no-account dialog, whose OK opens a web page.
                    case iWiMAX_NOACCOUNT://	アカウントなし
                        if (log_on) { Log.d("rakuraku",iSts+ ": WiMax No Account!"); }
                        AlertDlgView(AlterDlgCode.WIMAX_NOACCOUNT_MSG);
                        break;
                    // Anything else, including iWiMAX_NONET, shows the error dialog.
                    default:
                        if (log_on) { Log.d("rakuraku",iSts+ ": WiMax Error"); }
                        AlertDlgView(AlterDlgCode.WIMAX_ERR_MSG);
                        break;
                }
            }
        };
        handler.postDelayed(runnable , iTime);
    }

    // SSIDの表示文字数の調整を要求する
    class getSSIDSize extends TimerTask {
        /**
         * Runs on SSID_settimer's thread, so it only sends a message and does no view work itself.
         */
        @Override
        public void run(){
            // Handled by ssid_set on the main thread, which waits for layout if needed before
            // measuring.
            ssid_set.sendEmptyMessage(0);
        }
    }

    // スプラッシュ表示後にQRコード読取りへ進む
    public class SplashTask extends TimerTask {
        /**
         * Runs on the timer thread and posts its work to the main handler, since it finishes the
         * activity or starts another one.
         */
        @Override
        public void run(){
            handler.post(new Runnable() {
                public void run() {
                    // Stops the shared timer's thread; a cancelled Timer takes no more tasks, and
                    // splash() makes a new one each time it runs.
                    timer.cancel();
                    if (log_on) { Log.d("rakuraku", "timer") ; }
                    // Airplane mode: the toast from splash() has been shown, and the activity now
                    // ends.
                    if (isPlane) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        finish();
                    }
                    else {
                        //	Wi-Fiの有効化
                        try{
                            // Wi-Fi is switched on only if it is off; an exception is logged and
                            // QR capture still starts.
                            if(wm.isWifiEnabled()==false){wm.setWifiEnabled(true);}

                        }
                        catch(Exception ex){
                            Log.d(getString(R.string.log_tag),"isWifiEnabledにて例外発生");
                        }
                        nextCaptureActivity();

                    }
                }
            });
        }
    }


    //////////////////////////////////////////////////////////////////////////////////////////////////
    //	< 機能 >
    //	SSIDを表示する幅をチェック
    //
    //	< 引数 >
    //		ssid		: WiFi SSID
    //		msg			: TextViewの幅
    //		size		: TextSize
    //	< 戻り値 >
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////
    private String	check_Text(String ssid ,int msg ,float size)	{
        // Returns the SSID whole if it is narrower than the budget; otherwise it drops characters
        // from the end one at a time and appends "..." until the text is strictly narrower.
        String	windowtext 	= "...";
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setTextSize(size);
        String cal 		= ssid ;
        String view_txt	= "";
        int txt_w 		= 0 ;			//	テキストの描画幅
        int view_w 		= msg	;
        Log.i("rakuraku","Text View = " + view_w);
        // Strict comparison: text exactly as wide as the budget is still shortened.
        if (view_w > get_text_width(cal , p)) {
            view_txt = cal ;
        }
        else {
            // n stops below the length, so at least one character is kept; if nothing fits, the
            // empty view_txt is returned, as it also is for a one-character SSID that does not
            // fit.
            for (int n=1;n < ssid.length();n++) {
                // Example: "HomeNet" tries "HomeNe...", then "HomeN...", and stops at the first
                // one narrower than the budget.
                cal		= ssid.substring(0 ,ssid.length() - n) + windowtext ;
                txt_w	= get_text_width(cal , p) ;
                if (txt_w < view_w) {
                    view_txt = cal ;
                    Log.i("rakuraku","Text = " + view_txt + "(" + txt_w + ")");
                    break ;
                }
            }
        }
        return view_txt ;
    }
    /**
     * Adds the advance width of each character as measured by the given Paint.
     */
    private int get_text_width(String text ,Paint paint) {
        float[] widths = new float[text.length()];
        // The returned count bounds the loop, so only the widths actually filled in are added.
        int count = paint.getTextWidths(text, widths);
        int sum = 0;
        for (int i = 0 ; i < count ; i++) {
            // Each partial sum is cut to an int: widths 10.6 and 10.6 give 10 and then 20, not 21.
            sum = (int) (sum + widths[i]);
        }
        return	sum;
    }

    // 同意ボタンと同意しないボタンのActionListener
    public class Agree implements View.OnClickListener {
        /**
         * Stores the agreement and then follows the same path as onCreate's already-agreed branch.
         */
        @Override
        public void onClick(View v) {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Main.this);
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("Initialize", "Agree");
            // commit() writes synchronously, so the flag is on disk before the flow goes on and
            // the next launch skips this screen.
            edit.commit();

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.blank);

            ///////////////////////////////////////////////////////
            if (mStartFlag) {
                // Shares mStartFlag with onCreate, so splash() runs at most once per instance.
                mStartFlag = false;
                splash();
            }
            // Main.this is needed to call the outer activity's method from this listener.
            if (bSelectStart) {
                Main.this.create_base();
            }
        }
    }

    /**
     * Declining stores nothing, so the agreement screen appears again on the next launch.
     */
    public class NotAgree implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the request from permissionCheck is handled here.
        if (requestCode == REQUEST_CODE) {

            // An empty result array means the request was interrupted; then nothing happens,
            // neither capture nor finish.
            if (0 < grantResults.length) {

                // 配列に許可されていない項目が含まれているかどうか確認
                for (int i = 0; i < permissions.length; i++) {
                    //カメラ・位置情報パーミッション権限チェック
                    if (permissions[i].equals(Manifest.permission.CAMERA) || permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        // Any denied camera or location permission shows a toast and ends the
                        // activity; for example camera granted and location denied still finishes.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // 許可されなかった場合の処理
                            if (log_on) {
                                Log.d("rakuraku", permissions[i] + " No");
                            }

                            Toast ts = Toast.makeText(this, getString(R.string.permission_error_exit), Toast.LENGTH_LONG);
                            ts.setGravity(Gravity.CENTER, 0, 0);
                            ts.show();
                            finish();
                            // Returning here keeps the loop from going on and starting capture
                            // after finish.
                            return;
                        } else {
                            if (log_on) {
                                Log.d("rakuraku", permissions[i] + " Yes");
                            }
                        }
                    }
                }
                // Reached only when every listed camera and location permission was granted.
                goCaptureActivity();
            }
        }
    }
}
