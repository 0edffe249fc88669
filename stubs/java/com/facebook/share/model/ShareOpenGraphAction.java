package com.facebook.share.model;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's ShareOpenGraphAction: an action type and its objects by key.
 */
public final class ShareOpenGraphAction {

    final Bundle properties;

    private ShareOpenGraphAction(Bundle properties) {
        this.properties = properties;
    }

    public static class Builder {
        private final Bundle properties = new Bundle();

        public Builder setActionType(String type) {
            properties.putString("action_type", type);
            return this;
        }

        /**
         * A null object throws here; the SDK's putObject stores null under the key.
         */
        public Builder putObject(String key, ShareOpenGraphObject object) {
            properties.putBundle(key, object.properties);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(properties);
        }
    }
}
