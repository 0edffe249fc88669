package com.facebook.share;

/**
 * Stand-in for the Facebook SDK's Sharer: holds the result of a completed share.
 */
public interface Sharer {

    /** A finished share: the id of the post the Facebook app made. */
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
