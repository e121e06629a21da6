/*
 * Checks how HttpHGWIf parses a reply. It serves one fixed body from a local JDK HttpServer,
 * issues get_support_if, and waits for the handler message that carries the response code. It then
 * reads the parsed keys and the support checks.
 */
package com.zenlabex.android.rakuraku.hgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;
import com.zenlabex.android.rakuraku.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reply parsing: KEY=VALUE lines in EUC-JP joined by CRLF; the value runs to the end of its line,
 * and a line without "=" is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpHGWIfTest {
    @Test
    public void parsesKeyValueLines() throws Exception {
        Phone phone = new Phone();
        String reply = "SUPPORT_REQ=PRODUCT_NAME_GET,PADI_EXE\r\nDEVICE_TYPE=NEED_REBOOT,IN_WEBPW\r\n"
                + "GET_INTERFACE=http\r\nKEY=a=b\r\nNOVALUE\r\nEMPTY=\r\nSSID=" + "ホーム".repeat(200);
        // Bound on the port named by http.proxyPort, so a request sent through the JVM's HTTP
        // proxy setting reaches this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Integer.parseInt(System.getProperty("http.proxyPort"))), 0);
        server.createContext("/", exchange -> {
            // The content length is the EUC-JP byte count, not the character count: each of the
            // 600 kana takes two bytes.
            byte[] body = reply.getBytes("EUC-JP");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            AtomicInteger code = new AtomicInteger();
            // code stays 0 until this handler on the main looper receives the reply message; the
            // until call waits up to 20 for that.
            HttpHGWIf hgw = new HttpHGWIf(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    code.set(msg.getData().getInt("http_responce_code"));
                }
            });
            hgw.get_support_if();
            phone.until(() -> code.get() != 0, 20);
            assertEquals(200, code.get());
            assertEquals("http", hgw.getResponse("GET_INTERFACE"));
            assertEquals("a=b", hgw.getResponse("KEY"));
            assertEquals("ホーム".repeat(200), hgw.getResponse("SSID"));
            assertEquals("", hgw.getResponse("NOVALUE"));
            assertEquals("", hgw.getResponse("EMPTY"));
            // Of the two, only PADI_EXE is listed in SUPPORT_REQ, and NEED_REBOOT in DEVICE_TYPE
            // makes get_reboot_mode true.
            assertTrue(hgw.checkSupportInterface("PADI_EXE"));
            assertFalse(hgw.checkSupportInterface("SAVE_EXE"));
            assertTrue(hgw.checkDeviceType("IN_WEBPW"));
            assertTrue(hgw.get_reboot_mode());
            assertFalse(hgw.check_support_if());
            hgw.setDialogVew(null, false); // after a request: passed on to its task
        } finally {
            // Stopping in finally frees the proxy port for later tests even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
