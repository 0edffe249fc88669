package net.openid.appauth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for AppAuth's AuthorizationService: opens the authorization page in a browser.
 */
public class AuthorizationService {

    /** Extra of the browser intent holding the intent to send when authorization completes. */
    public static final String EXTRA_COMPLETE_INTENT = "completeIntent";

    private final Context context;

    public AuthorizationService(Context context) {
        this.context = context;
    }

    /** Views the request's URI; the completion intent rides along for the page's return. */
    public void performAuthorizationRequest(AuthorizationRequest request, PendingIntent completedIntent) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, request.toUri())
                .putExtra(EXTRA_COMPLETE_INTENT, completedIntent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public interface TokenResponseCallback {
        void onTokenRequestCompleted(TokenResponse response, AuthorizationException ex);
    }
}
