package net.openid.appauth;

/**
 * Stand-in for AppAuth's TokenResponse: the tokens a token request returned.
 */
public class TokenResponse {

    public final String accessToken;

    public TokenResponse(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return "TokenResponse{accessToken=" + (accessToken != null ? "***" : null) + "}";
    }
}
