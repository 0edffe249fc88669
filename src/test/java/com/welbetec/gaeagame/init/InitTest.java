/*
 * Drives the SDK's init under Robolectric against the local server that server() starts. It covers
 * a successful init and the config it leaves in GaeaConfig, refusals for a wrong sign key or an
 * unknown game id, and a null listener. It also covers the ad event passed to AppsFlyerLib,
 * handler message 12, and the teardown that runs when the init activity is destroyed. Every
 * callback result goes into one list tagged with the thread it arrived on, and next() takes them
 * in arrival order while the loopers idle. setUp first tears down any SDK left by an earlier test,
 * because GaeaGame keeps its context, listener and handler in static fields.
 */
package com.welbetec.gaeagame.init;

import static com.welbetec.gaeagame.support.SdkTestSupport.idleUntil;
import static com.welbetec.gaeagame.support.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.appsflyer.AppsFlyerLib;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.android.utils.GaeaGameHandlerManageUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.sqlite.GaeaGameDBHelper;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.support.SdkTestSupport;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Init against the server stand-in, its refusals, the ad event and the teardown. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    /**
     * Callback outcomes in arrival order; each entry is the thread tag, then success, error or
     * cancel, then the code and message, e.g. "main error -1 sign error".
     */
    private final List<String> results = new ArrayList<String>();
    /**
     * One listener serves every init call in a test, so a second init's result lands in results
     * after the first one's and next() reads them in that order.
     */
    private final IGaeaCallbackListener listener = new IGaeaCallbackListener() {
        public void onSuccess(String msg) {
            add("success " + msg);
        }

        public void onError(int code, String msg) {
            add("error " + code + " " + msg);
        }

        public void onCancel(String msg) {
            add("cancel " + msg);
        }
    };
    /**
     * Built and set up anew for each test; destroying it in the teardown test is what makes the
     * SDK clear its static state.
     */
    private ActivityController<Activity> controller;

    /**
     * The main or worker prefix lets the assertions catch a callback delivered off the main
     * looper, since every expected result starts with "main".
     */
    private void add(String result) {
        results.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "worker ") + result);
    }

    /**
     * Idles for up to 10000 ms until a result exists, then removes the oldest; on timeout the test
     * fails with "no init result" instead of hanging.
     */
    private String next() {
        assertTrue("no init result", idleUntil(() -> !results.isEmpty(), 10000));
        return results.remove(0);
    }

    @Before
    public void setUp() {
        // Called first so the server is running before any init sends requests to it.
        server();
        // A non-null CONTEXT means an earlier init is still in place; tearing it down resets the
        // SDK's statics so this test's init starts from nothing.
        if (GaeaGame.CONTEXT != null) {
            GaeaGame.gaeaSDKonDestory(GaeaGame.CONTEXT);
        }
        controller = Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void initEndsInSuccessWithTheServersConfig() throws Exception {
        // Clears each field the init reply fills, so the assertions below can only pass if this
        // init set them.
        GaeaConfig.loginTypeOptions = 0;
        GaeaConfig.google_play_key = null;
        GaeaConfig.callbackurl_fb = null;
        GaeaConfig.payPromptMap.clear();
        GaeaGame.init(controller.get(), listener);
        assertEquals("main success Init Success", next());

        // The server listens on the loopback address at the port it reports, so every URL it hands
        // back in the config starts with this host.
        String host = "http://127.0.0.1:" + server().port();
        assertEquals(31, GaeaConfig.getLoginTypeOptions());
        // Decoding and key generation throw on a value that is not Base64 or not an RSA public
        // key, so this call is itself the check on google_play_key.
        KeyFactory.getInstance("RSA").generatePublic( // the server's X.509 RSA public key
                new X509EncodedKeySpec(Base64.getDecoder().decode(GaeaConfig.google_play_key)));
        assertEquals(host + "/facebook/callback", GaeaConfig.callbackurl_fb);
        assertEquals(host + "/agreement/user", GaeaConfig.getUserAgreementURL());
        assertEquals(host + "/agreement/privacy", GaeaConfig.getPrivacyPolicyURL());
        // Pay prompts arrive keyed by product id, with the text to show for each.
        assertEquals("60 Gems", GaeaConfig.payPromptMap.get("com.welbetec.gem.60"));

        // The overload taking a language and game id also ends in success, and the language passed
        // is what GaeaConfig reports afterwards.
        GaeaGame.init(controller.get(), "en", "1001", listener);
        assertEquals("main success Init Success", next());
        assertEquals("en", GaeaConfig.getLanguage());
    }

    @Test
    public void refusedInitReportsTheServersMessage() {
        // The shadow package manager exposes the app's meta-data bundle mutably, so the sign key
        // that init reads can be changed inside a test.
        Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.welbetec.gaeagame").applicationInfo.metaData;
        // With the wrong key the server refuses, and its message reaches onError unchanged with
        // code -1.
        meta.putString("gaea_sign_key", "not-the-key");
        GaeaGame.init(controller.get(), listener);
        assertEquals("main error -1 sign error", next());

        // Restores the right key so that the next refusal can only come from the game id.
        meta.putString("gaea_sign_key", "standin-sign-key-1001");
        String gameId = GaeaConfig.game_id;
        // game_id is static, so it is restored in finally; otherwise every later test would init
        // as game 9999.
        GaeaConfig.game_id = "9999";
        try {
            GaeaGame.init(controller.get(), listener);
            assertEquals("main error -1 unknown game 9999", next());
        } finally {
            GaeaConfig.game_id = gameId;
        }
    }

    @Test
    public void nullListenerIsRefused() {
        // A null listener throws before anything is stored, which is why INIT_LISTENER is still
        // null afterwards.
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> GaeaGame.init(controller.get(), null));
        assertEquals("parameters is null or empty", e.getMessage());
        assertNull(GaeaGame.INIT_LISTENER);
    }

    @Test
    public void adEventReachesAppsFlyer() {
        // AppsFlyerLib records each event as a string, the name followed by a map of the three
        // values; the newest entry is the one this call added.
        GaeaGame.gaeaAdPlayGame(controller.get(), "level_up", "progress", "reach", "level 5");
        assertEquals("level_up {action=reach, category=progress, label=level 5}",
                AppsFlyerLib.EVENTS.get(AppsFlyerLib.EVENTS.size() - 1));
    }

    @Test
    public void handlerMessage12ToastsItsText() {
        // Creates GaeaGameHandler for this activity; without it the handler is null and the send
        // below fails.
        GaeaGameHandlerManageUtil.GaeaGame_HandlerManage(controller.get());
        GaeaGame.GaeaGameHandler.sendMessage(Message.obtain(GaeaGame.GaeaGameHandler, 12, "Order 7 delivered"));
        // The toast appears only once the main looper runs the queued message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Order 7 delivered", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyingTheInitActivityTearsDownAndInitWorksAgain() {
        GaeaGame.init(controller.get(), listener);
        assertEquals("main success Init Success", next());
        // Opens the database and shared preferences so their singletons exist before teardown,
        // making the null checks after destroy meaningful.
        GaeaGameDBDao.getInstance(controller.get()).isNoGaeaAccount();
        GaeaGameSharedPreferencesUtil.getSharedPreferences(controller.get());
        assertNotNull(GaeaGameDBHelper.dbHelper);

        // Pausing, stopping and destroying the init activity alone makes the SDK null every static
        // that follows.
        controller.pause().stop().destroy();
        assertNull(GaeaGame.CONTEXT);
        assertNull(GaeaGame.INIT_LISTENER);
        assertNull(GaeaGame.GaeaGameHandler);
        assertNull(GaeaGameDBHelper.dbHelper);
        assertNull(GaeaGameSharedPreferencesUtil.spInstance);
        assertNull(GaeaUser.gaeaUserInstance);
        assertNull(GaeaGameNetUtils.commonParametersInstance);

        // A fresh init after the teardown still returns an activity, so the cleared state is
        // rebuilt rather than left broken.
        assertNotNull(SdkTestSupport.initSdk());
    }
}
