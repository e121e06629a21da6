/*
 * Drives a home gateway's HTTP request interface: each public request method builds a POST task
 * that carries a REQ_ID and numbered PARAMn fields, then starts it. A shared callback stores the
 * reply body, parses it into key/value pairs and posts the HTTP status to handlers. A caller first
 * negotiates with get_if_version and get_support_if against the fixed negotiate URL. The support
 * reply fills the get, set and exec endpoint URLs and the supported-request and device-type lists
 * that later requests and checks read. One request is tracked at a time: task,
 * hgw_response_handler and response_map are replaced by each call or reply, so read results
 * through getResponse after the UI handler's message and before another reply lands.
 */
package com.zenlabex.android.rakuraku.hgw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenlabex.android.rakuraku.utility.HttpGetTask;
import com.zenlabex.android.rakuraku.utility.HttpPostHandler;
import com.zenlabex.android.rakuraku.utility.HttpPostTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of one gateway conversation. Methods that read endpoint URLs or lists assume
 * get_support_if has completed on this same instance.
 */
public class HttpHGWIf {
	final String aterm_url = "http://hgw.example";
	final String aterm_url_nego = "http://hgw.example";
	final String negotiate_url = "/aterm_httpif.cgi/negotiate";
	
	/**
	 * These endpoint URLs stay null until a successful SUPPORT_IF_GET reply sets them from the
	 * keys GET_INTERFACE_NO_AUTH, GET_INTERFACE, SET_INTERFACE_NO_AUTH, SET_INTERFACE and
	 * EXEC_INTERFACE. A get_, set_ or exec_ method called earlier hands null to HttpPostTask as
	 * its URL.
	 */
	private String get_interface_no_auth = null;
	private String get_interface = null;
	private String set_interface_no_auth = null;
	private String set_interface = null;
	private String exec_interface = null;
	/**
	 * The comma-separated SUPPORT_REQ and DEVICE_TYPE values, split into lists. They are null
	 * until get_support_if succeeds, so checkSupportInterface, checkDeviceType and
	 * check_support_if throw NullPointerException if called before that.
	 */
	private List<String> support_req = null;
	private List<String> device_type = null;
	/**
	 * True when the DEVICE_TYPE list contains NEED_REBOOT. It is recomputed only when a support
	 * reply includes DEVICE_TYPE; otherwise the earlier value stays.
	 */
	private boolean bRebootMode = false;
	
	/**
	 * Set to true by check_aterm when the probe returns 401; nothing in this class sets it back to
	 * false.
	 */
	private boolean basic_auth = false;
	/**
	 * Copied into each authenticated task when that task is built, so a later setUserPass affects
	 * only requests started after it.
	 */
	private String basic_user = "";
	private String basic_passwd = "";
	
	/**
	 * The most recently started request. Every request method overwrites it, and setDialogVew
	 * applies dialog settings to this one only.
	 */
	private HttpPostTask task = null;
	private Handler ui_handler = null;
	private Activity parent_activity = null;
	boolean dialog_view = false;
	
	/**
	 * Raw body of the last reply and its parsed form. Both are replaced on every reply, whichever
	 * request it answers.
	 */
	private String http_response = "";
	private Map<String, String> response_map = null;
	/**
	 * Follow-up handler that the shared callback reads when a reply arrives. get_support_if
	 * installs a parser; every other request method sets it to null, so their replies never
	 * overwrite the endpoint URLs or lists.
	 */
	private HttpHGWHandler hgw_response_handler = null;
	
	/**
	 * Sent as SESSION_ID with the authenticated get, set and exec requests; set_password does not
	 * send it. It stays empty until setSessionID is called.
	 */
	private String session_id = "";

	/**
	 * Request IDs that check_support_if requires the gateway to advertise; all 13 must appear in
	 * SUPPORT_REQ for it to return true.
	 */
	private String[] SupportIF = {
								"PRODUCT_NAME_GET",
								"SYS_MODE_GET",
								"CONNECT_STATUS_GET",
								"FW_VERSION_GET",
								"WAN_IP_GET",
								"LAN_IP_GET",
								"PPPOE_SET",
								"PASSWORD_SET",
								"LAN_IP_SET",
								"SYS_MODE_SET",
								"SAVE_EXE",
								"REBOOT_EXE",
								"INITIALIZE_EXE",
								};
	
	/**
	 * The UI handler receives one message per finished request and per check_aterm, with the
	 * status under the key http_responce_code. A null handler means no UI notification is posted.
	 */
	public HttpHGWIf( Handler ui_handler ){
		this.ui_handler = ui_handler;
	}
	
	public void setHandler( Handler UI_Handler ){
		this.ui_handler = UI_Handler;
	}
	
	/**
	 * Stores the activity and the dialog flag, and passes them to the current task if there is
	 * one. create_post_task does not apply them to tasks built afterwards.
	 */
	public void setDialogVew( Activity parent, boolean dialog_view ){
		this.parent_activity = parent;
		this.dialog_view = dialog_view;
		if( task != null ){
			task.setDialogView( parent_activity, this.dialog_view );
		}
	}
	
	public void setUserPass( String user, String pass ){
		basic_user = user;
		basic_passwd = pass;
	}
	
	/**
	 * Each authenticated request reads the session ID when it is built, so this must be called
	 * before starting one.
	 */
	public void setSessionID( String str ){
		session_id = str;
	}
	
	/**
	 * Opens the gateway's base page in whichever app handles ACTION_VIEW for an http URI.
	 */
	public void CreateAtermBrowser(Context context){
	    Uri uri = Uri.parse(aterm_url);
	    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    context.startActivity(intent);
	}	
	
	/**
	 * When true, exec_initialize leaves the task's credentials unset but still enables Basic auth.
	 * No other request reads this flag.
	 */
	public boolean bnoPassword = false;
	
	/**
	 * Builds a POST task whose completion callback is shared by every request. The callback stores
	 * the body and parses it into response_map before notifying anyone. It then posts the status
	 * code first to hgw_response_handler and then to ui_handler, each as its own fresh Message and
	 * Bundle.
	 */
	private HttpPostTask create_post_task( String url ){
		HttpPostTask post_task = new HttpPostTask( url , new HttpPostHandler() {
			@Override
			public void onPostFinish( int http_responce_code, String responce_str ){
				http_response = responce_str;
				// Parsing runs before any message is sent, so a handler that reads getResponse or
				// response_map sees this reply.
				analyzeResponse();

				// The field is read when the reply arrives, not when the task was built. It
				// therefore reflects the most recent request method called, not necessarily the
				// one this reply answers.
				if( hgw_response_handler != null ){
					Message message = new Message();
					Bundle msg_bundle = new Bundle();
		
					msg_bundle.putInt( "http_responce_code", http_responce_code );
					
					message.setData( msg_bundle );
					hgw_response_handler.sendMessage( message );
				}
				
				if( ui_handler != null ){
					Message message = new Message();
					Bundle msg_bundle = new Bundle();

					msg_bundle.putInt( "http_responce_code", http_responce_code );

					message.setData( msg_bundle );
					ui_handler.sendMessage( message );
				}
			}
		});
		return post_task;
	}

	// Parses "key=value" lines separated by CRLF into response_map
	private void analyzeResponse(){
		// A new map is built each time, so keys from a previous reply never survive. Example: the
		// body A=1, CRLF, B=x=y, CRLF, C gives A to 1 and B to x=y, because the limit of 2 keeps
		// later '=' in the value. C is dropped for lacking '='. A repeated key keeps its last
		// value, and an empty body gives an empty map.
		response_map = new HashMap<String, String>();
		String[] tmp = http_response.split( "\r\n" );
		for( int i = 0; i < tmp.length; i++ ){
			String[] key_value = tmp[i].split( "=", 2 );
			if( key_value.length == 2 ){
				response_map.put( key_value[0], key_value[1] );
			}
		}
	}
	
	/**
	 * Returns the value of key_str from the last parsed reply, or an empty string when the key is
	 * absent. response_map is null until the first reply has been parsed, so calling this earlier
	 * throws.
	 */
	public String getResponse( String key_str ){
		String ret = response_map.get( key_str );
		return ( ret == null ? "" : ret );
	}
	
	/**
	 * Exact, case-sensitive match against the SUPPORT_REQ entries. Entries are not trimmed, so a
	 * reply of "A, B" stores " B" and checkSupportInterface("B") returns false.
	 */
	public boolean checkSupportInterface( String req ){
		if( support_req.indexOf( req ) != -1 ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Matches DEVICE_TYPE entries the same exact way; get_support_if uses it to derive
	 * bRebootMode.
	 */
	public boolean checkDeviceType( String req ){
		if( device_type.indexOf( req ) != -1 ){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Synchronous probe of the base URL. It runs an HttpGetTask on a new thread, blocks the caller
	 * with join until that thread ends, then reads the status from HttpGetTask's static
	 * http_get_responce field. If the wait throws, the default of 404 is returned. Because join
	 * blocks, a call on the main thread holds the UI for the whole request.
	 */
	public int get_aterm(){
		int ret = 404;
		Log.d("rakuraku", "get_aterm");
		HttpGetTask get_task = new HttpGetTask( aterm_url, true );
		Thread th = new Thread(get_task);
		th.start();
		try{
			th.join();
			ret = HttpGetTask.http_get_responce;
		}
		catch(Exception e){
		}
		return ret;
	}
	
	public void check_aterm(){
		Log.d("rakuraku", "check_aterm");
		int ret = get_aterm();
		Log.d("rakuraku", "check_aterm ret: " + ret );
		// A 401 from the probe is the only result that changes state here; every status, including
		// 401, is still forwarded below.
		if( ret == HttpURLConnection.HTTP_UNAUTHORIZED ){
			basic_auth = true;	
		}

		// Uses the same Bundle key as request replies, so one UI handler can read probe and
		// request results alike.
		if( ui_handler != null ){
			Message message = new Message();
			Bundle msg_bundle = new Bundle();

			msg_bundle.putInt( "http_responce_code", ret );

			message.setData( msg_bundle );
			ui_handler.sendMessage( message );
		}
	}

	/**
	 * First negotiation step. It uses the fixed negotiate URL because no endpoint URLs are known
	 * yet, and its reply is only reachable through getResponse.
	 */
	public void get_if_version(){
		Log.d("rakuraku", "IF_VER_GET");	
		task = create_post_task( aterm_url + negotiate_url );
		task.addPostParam( "REQ_ID", "IF_VER_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * Second negotiation step. Its reply fills every endpoint URL and both lists, so it must
	 * complete before any other request method or support check is used.
	 */
	public void get_support_if(){
		Log.d("rakuraku", "SUPPORT_IF_GET");	
		task = create_post_task( aterm_url + negotiate_url );
		task.addPostParam( "REQ_ID", "SUPPORT_IF_GET" );
		// Installed before execute so the shared callback finds it when this reply arrives. If
		// another request method runs first, it replaces this with null and the endpoints are not
		// filled from this reply.
		hgw_response_handler = new HttpHGWHandler(){							
			@Override
			public void onPostFinish( int http_event ){				
				// Only a 200 reply updates state. On any other status the URLs and lists keep
				// their previous values, which are null on first use.
				if( http_event == HttpURLConnection.HTTP_OK ){
					// A key absent from a 200 reply sets the matching URL to null, even if an
					// earlier negotiation had filled it.
					get_interface_no_auth = response_map.get("GET_INTERFACE_NO_AUTH");
					get_interface = response_map.get("GET_INTERFACE");
					set_interface_no_auth = response_map.get("SET_INTERFACE_NO_AUTH");
					set_interface = response_map.get("SET_INTERFACE");
					exec_interface = response_map.get("EXEC_INTERFACE");
					String param = response_map.get("SUPPORT_REQ");
					// The lists are rebuilt, not appended to, so a second negotiation replaces
					// earlier entries, and a missing SUPPORT_REQ key gives an empty list rather
					// than null. Example: "PPPOE_SET,SAVE_EXE" gives two entries, while "A," gives
					// just A because String.split drops trailing empty parts.
					support_req = new ArrayList<String>();
					if( param != null ){
						String[] tmp = param.split( "," );
						for( int i = 0; i < tmp.length; i++ ){
							support_req.add( tmp[i] );
						}
					}
					String param2 = response_map.get("DEVICE_TYPE");
					device_type = new ArrayList<String>();
					if( param2 != null ){
						String[] tmp = param2.split( "," );
						for( int i = 0; i < tmp.length; i++ ){
							device_type.add( tmp[i] );
						}
						// Evaluated only after device_type has been filled from this same reply.
						bRebootMode = checkDeviceType( "NEED_REBOOT" );
					}
				}
				
			}	
		};
		task.execute();
	}

	/**
	 * Returns false until a 200 support reply whose DEVICE_TYPE lists NEED_REBOOT has been
	 * handled.
	 */
	public boolean get_reboot_mode(){
		return bRebootMode;
	}
	
	/**
	 * Unauthenticated read: posts only REQ_ID to get_interface_no_auth, with no session or
	 * credentials. The value comes back through getResponse once the UI message arrives.
	 */
	public void get_product_name(){
		Log.d("rakuraku", "PRODUCT_NAME_GET");	
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "PRODUCT_NAME_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_dhcp_server(){
		Log.d("rakuraku", "DHCP_SERVER_GET");	
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "DHCP_SERVER_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_sys_mode(){
		Log.d("rakuraku", "SYS_MODE_GET");
		task = create_post_task( get_interface_no_auth);
		task.addPostParam( "REQ_ID", "SYS_MODE_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * AccessNo is sent verbatim as PARAM1; the other no-auth getters that take an AccessNo follow
	 * this same pattern.
	 */
	public void get_connect_status( String AccessNo ){
		Log.d("rakuraku", "CONNECT_STATUS_GET");	
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "CONNECT_STATUS_GET" );
		task.addPostParam( "PARAM1", AccessNo);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_fw_version(){
		Log.d("rakuraku", "FW_VERSION_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "FW_VERSION_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_ddns(){
		Log.d("rakuraku", "DDNS_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "DDNS_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wan_ip( String AccessNo ){
		Log.d("rakuraku", "WAN_IP_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WAN_IP_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_lan_ip(){
		Log.d("rakuraku", "LAN_IP_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "LAN_IP_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan24_info( String AccessNo ){
		Log.d("rakuraku", "WLAN24_INFO_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN24_INFO_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan5_info( String AccessNo ){
		Log.d("rakuraku", "WLAN5_INFO_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN5_INFO_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan24_cap(){
		Log.d("rakuraku", "WLAN24_CAP_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN24_CAP_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan5_cap(){
		Log.d("rakuraku", "WLAN5_CAP_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN5_CAP_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan24_guest_remaintime( String AccessNo ){
		Log.d("rakuraku", "WLAN24_GUEST_REMAINTIME_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN24_GUEST_REMAINTIME_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan5_guest_remaintime( String AccessNo ){
		Log.d("rakuraku", "WLAN5_GUEST_REMAINTIME_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN5_GUEST_REMAINTIME_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan_wzcprofile(){
		Log.d("rakuraku", "WLAN_WZCPROFILE_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN_WZCPROFILE_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_pppoe_bridge(){
		Log.d("rakuraku", "PPPOE_BRIDGE_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "PPPOE_BRIDGE_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_ipv6_bridge(){
		Log.d("rakuraku", "IPV6_BRIDGE_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "IPV6_BRIDGE_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * Reads back what exec_padi started, and does so without a session ID or credentials.
	 */
	public void get_padi_result(){
		Log.d("rakuraku", "PADI_RESULT_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "PADI_RESULT_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan24_nw_separate( String AccessNo ){
		Log.d("rakuraku", "WLAN24_NW_SEPARATE_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN24_NW_SEPARATE_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan5_nw_separate( String AccessNo ){
		Log.d("rakuraku", "WLAN5_NW_SEPARATE_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN5_NW_SEPARATE_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}	
	
	public void get_wlan24_ssid_separate( String AccessNo ){
		Log.d("rakuraku", "WLAN24_SSID_SEPARATE_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN24_SSID_SEPARATE_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan5_ssid_separate( String AccessNo ){
		Log.d("rakuraku", "WLAN5_SSID_SEPARATE_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN5_SSID_SEPARATE_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * Unlike the no-auth getters, this read goes to get_interface and carries SESSION_ID plus the
	 * stored Basic credentials. The 5 GHz SSID getter and both encrypt-mode getters below do the
	 * same.
	 */
	public void get_wlan24_ssid( String AccessNo ){
		Log.d("rakuraku", "WLAN24_SSID_GET");
		task = create_post_task( get_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN24_SSID_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan5_ssid( String AccessNo ){
		Log.d("rakuraku", "WLAN5_SSID_GET");
		task = create_post_task( get_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN5_SSID_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan24_encrypt_mode( String AccessNo ){
		Log.d("rakuraku", "WLAN24_ENCRYPT_MODE_GET");
		task = create_post_task( get_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN24_ENCRYPT_MODE_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan5_encrypt_mode( String AccessNo ){
		Log.d("rakuraku", "WLAN5_ENCRYPT_MODE_GET");
		task = create_post_task( get_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN5_ENCRYPT_MODE_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * Channel and MAC-filter reads return to the unauthenticated endpoint, without a session ID.
	 */
	public void get_wlan24_driving_channel( String AccessNo ){
		Log.d("rakuraku", "WLAN24_DRIVING_CHANNEL_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN24_DRIVING_CHANNEL_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan5_driving_channel( String AccessNo ){
		Log.d("rakuraku", "WLAN5_DRIVING_CHANNEL_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN5_DRIVING_CHANNEL_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan24_macfilter( String AccessNo ){
		Log.d("rakuraku", "WLAN24_MACFILTER_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN24_MACFILTER_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_wlan5_macfilter( String AccessNo ){
		Log.d("rakuraku", "WLAN5_MACFILTER_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "WLAN5_MACFILTER_GET" );
		task.addPostParam( "PARAM1", AccessNo );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void get_macfilter_entry( ){
		Log.d("rakuraku", "MACFILTER_ENTRY_GET");
		task = create_post_task( get_interface_no_auth );
		task.addPostParam( "REQ_ID", "MACFILTER_ENTRY_GET" );
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * Setters post to set_interface with SESSION_ID, REQ_ID and positional PARAM fields. Argument
	 * order decides meaning, since only the numbers are sent: here name, passwd, mss and mru
	 * become PARAM1 to PARAM4.
	 */
	public void set_pppoe( String name, String passwd, String mss, String mru ){
		Log.d("rakuraku", "PPPOE_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "PPPOE_SET" );
		task.addPostParam( "PARAM1", name );
		task.addPostParam( "PARAM2", passwd );
		task.addPostParam( "PARAM3", mss );
		task.addPostParam( "PARAM4", mru );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * PARAM3 here carries the mtu argument, while set_wlan5 sends bandwidth in the same slot.
	 */
	public void set_wlan24( String AccessNo, String ch, String mtu ){
		Log.d("rakuraku", "WLAN24_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN24_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", ch );
		task.addPostParam( "PARAM3", mtu );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void set_wlan5( String AccessNo, String ch, String bandwidth ){
		Log.d("rakuraku", "WLAN5_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN5_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", ch );
		task.addPostParam( "PARAM3", bandwidth );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void set_wlan24_ch( String AccessNo, String ch, String bandwidth ){
		Log.d("rakuraku", "WLAN24_CH_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN24_CH_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", ch );
		task.addPostParam( "PARAM3", bandwidth );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * Takes five positional parameters; extend and initial are sent as PARAM4 and PARAM5.
	 */
	public void set_wlan5_ch( String AccessNo, String ch, String bandwidth, String extend, String initial ){
		Log.d("rakuraku", "WLAN5_CH_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN5_CH_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", ch );
		task.addPostParam( "PARAM3", bandwidth );
		task.addPostParam( "PARAM4", extend );
		task.addPostParam( "PARAM5", initial );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * The only setter that uses set_interface_no_auth. It sends no SESSION_ID and no Basic
	 * credentials, with the old and new password as PARAM1 and PARAM2.
	 */
	public void set_password( String old_pass, String new_pass ){
		Log.d("rakuraku", "PASSWORD_SET");
		task = create_post_task( set_interface_no_auth );
		task.addPostParam( "REQ_ID", "PASSWORD_SET" );
		task.addPostParam( "PARAM1", old_pass );
		task.addPostParam( "PARAM2", new_pass );
		hgw_response_handler = null;
		task.execute();
	}
	
	public void set_lan_ip( String lan_ip, String mask ){
		Log.d("rakuraku", "LAN_IP_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "LAN_IP_SET" );
		task.addPostParam( "PARAM1", lan_ip );
		task.addPostParam( "PARAM2", mask );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}

	public void set_sys_mode( String mode ){
		Log.d("rakuraku", "SYS_MODE_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "SYS_MODE_SET" );
		task.addPostParam( "PARAM1", mode );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * Single-parameter setter: SESSION_ID, REQ_ID and PARAM1, with Basic auth. The bridge,
	 * location and network-separate setters below share this shape.
	 */
	public void set_wlan_wzcprofile( String str ){
		Log.d("rakuraku", "WLAN_WZCPROFILE_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN_WZCPROFILE_SET" );
		task.addPostParam( "PARAM1", str );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void set_pppoe_bridge( String str ){
		Log.d("rakuraku", "PPPOE_BRIDGE_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "PPPOE_BRIDGE_SET" );
		task.addPostParam( "PARAM1", str );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void set_ipv6_bridge( String str ){
		Log.d("rakuraku", "IPV6_BRIDGE_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "IPV6_BRIDGE_SET" );
		task.addPostParam( "PARAM1", str );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}

	public void set_homeip_location( String str ){
		Log.d("rakuraku", "HOMEIP_LOCATION_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "HOMEIP_LOCATION_SET" );
		task.addPostParam( "PARAM1", str );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void set_wlan24_nw_separate( String str ){
		Log.d("rakuraku", "WLAN24_NW_SEPARATE_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN24_NW_SEPARATE_SET" );
		task.addPostParam( "PARAM1", str );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void set_wlan5_nw_separate( String str ){
		Log.d("rakuraku", "WLAN5_NW_SEPARATE_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN5_NW_SEPARATE_SET" );
		task.addPostParam( "PARAM1", str );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void set_wlan24_ssid_separate( String AccessNo, String str ){
		Log.d("rakuraku", "WLAN24_SSID_SEPARATE_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN24_SSID_SEPARATE_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", str );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * AccessNo goes first as PARAM1 and the value second as PARAM2, matching the 2.4 GHz variant
	 * above.
	 */
	public void set_wlan5_ssid_separate( String AccessNo, String str ){
		Log.d("rakuraku", "WLAN5_SSID_SEPARATE_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN5_SSID_SEPARATE_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", str );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void set_wlan24_ssid( String AccessNo, String str ){
		Log.d("rakuraku", "WLAN24_SSID_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN24_SSID_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", str );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void set_wlan5_ssid( String AccessNo, String str ){
		Log.d("rakuraku", "WLAN5_SSID_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN5_SSID_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", str );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * All PSK and WEP fields are sent whatever the mode, each passed to addPostParam exactly as
	 * given.
	 */
	public void set_wlan24_encrypt_mode( String AccessNo, String mode, String psk, String wep_format, String wep_len, String wep_entry ){
		Log.d("rakuraku", "WLAN24_ENCRYPT_MODE_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN24_ENCRYPT_MODE_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", mode );
		task.addPostParam( "PARAM3", psk );
		task.addPostParam( "PARAM4", wep_format );
		task.addPostParam( "PARAM5", wep_len );
		task.addPostParam( "PARAM6", wep_entry );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void set_wlan5_encrypt_mode( String AccessNo, String mode, String psk, String wep_format, String wep_len, String wep_entry ){
		Log.d("rakuraku", "WLAN5_ENCRYPT_MODE_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN5_ENCRYPT_MODE_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", mode );
		task.addPostParam( "PARAM3", psk );
		task.addPostParam( "PARAM4", wep_format );
		task.addPostParam( "PARAM5", wep_len );
		task.addPostParam( "PARAM6", wep_entry );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();		
	}
	
	/**
	 * mode follows AccessNo as PARAM2; set_macfilter_entry uses the same two-slot layout, with
	 * macaddr in PARAM2.
	 */
	public void set_wlan24_macfilter( String AccessNo, String mode ){
		Log.d("rakuraku", "WLAN24_MACFILTER_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN24_MACFILTER_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", mode );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}

	public void set_wlan5_macfilter( String AccessNo, String mode ){
		Log.d("rakuraku", "WLAN5_MACFILTER_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "WLAN5_MACFILTER_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", mode );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void set_macfilter_entry( String AccessNo, String macaddr ){
		Log.d("rakuraku", "MACFILTER_ENTRY_SET");
		task = create_post_task( set_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "MACFILTER_ENTRY_SET" );
		task.addPostParam( "PARAM1", AccessNo );
		task.addPostParam( "PARAM2", macaddr );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * Exec requests go to exec_interface with SESSION_ID and credentials and no PARAM fields. Like
	 * every request here, the outcome reaches the caller only as a status code and the parsed
	 * reply.
	 */
	public void exec_save(){
		Log.d("rakuraku", "SAVE_EXE");
		task = create_post_task( exec_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "SAVE_EXE" );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	public void exec_version_up(){
		Log.d("rakuraku", "VERSION_UP_EXE");
		task = create_post_task( exec_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "VERSION_UP_EXE" );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * get_reboot_mode reports whether the device listed NEED_REBOOT; this method sends REBOOT_EXE
	 * without consulting it.
	 */
	public void exec_reboot(){
		Log.d("rakuraku", "REBOOT_EXE");
		task = create_post_task( exec_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "REBOOT_EXE" );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * bnoPassword decides whether the stored credentials are attached. Basic auth is enabled
	 * either way, so without setUserPass what the task sends depends on HttpPostTask's own
	 * defaults.
	 */
	public void exec_initialize(){
		Log.d("rakuraku", "INITIALIZE_EXE");
		task = create_post_task( exec_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "INITIALIZE_EXE" );
		if( !bnoPassword ){
			task.setUserPass( basic_user, basic_passwd );
		}
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();
	}
	
	/**
	 * Starts the operation whose result get_padi_result later reads, using the authenticated exec
	 * endpoint.
	 */
	public void exec_padi( ){
		Log.d("rakuraku", "PADI_EXE");
		task = create_post_task( exec_interface );
		task.addPostParam( "SESSION_ID", session_id );
		task.addPostParam( "REQ_ID", "PADI_EXE" );
		task.setUserPass( basic_user, basic_passwd );
		task.setBasicAuth(true);
		hgw_response_handler = null;
		task.execute();		
	}
	
	/**
	 * Clears both stored credentials and issues SAVE_EXE with them empty; the status that reaches
	 * the UI handler shows how the gateway answers an empty password. The credentials stay empty
	 * afterwards, so setUserPass must be called again before further authenticated requests.
	 */
	public void check_admin_password(){
		basic_user = "";
		basic_passwd = "";
		exec_save();
	}
	
	/**
	 * Requires every SupportIF entry to be in support_req, checking in array order; the first
	 * missing one is logged and false returned. Example: a reply advertising everything but
	 * REBOOT_EXE fails at index 11 after 11 matches. An empty list fails at PRODUCT_NAME_GET.
	 */
	public boolean check_support_if(){
		for( int i = 0; i < SupportIF.length; i++ ){
			int j;
			boolean ret = false;
			// Linear scan with exact equals, the same matching rule as checkSupportInterface.
			for( j = 0; j < support_req.size(); j++ ){
				if( support_req.get(j).equals(SupportIF[i]) == true ){
					ret = true;
					break;
				}
			}
			if( ret == false ){
				Log.d( "rakuraku", "No IF [" + SupportIF[i] + "]" );
				return false;
			}
		}
		Log.d( "rakuraku", "Support IF OK" );
		return true;
	}

}
