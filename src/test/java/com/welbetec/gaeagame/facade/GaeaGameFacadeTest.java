/*
 * One long test drives the public GaeaGame facade in order against the local test server. It
 * covers init in both forms, language switching, resource lookups, the loading dialog, full
 * screen, an ad event and the login center's prompts. It then covers pay refused before login, the
 * user-center intent, Facebook shares answered through gaeaOnActivityResult, chooser shares and
 * Instagram shares. Callbacks land in got and are taken in arrival order by next(). The steps
 * depend on each other: later checks use the dialogs and state that earlier calls left.
 */
package com.welbetec.gaeagame.facade;

import static com.welbetec.gaeagame.support.SdkTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.welbetec.gaeagame.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.view.GaeaGameUserCenterActivity;
import com.welbetec.gaeagame.gaeapay.GaeaGamePayConstant;
import com.welbetec.gaeagame.support.SdkTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: every facade call reaches its module, from init to a share. */
@RunWith(RobolectricTestRunner.class)
public class GaeaGameFacadeTest {
    /**
     * Each callback appends one line starting with "success", "error" or "cancel", followed by its
     * arguments.
     */
    private final List<String> got = new ArrayList<>();
    /**
     * The same listener serves init, pay and the shares, so the line prefixes tell the results
     * apart.
     */
    private final IGaeaCallbackListener callback = new IGaeaCallbackListener() {
        public void onSuccess(String s) { got.add("success " + s); }
        public void onError(int code, String msg) { got.add("error " + code + " " + msg); }
        public void onCancel(String s) { got.add("cancel " + s); }
    };

    /**
     * Waits up to 10 s for any callback, then removes the oldest. Asserts thus consume results in
     * order, and a missing one fails with "no callback".
     */
    private String next() {
        assertTrue("no callback", idleUntil(() -> !got.isEmpty(), 10000));
        return got.remove(0);
    }

    @Test
    public void facadeCallsReachTheirModules() throws Exception {
        // The local server must be up before init, which talks to it.
        SdkTestSupport.server();
        // The base GaeaGame, not the facade, holds CONTEXT. If an earlier test left an initialized
        // SDK, it is destroyed so init starts clean.
        if (com.welbetec.gaeagame.base.android.GaeaGame.CONTEXT != null) { // an earlier test's init
            com.welbetec.gaeagame.base.android.GaeaGame.gaeaSDKonDestory(com.welbetec.gaeagame.base.android.GaeaGame.CONTEXT);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty game id is refused with a NullPointerException.
        assertThrows(NullPointerException.class, () -> GaeaGame.setGameId(""));
        // The language and game id form reports "Init Success" and switches the activity to
        // Korean.
        GaeaGame.init(activity, "ko-KR", "1001", callback);
        assertEquals("success Init Success", next());
        assertEquals(Locale.KOREAN, activity.getResources().getConfiguration().locale);
        GaeaConfig.PAY_CHANNEL = 3;
        // The two-argument init copies GaeaConfig.PAY_CHANNEL into the pay module, so setting 3
        // first shows up as 3 there.
        GaeaGame.init(activity, callback);
        assertEquals("success Init Success", next());
        assertEquals(3, GaeaGamePayConstant.PAY_CHANNEL);
        // Both values go back to 1 so later steps and tests see the default channel.
        GaeaConfig.PAY_CHANNEL = 1;
        GaeaGamePayConstant.PAY_CHANNEL = 1;

        // Changing the locale directly, then calling verifyLanguage, must bring back the stored
        // Korean.
        activity.getResources().getConfiguration().locale = Locale.ENGLISH;
        GaeaGame.verifyLanguage();
        assertEquals(Locale.KOREAN, activity.getResources().getConfiguration().locale);
        GaeaGame.setLanguage(activity, "en");
        assertEquals("OK", activity.getString(GaeaGame.getStringResIDByName(activity, "dialog_button_ok")));
        assertNotEquals(0, GaeaGame.getDrawableResIDByName(activity, "com_gaeagame_gaea_icon"));
        // createLoadingDialog only builds the dialog; it is shown here so its message view can be
        // read.
        Dialog loading = GaeaGame.createLoadingDialog(activity, "Wait");
        loading.show();
        assertEquals("Wait", ((TextView) loading.findViewById(activity.getResources()
                .getIdentifier("tv_loading_msg", "id", activity.getPackageName()))).getText().toString());
        GaeaGame.setAutoFullScreen(activity.getWindow());
        // setAutoFullScreen must set SYSTEM_UI_FLAG_FULLSCREEN on the decor view.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        GaeaGame.gaeaAdPlayGame(activity, "level_up", "game", "level", "10");
        // The newest AppsFlyer event is named after gaeaAdPlayGame's event argument.
        assertTrue(AppsFlyerLib.EVENTS.toString(), AppsFlyerLib.EVENTS.get(AppsFlyerLib.EVENTS.size() - 1).startsWith("level_up"));

        // the login center: the update prompt first (answered "later"), then the policy dialog
        assertFalse(GaeaGame.isLogin());
        // Init raises an update prompt asynchronously. Its negative button answers "later", which
        // lets the policy dialog follow.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GaeaGame.showGaeaLoginCenter(activity, new IGaeaLoginCenterListener() {
            public void onSuccess(String type, String message, String data) { }
            public void onError(String type, String message, String data) { }
        });
        // Runs the looper so the login center's dialog is created.
        shadowOf(activity.getMainLooper()).idle();
        // getId on the found view is non-zero; a missing button would throw instead, so this
        // proves the policy dialog is up.
        assertNotEquals(0, ShadowDialog.getLatestDialog().findViewById(activity.getResources()
                .getIdentifier("btn_xieyi_commit", "id", activity.getPackageName())).getId());

        // pay and web pay before a login: refused by the pay module, and no pay page
        GaeaGame.gaeaPay(activity, "s1", "r1", "o1", "com.welbetec.gem.60", "ext", callback);
        // Before a login the pay module answers with error -1 and its own message.
        assertEquals("error -1 未登录，初始化失败", next());
        Dialog policy = ShadowDialog.getLatestDialog();
        GaeaGame.gaeaWebPay(activity, "s1", "r1", "o2", "com.welbetec.gem.60");
        // The latest dialog is still the policy dialog, so web pay opened no pay page.
        assertEquals(policy, ShadowDialog.getLatestDialog());

        GaeaGame.createUserCenter(activity, "s1", "Server 1", "r1", "Knight");
        Intent center = shadowOf(activity).getNextStartedActivity();
        // createUserCenter starts GaeaGameUserCenterActivity with a url extra that carries the
        // role name.
        assertEquals(GaeaGameUserCenterActivity.class.getName(), center.getComponent().getClassName());
        assertTrue(center.getStringExtra("url"), center.getStringExtra("url").contains("roleName=Knight"));

        // shares: the Facebook app answers through gaeaOnActivityResult (both forms)
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registering the package makes the Facebook app look installed, so shareFBLink starts it
        // for a result.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        GaeaGame.shareFBLink(activity, "http://127.0.0.1/page", callback);
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.facebook.katana", asked.intent.getPackage());
        // The four-argument form with RESULT_OK and an empty Intent reports success.
        GaeaGame.gaeaOnActivityResult(activity, asked.requestCode, Activity.RESULT_OK, new Intent());
        assertTrue(next().startsWith("success"));
        GaeaGame.shareFBPhoto(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), callback);
        asked = shadowOf(activity).getNextStartedActivityForResult();
        // The five-argument form, with the test's own CallbackManager and RESULT_CANCELED, reports
        // a cancel.
        GaeaGame.gaeaOnActivityResult(activity, asked.requestCode, Activity.RESULT_CANCELED, null,
                CallbackManager.Factory.create());
        assertTrue(next().startsWith("cancel"));

        Uri uri = Uri.parse("content://com.welbetec.gaeagame.fileprovider/shot.png");
        GaeaGame.shareFBPhoto(activity, uri);
        GaeaGame.shareFBVideo(activity, uri);
        GaeaGame.sharePhoto(activity, uri);
        GaeaGame.shareVideo(activity, uri);
        for (String type : new String[] {"video/*", "image/*", "video/*", "image/*"}) { // latest first
            // The Uri forms of the Facebook shares also go through the chooser: each started
            // intent wraps the send intent in EXTRA_INTENT, with its type and the same stream.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(type, send.getType());
            assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        GaeaGame.shareInsPhoto(activity, uri);
        GaeaGame.shareInsVideo(activity, uri);
        // Each Instagram share shows one toast when the app is missing. The count of 2 also shows
        // that no earlier step in this test showed a toast.
        assertEquals(2, ShadowToast.shownToastCount()); // no Instagram app on this device
    }
}
