/*
 * Runs a guided setup of a home gateway router over HTTP through one HttpHGWIf object. It probes
 * the router, checks interface version and support, handles the admin password and reads the
 * system mode. It then hands off to one of three step machines: PPPoE, local router or IP
 * conflict. Each machine is a status enum field plus a pair of methods: the Process method sends
 * the request for the current status, and the Response method, reached through the HttpHGWHandler
 * that the matching Create method installs, reads the reply, moves the status on and calls Process
 * again. Errors and user choices go through ErrDlgView, whose buttons restart or redirect the
 * machines, and sub-screens report back through onActivityResult. Countdown dialogs and a reboot
 * timer poll the router, PADI results, Internet reachability and the WiFi SSID between steps.
 */
package com.zenlabex.android.rakuraku.hgw;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zenlabex.android.rakuraku.R;
import com.zenlabex.android.rakuraku.utility.NetworkManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * All progress state lives in the instance fields below. They are read and written from the
 * workflow HandlerThread, the main-thread handler, timer callbacks and short worker threads.
 */
public class HgwActivity extends Activity {

	/**
	 * Router client created once in CreateInternetConnectProcess and shared by all four step
	 * machines. The other Create methods only swap its handler, so the session ID and user
	 * credentials stored in it carry over from one machine to the next.
	 */
	private HttpHGWIf hgw = null;
	/**
	 * The handler most recently installed on hgw; its onPostFinish decides which Response method
	 * receives the next result code.
	 */
	private HttpHGWHandler httpHgwHandler = null;

	// ステータス管理
	private HgwProcessStatus process_status = HgwProcessStatus.CHECK_ATERM;
	/**
	 * Each status field picks the request its Process method sends and how its Response method
	 * reads the reply. Transitions are plain assignments, followed by another call to Process.
	 */
	private PPPoEProcessStatus pppoe_status = PPPoEProcessStatus.CONNECT_STATUS_GET;
	private LocalRouterProcessStatus local_status = LocalRouterProcessStatus.CONNECT_STATUS_GET;
	private IpCompetingProcessStatus ipcomp_status = IpCompetingProcessStatus.LAN_IP_GET;
	private String[] wan_ipm;

	// アクティビティ間データ受け渡し
	private String strAdminPasswd = "";
	/**
	 * Current password passed as the first argument of set_password. It is copied from the admin
	 * screen result in IN_WEBPW and emptied when the screen is opened for INIT_EXE.
	 */
	private String strInWebPasswd = "";
	/**
	 * Which step machine is active. ErrDlgView buttons, both countdown dialogs and the reboot
	 * watch switch on this value to decide where to continue, so each branch sets it before
	 * raising a dialog that depends on it.
	 */
	private int iSystemMode = SYSMODE_NONE;
	/**
	 * Connection name sent with set_pppoe. It is not reassigned anywhere in this class, so only
	 * the ID and password decide the empty-credential test in the local router PPPOE_SET branch.
	 */
	private String strPPPoEName = "RakuRakuQR";
	/**
	 * PPPoE ID and password come from the PPPoE input screen and stay empty until it returns
	 * RESULT_OK.
	 */
	private String strPPPoEId = "";
	private String strPPPoEPasswd = "";
	/**
	 * New LAN address and mask from the IP setting screen, sent by set_lan_ip. strLanAddr is also
	 * parsed in the countdown to see whether the phone has moved to the new subnet.
	 */
	private String strLanAddr = "";
	private String strLanMask = "";
	/**
	 * LAN and WAN addresses as the router reported them in "address/prefix" form.
	 * CreateSetIpActivity compares their prefixes.
	 */
	private String strLanIp = "";
	private String strWanIp = "";
	/**
	 * Set when the local router reports UP. WAN IP retries stop once 30 seconds have passed since
	 * this moment.
	 */
	private long wan_ip_get_start_time = 0;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the activity. Delayed WAN IP retries, countdown exits and reboot timer checks all run
	 * through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Kept so CreateWaitThread can drop a retry that is still pending before queueing a new one.
	 * This keeps at most one WAN IP retry outstanding.
	 */
	private Runnable wan_ip_thread = null;
	/**
	 * Reboot watch bookkeeping: start time, number of router probes made so far, and the count
	 * that forces the error branch. Setting the counter to the maximum is how timeouts and missed
	 * reboots end the watch.
	 */
	private long rebootwait_start_time = 0;
	private int rebootwait_counter = 0;
	private int rebootwait_max_counter = 30;
	/**
	 * Timer driving the reboot watch. It is set to null when cancelled, and the posted check
	 * returns early when it finds null, so a run already queued does nothing.
	 */
	private Timer timer = null;

	/**
	 * One progress dialog shared by the countdown, reboot, wait and connection-check dialogs. Each
	 * show method dismisses the previous one first, so only one is on screen.
	 */
	private ProgressDialog progressDialog;

	/**
	 * True from onCreate until the first onResume, so the workflow starts once per creation.
	 */
	private boolean bCreate; // onCreate()を処理したか
	/**
	 * SSID the phone was on when setup started. checkRebootDetect compares against it, and
	 * changeSSIDFunc tries to return the phone to it.
	 */
	private String strSSID = "";

	/**
	 * Full-screen loading dialog shown at startup. The first ErrDlgView call dismisses it.
	 */
	private CustomProgressDialog custom_dialog;

	// 定数定義
	public static final int PPPOE_INPUT  = 2;
	public static final int SETIP_ADDR   = 3;
	public static final int ADMIN_PASSWD = 1;

	/**
	 * Becomes true once checkRebootDetect sees the WiFi drop or change during the wait window, and
	 * stays true for the rest of that watch.
	 */
	public boolean bBootExecute = false;
	/**
	 * Seconds after the nominal wait during which the reboot watch keeps probing the router; 300 s
	 * is five minutes.
	 */
	public static final int REBOOT_CHECK_TIMEOUT = 300;
	private CountDownTimer countDownTimer = null;
	/**
	 * Values 1 and 2 are compared with the router's SYSTEM_MODE answer. Values 3 and 99 are used
	 * only inside this class.
	 */
	public static final int SYSMODE_NONE  = 99;
	public static final int SYSMODE_PPPOE = 1;
	public static final int SYSMODE_LOCAL = 2;
	public static final int SYSMODE_IPCOMP= 3;
	/**
	 * Length in seconds of the LAN IP countdown. Every onTick in showCountdonwAlert also measures
	 * its start delay from this value.
	 */
	private int setting_time = 120;
	/**
	 * Copied from setting_time when the field is set, so the PPPoE countdown after a save lasts
	 * 120 s.
	 */
	private int pppoe_check = setting_time;
	/**
	 * SSIDs disabled while steering the phone back to strSSID. The list stays null until
	 * startSSIDchange creates it, and changeSSIDFunc and chdisableSSID both use it.
	 */
	private List<String> disable_ssid = null;
	/**
	 * Makes the SSID switch in changeSSIDFunc a one-time action until startSSIDchange resets it.
	 */
	private boolean bSSIDcheck = false;
	/**
	 * Seconds that must pass before a countdown's onTick starts acting. For example, with a 120 s
	 * countdown and ch_time 30, ticks are ignored while more than 90 s remain.
	 */
	private int ch_time = 0;
	/**
	 * Countdown length in seconds while waiting for a PADI result.
	 */
	private int padi_check = setting_time;
	/**
	 * Countdown length saved by showProgresDlg so its onTick can compute the same start delay.
	 */
	private int total_time = 0;
	/**
	 * "true" or "false" written by the retry check thread, or null while the check is still
	 * running. showProgresDlg polls it once a second.
	 */
	private String prog_ret = null;
	/**
	 * Result of one background Internet check for the PPPoE countdown. It is null when no result
	 * is waiting, and it is volatile because a worker thread writes it while countdown ticks read
	 * it.
	 */
	private volatile String iConn_ret = null;
	/**
	 * Success and failure flags passed to CreateHideProgresDlg and compared there with
	 * prg_flg_Success.
	 */
	private int prg_flg_Success = 0;
	private int prg_flg_NG = 1;
	/**
	 * Id of the task holding this activity. wait_foreground waits until this task is on top again.
	 */
	private int task_id = 0;

	/**
	 * アクティビティの生成
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// スリープしないようにする
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.d("rakuraku","Hgw onCreate");

		// getRunningTasks(1) returns at most the top task. While this activity is being created
		// that task is its own, so its id becomes task_id.
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);

		if(task != null) {
			for(ActivityManager.RunningTaskInfo running : task) {
				task_id = running.id;
				Log.d("rakuraku","(Create)Get HGW taskID  = " + running.id);
			}
		}

		// ネットワーク設定のメインとなるアクティビティのview表示設定
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hgw);

		// Tells onResume to start the workflow. Later resumes, such as returning from a
		// sub-screen, skip it.
		bCreate = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("rakuraku", "Hgw onResume");

		try {
			// スリープしないようにする
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// onCreate()が呼ばれたときのみ処理
			if(bCreate == true) {
				// Cleared first, so coming back from the password, PPPoE or IP screen does not
				// restart the workflow from CHECK_ATERM.
				bCreate = false;

				// 処理開始時にローディングダイアログを表示
				custom_dialog = new CustomProgressDialog(this);
				custom_dialog.show();

				// The workflow starts on its own HandlerThread, so the first router request does
				// not run on the main thread. This local handler hides the field of the same name.
				HandlerThread thread = new HandlerThread("other");
				thread.start();
				Handler handler = new Handler(thread.getLooper());
				Runnable task = new Runnable() {
					@Override
					public void run() {
						CreateInternetConnectProcess();
					}
				};
				handler.post(task);
			}

			// Diagnostic only: logs every running process whose name contains "rakuraku".
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> process = am.getRunningAppProcesses();
			for(ActivityManager.RunningAppProcessInfo running : process) {
				if(running.processName.indexOf("rakuraku") != -1)
					Log.d("rakuraku","Process [" + running.pid + "]" + running.processName);
			}

			// task_id is refreshed on every resume, so wait_foreground tracks whatever task holds
			// this activity now.
			ActivityManager am1 = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> task1 = am1.getRunningTasks(1);

			if(task1 != null) {
				for(ActivityManager.RunningTaskInfo running : task1) {
					task_id = running.id;
					Log.d("rakuraku","(Resume)Get HGW taskID  = " + running.id);
				}
			}

		} catch (Exception e) {
			Log.d("rakuraku","例外発生！");
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("rakuraku", "Hgw onPause");

		// スリープを解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/********************************************************
	 * インターネット接続処理の開始
	 ********************************************************/
	private void CreateInternetConnectProcess() {
		// Resets the top-level machine to its first step. hgw is created here, and the other
		// Create methods only call setHandler on it, so this must run first.
		iSystemMode = SYSMODE_NONE;
		process_status = HgwProcessStatus.CHECK_ATERM;

		// Routes every result code from hgw to InternetConnectResponse until another machine
		// replaces the handler.
		httpHgwHandler = new HttpHGWHandler() {
			@Override
			public void onPostFinish(int iRet) {
				InternetConnectResponse(iRet);
			}
		};
		hgw = new HttpHGWIf(httpHgwHandler);
		InternetConnectProcess();
	}

	/********************************************************
	 * PPPoEモード処理の開始
	 ********************************************************/
	private void CreatePPPoEModeProcess() {
		// The PPPoE machine starts by reading the system mode again, so it confirms PPPoE mode
		// each time it is entered. That happens from the mode check, the WAN cable dialog and the
		// reboot watch.
		pppoe_status = PPPoEProcessStatus.SYS_MODE_GET;

		httpHgwHandler = new HttpHGWHandler() {
			@Override
			public void onPostFinish(int iRet) {
				PPPoEModeResponse(iRet);
			}
		};
		hgw.setHandler(httpHgwHandler);
		PPPoEModeProcess();
	}

	/********************************************************
	 * ローカルルータモード処理の開始
	 ********************************************************/
	private void CreateLocalRouterModeProcess() {
		// The local router machine always starts from the connection status. The WAN cable dialog
		// and the reboot watch after an IP change re-enter it here.
		local_status = LocalRouterProcessStatus.CONNECT_STATUS_GET;

		httpHgwHandler = new HttpHGWHandler() {
			@Override
			public void onPostFinish(int iRet) {
				LocalRouterResponse(iRet);
			}
		};
		hgw.setHandler(httpHgwHandler);
		LocalRouterModeProcess();
	}

	/********************************************************
	 * IP衝突処理の開始
	 ********************************************************/
	private void CreteIpCompetingProcess() {
		// The IP conflict machine first reads the LAN and then the WAN address. Only then does it
		// open the IP setting screen.
		ipcomp_status = IpCompetingProcessStatus.LAN_IP_GET;

		httpHgwHandler = new HttpHGWHandler() {
			@Override
			public void onPostFinish(int iRet) {
				IpCompetingResponse(iRet);
			}
		};
		hgw.setHandler(httpHgwHandler);
		IpCompetingProcess();
	}

	/********************************************************
	 * インターネット接続処理
	 ********************************************************/
	private void InternetConnectProcess() {

		// Only sends the request for process_status; the answer comes back through
		// InternetConnectResponse. An exception is only logged, with no dialog and no status
		// change.
		try {
			switch(process_status) {
				case CHECK_ATERM:		/** 1. ATermのチェック*/
					// The starting SSID is captured here, before any router change, for the later
					// reboot and SSID checks.
					strSSID = getWiFiSSID();
					Log.d("rakuraku", "SSID: " + strSSID);
					hgw.check_aterm();
					break;
				case IF_VER_GET:		/** 2. I/Fバージョンのチェック*/
					hgw.get_if_version();
					break;
				case SUPPORT_IF_GET:	/** 3. 対応I/Fのチェック*/
					hgw.get_support_if();
					break;
				case NAME_GET:          /** 4. ルータモデル名のチェック*/
					hgw.get_product_name();
					break;
				case INIT_EXE:			/** 5. ルータ初期化のチェック*/
					hgw.exec_initialize();
					break;
				case ADMIN_PASS_CHECK:	/** 6. 管理者パスワードのチェック*/
					hgw.check_admin_password();
					break;
				case ADMIN_PASS_SET:	/** 7. 管理者パスワードの設定*/
					// ADMIN_PASS_SET and IN_WEBPW send the same request; only the handling of the
					// reply differs.
					hgw.set_password(strInWebPasswd, strAdminPasswd);
					break;
				case SAVE_EXE:			/** 8. ルータ設定の保存*/
					hgw.exec_save();
					break;
				case RESTART_EXE:		/** 9. ルータの再起動*/
					hgw.exec_reboot();
					break;
				case SYS_MODE_GET:      /** 10.システムモードの取得*/
					hgw.get_sys_mode();
					break;
				case IN_WEBPW:
					hgw.set_password(strInWebPasswd, strAdminPasswd);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			Log.e("rakuraku","InternetConnectProcess 例外出力", e);
		}
	}

	/********************************************************
	 * インターネット接続処理のレスポンス
	 ********************************************************/
	private void InternetConnectResponse(int iRet) {

		switch(process_status) {
			case CHECK_ATERM:
				// A 401 reply still shows that a router is answering at the expected address, so
				// it counts as found.
				if(iRet==HttpURLConnection.HTTP_OK || iRet==HttpURLConnection.HTTP_UNAUTHORIZED) { // iRet = 401 : Unauthorized
					process_status = HgwProcessStatus.IF_VER_GET;
					InternetConnectProcess();
				} else {
					ErrDlgView(HgwErrorCode.E_ATERM_NONE);
				}
				break;
			case IF_VER_GET:
				if(iRet == HttpURLConnection.HTTP_OK) {
					// Only a non-empty VERSION tag lets the sequence continue; anything else is
					// treated as an unsupported router.
					String strIfVer = hgw.getResponse("VERSION");
					if(!strIfVer.equals("")) {
						Log.d("rakuraku", "I/F ver = " + strIfVer);
						process_status = HgwProcessStatus.SUPPORT_IF_GET;
						InternetConnectProcess();
					} else {
						ErrDlgView(HgwErrorCode.E_ATERM_NONE_AFTE_BRW);
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ATERM_NONE_AFTE_BRW);
				}
				break;
			case SUPPORT_IF_GET:
				if(iRet == HttpURLConnection.HTTP_OK) {
					if(hgw.check_support_if()==true) {//対応したタグか確認
						process_status = HgwProcessStatus.NAME_GET;
						InternetConnectProcess();
					} else {
						ErrDlgView(HgwErrorCode.E_ATERM_NONE_AFTE_BRW);
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ATERM_NONE_AFTE_BRW);
				}
				break;
			case NAME_GET:
	            // The product name is only saved when present. Any reply, even an error, moves on
	            // to the password check. INIT_EXE is not part of this chain; dialogs and the
	            // password screen set it.
	            if(iRet == HttpURLConnection.HTTP_OK) {
					String strName = hgw.getResponse("PRODUCT_NAME");
					if(!strName.equals("")) {
						NetworkManager.saveDeviceName(strName);
					}
				}
				process_status = HgwProcessStatus.ADMIN_PASS_CHECK;
				InternetConnectProcess();
				break;
			case INIT_EXE:
				// Two-step handshake used by every write command here. A reply with a SESSION_ID
				// is stored and the same request is sent again with the status unchanged; the next
				// reply, with no SESSION_ID, means the command was accepted. For example, a first
				// reply "SESSION_ID=x" leads to a resend, and a second reply without it shows the
				// 65 s initialise wait.
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						InternetConnectProcess();
					} else {
						/** ルータ初期化時待機ダイアログ表示 */
						showRebootAlert(65);
					}
				} else if (iRet == HttpURLConnection.HTTP_UNAUTHORIZED) {
					/** ID/Password認証エラー */
					ErrDlgView(HgwErrorCode.E_INIT_PAS_ERROR);
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case ADMIN_PASS_CHECK:
				// Reset before each check so a no-password result from an earlier pass does not
				// carry over.
				hgw.bnoPassword = false;
				if(iRet == HttpURLConnection.HTTP_OK || iRet == HttpURLConnection.HTTP_UNAUTHORIZED) {
					String strName = hgw.getResponse("ERR_CODE");
					// NO_PASSWD means the router has no admin password. Models flagged
					// ALLOW_NULL_PASSWD go to the initialise prompt with bnoPassword set, so that
					// prompt sends INIT_EXE directly. Other models ask for a password, switching
					// to IN_WEBPW first when the model needs its factory password.
					if(strName.equals("NO_PASSWD")){
						if (hgw.checkDeviceType("ALLOW_NULL_PASSWD")) {
							Log.d("rakuraku", "ALLOW_NULL_PASSWD");
							hgw.bnoPassword = true;
							ErrDlgView(HgwErrorCode.E_ROOTER_INIT);
						} else {
							set_ProcessStatus_InWebpw();
							CreateAdminPaswdActivity();
						}
					} else {
						// Any other ERR_CODE means a password already exists. The initialise
						// prompt then asks for the current password before resetting.
						ErrDlgView(HgwErrorCode.E_ROOTER_INIT);
					}

				} else {
					ErrDlgView(HgwErrorCode.E_ATERM_INIT);
				}
				break;
			case ADMIN_PASS_SET:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String oldpass = hgw.getResponse("OLD_PASS");
					String newpass = hgw.getResponse("PASS");
					// Both the old and the new password must be accepted. The new password is then
					// stored in hgw, and the session is cleared so the save starts a fresh
					// handshake.
					if(oldpass.equals("OK") && newpass.equals("OK")) {	//旧パスワードのチェック
						hgw.setUserPass("admin", strAdminPasswd);
						hgw.bnoPassword = false;
						process_status = HgwProcessStatus.SAVE_EXE;
						hgw.setSessionID("");
						InternetConnectProcess();
					} else {
						ErrDlgView(HgwErrorCode.E_ADMINPASS_HGW_NG);
					}
				} else {
					// Any non-200 reply reopens the password screen, and the status stays
					// ADMIN_PASS_SET for the next attempt.
					CreateAdminPaswdActivity();
				}
				break;
			case SAVE_EXE:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						InternetConnectProcess();
					} else {
						// After the save is confirmed, the flow reads the system mode, which
						// chooses the next machine.
						process_status = HgwProcessStatus.SYS_MODE_GET;
						hgw.setSessionID("");
						InternetConnectProcess();
					}
				} else {
					ErrDlgView(HgwErrorCode.E_CHG_MODE_ERR);
				}
				break;
			case RESTART_EXE:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						InternetConnectProcess();
					} else {
						/** ルータ再起動待機ダイアログ表示 */
						showRebootAlert(60);
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case SYS_MODE_GET:
	            if(iRet == HttpURLConnection.HTTP_OK) {
					String strSysMode = hgw.getResponse("SYSTEM_MODE");
					int iMode = 0;
					if(!strSysMode.equals("")) {
						// An empty SYSTEM_MODE leaves iMode at 0, which falls to the error branch.
						// For example, "2" selects the local router machine.
						iMode = Integer.parseInt(strSysMode);
					}
					switch(iMode) {
						case SYSMODE_PPPOE:
							Log.d("rakuraku", "SYSMODE = PPPoE");
							iSystemMode = SYSMODE_PPPOE;
							CreatePPPoEModeProcess();
							break;
						case SYSMODE_LOCAL:
							Log.d("rakuraku", "SYSMODE = Local");
							iSystemMode = SYSMODE_LOCAL;
							CreateLocalRouterModeProcess();
							break;
						default:
							Log.d("rakuraku", "SYSMODE = Other");
							iSystemMode = SYSMODE_NONE;
							ErrDlgView(HgwErrorCode.E_ETC_ERROR);
							break;
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case IN_WEBPW:
		        if(iRet == HttpURLConnection.HTTP_OK) {
	                String pass = hgw.getResponse("OLD_PASS");
	                String new_pass = hgw.getResponse("PASS");
	                // When the factory password is accepted, the user is offered a choice: skip
	                // changing it or set a new one. The status stays IN_WEBPW until a button is
	                // pressed.
	                if (pass.equals("OK") && new_pass.equals("OK")) {
	                	hgw.setUserPass("admin", strAdminPasswd);
			        	ErrDlgView(HgwErrorCode.E_ADMINPASS_HGW_SET);
	                } else {
	                	ErrDlgView(HgwErrorCode.E_INIT_PAS_ERROR);
	                }
		        } else {
		        	CreateAdminPaswdActivity();
				}
				break;
			default:
				break;
		}
	}

	/********************************************************
	 * PPPoEモード処理
	 ********************************************************/
	private void PPPoEModeProcess() {

		try {
			switch(pppoe_status) {
				case SYS_MODE_GET:      /** 1. システムモードの取得*/
					hgw.get_sys_mode();
					break;
				case CONNECT_STATUS_GET:/** 2. 接続状態の取得*/
					// Every PPPoE query and setting here targets the interface "PPP0".
					hgw.get_connect_status("PPP0");
					break;
				case PPPOE_SET:         /** 3. PPPoE設定*/
					hgw.set_pppoe("PPP0", strPPPoEName, strPPPoEId, strPPPoEPasswd);
					break;
				case SAVE_EXE:          /** 4. ルータ設定保存*/
					hgw.exec_save();
					break;
				case RESTART_EXE:       /** 5. ルータ再起動*/
					hgw.exec_reboot();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			Log.e("rakuraku","PPPoEModeProcess 例外出力", e);
		}
	}

	/********************************************************
	 * PPPoEモード処理のレスポンス
	 ********************************************************/
	private void PPPoEModeResponse(int iRet) {

		switch(pppoe_status) {
			case SYS_MODE_GET:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSysMode = hgw.getResponse("SYSTEM_MODE");
					int iMode = 0;
					if(!strSysMode.equals("")) {
						iMode = Integer.parseInt(strSysMode);
					}
					// The mode is checked again on entry. A router that left PPPoE mode since the
					// first check is reported as needing initialisation.
					if(iMode == SYSMODE_PPPOE) {
						Log.d("rakuraku", "SYSMODE = PPPoE");
						pppoe_status = PPPoEProcessStatus.CONNECT_STATUS_GET;
						PPPoEModeProcess();
					} else {
						Log.d("rakuraku", "SYSMODE = Not PPPoE");
						iSystemMode = SYSMODE_NONE;
						ErrDlgView(HgwErrorCode.E_ATERM_INIT);
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ATERM_INIT);
				}
				break;
			case CONNECT_STATUS_GET:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strConnStat = hgw.getResponse("CONNECT_STATUS");
					Log.d("rakuraku", "PPPoE Connect Status [" + strConnStat + "]");
					// An empty CONNECT_STATUS shows no dialog, and the machine waits here. "UP"
					// starts the 90 s reachability check; the other known values pick a dialog
					// that leads to retry or credential entry.
					if(!strConnStat.equals("")) {
						if(strConnStat.equals("DOWN") || strConnStat.equals("LINK_DOWN")) {
							ErrDlgView(HgwErrorCode.E_WAN_CABLE);
						} else if(strConnStat.equals("NO_ACCOUNT")) {
							ErrDlgView(HgwErrorCode.E_INP_ID_PASS);
						} else if(strConnStat.equals("AUTH_ERR")) {
							// The session is cleared before new credentials are asked for, so the
							// next set_pppoe starts a fresh handshake.
							hgw.setSessionID("");
							ErrDlgView(HgwErrorCode.E_INP_ID_PASS_ERR);
						} else if(strConnStat.equals("UP")) {
							checkInternetConnect_retry();
						} else {
							ErrDlgView(HgwErrorCode.E_TRY_AGEIN);
						}
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ATERM_INIT);
				}
				break;
			case PPPOE_SET:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						PPPoEModeProcess();
					} else {
						String strTagDesc = hgw.getResponse("DESCRIPTION");
						String strUser = hgw.getResponse("AUTHENTICATION_USER");
						String strPass = hgw.getResponse("AUTHENTICATION_PASS");
						// All three result tags must be "OK". Then the settings are saved with a
						// fresh session.
						if(!strTagDesc.equals("") && !strUser.equals("") && !strPass.equals("")
								&& strTagDesc.equals("OK") && strUser.equals("OK") && strPass.equals("OK")) {
							hgw.setSessionID("");
							pppoe_status = PPPoEProcessStatus.SAVE_EXE;
							PPPoEModeProcess();
						} else {
							ErrDlgView(HgwErrorCode.E_INP_ID_PASS_ERR);
						}
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case SAVE_EXE:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						PPPoEModeProcess();
					} else {
						String strSave = hgw.getResponse("SAVE");
						if(!strSave.equals("") && strSave.equals("OK")) {
							hgw.setSessionID("");
							// Routers that need a reboot get the restart prompt. The others apply
							// the setting in place, and a 120 s countdown checks Internet access
							// every 10 s after the first 30 s.
							if(hgw.get_reboot_mode()==true) {
								ErrDlgView(HgwErrorCode.E_ATERM_RSTART);
							} else {
								showCountdonwAlert(pppoe_check, 30);
							}
						} else {
							ErrDlgView(HgwErrorCode.E_ETC_ERROR);
						}
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case RESTART_EXE:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						PPPoEModeProcess();
					} else {
						/** ルータ再起動待機ダイアログ表示 */
						showRebootAlert(60);
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			default:
				break;
		}
	}

	/********************************************************
	 * ローカルルータモード処理
	 ********************************************************/
	private void LocalRouterModeProcess() {

		switch(local_status) {
			case CONNECT_STATUS_GET:    /** 接続状態取得*/
				// Unlike the other Process methods, this switch is not wrapped in a try block.
				hgw.get_connect_status("PPP0");
				break;
			case WAN_IP_GET:
				hgw.get_wan_ip("PPP0");
				break;
			case CONNECT_STATUS_GET2:   /** 接続状態取得*/
				hgw.get_connect_status("PPP0");
				break;
			case PPPOE_SET:             /** PPPoE設定*/
				hgw.set_pppoe("PPP0", strPPPoEName, strPPPoEId, strPPPoEPasswd);
				break;
			case PADI_EXE:              /** PADI*/
				hgw.exec_padi();
				break;
			case PADI_RESULT_GET:		/** PADIResult取得*/
				hgw.get_padi_result();
				break;
			case SYS_MODE_SET:          /** システムモード設定*/
				hgw.set_sys_mode("PPPOE");
				break;
			case SAVE_EXE:              /** プロファイル保存*/
				hgw.exec_save();
				break;
			case RESTART_EXE:           /** ルータ再起動*/
				// process_status is reused here as a marker. The reboot watch reads SYS_MODE_SET
				// in local mode to report a mode change failure.
				process_status = HgwProcessStatus.SYS_MODE_SET;
				hgw.exec_reboot();
				break;
			default:
				break;
		}
	}

	/********************************************************
	 * ローカルルータモード処理のレスポンス
	 ********************************************************/
	private void LocalRouterResponse(int iRet) {

		switch(local_status) {
			case CONNECT_STATUS_GET:		/** Connect statusの取得 */
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strConnStat = hgw.getResponse("CONNECT_STATUS");
					Log.d("rakuraku", "LocalRouter Connect Status [" + strConnStat + "]");
					// An empty status shows no dialog. UP_CONFLICT sets SYSMODE_IPCOMP, so the
					// restart and countdown logic later follow the IP conflict machine.
					if(!strConnStat.equals("")) {
						if(strConnStat.equals("NG")) {
							ErrDlgView(HgwErrorCode.E_TRY_AGEIN);
						} else if(strConnStat.equals("UP_CONFLICT")) {
							iSystemMode = SYSMODE_IPCOMP;
							ErrDlgView(HgwErrorCode.E_IP_COMPETING);
						} else if(strConnStat.equals("UP")) {
							// The timeout clock starts before the first WAN IP request, so the 30
							// s limit includes the first reply.
							wan_ip_get_start_time = System.currentTimeMillis();
							local_status = LocalRouterProcessStatus.WAN_IP_GET;
							LocalRouterModeProcess();
							showWaitDlg(getString(R.string.msg_wait_minutes));
						} else {
							ErrDlgView(HgwErrorCode.E_WAN_CABLE);
						}
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case WAN_IP_GET:		/** WANIPの取得 */
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strWanIp = hgw.getResponse("WAN_IP");
					// "NG" or an empty WAN_IP means no address yet. Both go through the timed
					// retry, as do non-200 replies.
					if(!strWanIp.equals("") && !strWanIp.equals("NG")) {
						hideWaitDlg();
						// The address is kept split for the private or global check once the
						// connection is confirmed.
						wan_ipm = strWanIp.split("/");
						local_status = LocalRouterProcessStatus.CONNECT_STATUS_GET2;
						LocalRouterModeProcess();
					} else {
						wan_ip_get_check_timeout();
					}
				} else {
					wan_ip_get_check_timeout();
				}
				break;
			case CONNECT_STATUS_GET2:   /** Connect statusの取得2 */
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strConnStat = hgw.getResponse("CONNECT_STATUS");
					Log.d("rakuraku", "LocalRouter Connect Status2 [" + strConnStat + "]");
					// A conflict found on the second check goes back to the first status and
					// switches to the IP conflict machine, as on the first check.
					if(strConnStat.equals("UP_CONFLICT")) {
						local_status = LocalRouterProcessStatus.CONNECT_STATUS_GET;
						iSystemMode = SYSMODE_IPCOMP;
						ErrDlgView(HgwErrorCode.E_IP_COMPETING);
					} else if(strConnStat.equals("UP")) {
						// Logging only; CreateHideProgresDlg makes the same private or global
						// check to pick the final message.
						if(checkPrivateIP(wan_ipm[0])) {
							Log.d("rakuraku", "PrivateIP " +  wan_ipm[0] + "/" + wan_ipm[1]);
						} else {
							Log.d("rakuraku", "GlobalIP " +  wan_ipm[0] + "/" + wan_ipm[1]);
						}
						checkInternetConnect_retry();
					} else {
						ErrDlgView(HgwErrorCode.E_TRY_AGEIN);
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case PPPOE_SET:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(strSessionId!=null && !strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						LocalRouterModeProcess();
					} else {
						String strTagDesc = hgw.getResponse("DESCRIPTION");
						String strUser = hgw.getResponse("AUTHENTICATION_USER");
						String strPass = hgw.getResponse("AUTHENTICATION_PASS");
						if(!strTagDesc.equals("") && !strUser.equals("") && !strPass.equals("")
								&& strTagDesc.equals("OK") && strUser.equals("OK") && strPass.equals("OK")) {
							hgw.setSessionID("");
							// Once PPPoE credentials are accepted, the router is put into PPPoE
							// mode, then the setting is saved and the restart prompt is shown.
							local_status = LocalRouterProcessStatus.SYS_MODE_SET;
							LocalRouterModeProcess();
						} else {
							// A rejection with an ID and password filled in is reported as wrong
							// credentials. With either one empty, for example on the first pass
							// after the switch to PPPoE, the input screen opens instead.
							if(!strPPPoEName.equals("") && !strPPPoEId.equals("") && !strPPPoEPasswd.equals("")) {
								ErrDlgView(HgwErrorCode.E_INP_ID_PASS_ERR);
							} else {
								CreatePPPoEActivity();
							}
						}
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case PADI_EXE:  /** PADI実行*/
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						LocalRouterModeProcess();
					} else {
						String strPadi = hgw.getResponse("PADI");
						if(strPadi.equals("OK")) {
							// PADI accepted: a 120 s countdown starts, and after 10 s its onTick
							// asks for the PADI result every 10 seconds. local_status is still
							// PADI_EXE here, and the countdown accepts that.
							showCountdonwAlert(padi_check, 10);
						} else {
							ErrDlgView(HgwErrorCode.E_ETC_ERROR);
						}
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case  PADI_RESULT_GET:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strResult = hgw.getResponse("PADI_RESULT");
					Log.d(getString(R.string.log_tag), "LocalRouterResponse (PADI_RESULT_GET ["+strResult+"])");
					// RECEIVED stops the countdown and continues with PPPoE settings; NO_RECEIVED
					// stops it with an error. Any other value, or a non-200 reply, leaves the
					// countdown running for the next poll.
					if(strResult.equals("RECEIVED")) {
						CreateHideCountdownAlert(0);
						local_status = LocalRouterProcessStatus.PPPOE_SET;
						LocalRouterModeProcess();
					} else if(strResult.equals("NO_RECEIVED")) { // 接続失敗
						CreateHideCountdownAlert(0);
						ErrDlgView(HgwErrorCode.E_ETC_ERROR);
					}
				}
		        break;
			case SYS_MODE_SET:
	            if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						LocalRouterModeProcess();
					} else {
						String strSysMode = hgw.getResponse("SYS_MODE_SET");
						if(!strSysMode.equals("") && strSysMode.equals("OK")) {
							hgw.setSessionID("");
							local_status = LocalRouterProcessStatus.SAVE_EXE;
							LocalRouterModeProcess();
						} else {
							ErrDlgView(HgwErrorCode.E_ETC_ERROR);
						}
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case SAVE_EXE:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						LocalRouterModeProcess();
					} else {
						String strSave = hgw.getResponse("SAVE");
						// After the save is confirmed, the user is asked to restart. The button
						// sets RESTART_EXE for this machine because iSystemMode is still
						// SYSMODE_LOCAL.
						if(!strSave.equals("") && strSave.equals("OK")) {
							hgw.setSessionID("");
							/** ルータ再起動指示のダイアログ表示 */
					        ErrDlgView(HgwErrorCode.E_ATERM_RSTART);
						} else {
							ErrDlgView(HgwErrorCode.E_ETC_ERROR);
						}
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case RESTART_EXE:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						LocalRouterModeProcess();
					} else {
						/** ルータ再起動待機ダイアログ表示 */
						showRebootAlert(60);
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			default:
				break;
		}
	}

	/********************************************************
	 * WAN IP取得タイムアウト判定
	 ********************************************************/
	private void wan_ip_get_check_timeout() {
		// Whole seconds since the first WAN IP request. For example, 29.9 s rounds down to 29 and
		// retries in 3 s, while 30.2 s gives up and offers PPPoE.
		long now = System.currentTimeMillis();
		long time = now - wan_ip_get_start_time;
		if(time / 1000 >= 30) {
			hideWaitDlg();
			Log.d("rakuraku", "30sec Over");
			ErrDlgView(HgwErrorCode.E_MODE_PPPOE_CHG); // PPPoE接続に切り替えてください
		} else {
			// タイマ再作成
			CreateWaitThread(3*1000);
		}
	}

	/********************************************************
	 * 待ちスレッド生成処理
	 ********************************************************/
	private void CreateWaitThread(int msec) {
		// タイマ設定
		if (wan_ip_thread != null) {
			// Any retry still pending is dropped, so two failed replies in a row do not queue two
			// polls.
			handler.removeCallbacks(wan_ip_thread);
		}
		wan_ip_thread = new Runnable() {
			public void run() {
				// The retry runs on the looper of the field handler, sets the status back to
				// WAN_IP_GET and sends the request from there.
				local_status = LocalRouterProcessStatus.WAN_IP_GET;
				LocalRouterModeProcess();
				// Cleared after the run so the next CreateWaitThread does not try to remove a
				// callback that has already finished.
				wan_ip_thread = null;
			}
		};
		handler.postDelayed(wan_ip_thread, msec);
	}

	/********************************************************
	 * IPアドレス衝突処理
	 ********************************************************/
	private void IpCompetingProcess() {
		// Same pattern as PPPoEModeProcess: the request is sent here, and IpCompetingResponse
		// reads the reply.
		try {
			switch(ipcomp_status) {
				case LAN_IP_GET:
					hgw.get_lan_ip();
					break;
				case WAN_IP_GET:
					hgw.get_wan_ip("PPP0");
					break;
				case LAN_IP_SET:
					hgw.set_lan_ip(strLanAddr, strLanMask);
					break;
				case SAVE_EXE:
					hgw.exec_save();
					break;
				case RESTART_EXE:
					hgw.exec_reboot();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			Log.e("rakuraku","IpCompetingProcess 例外出力", e);
		}
	}

	/********************************************************
	 * IPアドレス衝突処理のレスポンス
	 ********************************************************/
	private void IpCompetingResponse(int iRet) {

		switch(ipcomp_status) {
			case LAN_IP_GET:
				if (iRet == HttpURLConnection.HTTP_OK) {
					String strLanIp = hgw.getResponse("LAN_IP");
					// An empty LAN_IP shows no dialog and sends no next request. The machine waits
					// at LAN_IP_GET.
					if(!strLanIp.equals("")) {
						// The local variable hides the field, so this.strLanIp is needed to keep
						// the value for CreateSetIpActivity.
						this.strLanIp = strLanIp;
						ipcomp_status = IpCompetingProcessStatus.WAN_IP_GET;
						IpCompetingProcess();
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case  WAN_IP_GET:
				if (iRet == HttpURLConnection.HTTP_OK) {
					String strWanIp = hgw.getResponse("WAN_IP");
					// Once both addresses are known, the user picks a new LAN address on the IP
					// setting screen.
					if(!strWanIp.equals("")) {
						this.strWanIp = strWanIp;
						CreateSetIpActivity();
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case LAN_IP_SET:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						IpCompetingProcess();
					} else {
						String strLanIpSet = hgw.getResponse("LAN_IP_SET");
						if(!strLanIpSet.equals("") && strLanIpSet.equals("OK")) {
							// If the router applies the new LAN address without a reboot, the
							// optional SSID switch is started and a 120 s countdown watches for
							// the phone to reach the new subnet after the first 30 s. If it needs
							// a reboot, the change is saved and the restart prompt follows.
							if(hgw.get_reboot_mode()==false) {
								if(NetworkManager.bSSIDChange == true) {
									startSSIDchange();
								}
								Log.d(getString(R.string.log_tag), "SSID: " + getWiFiSSID());
								showCountdonwAlert(setting_time, 30);
							} else {
								hgw.setSessionID("");
								ipcomp_status = IpCompetingProcessStatus.SAVE_EXE;
								IpCompetingProcess();
							}
						} else {
							ErrDlgView(HgwErrorCode.E_LAN_IP_ERROR);
						}
					}
				} else {
					Log.d(getString(R.string.log_tag), "LAN_IP_SET (" + iRet + ")");
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case SAVE_EXE:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						IpCompetingProcess();
					} else {
						String strSave = hgw.getResponse("SAVE");
						if(!strSave.equals("") && strSave.equals("OK")) {
							hgw.setSessionID("");
							/** ルータ再起動指示のダイアログ表示 */
					        ErrDlgView(HgwErrorCode.E_ATERM_RSTART);
						} else {
							ErrDlgView(HgwErrorCode.E_ETC_ERROR);
						}
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			case RESTART_EXE:
				if(iRet == HttpURLConnection.HTTP_OK) {
					String strSessionId = hgw.getResponse("SESSION_ID");
					if(!strSessionId.equals("")) {
						hgw.setSessionID(strSessionId);
						IpCompetingProcess();
					} else {
						/** ルータ再起動待機ダイアログ表示 */
						showRebootAlert(60);
					}
				} else {
					ErrDlgView(HgwErrorCode.E_ETC_ERROR);
				}
				break;
			default:
				break;
		}
	}

	/********************************************************
	 * アクティビティ結果コールバック関数
	 ********************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(requestCode) {
			case ADMIN_PASSWD : /** ADMIN PASS入力画面からの結果*/
				switch(resultCode) {
					// The entered password is kept as the new admin password. What happens next
					// depends on process_status when the screen was opened.
					case RESULT_OK:
						Bundle bundle = data.getExtras();
						strAdminPasswd = bundle.getString("newPasswd");
						if (data != null) {
	            			// INIT_EXE: the password is the current one, used to authenticate the
	            			// reset. The session is cleared and the credentials set before the
	            			// initialise request is sent again.
	            			if(process_status==HgwProcessStatus.INIT_EXE) {
								hgw.setSessionID("");
								hgw.setUserPass("admin", strAdminPasswd);
								process_status = HgwProcessStatus.INIT_EXE;
	    						InternetConnectProcess();
	            			} else if(process_status==HgwProcessStatus.IN_WEBPW){
	            				// IN_WEBPW: the entered factory password becomes the current
	            				// password, so set_password is sent with the same value in both
	            				// arguments.
	            				strInWebPasswd = strAdminPasswd;
	    						InternetConnectProcess();
	            			} else {
	    						// Any other status: the password is a new admin password, sent as
	    						// ADMIN_PASS_SET.
	    						process_status = HgwProcessStatus.ADMIN_PASS_SET;
	    						InternetConnectProcess();
	            			}
						}
						break;
					// Cancelling any of the three sub-screens ends the setup.
					case RESULT_CANCELED:
						finish();
						break;
					default:
						break;
				}
				break;
			case PPPOE_INPUT : /** PPPoE設定画面からの戻り*/
				switch(resultCode) {
					case RESULT_OK:
						if(data != null){
							Bundle bundle = data.getExtras();
							strPPPoEId = bundle.getString("pppoeId");
							strPPPoEPasswd = bundle.getString("pppoePasswd");

							Log.d("rakuraku", "PPPoE ID[" +strPPPoEId + "] PW[****]");

							// Credentials are sent through whichever machine asked for them, with
							// a fresh session. In other modes they are only stored.
							switch(iSystemMode){
								case SYSMODE_PPPOE:
									hgw.setSessionID("");
									pppoe_status = PPPoEProcessStatus.PPPOE_SET;
									PPPoEModeProcess();
									break;
								case SYSMODE_LOCAL:
									hgw.setSessionID("");
									local_status = LocalRouterProcessStatus.PPPOE_SET;
									LocalRouterModeProcess();
									break;
								default:
									break;
							}
						}
						break;
					case RESULT_CANCELED:
						finish();
						break;
					default:
						break;
				}
				break;

			case SETIP_ADDR:  /** IP設定画面からの結果*/
				switch(resultCode) {
					case RESULT_OK:
						if(data != null){
							hgw.setSessionID("");
							Bundle bundle = data.getExtras();
							strLanAddr = bundle.getString("ipAddress");
							strLanMask = bundle.getString("ipMask");
							// The chosen address and mask go to the IP conflict machine's
							// LAN_IP_SET step.
							ipcomp_status = IpCompetingProcessStatus.LAN_IP_SET;
							IpCompetingProcess();
						}
						break;
					case RESULT_CANCELED:
						finish();
						break;
					default:
						break;
				}
				break;
		}
	}

	/********************************************************
	 * 出荷時パスワード入力が必要な機種の場合はステータスを切り替える
	 ********************************************************/
	private void set_ProcessStatus_InWebpw() {
		// Only models flagged IN_WEBPW change status. Others keep ADMIN_PASS_CHECK, so the
		// password screen opens in its new-password form.
		if(hgw.checkDeviceType("IN_WEBPW")) {
			process_status = HgwProcessStatus.IN_WEBPW;
		}
	}

	/********************************************************
	 * 管理者パスワード設定画面のインテント呼び出し
	 ********************************************************/
	private boolean CreateAdminPaswdActivity() {

		Intent adminIntent = new Intent(this,AdminPasswdActivity.class);
		String pass_title;
		String pass_msg;
		String pass_com;
		String passConf;
		// Three forms of the password screen, chosen by process_status. INIT_EXE asks for the
		// current password without confirmation. IN_WEBPW asks for the factory password without
		// confirmation. Any other status asks for a new password with a confirmation field.
		if(process_status==HgwProcessStatus.INIT_EXE) {
			// The current password is reset before reauthenticating, so a value from an earlier
			// IN_WEBPW pass is not reused.
			strInWebPasswd = "";
			pass_title = getString(R.string.pwd_view_pass_auth);
			pass_msg   = getString(R.string.pwd_view_msg_auth);
			pass_com  = "";
			passConf  = "passConfNoInput";
		} else if(process_status==HgwProcessStatus.IN_WEBPW){
			pass_title = getString(R.string.pwd_view_pass_shipment);
			pass_msg   = "";
			pass_com  = "";
			passConf  = "passConfNoInput";
		} else {
			pass_title = getString(R.string.pwd_view_pass_input);
			pass_msg   = getString(R.string.pwd_msg);
			pass_com  = getString(R.string.pwd_comment);
			passConf  = "passConfInput";
		}
		adminIntent.putExtra("topmsg",pass_title);
		adminIntent.putExtra("msgmsg",pass_msg);
		adminIntent.putExtra("commmsg",pass_com);
		adminIntent.putExtra("passConf", passConf);
		startActivityForResult(adminIntent, ADMIN_PASSWD);

		// The return value is always true, and no caller here uses it.
		return true;
	}

	/********************************************************
	 * PPPoE設定画面のインテント呼び出し
	 ********************************************************/
	private boolean CreatePPPoEActivity() {

		Intent intetnetIntent = new Intent(this,PPPoEActivity.class);
		startActivityForResult(intetnetIntent, PPPOE_INPUT);

		return true;
	}

	/********************************************************
	 * IP設定画面のインテントの呼び出し
	 ********************************************************/
	private boolean CreateSetIpActivity() {
		String strCandidate = "192.168.1.1/24";

		String[] arrLanIp = strLanIp.split("/");
		String[] arrWanIp = strWanIp.split("/");

		// Both addresses are expected in "address/prefix" form; element 1 of each split is the
		// prefix length.
		if(Integer.valueOf(arrWanIp[1]) < Integer.valueOf(arrLanIp[1])) {
			strCandidate = "172.16.0.1/24";
		} else if(hgw.checkSupportInterface("PADI_EXE")){
			strCandidate = "192.168.11.1/24";
		}

		Intent IpIntent = new Intent(this,SetIpActivity.class);
		IpIntent.putExtra("ipaddress",strLanIp);
		IpIntent.putExtra("wanip",strWanIp);
		IpIntent.putExtra("candidate",strCandidate);
		startActivityForResult(IpIntent, SETIP_ADDR);

		return true;
	}

	/********************************************************
	 * エラーコードに対応したダイアログ表示処理
	 ********************************************************/
	public void ErrDlgView(HgwErrorCode eCode) {

		// The startup loading dialog is dismissed by the first result or error, whichever arrives
		// first.
		if(custom_dialog != null) {
			custom_dialog.dismiss();
			custom_dialog = null;
		}

	    // アラートダイアログを生成
		String title = getString(R.string.app_name);
		String message = null;
		AlertDialog.Builder mAlertDlg = new AlertDialog.Builder(this);
		mAlertDlg.setTitle(title);
		// Besides errors, this also shows completion and choice dialogs. Each case sets the
		// message and the buttons, and the buttons decide how setup continues.
		switch(eCode) { // エラー番号から表示するダイアログを決定する。
			case E_ATERM_NONE: /** a)ATermが存在しない。*/
				Log.d(getString(R.string.log_tag), "E_ATERM_NONE");
				message = getString(R.string.msg_not_aterm);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				break;
			case E_ATERM_NONE_AFTE_BRW: /** b)ATermが存在しない。 ブラウザを起動表示あり サポートIF処理なし*/
				Log.d(getString(R.string.log_tag), "E_ATERM_NONE_AFTE_BRW");
				message = getString(R.string.msg_not_support);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The router's web page is opened for manual setup before the activity
						// closes.
						hgw.CreateAtermBrowser(HgwActivity.this);
						finish();
					}
				});
				break;
			case E_ATERM_INIT: /** c)ATermが初期化状態。*/
				Log.d(getString(R.string.log_tag), "E_ATERM_INIT");
				message = getString(R.string.msg_aterm_init);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				break;
			case E_WAN_CABLE: /** e)WAN側のケーブルが接続されていない。*/
				Log.d(getString(R.string.log_tag), "E_WAN_CABLE");
				message = getString(R.string.msg_wan_cable_insert);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After the cable is plugged in, OK restarts the current machine from its
						// first step. In any other mode the dialog just closes.
						switch (iSystemMode) {
							case SYSMODE_PPPOE:
								CreatePPPoEModeProcess();
								break;
							case SYSMODE_LOCAL:
								CreateLocalRouterModeProcess();
								break;
							default:
								break;
						}
					}
				});
				break;
			case E_INP_ID_PASS: /** f)ID/パスが入力されていない。*/
				Log.d(getString(R.string.log_tag), "E_INP_ID_PASS");
				message = getString(R.string.msg_input_net_id_pass);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CreatePPPoEActivity();
					}
				});
				break;
			case E_INP_ID_PASS_ERR: /** g)ID/パスが不正。*/
				Log.d(getString(R.string.log_tag), "E_INP_ID_PASS_ERR");
				message = getString(R.string.msg_id_pass_retry);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CreatePPPoEActivity();
					}
				});
				break;
			case E_TRY_AGEIN: /** h)インターネットの接続に失敗。*/
				Log.d(getString(R.string.log_tag), "E_TRY_AGEIN");
				message = getString(R.string.msg_try_again_later);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				break;
			case E_SET_FIN: /** i)設定完了。*/
				Log.d(getString(R.string.log_tag), "E_SET_FIN");
				message = getString(R.string.msg_net_set_fin);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ルータ側の設定が終了しているので何もしなくてOK
						finish();
					}
				});
				break;
			case E_CHG_PPPOE: /** j)ATermのモード変更失敗。*/
				Log.d(getString(R.string.log_tag), "E_CHG_PPPOE");
				message = getString(R.string.msg_internet_resetting);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CreatePPPoEActivity();
					}
				});
				break;
			case E_MODE_PPPOE_CHG: /** PPPoE接続に切り替える*/
				Log.d(getString(R.string.log_tag), "E_MODE_PPPOE_CHG");
				message = getString(R.string.msg_pppoe_mode_chg);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The PPPoE switch starts with a fresh session. Models supporting PADI_EXE
						// probe with PADI first. Others go straight to PPPOE_SET, and
						// LocalRouterResponse opens the PPPoE screen if the router rejects the
						// empty credentials.
						hgw.setSessionID("");
						if(hgw.checkSupportInterface("PADI_EXE")){
							local_status = LocalRouterProcessStatus.PADI_EXE;
						} else {
							local_status = LocalRouterProcessStatus.PPPOE_SET;
						}
						LocalRouterModeProcess();
					}
				});
				break;
			case E_CHG_MODE_ERR:
				Log.d(getString(R.string.log_tag), "E_CHG_MODE_ERR");
				message = getString(R.string.msg_mode_chg_error);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				break;
			case E_ATERM_RSTART:
				Log.d(getString(R.string.log_tag), "E_ATERM_RSTART");
				message = getString(R.string.msg_aterm_restart);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The restart is sent through the machine that asked for it, with a fresh
						// session. The reboot watch later resumes from that machine's RESTART_EXE
						// status.
						hgw.setSessionID("");
						switch(iSystemMode) {
						case SYSMODE_PPPOE:
							pppoe_status = PPPoEProcessStatus.RESTART_EXE;
							PPPoEModeProcess();
							break;
						case SYSMODE_LOCAL:
							local_status = LocalRouterProcessStatus.RESTART_EXE;
							LocalRouterModeProcess();
							break;
						case SYSMODE_IPCOMP:
							ipcomp_status = IpCompetingProcessStatus.RESTART_EXE;
							IpCompetingProcess();
							break;
						case  SYSMODE_NONE:
							process_status = HgwProcessStatus.RESTART_EXE;
							InternetConnectProcess();
							break;
						default:
							break;

						}
					}
				});
				break;
			case E_ROOTER_INIT:
				Log.d(getString(R.string.log_tag), "E_ROOTER_INIT");
				message = getString(R.string.msg_rooter_init);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Either way the next request is INIT_EXE: directly when the router has no
						// password, otherwise after the password screen returns.
						process_status = HgwProcessStatus.INIT_EXE;
						if(hgw.bnoPassword) {
							hgw.setSessionID("");
							InternetConnectProcess();
						} else {
							CreateAdminPaswdActivity();
						}
					}
				});
				mAlertDlg.setNegativeButton(getString(R.string.button_cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				break;
			case E_SET_FIN_NAT: /** プライベートアドレスの設定完了。*/
				Log.d(getString(R.string.log_tag), "E_SET_FIN_NAT");
				message = getString(R.string.msg_internet_setting_finish_caution);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				break;
			case E_IP_COMPETING: /** IPアドレス競合発生*/
				Log.d(getString(R.string.log_tag), "E_IP_COMPETING");
				message = getString(R.string.msg_ip_competing);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK starts a new IP conflict machine, which reads the LAN and WAN
						// addresses again.
						CreteIpCompetingProcess();
					}
				});
				break;
			case E_LAN_IP_ERROR: /** LAN_IP正常終了エラー*/
				Log.d(getString(R.string.log_tag), "E_LAN_IP_ERROR");
				message = getString(R.string.msg_lan_ip_error);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After a rejected LAN address, the flow reads the addresses again and
						// reopens the IP setting screen.
						ipcomp_status = IpCompetingProcessStatus.LAN_IP_GET;
						IpCompetingProcess();
					}
				});
				break;
			case E_ADMINPASS_HGW_NG:
				Log.d(getString(R.string.log_tag), "E_ADMINPASS_HGW_NG");
				message = getString(R.string.pwd_pass_error);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CreateAdminPaswdActivity();
					}
				});
				break;
			case E_SET_ERR_FIN:
				Log.d(getString(R.string.log_tag), "E_SET_ERR_FIN");
				message = getString(R.string.msg_error_finish_msg);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				break;
			case E_INIT_PAS_ERROR:
				Log.d(getString(R.string.log_tag), "E_INIT_PAS_ERROR");
				message = getString(R.string.pwd_init_pas_error);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CreateAdminPaswdActivity();
					}
				});
				break;
			case E_ADMINPASS_HGW_SET:
				Log.d(getString(R.string.log_tag), "E_ADMINPASS_HGW_SET");
				message = getString(R.string.msg_adminpass_hgw_set);
				mAlertDlg.setPositiveButton(getString(R.string.button_skip),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Skip keeps the factory password and goes on to the system mode. Change
						// opens the new-password form through ADMIN_PASS_SET.
						process_status = HgwProcessStatus.SYS_MODE_GET;
						hgw.setSessionID("");
						InternetConnectProcess();
					}
				});
				mAlertDlg.setNegativeButton(getString(R.string.button_change),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						process_status = HgwProcessStatus.ADMIN_PASS_SET;
						CreateAdminPaswdActivity();
					}
				});
				break;
			// Any code without its own case, including E_ETC_ERROR, shows the generic error and
			// closes the activity.
			case E_ETC_ERROR:
			default:
				Log.d(getString(R.string.log_tag), "E_ETC_ERROR");
				message = getString(R.string.msg_etc_error);
				mAlertDlg.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				break;
		}
		// The dialog is built first but, off the main thread, shown only once this task is back in front.
		wait_foreground();
		Log.d("rakuraku", "wait End(hgw)");
		mAlertDlg.setMessage(message);
		// With cancel and outside touch disabled, only a button closes the dialog, so one of the
		// handlers above always decides the next step.
		mAlertDlg.setCancelable(false);
		AlertDialog alertDialog = mAlertDlg.create();
		alertDialog.setCanceledOnTouchOutside(false);
		//アラートダイアログを表示
		alertDialog.show();

	}

	/********************************************************
	 * 自タスクが最前面に来るまで待つ
	 ********************************************************/
	private void wait_foreground() {
		// Blocks the calling thread, polling every 100 ms, until the top task id equals the
		// task_id recorded in onCreate/onResume. There is no time limit and interrupts are
		// ignored, so it returns only when this task is in front. The main thread does not wait:
		// it would freeze the app, and its dialog shows when the task comes back to front.
		if (Looper.myLooper() == Looper.getMainLooper()) return;
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);

		while(true) {
			// Only the top task is returned, so the loop ends just when this task is in front.
			List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
			if(task != null) {
				for(ActivityManager.RunningTaskInfo running : task) {
					if(running.id == task_id) {
						Log.d("rakuraku","top_task.id = " + running.id + " qr_task.id = " + task_id);
						return;
					}
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * sec is the countdown length in seconds and time the start delay. For example, (120, 30)
	 * counts down from 120, and onTick acts only once 90 s or fewer remain.
	 */
	private void showCountdonwAlert(int sec, int time) {
		if(progressDialog != null)
			progressDialog.dismiss();

		progressDialog = new ProgressDialog(HgwActivity.this);
		progressDialog.setTitle(getString(R.string.app_name));
		// The message shows the remaining seconds and is refreshed on each tick.
		progressDialog.setMessage(getString(R.string.msg_wait_time, sec));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		ch_time = time;
		countDownTimer = new CountDownTimer(sec * 1000, 1000) {
			@Override
			public void onTick(long l) {
				progressDialog.setMessage(getString(R.string.msg_wait_time, (int) (l / 1000)));
				int tmp_time = (int)l / 1000;
				// The threshold is taken from setting_time rather than sec. Both countdown lengths
				// used here are 120, so the delay still equals time.
				if(tmp_time > (setting_time - ch_time)) {
					return;
				}

				// IP conflict: the check waits until the phone's WiFi address is in the new LAN
				// network. If an SSID switch is in progress, ticks are skipped until the phone is
				// back on strSSID.
				if(iSystemMode == SYSMODE_IPCOMP) {
					// 現在のIPアドレスが新しいLAN側アドレスと同じネットワークか確認する
					if(NetworkManager.bSSIDChange == true) {
						// SSIDチェック
						if(changeSSIDFunc(strSSID) == false) return;
					}

					int ip = getCurrentLanIPAddr();
					String[] lip = strLanAddr.split("\\.");
                    // An address without four dot-separated parts skips this tick.
                    if(lip.length < 4) return;
					int new_ip;
					int a,b,c,d;
					d = (Integer.parseInt(lip[3]) & 0xff);
					c = (Integer.parseInt(lip[2]) & 0xff);
					b = (Integer.parseInt(lip[1]) & 0xff);
					a = (Integer.parseInt(lip[0]) & 0xff);
					new_ip =  (d <<  24) | (c <<  16) | (b << 8) | a;
					Log.d(getString(R.string.log_tag), "CurrentIP: " + getIPString(ip));
					Log.d(getString(R.string.log_tag), "NewIP    : " + getIPString(new_ip));
					if((ip & 0xFFFFFF) == (new_ip & 0xFFFFFF)) { // 下位24Bitが一緒
						CreateHideCountdownAlert(1);
					}
				} else if(iSystemMode == SYSMODE_PPPOE) {
					// PPPoE: every tenth second, a result that has arrived is consumed and the
					// check is cleared. Otherwise a new check is started. For example: start at
					// 90, read at 80, start at 70. If a check is still running at a read tick,
					// another one is started.
					if(tmp_time % 10 == 0) {
						if(iConn_ret == null) {
							checkInternetConnect();
						} else {
							if(iConn_ret.equals("true")) {
								CreateHideCountdownAlert(2);
							}
							iConn_ret = null;
						}
					}
				} else if(iSystemMode == SYSMODE_LOCAL) {
					// Local router during PADI: the result is polled every tenth second. Its reply
					// either stops the countdown or leaves it running.
					if(local_status == LocalRouterProcessStatus.PADI_EXE ||
					   local_status == LocalRouterProcessStatus.PADI_RESULT_GET) {
						// 10sec毎にpadi_result
						if(tmp_time % 10 == 0) {
							local_status = LocalRouterProcessStatus.PADI_RESULT_GET;
							LocalRouterModeProcess();
						}
					}
				}
			}

			@Override
			public void onFinish() {
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// When time runs out: PPPoE reads the connection status again, PADI ends with an
				// error, and a LAN IP change that was never confirmed ends with an error. Other
				// cases just close the dialog.
				switch(iSystemMode) {
					case SYSMODE_PPPOE:
						showWaitDlg(getString(R.string.msg_wait_minutes));
						Log.d(getString(R.string.log_tag), "PPPoE Check Error");
						pppoe_status = PPPoEProcessStatus.CONNECT_STATUS_GET;
						PPPoEModeProcess();
						break;
					case SYSMODE_LOCAL:
						if(local_status == LocalRouterProcessStatus.PADI_EXE ||
						   local_status == LocalRouterProcessStatus.PADI_RESULT_GET) {
							Log.d(getString(R.string.log_tag), "PADI_RESULT_GET Timeout");
							ErrDlgView(HgwErrorCode.E_ETC_ERROR);
						}
						break;
					case SYSMODE_IPCOMP: {
						Log.d(getString(R.string.log_tag), "SSID: " + getWiFiSSID());
						switch (ipcomp_status) {
							case LAN_IP_SET:
								hgw.setSessionID("");
								Log.d(getString(R.string.log_tag), "SYSMODE_IPCOMP Error");
                                ErrDlgView(HgwErrorCode.E_ETC_ERROR);
								break;
							default:
								break;
						}
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Posted with a 1 ms delay so the countdown is stopped and the next step taken on the field
	 * handler's looper. Mode 1 saves the new LAN address, mode 2 reports success, and mode 0 only
	 * stops the countdown.
	 */
	private void CreateHideCountdownAlert(final int callmode) {
		final Runnable run_hidecountdonwalert = new Runnable() {
			@Override
			public void run() {
				hideCountdonwAlert();
				Log.d(getString(R.string.log_tag), "CreateHideCountdownAlert (" + callmode + ")");
				switch(callmode) {
					case 1:
						hgw.setSessionID("");
						ipcomp_status = IpCompetingProcessStatus.SAVE_EXE;
						IpCompetingProcess();
						break;
					case 2: // PPPoE Check Monitor
						ErrDlgView(HgwErrorCode.E_SET_FIN);
						break;
					case 0:
					default:
						break;
				}
			}
		};
		handler.postDelayed(run_hidecountdonwalert, 1);
	}

	private void hideCountdonwAlert() {
		// The timer is cancelled before the dialog is dismissed, so no later tick writes to a
		// dismissed or null dialog.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if(progressDialog != null)
			progressDialog.dismiss();

		progressDialog = null;
	}

	/**
	 * wait is the nominal reboot time in seconds. Every 3 s, after a first 3 s delay, a check is
	 * posted to the field handler.
	 */
	private void showRebootAlert(int wait) {

		Log.d(getString(R.string.log_tag), "showRebootAlert");

		if(progressDialog != null)
			progressDialog.dismiss();

		progressDialog = new ProgressDialog(HgwActivity.this);
		progressDialog.setTitle(getString(R.string.app_name));

		// The same dialog serves both initialise and restart; process_status picks the message.
		if(process_status == HgwProcessStatus.INIT_EXE) {
			progressDialog.setMessage(getString(R.string.msg_init));
		} else {
			progressDialog.setMessage(getString(R.string.msg_restart));
		}

		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		// 開始時間を取得する
		rebootwait_start_time = System.currentTimeMillis();
		// The counter restarts at 0, so the first router probe comes right after the wait ends.
		rebootwait_counter = 0;

		bBootExecute = false;

		// タイマ生成・監視開始
		timer = new Timer(false);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						long now = System.currentTimeMillis();
						long time = now - rebootwait_start_time;

						// A run that was queued before the timer was cancelled returns here
						// without acting.
						if (timer == null) return;

						// Inside the wait window, the check looks for the reboot each run: WiFi
						// lost or the SSID changed. The SSID switch is started each time the
						// option is on.
						if(wait >= (time / 1000) && bBootExecute == false)
						{
							bBootExecute = checkRebootDetect(); // 立ち上がりを検出した
							// SSIDの変更が必要か
							if(NetworkManager.bSSIDChange == true) {
								startSSIDchange();
							}
						}

						if ((time / 1000) >= wait) {// 待ち時間を超えています
							// One probe each time elapsed time passes wait + 10 × counter. For
							// example, with wait 60 the probes come after 60, 70, 80 s and so on,
							// until 360 s (wait + REBOOT_CHECK_TIMEOUT). After that the timer
							// stops and the counter is set to the maximum.
							if (time / 1000 > (wait + (rebootwait_counter * 10))) { // 10sec毎にAtermを監視
								int iRet = 0;
								if(time / 1000 <= (wait + REBOOT_CHECK_TIMEOUT)) {
									iRet = hgw.get_aterm();
								} else { // 5分Timeout
									Log.d(getString(R.string.log_tag), "Reboot Check Timeout [" + (time / 1000) + "s, " + rebootwait_counter + "]");
									if (timer != null) {
										Log.d(getString(R.string.log_tag), "[Timeout]Timer cancel");
										timer.cancel();
										timer = null;
									}
									rebootwait_counter = rebootwait_max_counter;
								}
								Log.d(getString(R.string.log_tag), "IP Address: " + getIPString(getCurrentLanIPAddr()));
								// If no reboot was seen during the wait, the counter is forced to
								// the maximum with result 0, so the error branch below fires on
								// this probe.
								if(bBootExecute == false) {
									rebootwait_counter = rebootwait_max_counter;
									Log.d(getString(R.string.log_tag), "Reboot Error!");
									iRet = 0;
								} else {
									if(NetworkManager.bSSIDChange == true) {
										// While the phone is not yet back on the original SSID,
										// the probe is treated as no answer.
										if(changeSSIDFunc(strSSID) == false) iRet = 0;
									}
								}

							    Log.d(getString(R.string.log_tag), "Aterm.me res = " + iRet);
							    // 200 or 401 means the router is back. The dialog and timer are
							    // stopped, and each mode resumes where its restart began.
							    if(iRet == HttpURLConnection.HTTP_OK || iRet == HttpURLConnection.HTTP_UNAUTHORIZED) {	// iRet = 401 : Unauthorized

									if (progressDialog != null) {
										progressDialog.dismiss();
										progressDialog = null;

										if (timer != null) {
											Log.d(getString(R.string.log_tag), "[OK]Timer cancel");
											timer.cancel();
											timer = null;
										}
									}
									switch (iSystemMode) {
										case SYSMODE_PPPOE:
											if (pppoe_status == PPPoEProcessStatus.RESTART_EXE) {
												showWaitDlg(getString(R.string.msg_wait_minutes));
												CreatePPPoEModeProcess();
											}
											break;
										case SYSMODE_LOCAL:
											if (local_status == LocalRouterProcessStatus.RESTART_EXE) {
												showWaitDlg(getString(R.string.msg_wait_minutes));
												// After the local router reboot, the router is in
												// PPPoE mode, so the PPPoE machine takes over and
												// starts by confirming the mode.
												pppoe_status = PPPoEProcessStatus.SYS_MODE_GET;
												iSystemMode = SYSMODE_PPPOE;
												CreatePPPoEModeProcess();
											}
											break;
										case SYSMODE_IPCOMP:
											if (ipcomp_status == IpCompetingProcessStatus.RESTART_EXE) {
												// After the IP change reboot, the local router
												// machine checks the connection again from its first
												// step.
												local_status = LocalRouterProcessStatus.CONNECT_STATUS_GET;
												iSystemMode = SYSMODE_LOCAL;
												CreateLocalRouterModeProcess();
											}
											break;
										case SYSMODE_NONE:
											if (process_status == HgwProcessStatus.RESTART_EXE) {
												process_status = HgwProcessStatus.SYS_MODE_GET;
												InternetConnectProcess();
											}

											// After a factory initialise, the status becomes
											// ADMIN_PASS_CHECK, or IN_WEBPW for models that need
											// it, and a password screen follows.
											if (process_status == HgwProcessStatus.INIT_EXE) {
												hgw.bnoPassword = false;
												process_status = HgwProcessStatus.ADMIN_PASS_CHECK;
												set_ProcessStatus_InWebpw();
												CreateAdminPaswdActivity();
											}
											break;
										default:
											break;
									}
								} else if (iRet != HttpURLConnection.HTTP_NOT_FOUND && (rebootwait_counter >= rebootwait_max_counter || iRet != 0)) {
									Log.d(getString(R.string.log_tag), "Reboot Error(ret: "+iRet+", Count: "+rebootwait_counter+")");
									if (progressDialog != null) {
										progressDialog.dismiss();
										progressDialog = null;

										if (timer != null) {
											Log.d(getString(R.string.log_tag), "[Error]Timer cancel");
											timer.cancel();
											timer = null;
										}
									}
									// In local mode, the error depends on the marker in
									// process_status: SYS_MODE_SET, set before the mode change
									// reboot, gives the mode change error.
									if (iSystemMode != SYSMODE_LOCAL) {
										ErrDlgView(HgwErrorCode.E_ETC_ERROR);
									}else{
										if(process_status==HgwProcessStatus.RESTART_EXE ) {
											ErrDlgView(HgwErrorCode.E_ETC_ERROR);
										}
										if(process_status==HgwProcessStatus.SYS_MODE_SET ) {
											ErrDlgView(HgwErrorCode.E_CHG_MODE_ERR);
										}
									}
								}
								// Counted after each probe, so the next probe comes about 10 s
								// later.
								rebootwait_counter++;
							}
						}
					}
				});
			}
		}, 3000, 3000); // 待ち時間3sec間隔でチェック
	}

	/**
	 * Non-cancelable wait dialog without a countdown. It replaces whatever progress dialog is
	 * showing.
	 */
	private void showWaitDlg(String msg)
	{
		if(progressDialog != null)
			progressDialog.dismiss();

		progressDialog = new ProgressDialog(HgwActivity.this);
		progressDialog.setTitle(getString(R.string.app_name));
		if(msg == "") {
			progressDialog.setMessage(getString(R.string.msg_wait_minutes));
		} else {
			progressDialog.setMessage(msg);
		}
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	private void hideWaitDlg()
	{
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The check runs on a new thread, and the result goes to iConn_ret, which the PPPoE countdown
	 * reads on a later tick.
	 */
	public void checkInternetConnect() {
		new Thread( new Runnable() {
			public void run() {
				Log.d(getString(R.string.log_tag), "checkInternetConnect_thread");
				if(checkInternetConnect_thread()==true) {
					iConn_ret = "true";
					Log.d(getString(R.string.log_tag), "checkInternetConnect [True]");
				} else {
					iConn_ret = "false";
					Log.d(getString(R.string.log_tag), "checkInternetConnect [False]");
				}
			}
		}).start();
	}

	public boolean checkInternetConnect_thread() {
		boolean bRet = NetworkManager.checkInternet(getApplicationContext());

		return bRet;
	}

	public void checkInternetConnect_retry() {

		// A 90 s dialog with start delay 0, so its onTick polls prog_ret every second from the
		// first tick.
		showProgresDlg(90, 0);

		// Cleared before the thread starts so a result from an earlier check cannot end this one.
		prog_ret = null;
		new Thread( new Runnable() {
			public void run() {
				Log.d(getString(R.string.log_tag), "checkInternetConnect_retry_thread");
				if(checkInternetConnect_retry_thread()==true) {
					prog_ret = "true";
					Log.d(getString(R.string.log_tag), "checkInternetConnect_retry [True]");
				} else {
					prog_ret = "false";
					Log.d(getString(R.string.log_tag), "checkInternetConnect_retry [False]");
				}
			}
		}).start();
	}

	public boolean checkInternetConnect_retry_thread() {
		boolean bRet = NetworkManager.checkInternet_retry(getApplicationContext());

		return bRet;
	}

	public boolean checkPrivateIP(String ipAddr) {

		String[] strAddrs = ipAddr.split("\\.");
		boolean bRet = false;
		if((strAddrs[0].equals("192") && strAddrs[1].equals("168")) || strAddrs[0].equals("10")) {
			bRet = true;
		} else if(strAddrs[0].equals("172")) {
			int topNum = Integer.valueOf(strAddrs[1]);
			if(topNum >= 16 && topNum <= 31) {
				bRet = true;
			}
		}

		return bRet;
	}
	public String getWiFiSSID() {
		return NetworkManager.getWiFiSSID(getApplicationContext());
	}

	public boolean checkWiFiConnect() {
		return NetworkManager.isWifiConnected(getApplicationContext());
	}

	public boolean checkRebootDetect() {

		//SSIDが同じかチェック

		if(checkWiFiConnect()==true && strSSID.equals(getWiFiSSID()) == true) {
			return false;
		}

		Log.d(getString(R.string.log_tag), "Detect Reboot");

		return true;
	}

	public int getCurrentLanIPAddr() {
		return NetworkManager.getWiFiIPaddr(getApplicationContext());
	}

	public String getIPString(int dwIpAddr) {
		String ipAddr =
				(dwIpAddr >>  0 & 0x000000ff) +"."+
						(dwIpAddr >>  8 & 0x000000ff) +"."+
						(dwIpAddr >> 16 & 0x000000ff) +"."+
						(dwIpAddr >> 24 & 0x000000ff);
		return ipAddr;
	}

	public boolean changeWifiSSID(String ssid)
	{
		return NetworkManager.connectWifiToSSID(getApplicationContext(), ssid);
	}

	public boolean enableSSID(String ssid)
	{
		return NetworkManager.SSIDenable(getApplicationContext(), ssid);
	}

	public void startSSIDchange()
	{
		Log.d(getString(R.string.log_tag), "SSID Change enable");
		// Must run before changeSSIDFunc or chdisableSSID, since both use this list. It also
		// re-arms the one-time switch.
		disable_ssid = new ArrayList<String>();
		bSSIDcheck = false;
	}

	public boolean changeSSIDFunc(String chssid)
	{
		// Returns true only when the phone is on chssid. It also returns false when no SSID is
		// reported, which makes callers skip or retry.
		String nowssid = getWiFiSSID();
		if(nowssid == null) {
			Log.d(getString(R.string.log_tag), "SSID null");
			return false;
		}

		//現在設定されているSSIDが接続情報から取得したSSIDと違うか
		if(!chssid.equals(nowssid)){
			//ssid変更の処理を1回だけ行う
			if(!bSSIDcheck) {
				// On the first mismatch, the SSID the phone is on is recorded as disabled (once),
				// and a connection to chssid is requested. Later mismatches just return false. For
				// example, start "A", now "B": "B" is recorded, "A" is requested, and false is
				// returned until the phone is on "A".
				Log.d(getString(R.string.log_tag), "NowSSID " + nowssid + " ChangeSSID " + chssid);
				//現在設定されているSSIDが使用停止されているか
				if(!chdisableSSID(nowssid)) {
					//されていなければリストに追加
					Log.d(getString(R.string.log_tag), "disable SSID (" + nowssid + ")");
					disable_ssid.add(nowssid);
				}
				//接続可能SSIDに変更
				changeWifiSSID(chssid);
				bSSIDcheck = true;
			}
			return false; // SSIDが異なる
		} else { // 使用停止したSSIDを元に戻す
			// Back on chssid: every SSID disabled along the way is enabled again, and the list is
			// cleared.
			for(int i=0 ; i<disable_ssid.size() ; i++) {
				Log.d(getString(R.string.log_tag), "enable SSID (" + disable_ssid.get(i) + ")");
				enableSSID(disable_ssid.get(i));
			}
			disable_ssid.clear();
		}
		return true;
	}
	public boolean chdisableSSID(String ssid)
	{
		//null param
		if(ssid == null) return true;

		for(int i=0 ; i< disable_ssid.size() ; i++) {
			if(disable_ssid.get(i).equals(ssid)) {
				return true;
			}
		}
		return false;
	}

	private void showProgresDlg(int sec, int time) {

		Log.d(getString(R.string.log_tag), "showProgresDlg Start");

		if(progressDialog != null)
			progressDialog.dismiss();

		progressDialog = new ProgressDialog(HgwActivity.this);
		progressDialog.setTitle(getString(R.string.app_name));
		progressDialog.setMessage(getString(R.string.msg_wait_minutes));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		ch_time = time;
		// Saved so onTick can compute the start delay as total_time - ch_time. With (90, 0), ticks
		// act from the first second.
		total_time = sec;
		countDownTimer = new CountDownTimer(sec * 1000, 1000) {
			@Override
			public void onTick(long l) {
				int tmp_time = (int)l / 1000;
				if(tmp_time > (total_time - ch_time)) {
					return;
				}

				// The result is only acted on in the status that started the check:
				// CONNECT_STATUS_GET for PPPoE, CONNECT_STATUS_GET2 for the local router.
				switch(iSystemMode) {
					case SYSMODE_PPPOE:
						switch(pppoe_status) {
							case CONNECT_STATUS_GET:
								if(prog_ret != null) {
									if(prog_ret.equals("true")) {
										CreateHideProgresDlg(prg_flg_Success);
									} else if(prog_ret.equals("false")) {
										CreateHideProgresDlg(prg_flg_NG);
									}
								}
								break;
							default:
								break;
						}
						break;
					case SYSMODE_LOCAL:
						switch(local_status) {
						case CONNECT_STATUS_GET2:
							if(prog_ret != null) {
								if(prog_ret.equals("true")) {
									CreateHideProgresDlg(prg_flg_Success);
								} else if(prog_ret.equals("false")) {
									CreateHideProgresDlg(prg_flg_NG);
								}
							}
							break;
						default:
							break;
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onFinish() {
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				switch(iSystemMode) {
					case SYSMODE_PPPOE:
						switch(pppoe_status) {
							case CONNECT_STATUS_GET:
								// At expiry, a missing result counts as failure, so the dialog
								// always ends with a decision in these two statuses.
								if(prog_ret != null) {
									if(prog_ret.equals("true")) {
										CreateHideProgresDlg(prg_flg_Success);
									} else {
										CreateHideProgresDlg(prg_flg_NG);
									}
								} else {
									CreateHideProgresDlg(prg_flg_NG);
								}
								break;
							default:
								break;
						}
						break;
					case SYSMODE_LOCAL:
						switch(local_status) {
							case CONNECT_STATUS_GET2:
								if(prog_ret != null) {
									if(prog_ret.equals("true")) {
										CreateHideProgresDlg(prg_flg_Success);
									} else {
										CreateHideProgresDlg(prg_flg_NG);
									}
								} else {
									CreateHideProgresDlg(prg_flg_NG);
								}
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
			}
		}.start();
	}

	/**
	 * Posted with a 1 ms delay so the progress dialog is stopped and the final dialog shown
	 * through the field handler.
	 */
	private void CreateHideProgresDlg(final int endFlg) {
		final Runnable run_hidecountdonwalert = new Runnable() {
			@Override
			public void run() {
				hideCountdonwAlert();
				switch(iSystemMode) {
					case SYSMODE_PPPOE:
						switch(pppoe_status) {
							case CONNECT_STATUS_GET:
								if(prg_flg_Success == endFlg) {
									//接続成功
									ErrDlgView(HgwErrorCode.E_SET_FIN);
								} else {
									ErrDlgView(HgwErrorCode.E_SET_ERR_FIN);
								}
								break;
							default:
								break;
						}
						break;
					case SYSMODE_LOCAL:
						switch(local_status) {
							case CONNECT_STATUS_GET2:
								// Local router success reports NAT caution for a private WAN
								// address and plain completion for a global one. Failure offers
								// the switch to PPPoE.
								if(prg_flg_Success == endFlg) {
									//接続成功
									if(checkPrivateIP(wan_ipm[0])) {
										Log.d(getString(R.string.log_tag), "Private IP [" + wan_ipm + "]");
										ErrDlgView(HgwErrorCode.E_SET_FIN_NAT);
									} else {
										Log.d(getString(R.string.log_tag), "Global IP [" + wan_ipm + "]");
										ErrDlgView(HgwErrorCode.E_SET_FIN);
									}
								} else {
									//接続失敗 -> PPPoEに変更
									ErrDlgView(HgwErrorCode.E_MODE_PPPOE_CHG);
								}
								break;
							default:
								break;
						}
					default:
						break;
				}
			}
		};

		handler.postDelayed(run_hidecountdonwalert, 1);
	}

	/**
	 * Full-screen loading dialog with the app's own theme and layout, used only at startup.
	 */
	public class CustomProgressDialog extends Dialog {

		public CustomProgressDialog(Context context) {
			super(context, R.style.Theme_CustomProgressDialog);
			setContentView(R.layout.custom_progress_dialog);
		}
	}

	/**
	 * Steps of the top-level machine. SYS_MODE_SET is only a marker that the local router machine
	 * writes before its reboot.
	 */
	public enum HgwProcessStatus {
		CHECK_ATERM     , //1. ATermのチェック
		IF_VER_GET      , //2. I/Fバージョンのチェック
		SUPPORT_IF_GET  , //3. 対応I/Fのチェック
		NAME_GET , //4. ルータモデル名のチェック
		INIT_EXE        , //5. ルータ初期化のチェック
		ADMIN_PASS_CHECK, //6. 管理者パスワードのチェック
		ADMIN_PASS_SET  , //7. 管理者パスワードの設定
		RESTART_EXE     , //ルータ再起動
		SYS_MODE_GET    , //システムモードの取得
		SYS_MODE_SET    ,
		SAVE_EXE        ,
		IN_WEBPW        ,
	}

	public enum PPPoEProcessStatus {
		SYS_MODE_GET    , //1. システムモードの取得
		CONNECT_STATUS_GET, //2. 接続状態の取得
		PPPOE_SET       , //3. PPPoE設定
		SAVE_EXE        , //4. ルータ設定保存
		RESTART_EXE     , //5. ルータ再起動
	}

	/**
	 * Constant order has no effect in the shown code; each step is reached by an explicit
	 * assignment.
	 */
	public enum LocalRouterProcessStatus {
		CONNECT_STATUS_GET , //接続状態の取得 -> CONNECT_STATUSがUP：WAN側IP取得
		CONNECT_STATUS_GET2, //接続状態の取得 -> CONNECT_STATUSがUP：インターネット接続確認

		WAN_IP_GET  ,
		PADI_EXE    ,
		PADI_RESULT_GET ,
		PPPOE_SET   ,
		SAVE_EXE    ,
		SYS_MODE_SET,
		RESTART_EXE ,
	}

	public enum IpCompetingProcessStatus{
		LAN_IP_GET,
		WAN_IP_GET,
		LAN_IP_SET,
		SAVE_EXE ,
		RESTART_EXE ,
	}

	/**
	 * Covers results as well as errors: E_SET_FIN, E_SET_FIN_NAT and E_ADMINPASS_HGW_SET are
	 * completion or choice dialogs shown through ErrDlgView.
	 */
	public enum HgwErrorCode {
		E_ATERM_NONE,				// a)ATermが存在しない。
		E_ATERM_NONE_AFTE_BRW,		// b)ATermが存在しない。 ブラウザを起動表示あり サポートIF処理なし
		E_ATERM_INIT,				// c)ATermが初期化状態。

		E_WAN_CABLE,				// e)WAN側のケーブルが接続されていない。
		E_INP_ID_PASS,				// f)ID/パスが入力されていない。
		E_INP_ID_PASS_ERR,			// g)ID/パスが不正。
		E_TRY_AGEIN,				// h)インターネットの接続に失敗。
		E_SET_FIN,					// i)設定完了。
		E_CHG_PPPOE,				// j)ATermモード変更失敗
		E_MODE_PPPOE_CHG,			// PPPoE接続に変更する
		E_ATERM_RSTART,				// k)aterm再起動指示
		E_ROOTER_INIT,              // L)要初期化
		E_SET_FIN_NAT,				// i)設定完了。
		E_IP_COMPETING,
		E_CHG_MODE_ERR,				// ルータのモード設定エラー
		E_LAN_IP_ERROR ,
		E_ADMINPASS_HGW_NG,
		E_SET_ERR_FIN,
		E_INIT_PAS_ERROR,
		E_ADMINPASS_HGW_SET,

		E_ETC_ERROR          ,				// エラー処理
	}
}
