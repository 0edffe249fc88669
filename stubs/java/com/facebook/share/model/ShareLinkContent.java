package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's ShareLinkContent: a link (with optional title, description and
 * image) sent as text.
 */
public final class ShareLinkContent extends ShareContent {

    private ShareLinkContent(Intent intent) {
        super(intent);
    }

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");

        public Builder setContentUrl(Uri url) {
            intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(url));
            return this;
        }

        public Builder setContentTitle(String title) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            return this;
        }

        public Builder setContentDescription(String description) {
            intent.putExtra("description", description);
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            intent.putExtra("image_url", String.valueOf(imageUrl));
            return this;
        }

        public ShareLinkContent build() {
            // Built content shares this builder's intent, so later setters still change it; SDK
            // content keeps its own fields.
            return new ShareLinkContent(intent);
        }
    }
}
