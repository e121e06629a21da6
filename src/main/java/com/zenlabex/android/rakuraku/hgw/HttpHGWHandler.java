/*
 * Reads the int stored under "http_responce_code" in each message's data bundle and passes it to
 * the subclass's onPostFinish.
 */
package com.zenlabex.android.rakuraku.hgw;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class HttpHGWHandler extends Handler {

    public abstract void onPostFinish(int responseCode);

    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        int result = bundle.getInt("http_responce_code");
        onPostFinish(result);
    }
}
