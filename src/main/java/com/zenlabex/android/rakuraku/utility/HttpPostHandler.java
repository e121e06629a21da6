/*
 * Unpacks the Message that HttpPostTask.onPostExecute sends and passes its status code and
 * response text to onPostFinish; the bundle keys read here must match that task's spelling
 * exactly.
 */
package com.zenlabex.android.rakuraku.utility;

import android.os.Handler;
import android.os.Message;

public abstract class HttpPostHandler extends Handler {
	public abstract void onPostFinish( int http_response_code, String http_response_data );

	@Override
	public void handleMessage(Message msg){
		String return_data = msg.getData().get("http_response").toString();
		onPostFinish( msg.getData().getInt("http_responce_code"), return_data);
	}
}
