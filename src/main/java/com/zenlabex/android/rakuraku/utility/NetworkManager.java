/*
 * Static helpers for Wi-Fi and connectivity on Android: reading connection and supplicant state,
 * deciding whether real internet access exists, switching to or enabling a saved Wi-Fi network by
 * SSID, and getters for SSID, IP and gateway. The internet checks resolve the router's host name
 * and an outside host name through getStringtoIPaddress, and treat an empty or identical answer as
 * no internet, which is what happens when the router answers the outside name with its own
 * address. checkInternet and checkInternet_retry sleep and do DNS lookups, so they block their
 * caller for seconds; the retry form can block for about a minute. A remembered device name is
 * kept in a static field shared by the whole process.
 */
package com.zenlabex.android.rakuraku.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * ネットワーク接続を管理するためのクラスです。
 *
 */
public class NetworkManager {

	public static boolean bSSIDChange = true;
	/**
	 * Process-wide value, written only by saveDeviceName and only with a non-empty argument.
	 */
	static String saveName = "";

	/**
	 * Product names matched by isLongTimeRebootMachine; Arrays.asList makes this a fixed-size
	 * list.
	 */
	private static final List<String> LongTimeRebootMachine = Arrays.asList(new String[]{"AtermWG2600HP3"});

	/**
	 * ネットワークの接続状態を取得します。
	 *
	 * @param cntxt アプリケーションのコンテキスト。
	 */
	public static NetworkInfo getNetworkInfo(Context cntxt) {
		ConnectivityManager connectivityManager = (ConnectivityManager) cntxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active.
		return connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * ネットワークがオフライン状態か取得します。
	 *
	 * @param cntxt アプリケーションのコンテキスト。
	 * @return オフライン状態の場合にtrue。そうでない場合はfalse。
	 */
	public static boolean isOffline(Context cntxt) {
		return !isOnline(cntxt);
	}

	/**
	 * Looks only at the Wi-Fi entry from getAllNetworkInfo and ignores mobile data. It returns
	 * true once that entry is connected, polls again while its state is CONNECTING, and returns
	 * false for any other state or when no Wi-Fi entry exists.
	 */
	public static boolean isOnline(Context cntxt) {
		ConnectivityManager cm =
			(ConnectivityManager)cntxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state;
		do{
			// 1. すべての、ネットワークを取得しwifiのtypeを選ぶ（見つからなければ先頭）
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			int iNum = 0;
			while (iNum < infos.length && infos[iNum].getType() != ConnectivityManager.TYPE_WIFI) {
				iNum++;
			}
			// Falling back to index 0 lets the type check below reject a list that has no Wi-Fi
			// entry.
			if (iNum >= infos.length) {
				iNum = 0;
			}
			NetworkInfo info = infos[iNum];

			if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
				Log.d("Rakuraku","isConnected: NO WIFI TYPE");
				return false;
			}

			// 2. TYPE_WIFI !
			if(info.isConnected()){
				// 3. wifi is connected!
				Log.d("Rakuraku","isConnected: WIFI NETWORK CONNECTED.");
				return true;
			}

			state = info.getState();
			if(state == NetworkInfo.State.CONNECTED){
				// 3. wifi is connected!
				Log.d("Rakuraku","isConnected: WIFI NETWORK CONNECTED.");

				return true;
			}
			// 接続中の間は再取得する
		}while(state == NetworkInfo.State.CONNECTING);

		Log.d("Rakuraku","isConnected: WIFI NETWORK NO CONNECT");
		return false;
	}

	/**
	 * Treats ASSOCIATING, ASSOCIATED and COMPLETED as connected, so it can return true before
	 * authentication or address assignment has finished; every other supplicant state returns
	 * false.
	 */
	public static boolean isWifiConnected(Context cntxt) {
		WifiManager manager = ( WifiManager ) cntxt.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = manager.getConnectionInfo();
		SupplicantState supState = wifiInfo.getSupplicantState();
		switch(supState){
			case ASSOCIATED:
				Log.v("SupplicantState", "ASSOCIATED");
				return true;
			case ASSOCIATING:
				Log.v("SupplicantState", "ASSOCIATING");
				return true;
			case COMPLETED:
				Log.v("SupplicantState", "COMPLETED");
				return true;
			case DISCONNECTED:
				Log.v("SupplicantState", "DISCONNECTED");
				break;
			case DORMANT:
				Log.v("SupplicantState", "DORMANT");
				break;
			case FOUR_WAY_HANDSHAKE:
				Log.v("SupplicantState", "FOUR_WAY_HANDSHAKE");
				break;
			case GROUP_HANDSHAKE:
				Log.v("SupplicantState", "GROUP_HANDSHAKE");
				break;
			case INACTIVE:
				Log.v("SupplicantState", "INACTIVE");
				break;
			case INVALID:
				Log.v("SupplicantState", "INVALID");
				break;
			case SCANNING:
				Log.v("SupplicantState", "SCANNING");
				break;
			case UNINITIALIZED:
				Log.v("SupplicantState", "UNINITIALIZED");
				break;
		}
		return false;
	}

	/**
	 * Maps the supplicant state to three values: 1 only for ASSOCIATED, -1 for DISCONNECTED,
	 * DORMANT and INACTIVE, and 0 for everything else, COMPLETED and ASSOCIATING included.
	 */
	public static int getWifiConnected(Context cntxt) {
		WifiManager manager = ( WifiManager ) cntxt.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = manager.getConnectionInfo();
		SupplicantState supState = wifiInfo.getSupplicantState();
		switch(supState){
			case ASSOCIATED:
				Log.v("SupplicantState", "ASSOCIATED");
				return 1;
			case ASSOCIATING:
				Log.v("SupplicantState", "ASSOCIATING");
				break;
			case COMPLETED:
				Log.v("SupplicantState", "COMPLETED");
				break;
			case DISCONNECTED:
				Log.v("SupplicantState", "DISCONNECTED");
				return -1;
			case DORMANT:
				Log.v("SupplicantState", "DORMANT");
				return -1;
			case FOUR_WAY_HANDSHAKE:
				Log.v("SupplicantState", "FOUR_WAY_HANDSHAKE");
				break;
			case GROUP_HANDSHAKE:
				Log.v("SupplicantState", "GROUP_HANDSHAKE");
				break;
			case INACTIVE:
				Log.v("SupplicantState", "INACTIVE");
				return -1;
			case INVALID:
				Log.v("SupplicantState", "INVALID");
				break;
			case SCANNING:
				Log.v("SupplicantState", "SCANNING");
				break;
			case UNINITIALIZED:
				Log.v("SupplicantState", "UNINITIALIZED");
				break;
		}
		return 0;
	}
	
	// Wifi LayerのGet the IP of the connected router using WifiManage
	public static int getGetway(Context context){
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo d = wifi.getDhcpInfo();
		// The gateway comes back as DhcpInfo stores it, a packed IPv4 int, not as text.
		return d.gateway;
		}

	public static boolean checkInternet (Context context) {

		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectManager.getActiveNetworkInfo();
		boolean result = false;
		if (info != null) {
			result = connectManager.getActiveNetworkInfo().isConnected();	// isConnected()
			if (!result)
				return false;
			else {

				// 番犬ネットワークの時、自分への疎通はないので、インターネットが使える確認は、外部サーバーへの疎通を確認する
				// ルーター名は自宅の場合ルーター自身のアドレスとなる。外部のサーバーの場合は別のアドレスとなる
				// サーバーのIPが異なると番犬ネットワーク（インターネット接続されていない）として判断
				try {
					String ip_name_const = "router.example";
					String ip_name_const2 = "ntp.jst.mfeed.ad.jp";
					String ip_address_const = getStringtoIPaddress(ip_name_const);
					Log.d("Rakuraku", "router.example [" + ip_address_const + "]");
					String ip_address_test = getStringtoIPaddress(ip_name_const2);
					Log.d("Rakuraku", ip_name_const2 + " [" + ip_address_test + "]");
					// An empty answer means the lookup failed; an equal answer means the router
					// answered for the outside name.
					if(ip_address_test.length()==0 || ip_address_test.equals(ip_address_const)){
						//ちょっと様子を見る
						Thread.sleep(2000);
						Log.d("Rakuraku", "Wait 2s");
						ip_address_const = getStringtoIPaddress(ip_name_const);
						Log.d("Rakuraku", "Retry router.example [" + ip_address_const + "]");
						ip_address_test = getStringtoIPaddress(ip_name_const2);
						Log.d("Rakuraku", ip_name_const2 + " [" + ip_address_test + "]");
					}

					if(ip_address_test.length()==0 || ip_address_test.equals(ip_address_const))
						result = false;
					else
						result = true;

				}
				catch (Exception e) {
					result = false;
				}
			}	
		}

		return result;
	}

	public static boolean checkInternet_retry (Context context) {
		ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectManager.getActiveNetworkInfo();
		boolean result = false;
		if (info != null) {
			result = connectManager.getActiveNetworkInfo().isConnected();	// isConnected()
			if (!result)
				return false;
			else {
				try {
					// Dummyアクセス
					long Dummy_starttime = System.currentTimeMillis();
					boolean isDummy = true;
					while(true){		//判定ループ
						// Integer division means 60999 ms gives 60 and stays in the loop, so the
						// loop exits only after 61 whole seconds.
						if((System.currentTimeMillis()-Dummy_starttime)/1000>60){break;}	//無限ループ防止のため60秒で脱出
						if(isDummy == true){
							//外部サーバーのIP取得
							String ip_name_const = "router.example";
							String ip_address_const = getStringtoIPaddress(ip_name_const);
								// The timestamp makes each name new, so every pass does a fresh
								// lookup instead of reusing a cached answer.
								String ip_near = "firmware_" + System.currentTimeMillis() + ".example";
								String ip_address_near = getStringtoIPaddress(ip_near);
								Log.d("Rakuraku", "DummyTry! " + ip_near + "[" + ip_address_near + "] aterm[" + ip_address_const + "]");
							// An unresolvable name gives an empty string, which differs from a
							// resolved router address; if the router name also fails, both are
							// empty and the phase repeats.
							if(!ip_address_near.equals(ip_address_const)){
								Log.d("Rakuraku", "DummyTry OK!!! "  + ip_near + "[" + ip_address_near + "] --> Wait 3s");
								Thread.sleep(3000);
								isDummy = false;
							}
						}
						else{
							// 番犬ネットワークの時、自分への疎通はないので、インターネットが使える確認は、外部サーバーへの疎通を確認する
							// ルーター名は自宅の場合ルーター自身のアドレスとなる。外部のサーバーの場合は内部ファームの場合「xx.xx.xx.xx」、リダイレクト「x.x.x.x」となる
							// サーバーのIPが異なると番犬ネットワーク（インターネット接続されていない）として判断
							String ip_name_const = "router.example";
							String ip_address_const = getStringtoIPaddress(ip_name_const);
							String ip_name_test = "firmware.example";
							String ip_address_test = getStringtoIPaddress(ip_name_test);
							Log.d("Rakuraku", "aterm[" + ip_address_const + "] firmware[" + ip_address_test + "]");
							if(ip_address_test.length()==0 || ip_address_test.equals(ip_address_const))
								result = false;
							else
								return true;

							// Checked again between lookups because each DNS query can itself take
							// time.
							if((System.currentTimeMillis()-Dummy_starttime)/1000>60){break;}	//無限ループ防止のため60秒で脱出

							// now ntp
							//外部サーバーのIP取得
							ip_name_const = "router.example";
							ip_address_const = getStringtoIPaddress(ip_name_const);
							ip_name_test = "ntp.jst.mfeed.ad.jp";
							ip_address_test = getStringtoIPaddress(ip_name_test);
							Log.d("Rakuraku", "aterm[" + ip_address_const + "] ntp.jst[" + ip_address_test + "]");
							if(ip_address_test.length()==0 || ip_address_test.equals(ip_address_const))
								result = false;
							else
								return true;
						}
						// 待ち時間
						Thread.sleep(2000);
					}
					// Reached only when the time limit passes without a differing answer.
					return false;
				} catch (Exception e) {
					// Interrupted sleeps and all other exceptions are reported as no internet.
					return false;
				}
			}
		}
		return result;
	}

	public static String getStringtoIPaddress(String ip_name){

		InetAddress inetAddress = null;
		String Str = "";

        try {
			inetAddress = InetAddress.getByName(ip_name);

			Str = inetAddress.toString();

	        String[] ary_ip;
			ary_ip = Str.split("/");

			Str = ary_ip[1];
		} catch (UnknownHostException e) {
			return "";
		}
        catch (Exception e2) {
        	return "";
        }

		return Str;
	}

	/**
	 * 設定されているネットワークに接続します。
	 *
	 * @param referenceSSID 接続したいネットワークのSSID。
	 * @return 接続設定に成功した場合にtrue。そうでない場合はfalse。
	 */
	public static boolean connectWifiToSSID(Context cntxt, String referenceSSID) {

		WifiManager wifiMgr = (WifiManager)cntxt.getSystemService(Context.WIFI_SERVICE);
		WifiInfo currentInfo = wifiMgr.getConnectionInfo();
		// getSSID already gives a UTF-8 SSID in double quotes.
		String currentSSID = (currentInfo != null) ? currentInfo.getSSID() : "";
		// Quotes the name as saved configurations store it, e.g. Home becomes "Home", so it
		// compares directly with config.SSID.
		String refSSID = String.format("\"%s\"", referenceSSID);

		// 現在接続中のSSIDと接続したいSSIDを比較し、等しければ接続設定を行わない。
		if (!currentSSID.equals(refSSID)) {
			WifiConfiguration targetConf = null;
			// With Wi-Fi off there is no list, and so no network to enable.
			List<WifiConfiguration> configs = wifiMgr.getConfiguredNetworks();
			if (configs == null) return false;
			Iterator<WifiConfiguration> it = configs.iterator();
			while (it.hasNext()) {
				WifiConfiguration config = it.next();
				if (config.SSID.equals(refSSID)) {
					targetConf = config;
					break;
				}
			}

			boolean result = false;
			if (targetConf != null) {
				result = wifiMgr.enableNetwork(targetConf.networkId, true);
				// The result of saveConfiguration is ignored; the return value reflects only
				// enableNetwork.
				wifiMgr.saveConfiguration();
			}

			return result;
		}
		return true;
	}

	/**
	 * 設定されているネットワークを有効にします（他のネットワークは無効にしない）。
	 *
	 * @param referenceSSID 有効にしたいネットワークのSSID。
	 * @return 設定に成功した場合にtrue。そうでない場合はfalse。
	 */
	public static boolean SSIDenable(Context cntxt, String referenceSSID) {

		WifiManager wifiMgr = (WifiManager)cntxt.getSystemService(Context.WIFI_SERVICE);
		String refSSID = String.format("\"%s\"", referenceSSID);

		WifiConfiguration targetConf = null;
		List<WifiConfiguration> configs = wifiMgr.getConfiguredNetworks();
		if (configs == null) return false;
		Iterator<WifiConfiguration> it = configs.iterator();
		while (it.hasNext()) {
			WifiConfiguration config = it.next();
			if (config.SSID.equals(refSSID)) {
				targetConf = config;
				break;
			}
		}

		boolean result = false;
		if (targetConf != null) {
			result = wifiMgr.enableNetwork(targetConf.networkId, false);
			wifiMgr.saveConfiguration();
		}

		return result;
	}

	public static String getWiFiSSID(Context cntxt){
		WifiManager wifiMgr = (WifiManager)cntxt.getSystemService(Context.WIFI_SERVICE);
		WifiInfo currentInfo = wifiMgr.getConnectionInfo();
		return  currentInfo.getSSID();
	}

	//保存名称を保存
	public static String saveDeviceName(String save){
		// An empty argument leaves the stored name unchanged and just returns it, so
		// saveDeviceName("") reads the current value.
		if(!save.equals("")){
			saveName = save;		
		}
		return saveName;
	}

	//保存名称を取り出す
	public static String getDeviceName(){
		return saveName;
	}

	public static int getWiFiIPaddr(Context cntxt){
		WifiManager wifiMgr = (WifiManager)cntxt.getSystemService(Context.WIFI_SERVICE);
		WifiInfo currentInfo = wifiMgr.getConnectionInfo();
		return  currentInfo.getIpAddress();
	}

	/**
	 * WiFiを有効/無効切り替え
	 *
	 * @param bEnable true:WiFiを有効にする false:WiFiを無効にする
	 * @return true：設定成功 false：設定失敗
	 */
	public static boolean setWifiEnabled(Context cntxt, boolean bEnable){
		boolean bRet = false;
		try {
			WifiManager wifiMgr = (WifiManager)cntxt.getSystemService(Context.WIFI_SERVICE);
			// Any exception, such as a SecurityException, is logged and returned as false.
			bRet = wifiMgr.setWifiEnabled(bEnable);
		}catch (Exception e) {
			Log.d("[setWifiEnabled]", e.toString());
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Uses an exact, case-sensitive match against LongTimeRebootMachine; a null product gives
	 * false, because equals(null) is false.
	 */
	public static boolean isLongTimeRebootMachine(String product){		// 機種はlong reboot タイム = true
		boolean  result = false;
		try {
			for (String machineStr : LongTimeRebootMachine) {
				if (machineStr.equals(product)) {
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			Log.d("isRebootTimeLongMachine", e.toString());
			result = false;
		}

		return result;
	}
}
