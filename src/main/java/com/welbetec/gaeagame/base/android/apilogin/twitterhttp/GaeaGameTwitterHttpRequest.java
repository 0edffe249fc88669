/*
 * Shares a picture to Twitter in steps linked through static fields. shareToTwitter stores the
 * text, bitmap and listener, then requests a token. twitterAuthorizeRequest keeps the token secret
 * and opens the share dialog on the main thread. updateStatusWithMedia posts the picture from a
 * worker thread and reports back on the main thread. Every signed request goes through oauthParams
 * for the oauth_* fields, sign for the HMAC-SHA1 signature and encode for percent-encoding;
 * loadConfig refreshes the keys and the access token URL before each step.
 */
package com.welbetec.gaeagame.base.android.apilogin.twitterhttp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.lib.http.GaeaHttpsUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Twitter 图片分享：request token → 授权页（GaeaGameTwitterHttpSharePicObject）→ access token →
 * 带图发推。OAuth 1.0a，HMAC-SHA1 签名。
 */
public class GaeaGameTwitterHttpRequest {

    private static final String TAG = "GaeaGameTwitterHttpRequest";
    /**
     * Separates the multipart parts, so it must not occur in the status text.
     */
    private static final String BOUNDARY = "GaeaTwitterMediaBoundary7d3a";
    public static String oauthConsumerKey;
    public static String oauthConsumerSecret;
    /**
     * Set by twitterAuthorizeRequest for later steps to read.
     */
    public static String oauthSecretForRequestToken;
    public static String oauthSignatureMethod = "HMAC-SHA1";
    public static String oauthVersion = "1.0";
    public static String twitterAccessTokenUrl;
    /**
     * Text, bitmap and listener of the share in progress; a second share started before the first
     * ends overwrites them.
     */
    private static String shareText;
    private static Bitmap shareBitmap;
    static IGaeaCallbackListener shareListener;

    /** Takes the app's Twitter keys and the endpoints as they are now. */
    private static void loadConfig() {
        // Copied on every call, so a change in GaeaConfig applies to the next request.
        oauthConsumerKey = GaeaConfig.oauthConsumerKey_twitter;
        oauthConsumerSecret = GaeaConfig.oauthConsumerSecret_twitter;
        twitterAccessTokenUrl = GaeaGameHttpConstant.twitterAccessTokenUrl;
    }

    /**
     * Starts the picture share: asks for a request token (TwitterTokenListener then opens the
     * authorize dialog, which posts text and bitmap); the listener hears the result.
     */
    public static void shareToTwitter(String text, Bitmap bitmap, IGaeaCallbackListener listener) {
        shareText = text;
        shareBitmap = bitmap;
        shareListener = listener;
        String url = GaeaGameHttpConstant.twitterRequestForTokenUrl;
        // The request-token call has no token yet, so the token part of the signing key is empty;
        // oauth_callback is signed along with the other fields.
        Bundle params = signedParams("GET", url, "", "oauth_callback", GaeaConfig.oauthCallback_twitter);
        GaeaGameUtil.showProgressDialog(null);
        GaeaGameNetUtils.asyncRequest(url, params, "GET", new TwitterTokenListener(0));
    }

    /**
     * The oauth_* fields of a call to url plus the given name/value pairs, signed with the app's
     * consumer secret and tokenSecret.
     */
    public static Bundle signedParams(String method, String url, String tokenSecret, String... pairs) {
        loadConfig();
        Map<String, String> p = oauthParams(null);
        // pairs holds names and values alternately and must have an even length; an odd count
        // throws ArrayIndexOutOfBoundsException. A pair with an oauth_* name replaces the
        // generated field.
        for (int i = 0; i < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        // Signed before oauth_signature is added, so the signature never covers itself.
        p.put("oauth_signature", sign(method, url, p, tokenSecret));
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : p.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        return bundle;
    }

    public static void dismissProgress() {
        GaeaGameUtil.dismissProgressDialog();
    }

    /** Opens the authorize page for the request token in the share dialog (UI thread). */
    public static void twitterAuthorizeRequest(final String oauthToken, String oauthTokenSecret, int flag) {
        loadConfig();
        oauthSecretForRequestToken = oauthTokenSecret;
        GaeaLog.i(TAG, "authorize, flag " + flag);
        final String url = GaeaGameHttpConstant.twitterAuthorizeUrl + "?oauth_token=" + encode(oauthToken);
        // Posted to the main looper so the dialog is built on the UI thread whatever thread calls
        // this; GaeaGame.CONTEXT must be an Activity, or the cast throws ClassCastException.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                new GaeaGameTwitterHttpSharePicObject((Activity) GaeaGame.CONTEXT, url, shareText, shareBitmap,
                        shareListener).show();
            }
        });
    }

    /**
     * Posts the status with the picture (multipart, signed with the access token) on a worker
     * thread; the listener hears onSuccess(reply) or onError(status, message) on the main thread.
     */
    public static void updateStatusWithMedia(final String oauthToken, final String oauthTokenSecret,
            final String text, final Bitmap bitmap, final IGaeaCallbackListener listener) {
        loadConfig();
        new Thread() {
            public void run() {
                // Stays -1 when an exception comes before a response, so the listener then hears
                // onError(-1, message).
                int code = -1;
                String reply;
                try {
                    String url = GaeaGameHttpConstant.twitterUpdateWithMediaUrl;
                    Map<String, String> oauth = oauthParams(oauthToken);
                    // Only the oauth_* fields are signed, because OAuth 1.0a leaves a multipart
                    // body out of the base string.
                    oauth.put("oauth_signature", sign("POST", url, oauth, oauthTokenSecret));
                    StringBuilder header = new StringBuilder("OAuth ");
                    for (Map.Entry<String, String> e : oauth.entrySet()) {
                        header.append(e.getKey()).append("=\"").append(encode(e.getValue())).append("\", ");
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Drops the trailing ", " that the loop left after the last field.
                    conn.setRequestProperty("Authorization", header.substring(0, header.length() - 2));
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    OutputStream out = conn.getOutputStream();
                    // Writes the status part and the header of the media part; the PNG bytes
                    // follow directly, and the closing boundary ends the body. A null text sends
                    // an empty status.
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"status\"\r\n\r\n"
                            + (text == null ? "" : text) + "\r\n--" + BOUNDARY
                            + "\r\nContent-Disposition: form-data; name=\"media[]\"; filename=\"share.png\"\r\n"
                            + "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
                    if (bitmap != null) {
                        // Quality 100 is ignored for PNG, which is lossless; with no bitmap, the
                        // media part is sent empty.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                    out.close();
                    code = conn.getResponseCode();
                    // Codes of 400 and up are read from the error stream, which carries the body
                    // in that case.
                    reply = GaeaHttpsUtil.read(code < 400 ? conn.getInputStream() : conn.getErrorStream());
                } catch (Exception e) {
                    GaeaLog.exception(TAG, e);
                    // String.valueOf turns a null exception message into "null".
                    reply = String.valueOf(e.getMessage());
                }
                final int status = code;
                final String message = reply;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        // Only 200 counts as success; any other status, including other 2xx codes,
                        // goes to onError with the reply.
                        if (status == HttpURLConnection.HTTP_OK) {
                            listener.onSuccess(message);
                        } else {
                            listener.onError(status, message);
                        }
                    }
                });
            }
        }.start();
    }

    /** The oauth_* parameters of one request (token may be null). */
    private static Map<String, String> oauthParams(String token) {
        // A fresh 32-character nonce and a timestamp in seconds on each call give every request
        // its own pair.
        Map<String, String> p = new TreeMap<String, String>();
        p.put("oauth_consumer_key", oauthConsumerKey);
        p.put("oauth_nonce", GaeaGameUtil.RandomString(32));
        p.put("oauth_signature_method", oauthSignatureMethod);
        p.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
        p.put("oauth_version", oauthVersion);
        if (token != null) {
            p.put("oauth_token", token);
        }
        return p;
    }

    /**
     * OAuth 1.0a signature of METHOD&url&sorted params, keyed by consumer secret & token secret.
     */
    private static String sign(String method, String url, Map<String, String> params, String tokenSecret) {
        StringBuilder sb = new StringBuilder();
        // Copied into a TreeMap so the keys are sorted whatever map is passed in; each key and
        // value is encoded before joining.
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        try {
            // The base string is METHOD&enc(url)&enc(joined params), so the params are encoded
            // twice. The key is enc(consumer secret)&enc(token secret), which still ends in "&"
            // for an empty token secret.
            return GaeaGameHMACSHA1.computeHmac(method + "&" + encode(url) + "&" + encode(sb.toString()),
                    encode(oauthConsumerSecret) + "&" + encode(tokenSecret));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 3986 percent-encoding. */
    private static String encode(String s) {
        try {
            // URLEncoder does form encoding, and the replaces convert it to RFC 3986 form: "a b*~"
            // becomes "a+b*%7E" and then "a%20b%2A~". A null input encodes as "".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
