/*
 * Performs one form-style HTTP POST as an AsyncTask. The caller builds the body with addPostParam
 * and may set the timeout, Basic auth and a progress dialog, all before execute, because they are
 * plain fields that the task reads when it runs. The background step sends the request and decodes
 * a 200 body with response_encoding. onPostExecute then hands the status code, plus either that
 * body or an error string, to the caller's Handler in a single Message.
 */
package com.zenlabex.android.rakuraku.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostTask extends AsyncTask<Void, Void, Void> {
	//レスポンス文字コード
	private String request_encoding  = "euc-jp";
	private String response_encoding = "euc-jp";

	//タスクを開始した画面のアクティビティ
	private Activity parent_activity = null;
	private String post_url = null;
	private Handler ui_handler = null;
	/**
	 * Stays 0 when the request fails before any status line is read, and that 0 is what the
	 * handler receives.
	 */
	private int http_responce = 0;
	/**
	 * Set only on failure; when non-null, onPostExecute sends this text in place of the body.
	 */
	private String http_err_msg = null;
	private String http_ret_msg = null;
	private ProgressDialog dialog = null;
	/**
	 * Used together with parent_activity, and setDialogView sets both, since the dialog is built
	 * from that activity.
	 */
	private boolean dialog_view = false;
	private String basic_user = "";
	private String basic_passwd = "";
	private boolean basic_auth = false;
	/**
	 * 65000 ms = 65 s, passed to setReadTimeout; the connect timeout is left at the default.
	 */
	private int time_out_msec = 65000;

	//パラメータ
	private String parameter = "";

	/**
	 Constructor
	 **/
	public HttpPostTask( String url, Handler hand ) {
		post_url = url;
		ui_handler = hand;
		parameter = "";
	}

	/**
	 POSTパラメータの追加
	 @param  key   キー
			 value バリュー
	 @return なし
	 **/
	public void addPostParam( String key, String value ) {
		// Pairs are joined as key=value with '&' and appended exactly as given, e.g. ("a","1")
		// then ("b","2") gives a=1&b=2.
		if ( !parameter.equals("") )
			parameter += "&";
		parameter += key + "=" + value;
	}

	/**
	 タイムアウトの設定
	 @param  time_out_msec タイムアウト(ms)
	 @return なし
	 **/
	public void setTimeout( int time_out_msec ) {
		// The value goes straight to setReadTimeout.
		this.time_out_msec = time_out_msec;
	}

	/**
	 @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		//ダイアログ表示指定
		if ( dialog_view ) {
			//バックグランドの処理中に表示するプログレスダイアログの指定
			dialog = new ProgressDialog(parent_activity);
			//フォーカスされていない場合に表示するメッセージ
			dialog.setMessage("通信中・・・");
			//プログレスのスタイル（くるくる回るようなスタイル）
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			//キャンセルを許可しない
			dialog.setCancelable(false);
			//領域外のタッチを許可しない
			dialog.setCanceledOnTouchOutside(false);
			//プログレスダイアログの表示
			dialog.show();
		}
	}

	/**
	 @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Void doInBackground(Void... param) {
		HttpURLConnection connection = null;
		InputStream is = null;

	    try {

	    	// Starts empty so that a run ending in FileNotFoundException, which sets no error
	    	// text, still delivers an empty string to the handler.
	    	http_ret_msg = "";

	    	//HttpURLConnectionインスタンス生成
	        URL url = new URL( post_url );
	        connection = (HttpURLConnection) url.openConnection();

	        if ( basic_auth ) {
	        	//BASIC認証の前準備
	        	String authString = basic_user + ":" + basic_passwd;
	        	// NO_WRAP keeps the Base64 text on one line, because a trailing line break would
	        	// corrupt the header value built from user:password.
	        	String encodedAuthString = Base64.encodeToString( authString.getBytes(), Base64.NO_WRAP );
	        	String authorizationString = "Basic " + encodedAuthString;
	        	connection.setRequestProperty("Authorization", authorizationString);

	        }

	        // POST通信を設定する
	        connection.setDoOutput( true );
	        //受信可能モード設定
	        connection.setDoInput( true );
	        connection.setReadTimeout( time_out_msec );

	        //リクエストメソットの設定
	        connection.setRequestMethod( "POST" );

	        //OutputStreamからPOSTデータを書き込む
	        OutputStream os = connection.getOutputStream();
			// getBytes uses the platform default charset for the body.
			os.write( parameter.getBytes() );
			// Closing the stream ends the body; getOutputStream has already opened the connection,
			// so the connect call below has no further effect.
			os.close();

	        //接続する
	        connection.connect();

	        //レスポンスコードの取得
	        http_responce = connection.getResponseCode();

	        //入力ストリーム
	        is = connection.getInputStream();

	        // Only a 200 is read as a body. A 404 makes getInputStream throw FileNotFoundException
	        // before this check, while any other code that gets this far, such as 201, ends with
	        // the error text.
	        if (http_responce == 200) {
	        	//レスポンスの編集
	        	ByteArrayOutputStream responce_data = new ByteArrayOutputStream();
	        	byte[] buffer = new byte[1024];
	        	int len;
	        	// read returns -1 at end of stream, which ends the loop.
	        	while((len = is.read(buffer)) > 0){
	        		// the whole body is decoded at once, so a character split between reads stays whole
	        		responce_data.write(buffer, 0, len);
	        	}

	        	http_ret_msg = responce_data.toString(response_encoding);
	        	Log.d("rakuraku", "Post http_ret_msg : " + http_ret_msg);
	        }else{
	        	Log.d("rakuraku", "通信エラーが発生: " + http_responce);
	        	http_err_msg = "通信エラーが発生";
	        }

	    } catch (FileNotFoundException e) {
	        // A 404 arrives here after http_responce has been set, with no error text, so the
	        // handler receives 404 with the empty http_ret_msg.
	        e.printStackTrace();
	    } catch (IOException e) {
	    	Log.d("rakuraku", "通信エラーが発生");
	    	// Also covers timeouts and refused connections; in those cases http_responce is still
	    	// 0.
	    	http_err_msg = "通信エラーが発生";
	        e.printStackTrace();
	    } finally {
	        if(connection != null){
	            connection.disconnect();
	        }
	    }

	    return null;
	}

	/**
	 @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Void result) {
		//ダイアログ表示指定
		if ( dialog_view ) {
			//プログレスダイアログを消す
			dialog.dismiss();
		}

		Message msg = new Message();
		Bundle data = new Bundle();
		// Both branches store the code under the same key; only the text differs, and error text
		// takes precedence whenever it is set.
		if ( http_err_msg != null ) {
			data.putInt( "http_responce_code", http_responce );
			data.putString( "http_response", http_err_msg );
		} else {
			data.putInt( "http_responce_code", http_responce );
			data.putString( "http_response", http_ret_msg );
		}
		msg.setData(data);

		//コールバックするハンドラーにメッセージを送信
		ui_handler.sendMessage(msg);
	}

	/**
	 通信中にダイアログの表示可否
	 @param  act         画面のアクティビティ
	 		 dialog_view ダイアログ表示可否
	 @return なし
	 **/
	public void setDialogView( Activity act, boolean dialog_view ) {
		// The activity is used only to build the ProgressDialog in onPreExecute, which runs when
		// execute is called.
		parent_activity = act;
		this.dialog_view = dialog_view;
	}

	//BASIC認証情報を設定
	public void setUserPass( String user, String pass ) {
		basic_user   = user;
		basic_passwd = pass;
	}

	//BASIC認証を使用する場合
	public void setBasicAuth( boolean auth ) {
		// The credentials from setUserPass are sent only when this is true; setting them alone
		// adds no header.
		basic_auth = auth;
	}
}
