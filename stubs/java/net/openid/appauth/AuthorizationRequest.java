package net.openid.appauth;

import android.net.Uri;

/**
 * Stand-in for AppAuth's AuthorizationRequest: an OAuth 2 authorization request and its URI.
 */
public class AuthorizationRequest {

    private final Uri uri;

    AuthorizationRequest(Uri uri) {
        this.uri = uri;
    }

    /** The authorization endpoint with the request's query parameters. */
    public Uri toUri() {
        return uri;
    }

    public static final class Builder {
        private final AuthorizationServiceConfiguration configuration;
        private final String clientId;
        private final String responseType;
        private final Uri redirectUri;
        private String scope;

        public Builder(AuthorizationServiceConfiguration configuration, String clientId, String responseType,
                       Uri redirectUri) {
            this.configuration = configuration;
            this.clientId = clientId;
            this.responseType = responseType;
            this.redirectUri = redirectUri;
        }

        public Builder setScope(String scope) {
            this.scope = scope;
            return this;
        }

        /**
         * Only these four parameters are sent; AppAuth's builder also adds a random state, nonce
         * and PKCE code challenge by default.
         */
        public AuthorizationRequest build() {
            Uri.Builder u = configuration.authorizationEndpoint.buildUpon()
                    .appendQueryParameter("client_id", clientId)
                    .appendQueryParameter("response_type", responseType)
                    .appendQueryParameter("redirect_uri", redirectUri.toString());
            if (scope != null) {
                u.appendQueryParameter("scope", scope);
            }
            return new AuthorizationRequest(u.build());
        }
    }
}
