package com.facebook.share.model;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's ShareOpenGraphObject: the object's properties.
 */
public final class ShareOpenGraphObject {

    final Bundle properties;

    private ShareOpenGraphObject(Bundle properties) {
        this.properties = properties;
    }

    public static class Builder {
        private final Bundle properties = new Bundle();

        public Builder putString(String key, String value) {
            properties.putString(key, value);
            return this;
        }

        /**
         * Built object shares this builder's bundle; the SDK copies it.
         */
        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(properties);
        }
    }
}
