/*
 * Checks the user center. After init and a freshly registered account, createUserCenter starts
 * GaeaGameUserCenterActivity, whose web view loads a signed URL that the local server accepts. The
 * page's logout hook clears the login token, and the close button finishes the activity. The tests
 * also cover how the page handles a load error and an SSL error, and show that an empty role name
 * is refused before anything starts. signIn does a login's work by sending a signed register
 * request through the SDK's own network helper and storing the reply as the current user.
 */
package com.welbetec.gaeagame.init;

import static com.welbetec.gaeagame.support.SdkTestSupport.idleUntil;
import static com.welbetec.gaeagame.support.SdkTestSupport.initSdk;
import static com.welbetec.gaeagame.support.SdkTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.view.GaeaGameUserCenterActivity;
import com.welbetec.gaeagame.base.gaeagameaccount.GaeaGameAccountManager;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The user center page on the stand-in, its logout and close. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /** Registers a new e-mail account on the stand-in and keeps its user data, as a login does. */
    private static String signIn() throws Exception {
        // nanoTime makes the address unique, so every run registers a new account and never
        // collides with an earlier one.
        String mail = "uc" + System.nanoTime() + "@example.com";
        // The register parameters, which signParam signs before the POST.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("username", mail);
        params.put("password", "secret88");
        params.put("gameId", "1001");
        // Holds either the reply data or the IOException, whichever the request delivers; the wait
        // below ends on either one.
        final Object[] data = new Object[1];
        GaeaGameNetUtils.asyncRequest(GameURL.getRegisterURL(), GaeaGameNetUtils.signParam(params), "POST",
                new IResultListener() {
                    public void onComplete(GaeaResponse response) {
                        data[0] = response.getData();
                    }

                    public void onIOException(IOException e) {
                        data[0] = e;
                    }
                });
        // Idles for up to 10000 ms until the request has answered.
        assertTrue(idleUntil(() -> data[0] != null, 10000));
        // If the request failed, the slot holds an IOException and this cast fails the test.
        GaeaGameAccountManager.dataToUser((JSONObject) data[0]);
        // The user center reads the token from GaeaGame, so it is copied there from the user just
        // stored.
        GaeaGame.LOGIN_AUTH_TOKEN = GaeaUser.getInstance().loginToken;
        return mail;
    }

    @Test
    public void userCenterLoadsTheSignedPageWhoseLogoutClearsTheToken() throws Exception {
        Activity activity = initSdk();
        String mail = signIn();
        // Server id, server name, role id and role name, none of them empty.
        GaeaGame.createUserCenter(activity, "s1", "Server One", "r7", "Hero");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GaeaGameUserCenterActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<GaeaGameUserCenterActivity> center =
                Robolectric.buildActivity(GaeaGameUserCenterActivity.class, intent).setup();
        WebView web = center.get().findViewById(GaeaGameRhelperUtil.getIdResIDByName(activity, "wv_uc"));
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL is the server's usercenter path followed by a query string.
        assertTrue(url.startsWith("http://127.0.0.1:" + server().port() + "/usercenter?"));

        // the stand-in accepts the signed parameters and the login token
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The page names the account and the role and server passed above, which shows the
            // signed parameters and token got through.
            assertTrue(page, page.contains(mail + " (") && page.contains("role Hero / r7 on server s1"));
            assertTrue(page.contains("view_order_details.GAEA_Logout()"));
        }
        // The page calls logout through the JavaScript interface named view_order_details;
        // invoking that method directly does what the page's call would.
        Object js = shadowOf(web).getJavascriptInterface("view_order_details");
        js.getClass().getMethod("GAEA_Logout").invoke(js);
        assertNull(GaeaGame.LOGIN_AUTH_TOKEN);

        // The close button finishes the activity.
        center.get().findViewById(GaeaGameRhelperUtil.getIdResIDByName(activity, "close_uc")).performClick();
        assertTrue(center.get().isFinishing());
    }

    @Test
    public void loadEndAndErrorBeforeAnyPageStartShowTheTipAndACertificateErrorCancels() {
        Activity activity = initSdk();
        // The url extra alone is enough for the activity to start and load.
        Intent intent = new Intent(activity, GaeaGameUserCenterActivity.class)
                .putExtra("url", "http://127.0.0.1:" + server().port() + "/usercenter");
        GaeaGameUserCenterActivity center = Robolectric.buildActivity(GaeaGameUserCenterActivity.class, intent).setup().get();
        WebView web = center.findViewById(GaeaGameRhelperUtil.getIdResIDByName(activity, "wv_uc"));
        // Progress 100 arrives before any page has started; a load error after it must still show
        // the network_error alert.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://example.com/");
        assertEquals(GaeaGameStringUtil.resIdtoString(activity, "network_error"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        final String[] answer = new String[1];
        // An SSL error opens an alert whose positive button must cancel the request and never
        // proceed.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            public void proceed() {
                answer[0] = "proceed";
            }

            public void cancel() {
                answer[0] = "cancel";
            }
        }, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer to the handler can come through the main looper, so it is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answer[0]);
    }

    @Test
    public void emptyRoleNameIsRefused() {
        // A plain activity with no init is enough, because the parameter check runs before
        // anything else.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> GaeaGame.createUserCenter(activity, "s1", "Server One", "r7", ""));
        assertEquals("parameters is null or empty", e.getMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
