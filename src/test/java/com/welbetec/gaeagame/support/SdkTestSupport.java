package com.welbetec.gaeagame.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welbetec.gaeagame.base.android.ActivityLifecycleTracker;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.server.GaeaServerStandIn;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared test support: the server stand-in, main-looper waits and an initialised SDK. */
public final class SdkTestSupport {
    private static GaeaServerStandIn server;
    private static Application tracked;

    private SdkTestSupport() {
    }

    /**
     * Starts the stand-in once per JVM on a free port and points this test's app at it: the
     * gaea_url_host meta-data and the third-party URLs. Robolectric makes a new Application per
     * test, so lifecycle tracking (a once-per-process flag) is started again for it.
     */
    public static synchronized GaeaServerStandIn server() {
        try {
            if (server == null) {
                // Port 0 lets the OS pick a free port; the static keeps one server for every test
                // in the JVM.
                server = GaeaServerStandIn.start(0);
            }
            Application app = RuntimeEnvironment.getApplication();
            String host = "http://127.0.0.1:" + server.port();
            // Robolectric gives each test a new package manager, so the meta-data is set again on
            // every call.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("gaea_url_host", host);
            // These URLs are statics; rewriting them on each call keeps them on this server's
            // port.
            GaeaGameHttpConstant.fb_Token = host + "/facebook/dialog/oauth?";
            GaeaGameHttpConstant.fb_ACCESS_TOKEN = host + "/facebook/oauth/access_token?";
            GaeaGameHttpConstant.fb_user = host + "/facebook/me";
            GaeaGameHttpConstant.twitterRequestForTokenUrl = host + "/twitter/oauth/request_token";
            GaeaGameHttpConstant.twitterAuthorizeUrl = host + "/twitter/oauth/authorize";
            GaeaGameHttpConstant.twitterAccessTokenUrl = host + "/twitter/oauth/access_token";
            GaeaGameHttpConstant.twitterUpdateWithMediaUrl = host + "/twitter/1.1/statuses/update_with_media.json";
            if (tracked != app) {
                tracked = app;
                // Without clearing the private flag, startTracking would treat the new Application
                // as already tracked.
                Field f = ActivityLifecycleTracker.class.getDeclaredField("tracking");
                f.setAccessible(true);
                ((AtomicBoolean) f.get(null)).set(false);
                ActivityLifecycleTracker.startTracking(app);
            }
            return server;
        } catch (Exception e) {
            // Wraps checked start and reflection failures so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until cond holds (true) or timeoutMs pass (false). */
    public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs tasks posted to the main looper, such as callbacks handed over from background
            // threads, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            // The deadline is checked only after the condition, so even a timeout of 0 checks it
            // once.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The first WebView in v's view tree, or null. */
    public static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // Depth first in child order; a non-ViewGroup that is not a WebView gives null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /**
     * server(), then a new Activity and base GaeaGame.init on it, waiting for onSuccess. An init
     * left by an earlier test is torn down first through the SDK's own gaeaSDKonDestory,
     * and preferences cached from an earlier test's app are dropped.
     */
    public static Activity initSdk() {
        server();
        // A non-null CONTEXT means an earlier init is still in place.
        if (GaeaGame.CONTEXT != null) {
            GaeaGame.gaeaSDKonDestory(GaeaGame.CONTEXT);
        }
        // The cached preferences belong to an earlier test's Application; clearing them makes the
        // SDK build them for this one.
        GaeaGameSharedPreferencesUtil.spInstance = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] result = new String[1];
        GaeaGame.init(activity, new IGaeaCallbackListener() {
            public void onSuccess(String msg) {
                result[0] = "ok";
            }

            public void onError(int code, String msg) {
                result[0] = "error " + code + ": " + msg;
            }

            public void onCancel(String msg) {
                result[0] = "cancel " + msg;
            }
        });
        // The failure message carries the error code and text, or null when init never answered.
        if (!idleUntil(() -> result[0] != null, 10000) || !result[0].equals("ok")) {
            throw new AssertionError("init: " + result[0]);
        }
        return activity;
    }
}
