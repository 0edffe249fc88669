package net.openid.appauth;

/**
 * Stand-in for AppAuth's AuthorizationException: a failed authorization step.
 */
public class AuthorizationException extends Exception {
}
