/*
 * Runs Google login through the Google Sign-In client. onCreate records the instance in a static
 * field and builds a client that also requests email. onStart launches the sign-in screen, and the
 * result comes back to onActivityResult, where it is turned into a "google" user passed to
 * gaeaFastRegist before the activity finishes. It also provides the tag, a fresh AppAuth service
 * and the user-info request that the AppAuth callback classes use, and those callbacks finish it
 * through the static field. On destroy it dismisses the progress dialog and revokes the granted
 * access.
 */
package com.welbetec.gaeagame.login.authorization.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GaeaGameHttpConstant;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.log.GaeaLog;
import com.welbetec.gaeagame.login.GaeaGameAccountLoginManager;
import com.welbetec.gaeagame.login.GaeaGameLogin;
import com.welbetec.gaeagame.login.GaeaGameLoginCenter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import net.openid.appauth.AuthorizationService;

public class GaeaGameGoogleAuthReciveResponseActivity extends Activity {

    /**
     * Matched in onActivityResult to pick out the sign-in result among activity results.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Also returned by getTag so the callback classes log under the same tag.
     */
    private static final String TAG = "GaeaGameGoogleAuthReciveResponseActivity";

    /** The running instance, which the AppAuth callbacks finish. */
    public static GaeaGameGoogleAuthReciveResponseActivity mGoogleAuthReciveResponseActivity;

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns a new service on each call; nothing is cached here.
     */
    public static AuthorizationService getAuthorizationService(Context context) {
        return new AuthorizationService(context);
    }

    /** GETs the Google user info with the access token; GaeaGameGoogleAuthUserInfoCallback handles it. */
    void requestForUserInfo(GaeaGameGoogleAuthReciveResponseActivity activity, String accessToken) {
        Bundle params = new Bundle();
        params.putString("access_token", accessToken);
        GaeaGameNetUtils.asyncRequest(GaeaGameHttpConstant.googleUserInfoUrl, params, "GET",
                new GaeaGameGoogleAuthUserInfoCallback(activity));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten by each new instance, so the callbacks always finish the most recently
        // created activity.
        mGoogleAuthReciveResponseActivity = this;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        // DEFAULT_SIGN_IN asks for the user id and basic profile, and requestEmail adds the email
        // address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes are passed only to super.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            GaeaUserEntityRq userEntityRq = new GaeaUserEntityRq();
            userEntityRq.setType("google");
            // The display name becomes the nickname, and the Google account id becomes the account
            // name.
            userEntityRq.setNick_name(account.getDisplayName());
            userEntityRq.setName(account.getId());
            GaeaGameAccountLoginManager.gaeaFastRegist(GaeaGame.CONTEXT, userEntityRq, GaeaGameLoginCenter.dialogLoginCenter);
            finish();
        } catch (ApiException e) {
            // This path passes the class tag as the platform argument, where the other Google
            // paths pass "google".
            if (GaeaGameLogin.getInstance().iGaeaLoginCenterListener != null) {
                GaeaGameLogin.getInstance().iGaeaLoginCenterListener.onError(TAG, e.getMessage(), "");
            }
            e.printStackTrace();
            finish();
        }
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Revokes this app's Google access; the completion listener does nothing with the result.
     */
    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        GaeaLog.i(TAG, "onDestroy");
        super.onDestroy();
        GaeaGameUtil.dismissProgressDialog();
        // Every destroy revokes access, so each later sign-in starts again without the earlier
        // grant.
        revokeAccess();
    }

    @Override
    protected void onStart() {
        GaeaLog.i(TAG, "onStart");
        super.onStart();
        // After the sign-in screen returns, Android calls onRestart before onStart. onRestart has
        // already called finish, so isFinishing is true here and sign-in is not launched a second
        // time.
        if (!isFinishing()) {
            signIn();
        }
    }

    /**
     * Any return to this activity after it was stopped ends it, which includes coming back from
     * the sign-in screen.
     */
    @Override
    protected void onRestart() {
        GaeaLog.i(TAG, "onRestart");
        finish();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        GaeaLog.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        GaeaLog.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        GaeaLog.i(TAG, "onStop");
        super.onStop();
    }

}
