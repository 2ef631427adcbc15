/*
 * Sends a form-encoded POST and reads the whole reply as UTF-8 text through IOHelper. Connecting
 * and reading are each limited to ten seconds. Any failure reaches the caller as an exception,
 * because nothing here catches it.
 */
package com.framework.xappframework.Command;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 描 述: HTTP
 */
public class HttpHelper {

    /**
     * POSTs param as a form body to url and returns the reply's text.
     */
    public static String sendPost(String url, String param) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = conn.getOutputStream();
        out.write(param.getBytes("UTF-8"));
        out.close();
        // The finally block releases the connection whether the read succeeds or throws; with an
        // error status, getInputStream throws instead of returning the body.
        try {
            return IOHelper.inputStream2String(conn.getInputStream(), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
