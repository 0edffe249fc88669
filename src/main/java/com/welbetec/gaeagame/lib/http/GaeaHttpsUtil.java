/*
 * Sends one form-encoded POST and returns the response body as UTF-8 text. HttpsPost opens the
 * connection and writes the body, then reads the response through read only on status 200. Any
 * other status, or any exception, is logged and becomes null, and the connection is disconnected
 * in every case.
 */
package com.welbetec.gaeagame.lib.http;

import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST a body to an http or https URL
 */
public class GaeaHttpsUtil {

    private static final String TAG = "GaeaHttpsUtil";

    /** Returns the response text, or null when the request fails. */
    public static String HttpsPost(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 20-second connect and read timeouts; a timeout ends as an exception, so the call
            // returns null.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            // A null body is sent as an empty body.
            out.write((body == null ? "" : body).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                GaeaLog.e(TAG, "HttpsPost " + conn.getResponseCode());
                return null;
            }
            return read(conn.getInputStream());
        } catch (Exception e) {
            GaeaLog.exception(TAG, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The stream's text (UTF-8); "" for a null stream. Closes it. */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            in.close();
        }
        // Decoded once at the end, so a multi-byte character split across two 4096-byte chunks
        // stays intact.
        return buf.toString("UTF-8");
    }
}
