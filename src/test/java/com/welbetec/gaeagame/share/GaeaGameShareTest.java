/*
 * Tests the SDK's share entry points under Robolectric. Facebook link and photo shares are started
 * for a result in the Facebook app, and the test feeds that result back through
 * gaeaOnActivityResult. Shares by URI open a "Share to" chooser that wraps an ACTION_SEND intent.
 * A Twitter picture share is driven to failure through its authorize dialog's WebView. Each
 * callback call becomes a line in got, so one assertion on got checks every outcome and its order,
 * and installing packages on the shadow package manager switches between the app-missing toast and
 * the real share.
 */
package com.welbetec.gaeagame.share;

import static com.welbetec.gaeagame.support.SdkTestSupport.idleUntil;
import static com.welbetec.gaeagame.support.SdkTestSupport.initSdk;
import static com.welbetec.gaeagame.support.SdkTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpRequest;
import com.welbetec.gaeagame.base.android.apilogin.twitterhttp.GaeaGameTwitterHttpSharePicObject;
import com.welbetec.gaeagame.share.instagram.GaeaGameInstagramShareUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Issue 6: Facebook link/photo shares through the Facebook app, and shares by URI; failed Twitter picture shares. */
@RunWith(RobolectricTestRunner.class)
public class GaeaGameShareTest {
    /**
     * Package names that the tests compare against the package or component of each intent the
     * share code starts.
     */
    static final String FB = "com.facebook.katana", INS = "com.instagram.android";

    Activity activity;
    /**
     * Holds callback calls in arrival order, e.g. "[success onSuccess, cancel onCancel]", which
     * also shows the SDK passes "onSuccess" or "onCancel" as the message.
     */
    final List<String> got = new ArrayList<>();
    final IGaeaCallbackListener callback = new IGaeaCallbackListener() {
        public void onSuccess(String s) { got.add("success " + s); }
        public void onError(int code, String msg) { got.add("error " + code + " " + msg); }
        public void onCancel(String s) { got.add("cancel " + s); }
    };

    /**
     * Each test gets a fresh, fully set-up Activity, so intents and toasts recorded by its shadow
     * start empty.
     */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // This config value is static and outlives a test; the URI test sets it to an explicit
        // Instagram activity, and this reset keeps that out of later Instagram shares.
        GaeaConfig.INS_SHAREACTIVITY_NAME = "";
        GaeaGameShare.gaeaSDKonDestory(activity);
    }

    /**
     * Registers a minimal package so the share code finds the app installed; without it the share
     * only shows the matching *_uninstall toast.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Looks the resource up by name so toasts can be compared with the SDK's own text; an unknown
     * name gives id 0, and getString then throws.
     */
    private String string(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /** The Facebook app answers the dialog's request with that result. */
    private void answer(IntentForResult asked, int resultCode, Intent data) {
        // Returns the captured request code, so the SDK can tie the result to the share it
        // started.
        GaeaGameShare.gaeaOnActivityResult(activity, asked.requestCode, resultCode, data);
    }

    /** The send intent inside a "Share to" chooser that was started. */
    private Intent chooserTarget() {
        // Takes the oldest started intent off the shadow's queue; if nothing was started this is
        // null and the next line fails.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share to", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The intent that carries the package, type and stream sits inside the chooser as its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void fbLinkGoesToFacebookAppAndItsResultReachesCallback() {
        install(FB);
        GaeaGameShare.shareFBLink(activity, "https://game.example/event", callback);
        // Consuming the request here means the next call sees only the next share's request.
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FB, asked.intent.getPackage());
        assertEquals("https://game.example/event", asked.intent.getStringExtra(Intent.EXTRA_TEXT));
        // An OK result with no extras counts as success.
        answer(asked, Activity.RESULT_OK, new Intent());
        assertEquals("[success onSuccess]", got.toString());

        GaeaGameShare.shareFBLink(activity, "https://game.example/event", callback);
        // A cancelled result with no data reaches onCancel.
        answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
        GaeaGameShare.shareFBLink(activity, "https://game.example/event", callback);
        // An OK result carrying "error_message" is still an error, reported as code 1004 with that
        // message.
        answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK,
                new Intent().putExtra("error_message", "post failed"));
        assertEquals("[success onSuccess, cancel onCancel, error 1004 post failed]", got.toString());
    }

    @Test
    public void fbLinkWithoutAppNullCallbackAndEmptyUrl() {
        // With Facebook absent, the share shows a toast and starts nothing, and the callback is
        // not called.
        GaeaGameShare.shareFBLink(activity, "https://game.example/event", callback);
        assertEquals(string("fb_uninstall"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        install(FB);
        ShadowToast.reset();
        // With a null callback, the share neither starts the app nor shows a toast.
        GaeaGameShare.shareFBLink(activity, "https://game.example/event", null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(ShadowToast.getLatestToast());

        // An empty URL is replaced by a default link, not refused; got stays empty because no
        // result is ever answered.
        GaeaGameShare.shareFBLink(activity, "", callback);
        assertEquals("http://passport.sharehost.example/agreement/facebook",
                shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(got.isEmpty());
    }

    @Test
    public void fbPhotoGoesToFacebookAppAndNullBitmapIsRefused() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        GaeaGameShare.shareFBPhoto(activity, bitmap, callback);
        assertEquals(string("fb_uninstall"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        install(FB);
        // A null Bitmap is refused with this exact NullPointerException message, but only after
        // the installed-app check has passed.
        assertEquals("parameters is null or empty", assertThrows(NullPointerException.class,
                () -> GaeaGameShare.shareFBPhoto(activity, (Bitmap) null, callback)).getMessage());
        GaeaGameShare.shareFBPhoto(activity, bitmap, callback);
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FB, asked.intent.getPackage());
        assertEquals("image/*", asked.intent.getType());
        // The bitmap travels as a one-element "photos" list rather than as a stream URI.
        ArrayList<Bitmap> photos = asked.intent.getParcelableArrayListExtra("photos");
        assertEquals(1, photos.size());
        answer(asked, Activity.RESULT_OK, new Intent());
        assertEquals("[success onSuccess]", got.toString());
    }

    @Test
    public void fbAndInstagramByUriStartChooserForTheirApp() throws Exception {
        Uri photo = Uri.parse("content://game.files/shot.jpg"), video = Uri.parse("content://game.files/clip.mp4");
        // URI shares make the same installed-app check for each app, and neither starts anything
        // when the app is missing.
        GaeaGameShare.shareFBPhoto(activity, photo);
        assertEquals(string("fb_uninstall"), ShadowToast.getTextOfLatestToast());
        GaeaGameShare.shareInsPhoto(activity, photo);
        assertEquals(string("ins_uninstall"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        install(FB);
        install(INS);
        GaeaGameShare.shareFBPhoto(activity, photo);
        Intent send = chooserTarget();
        assertEquals(FB, send.getPackage());
        assertEquals("image/*", send.getType());
        assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
        GaeaGameShare.shareFBVideo(activity, video);
        send = chooserTarget();
        assertEquals(FB, send.getPackage());
        assertEquals("video/*", send.getType());
        assertEquals(video, send.getParcelableExtra(Intent.EXTRA_STREAM));

        GaeaGameShare.shareInsVideo(activity, video);
        send = chooserTarget();
        assertEquals(INS, send.getPackage());
        assertEquals("video/*", send.getType());
        assertEquals(video, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // init's "ins_share" names the Instagram activity to share to
        GaeaConfig.setConfigurationParameters(new JSONObject("{\"other\":{\"ins_share\":\"com.instagram.share.ShareHandlerActivity\"}}"));
        GaeaGameShare.shareInsPhoto(activity, photo);
        send = chooserTarget();
        assertEquals("com.instagram.share.ShareHandlerActivity", send.getComponent().getClassName());
        assertEquals(INS, send.getComponent().getPackageName());
        assertEquals("image/*", send.getType());
        // a bitmap goes to Instagram as a content uri that it may read
        GaeaGameInstagramShareUtil.sharePhoto(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), callback);
        send = chooserTarget();
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(got.isEmpty());
    }

    /** Starts a Twitter picture share and returns its authorize dialog once it shows. */
    private Dialog twitterShare() {
        // The picture is null here. The dialog is not shown synchronously, so the main looper is
        // idled for up to 10 s until it appears.
        GaeaGameTwitterHttpRequest.shareToTwitter("hi", null, callback);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GaeaGameTwitterHttpSharePicObject, 10000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void twitterShareRefusedOnThePageOrByTheAccessTokenCallReportsAnErrorAndCloses() {
        initSdk();
        Dialog share = twitterShare();
        WebView web = webView(share.getWindow().getDecorView());
        // Calling onPageStarted with the callback URL and a "denied" parameter acts as a refusal
        // on the page: error 1 "cancelled", then the dialog closes.
        shadowOf(web).getWebViewClient().onPageStarted(web, GaeaConfig.oauthCallback_twitter + "?denied=x", null);
        assertEquals("[error 1 cancelled]", got.toString());
        assertFalse(share.isShowing());

        share = twitterShare(); // the page answers with a verifier the server does not take
        web = webView(share.getWindow().getDecorView());
        // A token and verifier move the share on to the access-token call, which fails off the
        // main thread, so the test waits for a second entry in got.
        shadowOf(web).getWebViewClient().onPageStarted(web, GaeaConfig.oauthCallback_twitter + "?oauth_token=t&oauth_verifier=v", null);
        assertTrue(idleUntil(() -> got.size() == 2, 10000));
        // The first entry is still the earlier refusal; this one must be code -1, and the entry
        // itself is the assertion message on failure.
        assertTrue(got.get(1), got.get(1).startsWith("error -1 "));
        assertFalse(share.isShowing());
    }

    @Test
    public void sharePhotoAndVideoStartChooserForAnyAppAndRefuseNullUri() {
        Uri photo = Uri.parse("content://game.files/shot.jpg"), video = Uri.parse("content://game.files/clip.mp4");
        GaeaGameShare.sharePhoto(activity, photo);
        Intent send = chooserTarget();
        // The generic shares set no package, so the chooser offers every app that handles the
        // type.
        assertNull(send.getPackage());
        assertEquals("image/*", send.getType());
        assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
        GaeaGameShare.shareVideo(activity, video);
        send = chooserTarget();
        assertNull(send.getPackage());
        assertEquals("video/*", send.getType());
        assertEquals(video, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Each URI share refuses null by throwing, including the Facebook and Instagram variants
        // whose apps are installed here.
        assertThrows(NullPointerException.class, () -> GaeaGameShare.sharePhoto(activity, null));
        assertThrows(NullPointerException.class, () -> GaeaGameShare.shareVideo(activity, null));
        assertThrows(NullPointerException.class, () -> GaeaGameShare.shareFBVideo(activity, null));
        assertThrows(NullPointerException.class, () -> GaeaGameShare.shareInsPhoto(activity, null));
        // No refused call got as far as starting an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
