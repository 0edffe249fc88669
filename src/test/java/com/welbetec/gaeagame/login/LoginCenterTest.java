/*
 * Drives the login center after init against the local server. It covers the policy dialog on
 * first run, guest login, a Gaea account's register, login and password reset, and the
 * saved-accounts page with its select and delete. It also covers Facebook, Google and Twitter
 * logins with their failures, and logout. Results reach a synchronized list through the login
 * center listener, each as success or error with the login type, and next() waits for the oldest
 * and takes it. setUp inits the SDK and waits for the update prompt; showCenter declines that
 * prompt once, and only then does login go on. openCenter clears the policy flag so the center
 * opens directly, and clickIcon presses an icon by its logo code through the grid's adapter.
 */
package com.welbetec.gaeagame.login;

import static com.welbetec.gaeagame.support.SdkTestSupport.idleUntil;
import static com.welbetec.gaeagame.support.SdkTestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.IGaeaCallbackListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaLogoImage;
import com.welbetec.gaeagame.base.android.utils.GaeaZKToast;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameGaeaLoginNotice;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.login.authorization.facebook.GaeaGameFaceBookHttpAuthorizationObject;
import com.welbetec.gaeagame.login.authorization.googleplus.GaeaGameGoogleAuthReciveResponseActivity;
import com.welbetec.gaeagame.login.authorization.twitter.GaeaGameTwitterHttpAuthorizationObject;
import com.welbetec.gaeagame.server.GaeaServerStandIn;
import com.welbetec.gaeagame.support.SdkTestSupport;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login center against the server stand-in: policy, guest, Gaea account, saved accounts, outside logins, logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginCenterTest {
    /**
     * Synchronized so that a listener call from another thread does not race with the test's
     * reads.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final IGaeaLoginCenterListener listener = new IGaeaLoginCenterListener() {
        // Success keeps the data, a JSON string starting with user_id; error keeps the message
        // instead, so failures compare by their text.
        public void onSuccess(String type, String message, String data) {
            results.add("success " + type + " " + data);
        }

        public void onError(String type, String message, String data) {
            results.add("error " + type + " " + message);
        }
    };
    private Activity activity;
    /**
     * The update prompt raised by this init; set to null once it has been declined.
     */
    private AlertDialog updatePrompt;

    /** A new game activity inits the SDK (the SDK's own teardown ends an earlier one). */
    @Before
    public void setUp() {
        // Remembers the latest alert so that the wait below finds the prompt from this init, not
        // one left by an earlier test.
        AlertDialog earlier = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        activity = SdkTestSupport.initSdk();
        // The saved-accounts page is a singleton that outlives the activity, so this flag is set
        // again before every test.
        GaeaGameLoginCenterTwice.getInstance().isOnlyGuest = true;
        // the stand-in offers version 2: login waits for the player's answer to the update prompt
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != earlier, 10000));
        updatePrompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private String next() {
        // Idles for up to 10000 ms, then removes the oldest result.
        assertTrue("no login result", idleUntil(() -> !results.isEmpty(), 10000));
        return results.remove(0);
    }

    private <T extends View> T view(Dialog dialog, String id) {
        // SDK views are found by their id name within the app package.
        return dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private String text(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /** The game asks for the login center; the first time, the player declines the update first. */
    private void showCenter() {
        GaeaGameLogin.getInstance().showGaeaLoginCenter(activity, listener);
        // Idles so that the center, or the dialog before it, is in place before anything is
        // clicked.
        shadowOf(activity.getMainLooper()).idle();
        // Only the first call after a setUp finds the prompt; declining it lets the waiting login
        // go on.
        if (updatePrompt != null) {
            updatePrompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            updatePrompt = null;
            shadowOf(activity.getMainLooper()).idle();
        }
    }

    private void openCenter() {
        // With the policy flag false, the center opens without the policy dialog.
        GaeaGameSharedPreferencesUtil.setPolicyShow(activity, false);
        showCenter();
    }

    /** Clicks the icon of that logo code in the login center's grid. */
    private void clickIcon(int logo) {
        // The adapter is static; building the row view for the matching logo and clicking its
        // iv_icon starts that login.
        GaeaGameLoginCenter.LoginIconGvAdapter adapter = GaeaGameLoginCenter.loginIconGvAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.list.get(i).getLogoName() == logo) {
                View item = adapter.getView(i, null, GaeaGameLoginCenter.gv_logincenter);
                item.findViewById(activity.getResources().getIdentifier("iv_icon", "id", activity.getPackageName())).performClick();
                shadowOf(activity.getMainLooper()).idle();
                return;
            }
        }
        // A logo code not in the grid means the center lacks that login, which fails the test.
        throw new AssertionError("no icon " + logo);
    }

    private String loginAsGuest() throws Exception {
        openCenter();
        clickIcon(GaeaGameLoginCenter.GUESTLOGO);
        String r = next();
        // A guest success is followed by the user data JSON after the prefix.
        assertTrue(r, r.startsWith("success guest "));
        return r;
    }

    /** Opens the Gaea account dialog from the login center's Gaea icon. */
    private Dialog gaeaDialog() {
        // Rebuilds the login center on the current activity without showCenter, then opens the
        // Gaea account dialog from its icon.
        GaeaGameLoginCenter.gaeaLoginCenter(activity, listener, true);
        clickIcon(GaeaGameLoginCenter.GAEALOGO);
        return GaeaGameLoginRegist.getInstance().dialogLoginCenter;
    }

    private void submit(Dialog d, String name, String pwd) {
        ((EditText) view(d, "et_username")).setText(name);
        ((EditText) view(d, "et_userpsw")).setText(pwd);
        view(d, "btn_zc_registorlogin").performClick();
    }

    /** The latest shown dialog of that type, or null. */
    private static Dialog shown(Class<?> type) {
        // Searches newest first, so a later dialog of the same type wins over an earlier one.
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i))) {
                return all.get(i);
            }
        }
        return null;
    }

    /** Plays the sign-in page: asks it as user "name" and hands its redirect to the dialog's web client. */
    private static void signInOnPage(Dialog dialog, String name) throws Exception {
        WebView web = webView(dialog.getWindow().getDecorView());
        // Requests the URL the dialog last loaded with the user name added, as the page does after
        // a sign-in; the server answers with a 302 to the callback.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + "&user=" + name).openConnection();
        // Redirects are not followed, so the Location header can be read.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        // Passing the callback URL to onPageStarted, as the web view would when it starts loading
        // the redirect, is how the dialog gets the login result.
        shadowOf(web).getWebViewClient().onPageStarted(web, c.getHeaderField("Location"), null);
    }

    @Test
    public void firstRunShowsThePolicyThenTheLoginCenter() throws Exception {
        // No openCenter here: the policy flag is still set, so the policy dialog comes before the
        // center.
        showCenter();
        Dialog policy = GaeaGameUserAgreementPolicyDialog.getInstance().userAgreementDialog;
        assertTrue(policy.isShowing());
        TextView agreement = view(policy, "tv_registagreement"), privacy = view(policy, "tv_registpolicy");
        // Both texts load asynchronously, so the wait allows up to 10000 ms.
        assertTrue(idleUntil(() -> agreement.getText().toString().contains("Gem Quest terms of use")
                && privacy.getText().toString().contains("Gem Quest privacy policy"), 10000));
        assertFalse((agreement.getText() + "" + privacy.getText()).contains("<")); // plain text, not a page
        // accept_privacy 1 ticks both; untick both, then the agree button waits for both ticks
        View agree = view(policy, "btn_xieyi_commit");
        // Both boxes start ticked; these two clicks untick them, which disables the agree button.
        view(policy, "rl_myagreet1").performClick();
        view(policy, "rl_myagreet2").performClick();
        assertFalse(agree.isEnabled());
        // Ticking only the first keeps the button disabled, with the first box ticked and the
        // second not.
        view(policy, "rl_myagreet1").performClick();
        assertFalse(agree.isEnabled());
        assertEquals(View.VISIBLE, view(policy, "im_agree_kuang1").getVisibility());
        assertEquals(View.VISIBLE, view(policy, "im_unagree_kuang2").getVisibility());
        view(policy, "rl_myagreet2").performClick();
        assertTrue(agree.isEnabled());

        // Agreeing closes the policy, stores that it was shown, and opens the login center with
        // its icon grid.
        agree.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(policy.isShowing());
        assertFalse(GaeaGameSharedPreferencesUtil.getPolicyShow(activity));
        assertTrue(GaeaGameLoginCenter.dialogLoginCenter.isShowing());
        List<Integer> logos = new ArrayList<Integer>();
        for (GaeaLogoImage i : GaeaGameLoginCenter.loginIconGvAdapter.list) {
            logos.add(i.getLogoName());
        }
        assertEquals("[1, 2, 3, 4, 5]", logos.toString()); // loginbtn_ext 31
    }

    @Test
    public void guestRegistersTheDeviceAndLogsIn() throws Exception {
        String r = loginAsGuest();
        // The data after the prefix is JSON carrying user_id and a non-empty sign.
        JSONObject data = new JSONObject(r.substring("success guest ".length()));
        assertEquals(GaeaGame.LOGIN_AUTH_USERID, data.getString("user_id"));
        assertFalse(data.getString("sign").isEmpty());
        assertTrue(GaeaGame.isLogin());
        // The guest is saved as the only account, with type guest and the same user id.
        List<GaeaGameGaeaAccount> saved = GaeaGameDBDao.getInstance(activity).selectGaeaAccounts();
        assertEquals(1, saved.size());
        assertEquals("guest", saved.get(0).getType());
        assertEquals(data.getString("user_id"), saved.get(0).getUserId());
        // The welcome toast's text view is a private static field, read by reflection; its text is
        // welcome, guest, a space and the user id.
        Field toast = GaeaZKToast.class.getDeclaredField("zktoast_tv_message");
        toast.setAccessible(true);
        assertEquals(text("welcome") + text("guest") + " " + data.getString("user_id"),
                ((TextView) toast.get(null)).getText().toString());
        assertNotNull(GaeaGameGaeaLoginNotice.rootViewNotice); // message 7: the notice of the banners
    }

    @Test
    public void gaeaAccountRegistersAndLogsInWithItsPassword() throws Exception {
        openCenter();
        clickIcon(GaeaGameLoginCenter.GAEALOGO);
        Dialog d = GaeaGameLoginRegist.getInstance().dialogLoginCenter;
        assertTrue(d.isShowing());
        // A fresh address each run, so the registration is always new.
        String mail = "ann" + System.nanoTime() + "@example.com";
        // Switches the dialog to register before the form is submitted.
        view(d, "tv_zc_justregist").performClick();
        submit(d, mail, "secret12");
        assertTrue(next().startsWith("success regist {\"user_id\""));
        // The registered address is saved as the first account.
        assertEquals(mail, GaeaGameDBDao.getInstance(activity).selectGaeaAccounts().get(0).getAccount());

        openCenter(); // the saved accounts: forgot password and back, then "other account" shows the grid
        // Forgot password opens the Gaea dialog; its back button returns to the saved-accounts
        // page.
        GaeaGameLoginCenterTwice.getInstance().tv_lg_forgotpsw.performClick();
        view(GaeaGameLoginRegist.getInstance().dialogLoginCenter, "im_zc_fh").performClick();
        // "Other account" shows the grid with a back button and without the guest icon.
        GaeaGameLoginCenterTwice.getInstance().tv_lg_another.performClick();
        assertTrue(GaeaGameLoginCenter.dialogLoginCenter.isShowing());
        assertEquals(View.VISIBLE, GaeaGameLoginCenter.btnBack.getVisibility());
        for (GaeaLogoImage i : GaeaGameLoginCenter.loginIconGvAdapter.list) {
            assertTrue(i.getLogoName() != GaeaGameLoginCenter.GUESTLOGO);
        }
        clickIcon(GaeaGameLoginCenter.GAEALOGO);
        view(GaeaGameLoginRegist.getInstance().dialogLoginCenter, "im_zc_fh").performClick(); // once: the grid
        assertTrue(GaeaGameLoginCenter.dialogLoginCenter.isShowing());
        // Back from the grid hides it and shows the saved-accounts page again.
        GaeaGameLoginCenter.btnBack.performClick();
        assertFalse(GaeaGameLoginCenter.dialogLoginCenter.isShowing());
        assertTrue(GaeaGameLoginCenterTwice.getInstance().dialog.isShowing());

        // A wrong password returns the server's own error message under the type gaea.
        submit(gaeaDialog(), mail, "wrong99");
        assertEquals("error gaea 账号或密码错误", next());
        // setUp inits a new activity and waits for a new prompt; gaeaDialog opens the center
        // directly, so that prompt is never declined, and the login still succeeds.
        setUp(); // the game's activity is recreated; its Gaea page logs in
        submit(gaeaDialog(), mail, "secret12");
        assertTrue(next().startsWith("success gaea {\"user_id\""));
        assertTrue(GaeaGame.isLogin());
    }

    @Test
    public void gaeaAccountRefusesEmptyFieldsAndResetsPasswords() throws Exception {
        openCenter();
        clickIcon(GaeaGameLoginCenter.GAEALOGO);
        Dialog d = GaeaGameLoginRegist.getInstance().dialogLoginCenter;
        // A name of only spaces is refused locally with the name_is_null toast: no request is
        // sent, no result arrives and nothing is saved.
        submit(d, "  ", "secret12");
        assertEquals(text("name_is_null"), ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        assertTrue(GaeaGameDBDao.getInstance(activity).isNoGaeaAccount());

        // Registers first, so that the reset below uses a known address.
        view(d, "tv_zc_justregist").performClick();
        String mail = "bo" + System.nanoTime() + "@example.com";
        submit(d, mail, "secret12");
        assertTrue(next().startsWith("success regist"));

        d = gaeaDialog();
        // The forgot page shows its own commit button.
        view(d, "tv_zc_forgotpsw").performClick();
        EditText email = view(d, "et_username"); // the forget page's field comes first
        assertEquals(View.VISIBLE, view(d, "btn_fgpsw_commit").getVisibility());
        email.setText(mail);
        view(d, "btn_fgpsw_commit").performClick();
        // Resetting a registered address shows the server's reply text as a toast.
        assertTrue(idleUntil(() -> "成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // An address never registered gets the server's other reply.
        email.setText("nobody" + System.nanoTime() + "@example.com");
        view(d, "btn_fgpsw_commit").performClick();
        assertTrue(idleUntil(() -> "邮箱未注册".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void savedAccountsLogInAgainAndAreSelectedAndDeleted() throws Exception {
        // The guest login saves one account; a second, a Gaea account, is written straight into
        // the database.
        JSONObject guest = new JSONObject(loginAsGuest().substring("success guest ".length()));
        GaeaGameDBDao.getInstance(activity).insertGaeaAccount("gaea", "bob@example.com", "bob@example.com", "pw",
                "u-bob", "4", "login");

        openCenter(); // an account is saved: the "login twice" page
        GaeaGameLoginCenterTwice twice = GaeaGameLoginCenterTwice.getInstance();
        assertTrue(twice.dialog.isShowing());
        // The page shows the last logged-in account, here the guest, with the guest logo as its
        // background.
        assertEquals(text("guest") + " " + guest.getString("user_id"), twice.userName.getText().toString());
        assertEquals(activity.getResources().getIdentifier("com_gaeagame_logintwice_guest_logo", "drawable",
                activity.getPackageName()), shadowOf(twice.im_typelogo.getBackground()).getCreatedFromResId());
        // Commit logs in again as the same guest user id.
        twice.btn_commit.performClick();
        assertTrue(next().startsWith("success guest {\"user_id\":\"" + guest.getString("user_id")));

        openCenter();
        twice = GaeaGameLoginCenterTwice.getInstance();
        // Both saved accounts are listed; their order is not assumed, so bob's index is looked up.
        assertEquals(2, twice.optionsAdapter.getCount());
        int bob = twice.mOriginalValues.get(0).getUser_id().equals("u-bob") ? 0 : 1;
        ViewHolderLoginList row = (ViewHolderLoginList) twice.optionsAdapter.getView(bob, null, twice.listView).getTag();
        // Selecting bob's row puts his account name on the page.
        row.textView.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("bob@example.com", twice.userName.getText().toString());
        // The delete icon asks first; confirming removes bob from the database and the list, and
        // the page falls back to the guest.
        row.imageView.performClick();
        shadowOf(activity.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(GaeaGameDBDao.getInstance(activity).selectGaeaAccount("u-bob"));
        assertEquals(1, twice.optionsAdapter.getCount());
        assertEquals(text("guest") + " " + guest.getString("user_id"), twice.userName.getText().toString());

        // Deleting the last account leaves both account tables empty, and the icon grid is shown
        // again.
        row = (ViewHolderLoginList) twice.optionsAdapter.getView(0, null, twice.listView).getTag();
        row.imageView.performClick();
        shadowOf(activity.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(GaeaGameDBDao.getInstance(activity).isNoGaeaAccount());
        assertTrue(GaeaGameDBDao.getInstance(activity).isNoGaeaAccountTwice());
        assertTrue(GaeaGameLoginCenter.dialogLoginCenter.isShowing()); // the icon grid again
    }

    @Test
    public void anOtherRowOnARecycledRowViewDeletesNothing() throws Exception {
        loginAsGuest();
        // An account of type other, next to the guest.
        GaeaGameDBDao.getInstance(activity).insertGaeaAccount("other", "x", "x", "pw", "u-x", "1", "login");
        openCenter();
        GaeaGameLoginCenterTwice twice = GaeaGameLoginCenterTwice.getInstance();
        int other = twice.mOriginalValues.get(0).getType().equals("other") ? 0 : 1;
        // The guest's row view is passed back as convertView for the other row, the way a list
        // reuses rows on scroll.
        View recycled = twice.optionsAdapter.getView(1 - other, null, twice.listView); // the guest's row view
        ViewHolderLoginList row = (ViewHolderLoginList) twice.optionsAdapter.getView(other, recycled, twice.listView).getTag();
        Dialog before = ShadowDialog.getLatestDialog();
        // Delete on that row must not act on the guest the recycled view held, so no new dialog
        // may appear.
        row.imageView.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog()); // no prompt to delete the guest
    }

    @Test
    public void facebookWebLoginEndsInAFacebookLogin() throws Exception {
        openCenter();
        clickIcon(GaeaGameLoginCenter.FACEBOOKLOGO);
        // The Facebook login is a dialog with a web view; its first URL is the token page carrying
        // this game's client id.
        Dialog dialog = shown(GaeaGameFaceBookHttpAuthorizationObject.class);
        String url = shadowOf(webView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith(GaeaGameHttpConstant.fb_Token) && url.contains("client_id=100200300400"));
        // The redirect finishes the login, and the account is saved with type facebook.
        signInOnPage(dialog, "Fay");
        assertTrue(next().startsWith("success facebook {\"user_id\""));
        assertEquals("facebook", GaeaGameDBDao.getInstance(activity).selectGaeaAccounts().get(0).getType());
    }

    /** Each failure on the way reaches the listener: the user's refusal, the token exchange, the profile. */
    @Test
    public void facebookFailuresReachTheListener() throws Exception {
        openCenter();
        clickIcon(GaeaGameLoginCenter.FACEBOOKLOGO);
        WebView web = webView(shown(GaeaGameFaceBookHttpAuthorizationObject.class).getWindow().getDecorView());
        // An error parameter on the callback URL reports a cancel.
        shadowOf(web).getWebViewClient().onPageStarted(web, GaeaConfig.callbackurl_fb + "?error=access_denied", null);
        assertEquals("error facebook cancelled", next());
        String token = GaeaGameHttpConstant.fb_ACCESS_TOKEN;
        // Breaks the token exchange URL so that step fails with a network error; it is restored
        // before the next step.
        GaeaGameHttpConstant.fb_ACCESS_TOKEN = token.replace("access_token", "none");
        clickIcon(GaeaGameLoginCenter.FACEBOOKLOGO);
        signInOnPage(shown(GaeaGameFaceBookHttpAuthorizationObject.class), "Fay");
        assertEquals("error facebook Network error.", next());
        GaeaGameHttpConstant.fb_ACCESS_TOKEN = token;
        // Now the profile request fails instead, with the same error message.
        GaeaGameHttpConstant.fb_user += "x";
        clickIcon(GaeaGameLoginCenter.FACEBOOKLOGO);
        signInOnPage(shown(GaeaGameFaceBookHttpAuthorizationObject.class), "Fay");
        assertEquals("error facebook Network error.", next());
    }

    @Test
    public void googleSignInResultLogsInOrReportsTheCancel() throws Exception {
        openCenter();
        // Google login starts GaeaGameGoogleAuthReciveResponseActivity, which in turn asks for the
        // Google sign-in result.
        clickIcon(GaeaGameLoginCenter.GOOGLELOGO);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GaeaGameGoogleAuthReciveResponseActivity.class.getName(), started.getComponent().getClassName());
        GaeaGameGoogleAuthReciveResponseActivity google = Robolectric
                .buildActivity(GaeaGameGoogleAuthReciveResponseActivity.class, started).setup().get();
        Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        // An OK result with an id and display name logs in and saves a google account.
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_ID, "g-42").putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Gus"));
        assertTrue(next().startsWith("success google {\"user_id\""));
        assertEquals("google", GaeaGameDBDao.getInstance(activity).selectGaeaAccounts().get(0).getType());

        google = Robolectric.buildActivity(GaeaGameGoogleAuthReciveResponseActivity.class, started).setup().get();
        signIn = shadowOf(google).getNextStartedActivityForResult().intent;
        // A cancel reports code 12501 under the activity's name and finishes the activity.
        shadowOf(google).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(next().startsWith("error GaeaGameGoogleAuthReciveResponseActivity 12501"));
        assertTrue(google.isFinishing());

        // the server's reply does not parse (account type "x"): the error, its toast, the progress closed
        Field f = GaeaServerStandIn.class.getDeclaredField("accounts");
        // The server's accounts map is private, so it is reached by reflection to add an account
        // whose type is not a number.
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, JsonObject> accounts = (Map<String, JsonObject>) f.get(SdkTestSupport.server());
        accounts.put("google:g-7", JsonParser.parseString("{\"guid\":\"7\",\"loginAccount\":\"g-7\","
                + "\"account_type\":\"x\",\"is_email\":\"0\",\"email\":\"\"}").getAsJsonObject());
        google = Robolectric.buildActivity(GaeaGameGoogleAuthReciveResponseActivity.class, started).setup().get();
        signIn = shadowOf(google).getNextStartedActivityForResult().intent;
        // The same sign-in with id g-7, matching the key added above, so the reply carries the
        // type x.
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA_ID, "g-7"));
        assertEquals("error google For input string: \"x\"", next());
        assertTrue(idleUntil(() -> "For input string: \"x\"".equals(ShadowToast.getTextOfLatestToast())
                && !ShadowDialog.getLatestDialog().isShowing(), 10000));
    }

    @Test
    public void twitterAuthorizationEndsInATwitterLogin() throws Exception {
        openCenter();
        clickIcon(GaeaGameLoginCenter.TWITTERLOGO);
        // Twitter first fetches a request token, so its dialog appears only after that call
        // returns.
        assertTrue(idleUntil(() -> shown(GaeaGameTwitterHttpAuthorizationObject.class) != null, 10000));
        Dialog dialog = shown(GaeaGameTwitterHttpAuthorizationObject.class);
        String url = shadowOf(webView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
        // The page asks the user to authorize that request token.
        assertTrue(url, url.startsWith(GaeaGameHttpConstant.twitterAuthorizeUrl + "?oauth_token="));
        signInOnPage(dialog, "Tia");
        assertTrue(next().startsWith("success twitter {\"user_id\""));
        // The nick name from the access reply is kept in a static field and saved with the
        // account.
        assertEquals("Tia", GaeaGameTwitterHttpAuthorizationObject.nick_name);
        assertEquals("Tia", GaeaGameDBDao.getInstance(activity).selectGaeaAccounts().get(0).getNick());

        clickIcon(GaeaGameLoginCenter.TWITTERLOGO); // again, and the user refuses on the page
        // Waits for a new dialog, not the one from the first login.
        assertTrue(idleUntil(() -> shown(GaeaGameTwitterHttpAuthorizationObject.class) != dialog, 10000));
        Dialog refused = shown(GaeaGameTwitterHttpAuthorizationObject.class);
        WebView web = webView(refused.getWindow().getDecorView());
        // A denied parameter on the callback reports a cancel and closes the dialog.
        shadowOf(web).getWebViewClient().onPageStarted(web, GaeaConfig.oauthCallback_twitter + "?denied=x", null);
        assertEquals("error twitter cancelled", next());
        assertFalse(refused.isShowing());
    }

    @Test
    public void twitterNetworkFailuresReachTheListener() throws Exception {
        openCenter();
        String requestToken = GaeaGameHttpConstant.twitterRequestForTokenUrl;
        GaeaGameHttpConstant.twitterRequestForTokenUrl += "x"; // no such call
        clickIcon(GaeaGameLoginCenter.TWITTERLOGO);
        // The request-token call fails before any dialog is shown.
        assertEquals("error twitter Network error", next());
        GaeaGameHttpConstant.twitterRequestForTokenUrl = requestToken;
        // With the request token restored, breaking the access-token URL moves the failure to
        // after sign-in, and the dialog closes.
        GaeaGameHttpConstant.twitterAccessTokenUrl += "x";
        clickIcon(GaeaGameLoginCenter.TWITTERLOGO);
        assertTrue(idleUntil(() -> shown(GaeaGameTwitterHttpAuthorizationObject.class) != null, 10000));
        Dialog dialog = shown(GaeaGameTwitterHttpAuthorizationObject.class);
        signInOnPage(dialog, "Tia");
        assertEquals("error twitter Network error", next());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutEndsTheLogin() throws Exception {
        loginAsGuest();
        assertTrue(GaeaGame.isLogin());
        final String[] got = new String[1];
        // Logout calls back before it returns, so the result can be checked on the next line.
        GaeaGameLogin.getInstance().gaeaLoginCenterLogout(activity, new IGaeaCallbackListener() {
            public void onSuccess(String msg) {
                got[0] = "success";
            }

            public void onError(int code, String msg) {
                got[0] = "error";
            }

            public void onCancel(String msg) {
                got[0] = "cancel";
            }
        });
        assertEquals("success", got[0]);
        assertFalse(GaeaGame.isLogin());
        // After logout the token is empty, not null.
        assertEquals("", GaeaGame.LOGIN_AUTH_TOKEN);
    }
}
