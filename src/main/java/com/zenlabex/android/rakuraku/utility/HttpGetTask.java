/*
 * Sends one HTTP GET to the given URL when run and exposes only the resulting status code, through
 * the static http_get_responce field, for other code to read once the run ends; the response body
 * is never read. Whether redirects are followed is set per instance, and I/O failures are only
 * logged.
 */
package com.zenlabex.android.rakuraku.utility;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetTask implements Runnable{

	/**
	 * Not reset before a request, so after a failed run it still holds the code from an earlier
	 * run, or 0 if there was none.
	 */
	public static int http_get_responce = 0;

	private String path = "";
	private Boolean redirects = true;

	public HttpGetTask(String path, Boolean redirects) {
		this.path = path;
		this.redirects = redirects;
	}

	@Override
	public void run() {
		GetHttpTask();
	}

	private void GetHttpTask(){
		HttpURLConnection connection = null;

		try {
			URL url = new URL(path);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setInstanceFollowRedirects(redirects);
			connection.connect();

			http_get_responce = connection.getResponseCode();
			Log.d("rakuraku", "get responce");
		} catch (FileNotFoundException e) {
			Log.d("rakuraku", "FileNotFoundException GetHttpTask: " + http_get_responce);
		} catch (IOException e) {
			Log.d("rakuraku", "IOException GetHttpTask: " + http_get_responce + e);
		} finally {
			if(connection != null){
				connection.disconnect();
			}
		}
	}
}
