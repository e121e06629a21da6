/*
 * Scans QR codes through the camera with the Play Services barcode detector, parses the first code
 * it sees as a query-style string of key=value fields, and returns the parsed Wi-Fi settings to
 * the launching activity as intent extras through setResult before finishing. onResume checks the
 * camera permission, and createCameraSource then builds the layout, a QR-only detector and a
 * CameraSource whose processor passes each detection to qrDecodeProcess. qrDecodeProcess fills the
 * static map_qr_data and compares the code's Ver field with the app version. It then either
 * validates directly with checkQRCompareV2 or goes through startNextActivity, which dispatches on
 * version 1 or 2 to parsers that decrypt fields through JniDecryptLib with a key derived from the
 * MAC field. m_dec_key must be set before any decrypt call, and each result path ends in
 * setResult(RESULT_OK) and finish, with "Unknown"/"-" placeholder extras when validation fails.
 */
package com.zenlabex.android.rakuraku;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Pattern;




/**
 * Results are written into the intent returned by getIntent and handed back with setResult, so the
 * caller reads the same extra names (MACHINE, PRI_*, SEC_*, VERSION, READ_DATA and so on) on every
 * path.
 */
public final class CaptureActivity extends Activity {
	public static final boolean AutoFocus 		      = true;
	public static final String BarcodeObject		  = "Barcode";

    /**
     * Gates logging of the raw scanned text in qrDecodeProcess.
     */
    private static final boolean log_on = true;
    /**
     * Request code for the runtime camera permission; onRequestPermissionsResult ignores any
     * result carrying a different code.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Request code passed to the Play Services error dialog shown from onCreate.
     */
    private static final int RC_HANDLE_GMS = 9001;
    /**
     * Built in createCameraSource and set to null in surfaceDestroyed and onDestroy. Below API 23,
     * onResume rebuilds it only while it is null.
     */
    private CameraSource cameraSource;
    private SurfaceView cameraView;
	
	/**
	 * Hex text of the fixed 16-byte IV; strtobytes turns the 32 hex characters into bytes for
	 * decrypt_wifiConfig_data_ST2_AES.
	 */
	private static final String STR_IV				  = "AEFA011A0AE62F57DECC2CF5B9C6A2FF";
	/**
	 * Hex text that strtobytes turns into the 8-byte IV for decrypt_wifiConfig_data_ST2_DES.
	 */
	static final String DES_IV						  = "0000000000000000";

	/**
	 * The parsers use this marker's length more than its text: it is the minimum accepted read
	 * length, the length of the URL prefix, and the earliest offset at which later field markers
	 * may appear.
	 */
	final String url_able_str_ptn			  = "http://qr.aterm.jp/ap/?";
    /**
     * Product names must be 5 to 20 printable ASCII characters from space to '>' and '@' to '~',
     * so '?' is the one printable character excluded.
     */
    final String product_able_str_ptn         = "[ ->@-~]{5,20}";
    /**
     * Serial: 1 to 15 ASCII letters or digits. MAC: exactly 12 hex digits. T: exactly 4 decimal
     * digits.
     */
    final String serial_able_str_ptn          = "[0-9a-zA-Z]{1,15}";
    final String mac_able_str_ptn             = "[0-9a-fA-F]{12}";
    final String t_able_str_ptn               = "[0-9]{4}";

	/**
	 * Filled by the positional parsers (qrdata_analyze, qrdata_analyze_st2, split_proflie_info);
	 * the map-based paths keep their values in map_qr_data instead.
	 */
	private String m_qr_url			= "";
	private String m_qr_pro			= "";
	private String m_qr_seri        = "";
	private String m_qr_mac         = "";
	private String m_qr_t			= "";
	private String m_qr_s1			= "";
	private String m_qr_net1		= "";
	private String m_qr_pw1			= "";
	private String m_qr_s2			= "";
	private String m_qr_net2		= "";
	private String m_qr_pw2			= "";
	private String m_qr_ver			= "";
	private String m_dec_key		= "";
	private String m_qr_pf          = "";
	private String m_qr_ki1         = "";
	private String m_qr_ki2         = "";
	private String m_qr_opt1        = "";
	private String m_qr_opt2        = "";
    /**
     * Set from the Opt1/Opt2 fields and reported as PRI_FORCE_FLAG and SEC_FORCE_FLAG.
     */
    private boolean m_f_flag1;
    private boolean m_f_flag2;
	
	
	/**
	 * Every marker after Pro carries its leading '&'. A field's value is the substring from the
	 * end of its marker to the start of the next marker, so the positional parsers depend on the
	 * fields appearing in this order.
	 */
	final String STR_URL				= "http://qr.aterm.jp/ap/?";
	final String STR_PRO				= "Pro=";
	final String STR_SERI			= "&Seri=";
	final String STR_MAC				= "&MAC=";
	final String STR_T				= "&T=";
	final String STR_S1				= "&S1=";
	final String STR_NET1			= "&Net1=";
	final String STR_PW1				= "&PW1=";
	final String STR_S2				= "&S2=";
	final String STR_NET2			= "&Net2=";
	final String STR_PW2				= "&PW2=";
	final String STR_VER				= "&Ver=";
	final String STR_PF				= "&Pf=";
	final String STR_KI1				= "&Ki1=";
	final String STR_KI2				= "&Ki2=";
	final String STR_OPT1			= "&Opt1=";
	final String STR_OPT2			= "&Opt2=";

    /**
     * Static, so it is shared by every instance of the activity. mappingReadData replaces it on
     * each scan, and setQRMapData_profile_data adds the decrypted profile keys into the same map.
     */
    private static HashMap<String, String> map_qr_data;
	/**
	 * Only qrdata_analyze assigns this (2 when Net2 is WEP, otherwise 1); it keeps the int default
	 * 0 until then and is sent as SEC_PROC by startNextActivityNewVersion.
	 */
	private int  m_sec_process_type;
	/**
	 * Static, set by qrdata_analyze when the first digit of the code's Ver is greater than the
	 * first character of the about_version string.
	 */
	static boolean version_out = false;
	
	/**
	 * Checks that Play Services is usable and shows its error dialog if it is not. Creation still
	 * continues, and the camera is set up later in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(getString(R.string.log_tag), "CaptureActivity onCreate.");
        GoogleApiAvailability gAPI = GoogleApiAvailability.getInstance();
        int code = gAPI.isGooglePlayServicesAvailable(getApplicationContext());
        Log.d(getString(R.string.log_tag),"code : "+code);
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);
            dlg.show();
        }
	}

	/**
	 * From API 23 the runtime permission is checked on every resume. Below that, permission is
	 * granted at install time, so a source is built only when none exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(getString(R.string.log_tag), "CaptureActivity onResume.");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permissionCheck();
		} else {
            if (cameraSource == null) {
				Log.d("rakuraku", "go to next");
                createCameraSource();
            }
		}
	}

	/**
	 * When permission is missing, this only requests it. The grant branch of
	 * onRequestPermissionsResult just logs, so the source is built by this method on the resume
	 * that follows the permission dialog.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void permissionCheck() {
		int permissionCheck = ActivityCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.CAMERA);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			Log.d(getString(R.string.log_tag), "permission NG");
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
		} else {
			Log.d(getString(R.string.log_tag), "permission OK");
			createCameraSource();
		}
	}

    /**
     * Sets the content view, builds a detector and camera source, and wires the preview surface to
     * start and stop the camera. Frames reach the processor only after surfaceCreated has started
     * the source. Any exception during setup finishes the activity.
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    private void createCameraSource() throws SecurityException {
		try {
			Log.d(getString(R.string.log_tag), "createCameraSource start");
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int dmWidth = dm.widthPixels;
            int dmHeight = dm.heightPixels;
            Log.d(getString(R.string.log_tag), "Metrics Preview width and height=" + dmWidth + " " + dmHeight);
            setContentView(R.layout.barcode_capture);
            cameraView = (SurfaceView)this.findViewById(R.id.preview);
			Log.d(getString(R.string.log_tag), "surfaceView set");
            // The detector is limited to QR codes, so other barcode formats never reach
            // receiveDetections.
            BarcodeDetector detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
            // Width and height are passed swapped. For example, a portrait display of 1080x1920
            // requests a 1920x1080 preview, which matches a camera that delivers landscape frames.
            cameraSource = new CameraSource.Builder(this, detector).setRequestedPreviewSize(dmHeight, dmWidth).setAutoFocusEnabled(true).build();

            // The camera starts only once the surface exists, because start needs a valid holder
            // to draw into.
            cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    try {
						Log.d(getString(R.string.log_tag), "surfaceCreated");
                        // An IOException here is only logged, which leaves the preview blank
                        // without finishing the activity.
                        cameraSource.start(cameraView.getHolder());
                    } catch (IOException e) {
						e.printStackTrace();
						Log.d(getString(R.string.log_tag), "camera Exception");
                    }
                }
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					Log.d(getString(R.string.log_tag), "surfaceChanged");
                }
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    if (cameraSource != null) {
						Log.d(getString(R.string.log_tag), "surfaceDestroyed");
						cameraSource.stop();
                        // Clearing the field lets the pre-API-23 branch of onResume create a fresh
                        // source.
                        cameraSource = null;
                    }
                }
            });
            detector.setProcessor(new Detector.Processor<Barcode>() {
                @Override
                public void release() {
					Log.d(getString(R.string.log_tag), "release");
                }
                @Override
                public void receiveDetections(Detector.Detections<Barcode> detections) {
                    final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                    // Frames with no QR code are ignored. When several codes are seen, only the
                    // entry at index 0 of the SparseArray is decoded.
                    if (barcodes.size() != 0) {
                        Barcode mBarcode = barcodes.valueAt(0);
						qrDecodeProcess(mBarcode.displayValue);
                    }
                }
            });
			} catch (Exception e) {
			Log.d(getString(R.string.log_tag), "例外発生！！！！");
			this.finish();
		}
	}

	/**
	 * Only acts on the camera request and reads only the first permission and result. On denial it
	 * finishes, sends the task to the back and shows a centered long toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode != REQUEST_CODE || grantResults.length == 0)	return;
		if (permissions[0].equals(Manifest.permission.CAMERA)) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// A grant needs no action here because onResume runs again and permissionCheck
				// then builds the camera source.
				Log.d("rakuraku", permissions[0] + " Yes");
			} else {
				Log.d("rakuraku", permissions[0] + " No");
				finish();
				moveTaskToBack(true);
				Toast toast = Toast.makeText(this, getString(R.string.permission_error_exit), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(getString(R.string.log_tag), "CaptureActivity onPause");
        // onResume builds a new camera source, so this one is released, not only stopped.
        if (cameraSource != null) cameraSource.release();
    }

	/**
	 * Releases the camera and nulls the field so later callbacks that test it for null skip it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(getString(R.string.log_tag), "CaptureActivity onDestroy");
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
	}

	/**
	 * Entry point for each detected code. Input shorter than the URL marker is answered at once
	 * with placeholder extras. Longer input is mapped into map_qr_data, and its Ver decides
	 * between the newer-version validation path and startNextActivity.
	 */
	private void qrDecodeProcess(String readData) {
		if (log_on)	Log.d(getString(R.string.log_tag), "QR ReadData = " + readData);
		if (readData.length() < url_able_str_ptn.length()) {
			Intent intent = this.getIntent();

			intent.putExtra("MACHINE", "Unknown");
			intent.putExtra("PRI_SSID","-");
			intent.putExtra("PRI_TYPE","-");
			intent.putExtra("PRI_PASS","-");
			intent.putExtra("SEC_SSID","-");
			intent.putExtra("SEC_TYPE", "-");
			intent.putExtra("SEC_PASS","-");
			intent.putExtra("SEC_PROC", 0);
			// VERSION_OUT is 0 here. startNextActivityNewVersion uses 1 for a failed check and 2
			// for a passed one.
			intent.putExtra("VERSION_OUT", 0);
			intent.putExtra("VERSION", "-1");
			intent.putExtra("READ_DATA", "");
			intent.putExtra("PRI_FORCE_FLAG", false);
			intent.putExtra("SEC_FORCE_FLAG", false);
			intent.putExtra("PRI_WEP_NO", "-1");
			intent.putExtra("SEC_WEP_NO", "-1");
			setResult(Activity.RESULT_OK, intent);
			// Blocks the calling thread for 100 ms between setting the result and finishing; an
			// interrupt is only printed.
			try{
				Thread.sleep(100);
			} catch (InterruptedException e){
				e.printStackTrace();
			}
            this.finish();
		} else {
			mappingReadData(readData);
			// trimVer returns 0 when Ver is missing or not 1 to 2 digits. checkAppUpdate(0) is
			// then false for any version string that starts with a digit, so such codes take the
			// startNextActivity path.
			int ver = trimVer();
			Log.d(getString(R.string.log_tag), "QR Code Version : " + ver);
			// True when the code's Ver exceeds the app's leading version digit. For example, with
			// about_version starting "1" and Ver=2, the result carries checkQRCompareV2's verdict
			// as qr_flag.
			if (checkAppUpdate(ver)) {
				Log.d(getString(R.string.log_tag), "app update flag : QR > app");
				startNextActivityNewVersion(readData, checkQRCompareV2());
			} else {
				Log.d(getString(R.string.log_tag), "app update flag : QR <= app");
				startNextActivity(readData);
			}
		}
	}

    /**
     * Expects read_str to be at least as long as the URL marker, which qrDecodeProcess checks. The
     * prefix is stored as "URL" whatever it contains. The remainder is split on '&', and any piece
     * that starts with an entity name is appended to the piece before it. For example,
     * "S1=x&amp;y" splits into "S1=x" and "amp;y" and is joined back to "S1=x&amp;y".
     */
    private void mappingReadData(String read_str) {
        map_qr_data = new HashMap<>();
        map_qr_data.put("URL", read_str.substring(0, STR_URL.length()));

        String[] tmp_data;
        String[] tmp_splt_data;
        tmp_data = read_str.substring(STR_URL.length()).split("&");
        // Sized for the worst case of no rejoined pieces. Unused trailing slots stay null, and
        // setQRMapData skips them.
        tmp_splt_data = new String[tmp_data.length];

        int cnt = 0;
        for (int i = 0; i < tmp_data.length; i++) {
            if (checkUrlEncode(tmp_data[i])) {
                tmp_splt_data[cnt -1] += "&" + tmp_data[i];
            } else {
                tmp_splt_data[cnt] = tmp_data[i];
                cnt++;
            }
        }
        setQRMapData(tmp_splt_data);
    }

    /**
     * Returns true when the piece begins with one of the five entity names lt;, gt;, apos;, quot;
     * or amp; (the '&' was consumed by the split). An empty piece returns false.
     */
    private boolean checkUrlEncode(String str) {
        boolean flag = false;
        if (str.length() == 0)	return flag;
        String[] source = {"lt;", "gt;", "apos;", "quot;", "amp;"};
        for(int i=0 ; i<source.length ; i++){
            if(str.length() >= source[i].length() && str.substring(0,source[i].length()).equals(source[i])) {
                return true;
            }
        }
        return flag;
    }

    /**
     * The key is the text before the first '=' and the value is everything after it, both trimmed,
     * so "PW1=a=b" stores PW1 -> "a=b". Pieces without '=' are dropped, and a repeated key keeps
     * its last value.
     */
    private void setQRMapData(String[] tmp_data) {
        for (int i = 0; i < tmp_data.length; i++) {
            if (tmp_data[i] == null)	continue;
            int idx = tmp_data[i].indexOf("=");
            if (idx == -1)	continue;
            Log.d("Rakuraku-splitTest", "HashMap Key=" + tmp_data[i].substring(0, idx));
            map_qr_data.put(tmp_data[i].substring( 0, idx).trim(), tmp_data[i].substring(idx +1, tmp_data[i].length()).trim());
        }
    }

    /**
     * Splits decrypted profile text the same way as mappingReadData, without a URL prefix, and
     * merges the pairs into the existing map_qr_data next to the header fields.
     */
    private void setQRMapData_profile_data(String read_str2){
        String[] tmp_data;
        String[] tmp_splt_data;
        tmp_data 		= read_str2.split("&");
        tmp_splt_data 	= new String[tmp_data.length];

        int cnt = 0;
        for (int i = 0; i < tmp_data.length; i++) {
            if (checkUrlEncode(tmp_data[i])) {
                tmp_splt_data[cnt -1] += "&" + tmp_data[i];
            } else {
                tmp_splt_data[cnt] = tmp_data[i];
                cnt++;
            }
        }
        setQRMapData(tmp_splt_data);
    }


    /**
     * Runs in two stages. Stage one entity-decodes the header fields (URL, Pro, Seri, MAC, T,
     * Ver), writes them back to the map, validates them, and returns false before any decryption
     * if one fails. Stage two derives the key from MAC, decrypts Pf, merges the profile and
     * validates the ten profile fields. result_pos must reach 6 + 10 = 16, and the Opt flags are
     * taken from bit 31.
     */
    private boolean checkQRCompareV2(){

        Log.d("Rakuraku","in checkQRCompareV2().");

        String pro_tmp;
        String seri_tmp;
        String mac_tmp;
        String t_tmp;
        String pf_tmp;
        String ver_tmp;

        String url_tmp;
        String s1_tmp;
        String ki1_tmp;
        String net1_tmp;
        String pw1_tmp;
        String opt1_tmp;
        String s2_tmp;
        String ki2_tmp;
        String net2_tmp;
        String pw2_tmp;
        String opt2_tmp;

        // number of fields that passed validation; all 16 are required
        int result_pos = 0;
        boolean ret = true;

        // Resetting the flags keeps a failed scan from reporting flags left over from an earlier
        // one.
        m_f_flag1 = false;
        m_f_flag2 = false;

        url_tmp = map_qr_data.get("URL");
        url_tmp = replace_encode(url_tmp);
        map_qr_data.put("URL", url_tmp);

        pro_tmp = map_qr_data.get("Pro");
        pro_tmp = replace_encode(pro_tmp);
        map_qr_data.put("Pro", pro_tmp);

        seri_tmp = map_qr_data.get("Seri");
        seri_tmp = replace_encode(seri_tmp);
        map_qr_data.put("Seri", seri_tmp);

        mac_tmp = map_qr_data.get("MAC");
        mac_tmp = replace_encode(mac_tmp);
        map_qr_data.put("MAC", mac_tmp);

        t_tmp = map_qr_data.get("T");
        t_tmp = replace_encode(t_tmp);
        map_qr_data.put("T", t_tmp);

        ver_tmp = map_qr_data.get("Ver");
        ver_tmp = replace_encode(ver_tmp);
        map_qr_data.put("Ver", ver_tmp);


        // The URL prefix must equal the marker exactly, not merely start with it.
        if(url_tmp == null || url_tmp.equals("") || !url_tmp.equals(STR_URL)) {
            Log.d("Rakuraku", "STEP2 URL error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        // The || chain short-circuits, so substring(0, 5) runs only after the pattern has
        // guaranteed at least five characters.
        if(pro_tmp == null || pro_tmp.equals("")
                || !isMatch(pro_tmp, product_able_str_ptn)
                || !pro_tmp.substring(0, 5).equals("Aterm")){
            Log.d("Rakuraku","STEP2 Pro error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        if(seri_tmp == null || seri_tmp.equals("")
                || !isMatch(seri_tmp, serial_able_str_ptn)){
            Log.d("Rakuraku","STEP2 Seri error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        if(mac_tmp == null || mac_tmp.equals("")
                || !isMatch(mac_tmp, mac_able_str_ptn)){
            Log.d("Rakuraku","STEP2 MAC error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        if(t_tmp == null || t_tmp.equals("")
                || !isMatch(t_tmp, t_able_str_ptn)){
            Log.d("Rakuraku","STEP2 T error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        if(ver_tmp == null || ver_tmp.equals("")
                || !isMatch(ver_tmp, "[0-9]{1,2}")){
            Log.d("Rakuraku","STEP2 Ver error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        if(!ret)
            return false;

        Log.d("Rakuraku","pf other check ok.");
        pf_tmp = map_qr_data.get("Pf");

        // The key is a fixed prefix followed by MAC characters 1 to 11, dropping the first hex
        // digit. For example, MAC "0123456789AB" contributes "123456789AB". MAC has already
        // matched 12 hex digits, so the substring cannot go out of range.
        m_dec_key = "NECAT" + mac_tmp.substring(1, 12);

        // Pf is decrypted with the fixed IV. "-" is the failure marker, so a Pf that decrypts to
        // exactly "-" is treated as an error too.
        pf_tmp = decrypt_wifiConfig_data_ST2_AES(pf_tmp);
        if (pf_tmp.equals("-")) {
            Log.d("Rakuraku","Decrypt error.");
            return false;
        }

        // The plaintext is itself '&'-separated key=value text whose keys (S1, Net1, PW1, Ki1,
        // Opt1 and the same for 2) are added to map_qr_data.
        setQRMapData_profile_data(pf_tmp);

        s1_tmp = map_qr_data.get("S1");
        s1_tmp = replace_encode(s1_tmp);
        map_qr_data.put("S1", s1_tmp);

        // A missing Net becomes "", so replace_network_type receives a non-null value. Its
        // unknown-code result "" then fails the Net check below.
        if(map_qr_data.get("Net1") == null){
            net1_tmp = "";
        }
        else {
            net1_tmp = map_qr_data.get("Net1");
        }

        // Net arrives as a two-character hex code that is turned into a type name. For example,
        // "07" becomes "WPA2-PSK"; the name is what the later checks and the result extras see.
        net1_tmp = replace_network_type(replace_encode(net1_tmp));
        map_qr_data.put("Net1", net1_tmp);

        pw1_tmp = map_qr_data.get("PW1");
        pw1_tmp = replace_encode(pw1_tmp);
        map_qr_data.put("PW1", pw1_tmp);

        ki1_tmp = map_qr_data.get("Ki1");
        ki1_tmp = replace_encode(ki1_tmp);
        map_qr_data.put("Ki1", ki1_tmp);

        opt1_tmp = map_qr_data.get("Opt1");
        opt1_tmp = replace_encode(opt1_tmp);
        map_qr_data.put("Opt1", opt1_tmp);

        s2_tmp = map_qr_data.get("S2");
        s2_tmp = replace_encode(s2_tmp);
        map_qr_data.put("S2", s2_tmp);

        if(map_qr_data.get("Net2") == null){
            net2_tmp = "";
        }
        else{
            net2_tmp = map_qr_data.get("Net2");
        }

        net2_tmp = replace_network_type(replace_encode(net2_tmp));
        map_qr_data.put("Net2", net2_tmp);

        pw2_tmp = map_qr_data.get("PW2");
        pw2_tmp = replace_encode(pw2_tmp);
        map_qr_data.put("PW2", pw2_tmp);

        ki2_tmp = map_qr_data.get("Ki2");
        ki2_tmp = replace_encode(ki2_tmp);
        map_qr_data.put("Ki2", ki2_tmp);

        opt2_tmp = map_qr_data.get("Opt2");
        opt2_tmp = replace_encode(opt2_tmp);
        map_qr_data.put("Opt2", opt2_tmp);

        if(s1_tmp == null || s1_tmp.equals("")
                || !checkSSID_format(s1_tmp)){
            Log.d("Rakuraku","STEP2 S1 error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        if(net1_tmp == null || net1_tmp.equals("")
                || !checkNetworkType_format(net1_tmp)){
            Log.d("Rakuraku","STEP2 Net1 error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        // Only null is rejected here, so an empty password is allowed. checkPass_format accepts
        // any password when the type is NOPASS.
        if(pw1_tmp == null
                || !checkPass_format(pw1_tmp, net1_tmp)){
            Log.d("Rakuraku","STEP2 PW1 error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        if(ki1_tmp == null || ki1_tmp.equals("")
                || !checkKeyNo_format(ki1_tmp, net1_tmp)){
            Log.d("Rakuraku","STEP2 Ki1 error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        if(opt1_tmp == null || opt1_tmp.equals("")
                || !checkOpt_format(opt1_tmp)){
            Log.d("Rakuraku","STEP2 Opt1 error.");
            ret = false;
        }
        else{

			long value;
			long value2;

			String opt1value16Str = opt1_tmp;
			// Opt is exactly 8 hex digits, so parsing as long cannot overflow where int would for
			// values of 80000000 and above. The mask keeps only bit 31.
			value = Long.parseLong(opt1value16Str, 16);
			Log.d("Rakuraku", "Opt1value16Str = " + opt1value16Str);
			Log.d("Rakuraku", "Opt1value = " + value);
			value2 = (value & 0x80000000L);
			Log.d("Rakuraku", "(value & 0x80000000) = " + value2);
			Log.d("Rakuraku", "Long.toString(value, 2) = " + Long.toString(value, 2));
			Log.d("Rakuraku", "Long.toString((value & 0x80000000), 2) = " + Long.toString(value2, 2));
			// For example, "80000001" gives value2 = 2147483648, whose binary form is a 1 followed
			// by 31 zeros, so the flag is true. "7FFFFFFF" gives 0, whose binary form is "0", so
			// the flag is false.
			m_f_flag1 = (Long.toString(value2, 2).equals("10000000000000000000000000000000"));



            result_pos = result_pos + 1;
        }


        if(s2_tmp == null || s2_tmp.equals("")
                || !checkSSID_format(s2_tmp)){
            Log.d("Rakuraku","STEP2 S2 error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        if(net2_tmp == null || net2_tmp.equals("")
                || !checkNetworkType_format(net2_tmp)){
            Log.d("Rakuraku","STEP2 Net2 error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        if(pw2_tmp == null
                || !checkPass_format(pw2_tmp, net2_tmp)){
            Log.d("Rakuraku","STEP2 PW2 error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        if(ki2_tmp == null || ki2_tmp.equals("")
                || !checkKeyNo_format(ki2_tmp, net2_tmp)){
            Log.d("Rakuraku","STEP2 Ki2 error.");
            ret = false;
        }
        else{
            result_pos = result_pos + 1;
        }

        if(opt2_tmp == null || opt2_tmp.equals("")
                ||!checkOpt_format(opt2_tmp)){
            Log.d("Rakuraku","STEP2 Opt2 error.");
            ret = false;
        }
        else{
			long value;
			long value2;

			String opt2value16Str = opt2_tmp;
			value = Long.parseLong(opt2value16Str, 16);
			Log.d("Rakuraku", "Opt2value16Str = " + opt2value16Str);
			Log.d("Rakuraku", "Opt2value = " + value);
			value2 = (value & 0x80000000L);
			Log.d("Rakuraku", "(value & 0x80000000) = " + value2);
			Log.d("Rakuraku", "Long.toString(value, 2) = " + Long.toString(value, 2));
			Log.d("Rakuraku", "Long.toString((value & 0x80000000), 2) = " + Long.toString(value2, 2));
			m_f_flag2 = (Long.toString(value2, 2).equals("10000000000000000000000000000000"));



            result_pos = result_pos + 1;
        }

        // A set force flag cannot go with an open network; this clears ret without lowering
        // result_pos.
        if(m_f_flag1 && net1_tmp.equals("NOPASS")){
            Log.d("Rakuraku","STEP2 Opt1 ON and Net1 NOPASS error.");
            ret = false;
        }

        if(m_f_flag2 && net2_tmp.equals("NOPASS")){
            Log.d("Rakuraku","STEP2 Opt2 ON and Net2 NOPASS error.");
            ret = false;
        }


        // 16 is the number of checks above (6 header plus 10 profile), so this also fails when any
        // single check was skipped.
        if(result_pos != 16)
            return false;

        return ret;
    }

    /**
     * Trims Ver, writes the trimmed text back so the VERSION extra carries it, and returns it as
     * an int. For example, " 2 " returns 2 and stores "2". A missing or non-numeric Ver, or one
     * longer than two digits, returns 0.
     */
    private int trimVer() {
        String tmp_ver = map_qr_data.get("Ver");
        if (tmp_ver == null || !isMatch(tmp_ver.trim(), "[0-9]{1,2}"))	return 0;
        String adapt_ver = tmp_ver.trim();
        int qr_ver_int 	 = Integer.parseInt( adapt_ver );
        map_qr_data.put("Ver", adapt_ver);
        return qr_ver_int;
    }

	/**
	 * With qr_flag true, the map's decoded fields go out with VERSION_OUT 2. Otherwise
	 * placeholders go out with VERSION_OUT 1, while the raw read text and the map's Ver are still
	 * included.
	 */
	private void startNextActivityNewVersion(String readData, boolean qr_flag) {
        Intent intent = this.getIntent();
        if (qr_flag) {
            intent.putExtra("MACHINE", map_qr_data.get("Pro"));
            intent.putExtra("PRI_SSID", map_qr_data.get("S1"));
            intent.putExtra("PRI_TYPE", map_qr_data.get("Net1"));
            intent.putExtra("PRI_PASS", map_qr_data.get("PW1"));
            intent.putExtra("SEC_SSID", map_qr_data.get("S2"));
            intent.putExtra("SEC_TYPE", map_qr_data.get("Net2"));
            intent.putExtra("SEC_PASS", map_qr_data.get("PW2"));
            // m_sec_process_type is assigned only by qrdata_analyze, so on this path it carries
            // whatever that method last set, or 0.
            intent.putExtra("SEC_PROC", m_sec_process_type);

            intent.putExtra("VERSION_OUT", 2);
            intent.putExtra("VERSION", map_qr_data.get("Ver"));
            intent.putExtra("READ_DATA", readData);

            intent.putExtra("PRI_FORCE_FLAG", m_f_flag1);
            intent.putExtra("SEC_FORCE_FLAG", m_f_flag2);
            intent.putExtra("PRI_WEP_NO", map_qr_data.get("Ki1"));
            intent.putExtra("SEC_WEP_NO", map_qr_data.get("Ki2"));
        } else {
            intent.putExtra("MACHINE", "Unknown");
            intent.putExtra("PRI_SSID", "-");
            intent.putExtra("PRI_TYPE", "-");
            intent.putExtra("PRI_PASS", "-");
            intent.putExtra("SEC_SSID", "-");
            intent.putExtra("SEC_TYPE", "-");
            intent.putExtra("SEC_PASS", "-");
            intent.putExtra("SEC_PROC", 0);

            intent.putExtra("VERSION_OUT", 1);
            intent.putExtra("VERSION", map_qr_data.get("Ver"));
            intent.putExtra("READ_DATA", readData);

            intent.putExtra("PRI_FORCE_FLAG", false);
            intent.putExtra("SEC_FORCE_FLAG", false);
            intent.putExtra("PRI_WEP_NO", "-1");
            intent.putExtra("SEC_WEP_NO", "-1");

        }
        setResult(Activity.RESULT_OK, intent);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.finish();
    }

	/**
	 * Codes without the product prefix after "Pro=" get placeholders. Otherwise the version is
	 * read again from the raw text: 2 and 1 go to their parsers, and any other value gets
	 * placeholders with VERSION "-1".
	 */
	private void startNextActivity(String readData) {
		if ( !checkProductName(readData) ) {
			Intent intent = this.getIntent();

			intent.putExtra("MACHINE", "Unknown");
			intent.putExtra("PRI_SSID","-");
			intent.putExtra("PRI_TYPE","-");
			intent.putExtra("PRI_PASS","-");
			intent.putExtra("SEC_SSID","-");
			intent.putExtra("SEC_TYPE", "-");
			intent.putExtra("SEC_PASS","-");
			intent.putExtra("SEC_PROC", 0);
			intent.putExtra("VERSION_OUT", 0);
			intent.putExtra("VERSION", "-1");
			intent.putExtra("READ_DATA", readData);
			intent.putExtra("PRI_FORCE_FLAG", false);
			intent.putExtra("SEC_FORCE_FLAG", false);
			intent.putExtra("PRI_WEP_NO", "-1");
			intent.putExtra("SEC_WEP_NO", "-1");

			setResult(Activity.RESULT_OK, intent);
			try{
				Thread.sleep(100);
			} catch (InterruptedException e){
				e.printStackTrace();
			}
            this.finish();
            return;
		}

		// checkQRVersion reads the raw text rather than the map, and returns 0 unless "Ver="
		// appears exactly once followed by 1 to 2 digits.
		int ver = checkQRVersion(readData);
		boolean bool = checkAppUpdate(ver);

		if (ver == 2) {
			read_qr_split_process_2(readData, ver, bool);
		} else if (ver == 1) {
			read_qr_split_process_1(readData, ver);
		} else {
			Intent intent = this.getIntent();

			intent.putExtra("MACHINE", "Unknown");
			intent.putExtra("PRI_SSID","-");
			intent.putExtra("PRI_TYPE","-");
			intent.putExtra("PRI_PASS","-");
			intent.putExtra("SEC_SSID","-");
			intent.putExtra("SEC_TYPE", "-");
			intent.putExtra("SEC_PASS","-");
			intent.putExtra("SEC_PROC", 0);

			// On this branch VERSION_OUT holds checkAppUpdate's boolean, where the other branches
			// store an int.
			intent.putExtra("VERSION_OUT", bool);
			intent.putExtra("VERSION", "-1");
			intent.putExtra("READ_DATA", readData);

			intent.putExtra("PRI_FORCE_FLAG", false);
			intent.putExtra("SEC_FORCE_FLAG", false);
			intent.putExtra("PRI_WEP_NO", "-1");
			intent.putExtra("SEC_WEP_NO", "-1");

			setResult(Activity.RESULT_OK, intent);
			try{
				Thread.sleep(100);
			} catch (InterruptedException e){
				e.printStackTrace();
			}
            this.finish();
		}
	}

	/**
	 * Handles the version 1 format from the map: qrdata_analyze1 decrypts each Wi-Fi field in
	 * place, and the extras then read the decrypted values. The URL extra comes from m_qr_url,
	 * which qrdata_analyze1 sets only when the URL prefix matches.
	 */
	private void read_qr_split_process_1(String readData, int ver){

		Intent intent = this.getIntent();
		boolean qr_flag			= qrdata_analyze1();

		if (qr_flag == true) {
			intent.putExtra("MACHINE", map_qr_data.get("Pro"));
			intent.putExtra("PRI_SSID",map_qr_data.get("S1"));
			intent.putExtra("PRI_TYPE",map_qr_data.get("Net1"));
			intent.putExtra("PRI_PASS",map_qr_data.get("PW1"));
			intent.putExtra("SEC_SSID",map_qr_data.get("S2"));
			intent.putExtra("SEC_TYPE",map_qr_data.get("Net2"));
			intent.putExtra("SEC_PASS",map_qr_data.get("PW2"));
			intent.putExtra("SEC_PROC",0);

			intent.putExtra("PRI_FORCE_FLAG", false);
			intent.putExtra("SEC_FORCE_FLAG", false);
			intent.putExtra("PRI_WEP_NO", "-1");
			intent.putExtra("SEC_WEP_NO", "-1");
			intent.putExtra("READ_DATA", readData);

		} else {
			intent.putExtra("MACHINE", "Unknown");
			intent.putExtra("PRI_SSID","-");
			intent.putExtra("PRI_TYPE","-");
			intent.putExtra("PRI_PASS","-");
			intent.putExtra("SEC_SSID","-");
			intent.putExtra("SEC_TYPE", "-");
			intent.putExtra("SEC_PASS","-");
			intent.putExtra("SEC_PROC", 0);

			intent.putExtra("PRI_FORCE_FLAG", false);
			intent.putExtra("SEC_FORCE_FLAG", false);
			intent.putExtra("PRI_WEP_NO", "-1");
			intent.putExtra("SEC_WEP_NO", "-1");
			intent.putExtra("READ_DATA", "");

		}
		intent.putExtra("VERSION_OUT", 0);
		intent.putExtra("VERSION", Integer.toString(ver));
		intent.putExtra("URL",  m_qr_url);

		setResult(Activity.RESULT_OK, intent);
		try{
			Thread.sleep(100);
		} catch (InterruptedException e){
			e.printStackTrace();
		}
        this.finish();
	}

	/**
	 * Handles the version 2 format through checkQRCompareV2, which fills the map and the force
	 * flags. SEC_PROC is 0 on both branches.
	 */
	private void read_qr_split_process_2(String readData, int ver, boolean bool) {
		Intent intent = this.getIntent();

		if (checkQRCompareV2() == true) {
			intent.putExtra("MACHINE", map_qr_data.get("Pro"));
			intent.putExtra("PRI_SSID", map_qr_data.get("S1"));
			intent.putExtra("PRI_TYPE", map_qr_data.get("Net1"));
			intent.putExtra("PRI_PASS", map_qr_data.get("PW1"));
			intent.putExtra("SEC_SSID", map_qr_data.get("S2"));
			intent.putExtra("SEC_TYPE", map_qr_data.get("Net2"));
			intent.putExtra("SEC_PASS", map_qr_data.get("PW2"));

			intent.putExtra("SEC_PROC", 0);

			intent.putExtra("PRI_FORCE_FLAG", m_f_flag1);
			intent.putExtra("SEC_FORCE_FLAG", m_f_flag2);
			intent.putExtra("PRI_WEP_NO", map_qr_data.get("Ki1"));
			intent.putExtra("SEC_WEP_NO", map_qr_data.get("Ki2"));
			intent.putExtra("READ_DATA", readData);
		} else {
			intent.putExtra("MACHINE", "Unknown");
			intent.putExtra("PRI_SSID", "-");
			intent.putExtra("PRI_TYPE", "-");
			intent.putExtra("PRI_PASS", "-");
			intent.putExtra("SEC_SSID", "-");
			intent.putExtra("SEC_TYPE", "-");
			intent.putExtra("SEC_PASS", "-");
			intent.putExtra("SEC_PROC", 0);


			intent.putExtra("PRI_FORCE_FLAG", false);
			intent.putExtra("SEC_FORCE_FLAG", false);
			intent.putExtra("PRI_WEP_NO", "-1");
			intent.putExtra("SEC_WEP_NO", "-1");
			intent.putExtra("READ_DATA", "");
		}
		intent.putExtra("VERSION_OUT", 0);
		intent.putExtra("VERSION", Integer.toString(ver));
		Log.d(getString(R.string.log_tag), "CaptureActivity VERSION:" + m_qr_ver);

		setResult(Activity.RESULT_OK, intent);
		try{
			Thread.sleep(100);
		} catch (InterruptedException e){
			e.printStackTrace();
		}
        this.finish();
	}

	/**
	 * Returns false for null input. Version 1 runs splitData and version 2 runs splitDataST2. Any
	 * other version leaves qr_flag true from the else branch, so for example read_ver 3 returns
	 * true without parsing.
	 */
	public boolean splitReadData(String readData, int read_ver) {
		if(readData == null) {
			return false;
		}
		boolean qr_flag = false;
		
		if (read_ver == 1) {
			qr_flag = splitData(readData);
		} else {
			qr_flag = true;

		}
		
		if (read_ver == 2) {
			qr_flag = splitDataST2(readData);
		}

		return qr_flag;
	}
	
	/**
	 * Thin wrapper over check_qrdata_format.
	 */
	private boolean splitData(String readData) {
        boolean qr_flag = false;
        qr_flag = check_qrdata_format(readData);
		return qr_flag;
	}
	
	/**
	 * Thin wrapper over check_qr_data_format_st2.
	 */
	private boolean splitDataST2(String readData) {
        boolean qr_flag = false;
        qr_flag = check_qr_data_format_st2(readData);
		return qr_flag;
	}

	/**
	 * For the version 1 text layout, the URL marker must sit at index 0 and every other marker
	 * must occur at or after the URL marker's length. A missing marker gives -1 and fails. Order
	 * is not checked here, and qrdata_analyze then cuts values between consecutive markers.
	 */
	public boolean check_qrdata_format(String readData) {
        String[] aQRdata_format = {STR_URL, STR_PRO, STR_SERI, STR_MAC, STR_T, STR_S1, STR_NET1, STR_PW1, STR_S2, STR_NET2, STR_PW2, STR_VER};
        int idx_qr;

        for(int i=0 ; i < aQRdata_format.length ; i++){
            String s = aQRdata_format[i];
            if (i== 0) {
                if (readData.indexOf(s) != 0) {
                    Log.d(getString(R.string.log_tag), "ST1 Parameter format error");
                    return false;
                }
            } else {
                idx_qr = readData.indexOf(s);
                if (idx_qr < url_able_str_ptn.length()) {
                    Log.d(getString(R.string.log_tag), "ST1 Parameter format error");
                    return false;
                }
            }
        }

        boolean result2 = qrdata_analyze(readData);

        return result2;
    }

	/**
	 * Same presence check as check_qrdata_format, but for the version 2 header layout, which
	 * carries one encrypted Pf field instead of per-network fields.
	 */
	public boolean check_qr_data_format_st2(String readData) {
        String[] aQRdata_format = {STR_URL, STR_PRO, STR_SERI, STR_MAC, STR_T, STR_PF, STR_VER};

        int idx_qr;

        for(int i=0 ; i < aQRdata_format.length ; i++){
            String s = aQRdata_format[i];
            if (i== 0) {
                if (readData.indexOf(s) != 0) {
                    Log.d(getString(R.string.log_tag), "ST2 Parameter format error");
                    return false;
                }
            } else {
                idx_qr = readData.indexOf(s);
                if (idx_qr < url_able_str_ptn.length()) {
                    Log.d(getString(R.string.log_tag), "ST2 Parameter format error");
                    return false;
                }
            }
        }

        boolean result2 = qrdata_analyze_st2(readData);

        return result2;
    }

    /**
     * The profile must start with "S1=", and each later marker must first occur after the previous
     * marker's first occurrence. For example, "S1=a&Net1=07&PW1=…" passes this step, while a
     * missing "&PW1=" gives -1, which is never greater than the previous index, so it fails.
     */
    public boolean check_qr_data_format_st2_profile(String readData){

        String[] aQRdata_format2 = {"S1=", STR_NET1, STR_PW1, STR_KI1, STR_OPT1, STR_S2, STR_NET2, STR_PW2, STR_KI2, STR_OPT2};
        int idx_profile;

        for(int i=0 ; i < aQRdata_format2.length ; i++){
            String s = aQRdata_format2[i];
            if (i== 0) {
                if (readData.indexOf(s) != 0) {
                    Log.d(getString(R.string.log_tag), "ST2 Parameter Insufficient error");
                    return false;
                }
            } else {
                idx_profile = readData.indexOf(s);
                String preS = aQRdata_format2[i-1];
                int preS_len = readData.indexOf(preS);

                if (idx_profile <= preS_len) {
                    Log.d(getString(R.string.log_tag), "ST2 Parameter Insufficient error");
                    return false;
                }
            }
        }
        return true;
    }
	
	/**
	 * Validates URL and MAC from the map. When MAC has 12 characters it derives the key and
	 * decrypts the six Wi-Fi fields in place. A missing or undecryptable field becomes "-" rather
	 * than causing failure, so the result depends only on the URL and MAC checks.
	 */
	private boolean qrdata_analyze1() {
		String  url_str		= "";
		boolean qr_result	= true;
		
		url_str = map_qr_data.get("URL");
        if ((url_str != null && url_str.length() != 0) && ( url_str.equals(STR_URL))) {
                qr_result		= true;
                setM_qr_url(url_str);
        } else {
            qr_result		= false;
        }

        String mac_str = map_qr_data.get("MAC");
        if (mac_str == null || mac_str.length() != 12) {
            qr_result		= false;
        } else {
            // Same key rule as the other parsers: the fixed prefix plus MAC characters 1 to 11.
            m_dec_key = "NECAT" + mac_str.substring(1, 12);

            String tmp_str = map_qr_data.get("S1");
            map_qr_data.put("S1", replace_encode(decrypt_wifiConfig_data(tmp_str)));

            tmp_str = map_qr_data.get("Net1");
            map_qr_data.put("Net1", replace_encode(decrypt_wifiConfig_data(tmp_str)));

            tmp_str = map_qr_data.get("PW1");
            map_qr_data.put("PW1", replace_encode(decrypt_wifiConfig_data(tmp_str)));

            tmp_str = map_qr_data.get("S2");
            map_qr_data.put("S2", replace_encode(decrypt_wifiConfig_data(tmp_str)));

            tmp_str = map_qr_data.get("Net2");
            map_qr_data.put("Net2", replace_encode(decrypt_wifiConfig_data(tmp_str)));

            tmp_str = map_qr_data.get("PW2");
            map_qr_data.put("PW2", replace_encode(decrypt_wifiConfig_data(tmp_str)));
        }

		return qr_result;
	}

	/**
	 * Clears the parsed fields, then cuts each value from the raw text between consecutive
	 * markers, returning false at the first empty, "-" or invalid value. It derives the key from
	 * MAC before decrypting S1 onward, accepts only WEP, WPA-PSK or WPA2-PSK as Net types, and
	 * sets m_sec_process_type and version_out as side effects.
	 */
	public boolean qrdata_analyze(String readData) {
		String pw_tmp;
		int str_len;
		int idx2;
							
		
		setM_qr_url("");
		
		m_qr_pro  = "";
		
		setM_qr_seri("");
		
		m_qr_mac  = "";
		m_dec_key = "";
		
		setM_qr_t("");

		m_qr_s1	  = "";
		m_qr_net1 = "";
		m_qr_pw1  = "";
		m_qr_s2	  = "";
		m_qr_net2 = "";
		m_qr_pw2  = "";
		m_qr_ver  = "";
		
		boolean qr_flag = true;
		str_len = url_able_str_ptn.length();
		// The URL is simply the first marker-length characters; the format check has already
		// required the marker at index 0.
		setM_qr_url(readData.substring(0, str_len));
		idx2 = readData.indexOf(STR_PRO);
		str_len = idx2 + STR_PRO.length();
		int idx8 = readData.indexOf(STR_SERI);
		m_qr_pro = replace_encode(readData.substring(str_len, idx8));

		if (m_qr_pro.length() == 0) {
			qr_flag = false;
			return qr_flag;
		}
		pw_tmp = m_qr_pro.substring(0,5);
		if(!pw_tmp.equals("Aterm")) {
			qr_flag = false;
			return qr_flag;
		}

		str_len = idx8 + STR_SERI.length();
		idx8 = readData.indexOf(STR_MAC);
		setM_qr_seri(replace_encode(readData.substring(str_len, idx8)));
		
		str_len = idx8 + STR_MAC.length();
		idx2 = readData.indexOf(STR_T);
		m_qr_mac = replace_encode(readData.substring(str_len, idx2));

		if (m_qr_mac.length() != 12) {
			qr_flag = false;
			return qr_flag;
		}
		
		// The key has to be set here, before the first decrypt_wifiConfig_data call below, which
		// reads m_dec_key.
		m_dec_key = "NECAT" + m_qr_mac.substring(1,12);
		
		str_len = idx2 + STR_T.length();
		idx2 = readData.indexOf(STR_S1);
		setM_qr_t(replace_encode(readData.substring(str_len, idx2)));
		
		str_len = idx2 + STR_S1.length();
		idx2 = readData.indexOf(STR_NET1);
		// decrypt_wifiConfig_data returns "-" on any failure, which is why each decrypted field is
		// tested against "-".
		m_qr_s1 = decrypt_wifiConfig_data(readData.substring(str_len, idx2));
		if (m_qr_s1.length() == 0) {
			qr_flag = false;
			return qr_flag;
		}
		if (m_qr_s1.equals("-")) {
			qr_flag = false;
			return qr_flag;
		}
		
		str_len = idx2 + STR_NET1.length();
		idx2 = readData.indexOf(STR_PW1);
		m_qr_net1 = decrypt_wifiConfig_data(readData.substring(str_len, idx2));
		if (m_qr_net1.length() == 0) {
			qr_flag = false;
			return qr_flag;
		}
		if (!m_qr_net1.equals("WEP") && !m_qr_net1.equals("WPA-PSK") && !m_qr_net1.equals("WPA2-PSK")) {
			qr_flag = false;
			return qr_flag;

		}
		if (m_qr_net1.equals("-")) {
			qr_flag = false;
			return qr_flag;
		}
		
		str_len = idx2 + STR_PW1.length();
		idx2 = readData.indexOf(STR_S2);
		m_qr_pw1 = decrypt_wifiConfig_data(readData.substring(str_len, idx2));
		if (m_qr_pw1.length() == 0) {
			qr_flag = false;
			return qr_flag;
		}
		if (m_qr_pw1.equals("-")) {
			qr_flag = false;
			return qr_flag;
		}
		
		str_len = idx2 + STR_S2.length();
		idx2 = readData.indexOf(STR_NET2);
		m_qr_s2 = decrypt_wifiConfig_data(readData.substring(str_len, idx2));
		if (m_qr_s2.length() == 0) {
			qr_flag = false;
			return qr_flag;
		}
		if (m_qr_s2.equals("-")) {
			qr_flag = false;
			return qr_flag;
		}
		
		
		str_len = idx2 + STR_NET2.length();
		idx2 = readData.indexOf(STR_PW2);
		m_qr_net2 = decrypt_wifiConfig_data(readData.substring(str_len, idx2));
		if (m_qr_net2.length() == 0) {
			qr_flag = false;
			return qr_flag;
		}
		if (!m_qr_net2.equals("WEP") && !m_qr_net2.equals("WPA-PSK") && !m_qr_net2.equals("WPA2-PSK")) {
			qr_flag = false;
			return qr_flag;

		}
		if (m_qr_net2.equals("-")) {
			qr_flag = false;
			return qr_flag;
		}
		
		// The secondary-network code sent as SEC_PROC: 2 for WEP, 1 for either WPA type.
		if (m_qr_net2.equals("WEP")) {
			m_sec_process_type = 2;
		} else {
			m_sec_process_type = 1;
		}
		
		str_len = idx2 + STR_PW2.length();
		idx2 = readData.indexOf(STR_VER);
		m_qr_pw2 = decrypt_wifiConfig_data(readData.substring(str_len, idx2));
		if (m_qr_pw2.length() == 0) {
			qr_flag = false;
			return qr_flag;
		}
		if (m_qr_pw2.equals("-")) {
			qr_flag = false;
			return qr_flag;
		}
		
		str_len = idx2 + STR_VER.length();
		// Ver runs from its marker to the end of the text, so it must be the last field.
		m_qr_ver = readData.substring(str_len);
		m_qr_ver = replace_encode(m_qr_ver);
		if (m_qr_ver.length() == 0) {
			qr_flag = false;
			return qr_flag;
		}

		String aboutStr = getString(R.string.about_version);

		String aboutStr_v1 = aboutStr.substring(0,1);
		// Compares leading digits only. For example, Ver "12" against about_version "2.0" compares
		// 1 with 2 and yields false.
		version_out = (Integer.parseInt(m_qr_ver.substring(0,1)) > Integer.parseInt(aboutStr_v1)) ? true : false;

		return qr_flag;
	}
	
	/**
	 * Regex-validates the header fields in text order, derives the key from MAC, decrypts the Pf
	 * value, and splits and validates it with split_proflie_info. It then requires Ver to be 1 to
	 * 2 digits after trimming. It returns false at the first failure.
	 */
	public boolean qrdata_analyze_st2(String readData) {
		String pw_tmp;
		int idx2;
		

		setM_qr_url(readData.substring(0, url_able_str_ptn.length()));
		
		idx2 = readData.indexOf(STR_PRO);
		m_qr_pro = replace_encode(readData.substring(idx2+STR_PRO.length(), readData.indexOf(STR_SERI)));
		if(!isMatch(m_qr_pro, product_able_str_ptn)) {
			Log.d(getString(R.string.log_tag),"no Match product");
			return false;
		}
		pw_tmp = m_qr_pro.substring(0,5);
		if(!pw_tmp.equals("Aterm")) {
			Log.d(getString(R.string.log_tag),"Product no Aterm");
			return false;
		}

		setM_qr_seri(replace_encode(readData.substring(
				readData.indexOf(STR_SERI)+STR_SERI.length(), readData.indexOf(STR_MAC))));
		if(!isMatch(m_qr_seri, serial_able_str_ptn)) {
			Log.d(getString(R.string.log_tag),"no Match serial");
			return false;
		}

		m_qr_mac = replace_encode(readData.substring(
				readData.indexOf(STR_MAC)+STR_MAC.length(), readData.indexOf(STR_T)));
		if(!isMatch(m_qr_mac, mac_able_str_ptn)) {
			Log.d(getString(R.string.log_tag),"no Match mac");
			return false;
		}

		m_dec_key = "NECAT" + m_qr_mac.substring(1,12);
		
		setM_qr_t(replace_encode(readData.substring(
				readData.indexOf(STR_T)+STR_T.length(), readData.indexOf(STR_PF))));
		if(!isMatch(m_qr_t, t_able_str_ptn)) {
			Log.d(getString(R.string.log_tag),"no Match T");
			return false;
		}

        // The Pf value runs up to "&Ver=", so this layout needs Ver to follow Pf directly.
        m_qr_pf	  = decrypt_wifiConfig_data_ST2_AES(readData.substring(
                readData.indexOf(STR_PF)+STR_PF.length(), readData.indexOf(STR_VER)));
		if (m_qr_pf.equals("-")) {
			Log.d(getString(R.string.log_tag),"decrypt error");
			return false;
		}
		boolean check_result  = split_proflie_info();
		if (!check_result) {
			return false;
		}

		m_qr_ver = replace_encode(readData.substring(readData.indexOf(STR_VER) + STR_VER.length()));

		m_qr_ver = m_qr_ver.trim();
		if (!isMatch(m_qr_ver, "[0-9]{1,2}")) {
			return false;
		}
		
		return true;
	}

	/**
	 * After check_qr_data_format_st2_profile has confirmed marker order, each field is cut between
	 * consecutive markers and validated in turn. Net codes are mapped to names before their check
	 * because the password and key-index rules depend on the name.
	 */
	public boolean split_proflie_info(){
        String tmp_pf			= m_qr_pf;
        boolean flag = check_qr_data_format_st2_profile(tmp_pf);
        if (!flag){
            return false;
        }
        // the profile starts with "S1=", so indexOf(STR_S1) is -1 and the offset lands right after "S1="
        m_qr_s1 = tmp_pf.substring(tmp_pf.indexOf(STR_S1)+STR_S1.length(), tmp_pf.indexOf(STR_NET1));
		if(!checkSSID_format(m_qr_s1)){
			Log.d(getString(R.string.log_tag),"checkSSID_format Error");
			return false;
		}

        m_qr_net1 = tmp_pf.substring(tmp_pf.indexOf(STR_NET1)+STR_NET1.length(), tmp_pf.indexOf(STR_PW1));
		m_qr_net1 = replace_network_type(m_qr_net1);
		if(!checkNetworkType_format(m_qr_net1)){
			Log.d(getString(R.string.log_tag),"checkNetworkType_format Error");
			return false;
		}



        m_qr_pw1 = tmp_pf.substring(tmp_pf.indexOf(STR_PW1)+STR_PW1.length(), tmp_pf.indexOf(STR_KI1));
		if(!checkPass_format(m_qr_pw1, m_qr_net1)){
			Log.d(getString(R.string.log_tag),"checkPass_format Error");
			return false;
		}

		m_qr_ki1 = tmp_pf.substring(tmp_pf.indexOf(STR_KI1)+STR_KI1.length(), tmp_pf.indexOf(STR_OPT1));
		if(!checkKeyNo_format(m_qr_ki1, m_qr_net1)){
			Log.d(getString(R.string.log_tag),"checkKeyNo_format Error");
			return false;
		}
		
        m_qr_opt1 = tmp_pf.substring(tmp_pf.indexOf(STR_OPT1)+STR_OPT1.length(), tmp_pf.indexOf(STR_S2));
		if(!checkOpt_format(m_qr_opt1)){
			Log.d(getString(R.string.log_tag),"checkOpt_format Error");
			return false;
		}


		String tmp_opt 	= getM_qr_opt1().substring(0, 1);
		String flag_str	= "0";

		// Any first hex digit other than '0' sets the flag. For example, "10000000" gives true
		// here.
		m_f_flag1 		= tmp_opt.equals(flag_str) ? false : true;


        m_qr_s2 = tmp_pf.substring(tmp_pf.indexOf(STR_S2)+STR_S2.length(), tmp_pf.indexOf(STR_NET2));
		if(!checkSSID_format(m_qr_s2)){
			Log.d(getString(R.string.log_tag),"checkSSID_format Error");
			return false;
		}

        m_qr_net2 = tmp_pf.substring(tmp_pf.indexOf(STR_NET2)+STR_NET2.length(), tmp_pf.indexOf(STR_PW2));
		m_qr_net2 = replace_network_type(m_qr_net2);
		if(!checkNetworkType_format(m_qr_net2)){
			Log.d(getString(R.string.log_tag),"checkNetworkType_format Error");
			return false;
		}
		
        m_qr_pw2 = tmp_pf.substring(tmp_pf.indexOf(STR_PW2)+STR_PW2.length(), tmp_pf.indexOf(STR_KI2));
		if(!checkPass_format(m_qr_pw2, m_qr_net2)){
			Log.d(getString(R.string.log_tag),"checkPass_format Error");
			return false;
		}
		
        m_qr_ki2 = tmp_pf.substring(tmp_pf.indexOf(STR_KI2)+STR_KI2.length(), tmp_pf.indexOf(STR_OPT2));
		if(!checkKeyNo_format(m_qr_ki2, m_qr_net2)){
			Log.d(getString(R.string.log_tag),"checkKeyNo_format Error");
			return false;
		}
		

		// Opt2 is the last profile field and runs to the end of the text.
		m_qr_opt2 = tmp_pf.substring(tmp_pf.indexOf(STR_OPT2)+STR_OPT2.length());
		if(!checkOpt_format(m_qr_opt2)){
			Log.d(getString(R.string.log_tag),"checkOpt_format Error");
			return false;
		}
		
		
		String tmp_opt2 	= getM_qr_opt2().substring(0, 1);

		m_f_flag2 		= tmp_opt2.equals(flag_str) ? false : true;
		
		return true;
	}

	/**
	 * matches() requires the whole string to fit the pattern, not just a substring. The pattern is
	 * compiled again on every call, and str must not be null.
	 */
	private boolean isMatch(String str, String format_str) {
        return Pattern.compile(format_str).matcher(str).matches();
    }
	
	/**
	 * SSIDs must be 1 to 32 printable ASCII characters, space included.
	 */
	private boolean checkSSID_format(String ssid_str){
		String format_str = "[ -~]{1,32}";

        return isMatch(ssid_str, format_str);
    }
	
	/**
	 * Accepts exactly the names replace_network_type can produce; the empty string it returns for
	 * an unknown code is rejected here.
	 */
	private boolean checkNetworkType_format(String net_type_str){
		boolean ret = false;
		
		String format_str[] = {"NOPASS", "WEP", "WPA/WPA2-PSK(TKIP)", "WPA/WPA2-PSK(AES)", "WPA/WPA2-PSK",
				"WPA2-PSK(TKIP)", "WPA2-PSK(AES)", "WPA2-PSK",
				"WPA-PSK(TKIP)", "WPA-PSK(AES)", "WPA-PSK", "WPA-PSK", "WPA-PSK/WPA2-PSK(TKIP/AES)", "WPA-PSK/WPA2-PSK(TKIP/AES)"};
		
		for(int i=0 ; i<format_str.length ; i++){
			if( format_str[i].equals(net_type_str) ) {
				ret = true;
				break;
			}
		}
		
        return ret;
    }
	
	/**
	 * For WEP, the password must be 5, 13 or 16 ASCII letters or digits, or 10, 26 or 32 hex
	 * digits. NOPASS accepts any password. Every other type needs 8 to 63 printable ASCII
	 * characters or exactly 64 hex digits. For example, "abcd1234" passes for WPA2-PSK.
	 */
	private boolean checkPass_format(String pass_str, String net_type_str){
		boolean ret;
		
		

		if(net_type_str.equals("WEP")){
			ret = isMatch(pass_str, "[0-9a-zA-Z]{5}");
			if(ret){
				return true;
			}

			ret = isMatch(pass_str, "[0-9a-fA-F]{10}");
			if(ret){
				return true;
			}

	        ret = isMatch(pass_str, "[0-9a-zA-Z]{13}");
			if(ret){
				return true;
			}

	        ret = isMatch(pass_str, "[0-9a-zA-Z]{16}");
			if(ret){
				return true;
			}

	        ret = isMatch(pass_str, "[0-9a-fA-F]{26}");
			if(ret){
				return true;
			}

	        ret = isMatch(pass_str, "[0-9a-fA-F]{32}");
			if(ret){
				return true;
			}
			
			return false;
			
		} else {

			if (net_type_str.equals("NOPASS")) {
				return true;
			}
			ret = isMatch(pass_str, "[ -~]{8,63}");
			if(ret){
				return true;
			}
	        ret = isMatch(pass_str, "[0-9a-fA-F]{64}");
			if(ret){
				return true;
			}
			return false;
			
		}
		
	}
	
	/**
	 * WEP must name key index 1 to 4; every other type must give "0".
	 */
	private boolean checkKeyNo_format(String ki_str, String net_type_str) {
		boolean ret = false;
		if (net_type_str.equals("WEP")) {
			ret = (ki_str.equals("1") || ki_str.equals("2") || ki_str.equals("3")
							|| ki_str.equals("4")) ? true : false;
		} else {
			ret = ki_str.equals("0") ? true : false;	
		}
		return ret;
	}
	
	/**
	 * Opt values must be exactly 8 hex digits, which keeps the Long.parseLong calls in
	 * checkQRCompareV2 from throwing.
	 */
	private boolean checkOpt_format(String opt_str) {
		boolean ret = false;
		String format_str = "[0-9a-fA-F]{8}";

		ret = isMatch(opt_str, format_str);
        return ret;
	}
	
	/**
	 * Maps a two-character code to a type name by matching index in the two arrays, with lower-
	 * and upper-case forms for 0a and 0b. For example, "0A" gives "WPA-PSK". An unknown code
	 * returns "".
	 */
	public String replace_network_type(String net_str){
		String ret		  = "";
		String tmp_data[] = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "0a", "0A", "0b", "0B"};
		String net_data[] = {"NOPASS", "WEP", "WPA/WPA2-PSK(TKIP)", "WPA/WPA2-PSK(AES)", "WPA/WPA2-PSK", "WPA2-PSK(TKIP)",
							"WPA2-PSK(AES)", "WPA2-PSK", "WPA-PSK(TKIP)", "WPA-PSK(AES)", "WPA-PSK", "WPA-PSK", "WPA-PSK/WPA2-PSK(TKIP/AES)", "WPA-PSK/WPA2-PSK(TKIP/AES)"};
		

		String str;
		for(int i=0 ; i<tmp_data.length ; i++){
			str = tmp_data[i];
			if (net_str.equals(str)) {
				ret = net_data[i];
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * "&amp;" is replaced last, so "&amp;lt;" becomes the literal "&lt;" and is not decoded twice
	 * into "<".
	 */
	public String replace_encode( String str ){
		String ret = "";
		// A missing field stays null, so the caller's own null check reports it.
		if (str == null)	return null;
		ret = str.replace("&lt;","<");
		ret = ret.replace("&gt;",">");
		ret = ret.replace("&quot;","\"");
		ret = ret.replace("&apos;","'");
		ret = ret.replace("&amp;","&");
		return ret;
	}
	
	/**
	 * The hex input's first 16 bytes are the IV and the rest is ciphertext, so at least 17 bytes
	 * (34 hex characters) are needed. It decrypts with m_dec_key, which the caller must set first.
	 * A null JNI result, or short or unparsable input, yields "-". Plaintext is decoded with the
	 * platform charset and then entity-decoded.
	 */
	public String decrypt_wifiConfig_data(String enc_data) {
		String wifi_data = "";
		String dec_data;
		byte [] bytesIV = new byte[16];
		byte [] bytesEncData;
		byte [] temp;
		byte [] decData	= null;
		int tmp;
		
		temp = strtobytes(enc_data);

		// the first 16 bytes are the IV, the rest is the cipher text
		if(temp != null && temp.length > bytesIV.length){
			System.arraycopy(temp, 0, bytesIV, 0, bytesIV.length);
		}
		else{
			return "-";
		}
		tmp = temp.length - bytesIV.length;
		bytesEncData = new byte[tmp];
		System.arraycopy(temp, bytesIV.length, bytesEncData, 0, bytesEncData.length);

		decData = JniDecryptLib.JniAESDecode(m_dec_key, bytesIV, bytesEncData);

		if (decData == null) {
			dec_data = "-";
		} else {
			dec_data = replace_encode(new String( decData ) );
		}
		wifi_data = dec_data;
		return wifi_data;
	}

	/**
	 * The whole hex input is ciphertext and the IV is fixed, unlike the version 1 layout. Failure
	 * gives "-". The result is not entity-decoded here, because callers decode each field after
	 * splitting.
	 */
	public String decrypt_wifiConfig_data_ST2_AES(String enc_data) {
        String wifi_data = "";
        String strKey;
        String strIV;
        String dec_data;
        byte [] bytesIV = new byte[16];
        byte [] bytesEncData;
        byte [] decData	= null;
        strKey	= m_dec_key;
        strIV	= STR_IV;

        bytesIV		= strtobytes(strIV);
        bytesEncData = strtobytes(enc_data);
        decData 	= JniDecryptLib.JniAESDecode(strKey, bytesIV, bytesEncData);

        if (decData == null || bytesEncData == null) {
            dec_data 	= "-";
        } else {
            dec_data = new String( decData );
        }
        wifi_data = dec_data;
        return wifi_data;
    }

	/**
	 * Uses a fixed key and the DES_IV bytes. The plaintext is read as UTF-8 and entity-decoded. A
	 * null JNI result gives "-", and an encoding exception leaves "".
	 */
	public String decrypt_wifiConfig_data_ST2_DES(String enc_data) {
        String wifi_data = "";
        String strKey;
        String strIV;
        String dec_data = "";
        byte [] bytesIV = new byte[16];
        byte [] bytesEncData;
        byte [] decData	= null;
        strKey	= "CHANGEME";
        strIV	= DES_IV;

        bytesIV		= strtobytes(strIV);
        bytesEncData = strtobytes(enc_data);
        decData 	= JniDecryptLib.JniDESDecode(strKey, bytesIV, bytesEncData);

        if (decData == null) {
            dec_data 	= "-";
        } else {
            try {
                dec_data 	= new String(decData, "UTF-8");
                dec_data = replace_encode(dec_data );
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        wifi_data = dec_data;
        return wifi_data;
    }
	
    /**
     * Converts each pair of hex digits to a byte, so "0aFF" gives {10, -1}. An odd trailing digit
     * is ignored. Null or non-hex input makes the caught exception return null.
     */
    private static byte[] strtobytes( String str ){
    	try {
			byte [] results = new byte[str.length() /2];
			for( int i=0;i<results.length;i++){
				String num = str.substring(2*i, 2*(i+1));
				results[i] = (byte)Integer.parseInt(num,16);
			}
			System.out.println(new String( results ));
			return results;
		} catch (Exception e) {
			return null;
		}
    }
	
	/**
	 * Only request code 0 is handled: RESULT_OK finishes this activity, and RESULT_CANCELED only
	 * logs so scanning can continue.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
		case 0:
			if(resultCode == Activity.RESULT_OK){
				Log.d(getString(R.string.log_tag),"CaptureActivity From WifiActivity, Wi-Fi Connected. >>> finish");
				this.finish();
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				Log.d(getString(R.string.log_tag),"CaptureActivity From WifiActivity, Click BACK Key or QR Read retry.");
			}
			break;
		default:
			break;
		}
	}
	
	public void setM_qr_t(String m_qr_t) {
		this.m_qr_t = m_qr_t;
	}

	public String getM_qr_t() {
		return m_qr_t;
	}

	public void setM_qr_url(String m_qr_url) {
		this.m_qr_url = m_qr_url;
	}

	public String getM_qr_url() {
		return m_qr_url;
	}

	public void setM_qr_seri(String m_qr_seri) {
		this.m_qr_seri = m_qr_seri;
	}

	public String getM_qr_seri() {
		return m_qr_seri;
	}

	/**
	 * Splits the trimmed text on "Ver=" and needs exactly two parts whose tail is 1 to 2 digits.
	 * For example, "…&Ver=2" gives 2. "…&Ver=2&X=1" leaves the tail "2&X=1", which fails, so the
	 * result is 0.
	 */
	public int checkQRVersion(String readData) {
        String[] tmp = readData.trim().split("Ver=");
        int aa = 0;
        if (tmp.length == 2) {
            if (isMatch(tmp[1], "[0-9]{1,2}")) {
                aa = Integer.parseInt(tmp[1]);
            }
        }
		return aa;
	}

	/**
	 * Only the first character of the about_version string is parsed. For example, "1.3.0" gives
	 * 1, so ver 2 returns true. A string that does not start with a digit makes parseInt throw.
	 */
	public boolean checkAppUpdate(int ver){
        String aboutStr_v = getString(R.string.about_version).substring(0,1);
        return (ver > Integer.parseInt(aboutStr_v));
	}
	
	/**
	 * Requires a minimum length (URL marker + "Pro=" + product prefix), then checks that the
	 * product prefix starts right after the first "Pro=". If "Pro=" is absent, indexOf is -1 and
	 * the check runs at offset 3.
	 */
	public boolean checkProductName(String readData) {
		boolean flag = true;
		String pro_str = "Pro=";
		String product = "Aterm";

		if (readData.length() < url_able_str_ptn.length() + pro_str.length() + product.length()) {
			flag = false;
			return flag;
		}
		int idx = readData.indexOf(pro_str);
		int len = pro_str.length();
		flag = readData.startsWith(product, idx + len);
		return flag;
	}

	public void setM_qr_ki1(String m_qr_ki1) {
		this.m_qr_ki1 = m_qr_ki1;
	}

	public String getM_qr_ki1() {
		return m_qr_ki1;
	}

	public void setM_qr_ki2(String m_qr_ki2) {
		this.m_qr_ki2 = m_qr_ki2;
	}

	public String getM_qr_ki2() {
		return m_qr_ki2;
	}

	public void setM_qr_opt1(String m_qr_opt1) {
		this.m_qr_opt1 = m_qr_opt1;
	}

	public String getM_qr_opt1() {
		return m_qr_opt1;
	}

	public void setM_qr_opt2(String m_qr_opt2) {
		this.m_qr_opt2 = m_qr_opt2;
	}

	public String getM_qr_opt2() {
		return m_qr_opt2;
	}
	

	
}
