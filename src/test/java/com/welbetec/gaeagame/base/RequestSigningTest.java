/*
 * Three checks on the network layer. The first recomputes signParam's MD5 from the documented rule
 * and compares it with the sign it produced. The second checks that GaeaResponse gives data only
 * for retCode 0, and code -1 for text that is not JSON. The third checks that each of the two
 * asyncRequest forms runs on a worker thread that ends after its callback.
 */
package com.welbetec.gaeagame.base;

import static com.welbetec.gaeagame.support.SdkTestSupport.idleUntil;
import static com.welbetec.gaeagame.support.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.constant.NetConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IHttpResultListener;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.util.MD5Util;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 2, Request signing and replies. */
@RunWith(RobolectricTestRunner.class)
public class RequestSigningTest {

    @After
    public void tearDown() {
        GaeaGame.CONTEXT = null;
        GaeaConfig.language = null;
        // signParam adds common parameters from this cached instance, so it is cleared between
        // tests.
        GaeaGameNetUtils.commonParametersInstance = null;
    }

    @Test
    public void signParamSignsSortedNonEmptyParamsWithManifestKey() throws Exception {
        GaeaGame.CONTEXT = RuntimeEnvironment.getApplication();
        // Loads the sign key and the channel that signParam uses.
        NetConstant.initSignKeyAndChannel();
        GaeaConfig.language = "en";
        // Cleared again so the common parameters are rebuilt with the "en" just set, which appears
        // as language below.
        GaeaGameNetUtils.commonParametersInstance = null;
        Map<String, String> params = new HashMap<>();
        params.put("gameId", "1001");
        // The space stays raw in the signed text ("a_first=x y&"), not URL-encoded.
        params.put("a_first", "x y");
        // The empty value stays in the returned map but is left out of the signed text.
        params.put("empty", "");
        // A caller's sign is replaced, not signed, since the recomputation skips the sign key.
        params.put("sign", "forged");

        Map<String, String> signed = GaeaGameNetUtils.signParam(params);

        // the rule: every non-empty parameter but sign, in key order, "k=v&", then "key=<sign key>"
        StringBuilder text = new StringBuilder();
        // TreeMap sorts keys by string order, so a_first comes before the channel and clientOs
        // that signParam added.
        for (Map.Entry<String, String> e : new TreeMap<>(signed).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        text.append("key=standin-sign-key-1001");
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
        // %032x on a positive BigInteger pads to 32 lowercase hex digits, so a leading zero byte
        // keeps its "0".
        assertEquals(String.format("%032x", new BigInteger(1, md5)), signed.get("sign"));
        assertTrue(text.toString().startsWith("a_first=x y&channel=gaea&clientOs=Android&"));
        assertEquals("", signed.get("empty"));
        assertEquals("en", signed.get("language"));
        // a digest that begins with a zero keeps all 32 hex digits
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Util.md5("a"));
    }

    @Test
    public void responseGivesDataOnlyForRetCodeZero() throws Exception {
        // retCode 0 means success, and data is the parsed JSON object.
        GaeaResponse ok = new GaeaResponse("{\"retCode\":0,\"retMsg\":\"ok\",\"data\":{\"guid\":\"g1\"}}");
        assertTrue(ok.getSuccess());
        assertEquals("g1", ((JSONObject) ok.getData()).getString("guid"));
        GaeaResponse refused = new GaeaResponse("{\"retCode\":1003,\"retMsg\":\"bad sign\",\"data\":{\"guid\":\"g1\"}}");
        assertFalse(refused.getSuccess());
        assertEquals(1003, refused.getCode());
        assertEquals("bad sign", refused.getMessage());
        // Data is withheld for any non-zero code, even when the reply carries it.
        assertNull(refused.getData());
        // A body that is not JSON gives code -1 instead of throwing.
        assertEquals(-1, new GaeaResponse("not json").getCode());
    }

    @Test
    public void eachRequestThreadEndsAfterItsReply() throws Exception {
        String url = "http://127.0.0.1:" + server().port() + "/banner/a.png";
        // An array lets the anonymous listeners record their threads, since a captured local must
        // be effectively final.
        Thread[] workers = new Thread[2];
        // The Map form parses the reply into a GaeaResponse; the Bundle form below passes the raw
        // string. Both record their thread on success and on error, so the test does not depend on
        // the reply for a png parsing.
        GaeaGameNetUtils.asyncRequest(url, new TreeMap<String, String>(), "GET", new IResultListener() {
            public void onComplete(GaeaResponse response) {
                workers[0] = Thread.currentThread();
            }

            public void onIOException(IOException e) {
                workers[0] = Thread.currentThread();
            }
        });
        GaeaGameNetUtils.asyncRequest(url, new Bundle(), "GET", new IHttpResultListener() {
            public void onComplete(String response) {
                workers[1] = Thread.currentThread();
            }

            public void onError(Exception e) {
                workers[1] = Thread.currentThread();
            }
        });
        // Waits up to 10 s until both callbacks have run.
        assertTrue(idleUntil(() -> workers[0] != null && workers[1] != null, 10000));
        for (Thread worker : workers) {
            // Each worker must finish within 5 s of its callback. A thread still alive would mean
            // requests leave threads behind.
            worker.join(5000);
            assertFalse(worker.isAlive());
        }
    }
}
