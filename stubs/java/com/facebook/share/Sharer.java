package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer: holds the result of a completed share.
 */
public interface Sharer {

    /** A finished share. */
    final class Result {
    }
}
