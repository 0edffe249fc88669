package net.openid.appauth;

import android.net.Uri;

/**
 * Stand-in for AppAuth's AuthorizationServiceConfiguration: the provider's authorization endpoint.
 */
public class AuthorizationServiceConfiguration {

    final Uri authorizationEndpoint;

    /**
     * AppAuth's constructor also requires a token endpoint.
     */
    public AuthorizationServiceConfiguration(Uri authorizationEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
    }

    public interface RetrieveConfigurationCallback {
        void onFetchConfigurationCompleted(AuthorizationServiceConfiguration serviceConfiguration,
                                           AuthorizationException ex);
    }
}
