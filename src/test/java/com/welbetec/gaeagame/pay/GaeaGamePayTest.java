/*
 * Drives GaeaGamePay end to end under Robolectric: each test initialises the SDK, usually logs in
 * as a guest, starts a payment and reads what reaches the shared listener. Callbacks are turned
 * into strings in the results list, and next() takes them off in arrival order, so a test reads
 * outcomes in the order the SDK reported them. When Play billing is needed, bindPlay maps the
 * billing bind intent to the PlayBillingStandIn service. The buy intent is then replayed through
 * its PurchaseScreen, and the screen's answer is handed back through onActivityResult.
 */
package com.welbetec.gaeagame.pay;

import static com.welbetec.gaeagame.support.SdkTestSupport.idleUntil;
import static com.welbetec.gaeagame.support.SdkTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.gaeapay.GaeaGamePay;
import com.welbetec.gaeagame.gaeapay.GaeaGamePayConstant;
import com.welbetec.gaeagame.gaeapay.GaeaGamePayWebDialog;
import com.welbetec.gaeagame.gaeapay.GaeaGamePurchaseActivity;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.login.GaeaGameAccountLoginManager;
import com.welbetec.gaeagame.support.SdkTestSupport;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** GaeaGamePay after init and a guest login against the server stand-in, with or without the Play billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GaeaGamePayTest {
    /**
     * The only product bindPlay registers, so any other product id, such as com.welbetec.gem.60,
     * is unknown to Play billing in these tests.
     */
    private static final String GEM = "com.welbetec.gem.300";
    /** Not Play's signature of anything: the stand-ins sign nothing. */
    private static final String NO_SIGNATURE = "c2lnbmVkIGJ5IG5vYm9keQ==";
    /**
     * Each callback appends one entry, and next() removes from the front, so an entry left unread
     * is what the next call to next() returns.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Formats each outcome as "success msg", "error code msg" or "cancel msg"; for example,
     * onError(4002, "x") records "error 4002 x". Tests compare these strings exactly or by prefix.
     */
    private final IGaeaCallbackListener listener = new IGaeaCallbackListener() {
        public void onSuccess(String msg) {
            results.add("success " + msg);
        }

        public void onError(int code, String msg) {
            results.add("error " + code + " " + msg);
        }

        public void onCancel(String msg) {
            results.add("cancel " + msg);
        }
    };
    private Activity activity;
    private PlayBillingStandIn play;

    @Before
    public void setUp() {
        GaeaUser.gaeaUserInstance = null; // no login left by an earlier test
        activity = SdkTestSupport.initSdk();
        GaeaGame.setLanguage(activity, "en"); // the quick init leaves the language to the game
        GaeaGamePay.init(activity);
        // A new billing service per test, so products and owned purchases do not carry over. Until
        // bindPlay runs, nothing answers the billing bind, and the SDK reports billing as
        // unavailable.
        play = new PlayBillingStandIn(activity.getApplicationContext());
    }

    /** Lets the Play billing stand-in answer the billing bind, as the Play app would, selling GEM. */
    private void bindPlay() throws Exception {
        play.addProduct(GEM, "US$4.99", 4990000, "USD", "300 Gems");
        // The shadow binds this exact intent, action plus Play's package, to play, so the SDK's
        // bind with the same action and package connects to it.
        Intent bind = new Intent(PlayBillingStandIn.ACTION_BIND).setPackage("com.android.vending");
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), play);
    }

    /**
     * Registers a guest named after the device id and blocks until the login callback answers. The
     * test fails unless the answer is success and the SDK then reports a login.
     */
    private void loginAsGuest() {
        GaeaUserEntityRq rq = new GaeaUserEntityRq();
        rq.setName(GaeaGameUtil.getLocalDeviceId(activity));
        rq.setType("guest");
        // A one-element array lets the anonymous listener store its answer where the polling
        // lambda can read it; null means no answer yet.
        final String[] r = new String[1];
        GaeaGameAccountLoginManager.gaeaFastRegist(activity, rq, null, new IGaeaLoginCenterListener() {
            public void onSuccess(String type, String message, String data) {
                r[0] = "ok";
            }

            public void onError(String type, String message, String data) {
                r[0] = message;
            }
        });
        assertTrue(idleUntil(() -> r[0] != null, 10000));
        assertEquals("ok", r[0]);
        assertTrue(GaeaGame.isLogin());
    }

    private String next() {
        // Fails with "no pay result" if the listener stays silent for the whole wait.
        assertTrue("no pay result", idleUntil(() -> !results.isEmpty(), 10000));
        return results.remove(0);
    }

    private static View view(Activity a, String id) {
        // Resolves the id by its resource name at run time, so the tests can reach the SDK's
        // layouts by the names they use.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Waits until host started Play's buy intent for result 1001; gives the purchase screen's intent. */
    private Intent buyIntent(Activity host) {
        ShadowActivity sh = shadowOf(host);
        // Also stops waiting as soon as a result arrives, so an early error ends the wait instead
        // of running out the 10000 limit. The assertion message then shows that result.
        assertTrue(idleUntil(() -> sh.getLastIntentSenderRequest() != null || !results.isEmpty(), 10000));
        assertEquals(results.toString(), 1001, sh.getLastIntentSenderRequest().requestCode);
        // Gives back the activity intent the host recorded last, which the tests pass on as the
        // purchase screen's intent.
        return sh.getNextStartedActivity();
    }

    /** What Play's purchase screen answers (resultCode, data) for that buy intent. */
    private static Object[] playScreen(Intent buy) {
        // Only create() runs, which is enough for the screen to set its result; callers cast the
        // two elements back to Integer and Intent.
        Activity screen = Robolectric.buildActivity(PlayBillingStandIn.PurchaseScreen.class, buy).create().get();
        return new Object[]{shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent()};
    }

    private static String purchaseData(String orderNo) throws Exception {
        // Purchase data in the shape Play returns, with the order number as developerPayload so
        // the SDK can match it to its order. The token is built from the order, e.g. "GQ1001-old"
        // gives "token-GQ1001-old".
        return new JSONObject().put("orderId", "GPA.1").put("packageName", "com.welbetec.gaeagame").put("productId", GEM)
                .put("purchaseTime", 1).put("purchaseState", 0).put("developerPayload", orderNo)
                .put("purchaseToken", "token-" + orderNo).toString();
    }

    @Test
    public void googlePlayUnpaidPurchaseEndsInCancel() throws Exception {
        bindPlay();
        loginAsGuest();
        GaeaGamePay.gaeaPay(activity, "s1", "r1", "g-1", GEM, "ext", listener);
        Intent buy = buyIntent(activity);
        assertEquals(GEM, buy.getStringExtra("sku"));
        // the developer payload is the order the stand-in server created
        assertTrue(buy.getStringExtra("developerPayload"), buy.getStringExtra("developerPayload").startsWith("GQ1001"));
        Object[] answer = playScreen(buy);
        assertEquals(Activity.RESULT_CANCELED, answer[0]);
        // The screen's result reaches the SDK only by this call; here it becomes the listener's
        // cancel.
        GaeaGamePay.onActivityResult(activity, 1001, (Integer) answer[0], (Intent) answer[1]);
        assertEquals("cancel Payment cancelled", next());
    }

    @Test
    public void googlePlayRefusesWithoutPlayAnUnknownProductAndAnAbsentModule() throws Exception {
        loginAsGuest();
        // No bindPlay yet, so billing is unavailable. Only the start of the message is checked.
        GaeaGamePay.gaeaPay(activity, "s1", "r1", "g-1", GEM, "ext", listener);
        String r = next();
        assertTrue(r, r.startsWith("error 4002 Billing unavailable"));

        bindPlay();
        // Billing is bound now, but this product is not registered, so the SDK refuses before
        // starting any buy intent, as the null request below confirms.
        GaeaGamePay.gaeaPay(activity, "s1", "r1", "g-1", "com.welbetec.gem.60", "ext", listener);
        assertEquals("error 4002 pay fail, google product is not exists", next());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        // PAY_CHANNEL is static, and nothing in this class restores it. The missing module is
        // reported as error -1 with the class name as the message.
        GaeaGamePayConstant.PAY_CHANNEL = 2; // MyCard: a module left out of this build
        GaeaGamePay.gaeaPay(activity, "s1", "r1", "g-1", GEM, "ext", listener);
        assertEquals("error -1 com.welbetec.gaeagame.mycard.GaeaMyCardPay", next());
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyEndsInError() throws Exception {
        bindPlay();
        loginAsGuest();
        GaeaGamePay.gaeaPay(activity, "s1", "r1", "g-1", GEM, "ext", listener);
        String order = buyIntent(activity).getStringExtra("developerPayload");
        // Response code 0 and a payload that matches the created order leave the signature as the
        // only thing that can fail.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData(order))
                .putExtra("INAPP_DATA_SIGNATURE", NO_SIGNATURE);
        GaeaGamePay.onActivityResult(activity, 1001, Activity.RESULT_OK, data);
        assertEquals("error 4002 IabResult: Signature verification failed. (response -1003)", next());
    }

    @Test
    public void notLoggedInPaysNothingAndOpensNoPage() {
        GaeaGamePay.gaeaPay(activity, "s1", "r1", "g-1", GEM, "ext", listener);
        // Compared without idling: the error arrives during gaeaPay itself.
        assertEquals("[error -1 未登录，初始化失败]", results.toString()); // at once: no request was made
        // Counts are compared rather than expecting zero dialogs, since the shown-dialog list is
        // not cleared here.
        int dialogs = ShadowDialog.getShownDialogs().size();
        GaeaGamePay.gaeaWebPay(activity, "r1", "Hero", "s1", "ext");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void severalChannelsShowTheProductAndConfirmStartsGooglePlay() throws Exception {
        bindPlay();
        loginAsGuest();
        GaeaGamePayConstant.PAY_CHANNEL = 3; // Google and MyCard
        // With more than one channel, gaeaPay opens GaeaGamePurchaseActivity instead of Play's buy
        // intent.
        GaeaGamePay.gaeaPay(activity, "s1", "r1", "g-2", GEM, "ext", listener);
        assertTrue(idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null || !results.isEmpty(), 10000));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(results.toString(), GaeaGamePurchaseActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(GaeaGamePurchaseActivity.class, intent).setup().get();
        assertEquals("300 Gems", text(screen, "tv_pay_goodname"));
        // The price Play listed as "US$4.99" is shown split into the sign "$" and the amount
        // "4.99".
        assertEquals("$", text(screen, "tv_currency_symbo"));
        assertEquals("4.99", text(screen, "tv_pay_amount"));
        assertTrue(view(screen, "btn_pay_google").isSelected());
        assertEquals(View.VISIBLE, view(screen, "btn_pay_mycard").getVisibility());
        assertEquals(View.GONE, view(screen, "btn_pay_dgd").getVisibility());

        // Confirm starts the Google purchase from the screen itself, so the buy intent and its
        // result belong to the screen, not to the host activity.
        view(screen, "pay_confirm").performClick();
        Object[] answer = playScreen(buyIntent(screen));
        shadowOf(screen).callOnActivityResult(1001, (Integer) answer[0], (Intent) answer[1]);
        assertEquals("cancel Payment cancelled", next());
        // A cancelled purchase leaves the screen open; only the close button finishes it.
        assertFalse(screen.isFinishing());
        view(screen, "pay_close").performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void purchaseScreenShowsCurrencySignAndSelectsOneChannel() {
        // The screen is built straight from a GaeaGamePayInfo extra, with no login or billing, to
        // check display and selection alone.
        GaeaGamePayConstant.PAY_CHANNEL = 3;
        GaeaGamePayInfo info = new GaeaGamePayInfo();
        info.setProductName("150 Gems");
        info.setProductCurrency("TWD");
        info.setProductPrice("150");
        Activity screen = Robolectric.buildActivity(GaeaGamePurchaseActivity.class,
                new Intent(activity, GaeaGamePurchaseActivity.class).putExtra("gaeaPayInfo", info)).setup().get();
        assertEquals("NT$", text(screen, "tv_currency_symbo"));
        view(screen, "btn_pay_mycard").performClick();
        assertTrue(view(screen, "btn_pay_mycard").isSelected());
        // Selecting one channel clears the selection on the other.
        assertFalse(view(screen, "btn_pay_google").isSelected());
        view(screen, "pay_confirm").performClick(); // the MyCard module is absent: the screen just closes
        assertTrue(screen.isFinishing());
    }

    @Test
    public void developerChannelIsVerifiedByTheServerAndSucceeds() {
        loginAsGuest();
        // A static value left set after this test. No Play billing is bound, and this product is
        // unknown to Play, yet the payment succeeds through the server's check.
        GaeaConfig.pay_channel_id = 15;
        // the server checks that the order's product is the configured developer product
        GaeaGamePay.gaeaPay(activity, "s1", "r1", "g-3", "com.welbetec.gem.60", "ext", listener);
        assertEquals("success 支付成功", next());
    }

    @Test
    public void replacementOrdersAfterLoginReportNothingWhenNothingIsOwned() throws Exception {
        bindPlay();
        // Set directly because no gaeaPay call supplies a listener for orders checked after login.
        GaeaGamePay.gaeaPayListener = listener;
        loginAsGuest();
        // The login binds billing once; with nothing owned, idling delivers no result.
        assertEquals(1, shadowOf(activity.getApplication()).getBoundServiceConnections().size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", results.toString());

        // an owned purchase that Play did not sign is refused by the signature check
        play.addOwned(GEM, purchaseData("GQ1001-old"), NO_SIGNATURE);
        // Logging in again checks owned purchases again, now finding the unsigned one.
        loginAsGuest();
        assertEquals("error 4002 pay fail, Purchase signature verification failed.", next());
    }

    @Test
    public void webPayOpensTheSignedPageAndReportsItsPurchase() throws Exception {
        loginAsGuest();
        GaeaGamePay.gaeaWebPay(activity, "r1", "Hero", "s1", "ext");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GaeaGamePayWebDialog);
        WebView web = webView(dialog.getWindow().getDecorView());
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL must point at the test server's webpay path and carry the current login
        // token and a sign.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + SdkTestSupport.server().port() + "/pay/webpay?")
                && url.contains("loginToken=" + GaeaUser.getInstance().loginToken) && url.contains("sign="));
        // the stand-in checks the sign and the login token before it serves the page
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // Cleared so that only the events sent by the page's result below are counted.
        AppsFlyerLib.EVENTS.clear();
        AppEventsLogger.EVENTS.clear();
        ((GaeaGamePayWebDialog.JavaScriptInterface) shadowOf(web).getJavascriptInterface("android")).sendResult(
                "{\"retCode\":1,\"data\":{\"orderId\":\"W1\",\"productId\":\"" + GEM + "\",\"price\":\"4.99\",\"currency\":\"USD\"}}");
        assertEquals("[af_purchase {af_content_id=W1, af_content_type=webpay, af_currency=USD, af_revenue=4.99}]",
                AppsFlyerLib.EVENTS.toString());
        assertTrue(AppEventsLogger.EVENTS.toString(), AppEventsLogger.EVENTS.get(0).startsWith("fb_mobile_purchase")
                && AppEventsLogger.EVENTS.get(0).contains("_valueToSum=4.99"));

        // the page's alerts carry the SDK icon
        shadowOf(web).getWebChromeClient().onJsAlert(web, url, "Paid", Shadow.newInstanceOf(JsResult.class));
        assertNotEquals(0, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getIconId());
        // The close button is the last child of the web view's grandparent; clicking it dismisses
        // the dialog.
        ViewGroup frame = (ViewGroup) web.getParent().getParent();
        frame.getChildAt(frame.getChildCount() - 1).performClick(); // the close button
        assertFalse(dialog.isShowing());
    }
}
