package com.facebook.share.model;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's ShareOpenGraphContent: an action whose object named by the
 * preview property is shown.
 */
public final class ShareOpenGraphContent extends ShareContent {

    private ShareOpenGraphContent(Intent intent) {
        super(intent);
    }

    public static class Builder {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        public Builder setPreviewPropertyName(String name) {
            previewPropertyName = name;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        /** @throws IllegalArgumentException when the action has no object under the preview name */
        public ShareOpenGraphContent build() {
            // The Facebook SDK checks the preview object only when sharing, not at build.
            if (action == null || action.properties.getBundle(previewPropertyName) == null) {
                throw new IllegalArgumentException("no object for preview property " + previewPropertyName);
            }
            return new ShareOpenGraphContent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra("preview_property", previewPropertyName)
                    .putExtra("action", action.properties));
        }
    }
}
