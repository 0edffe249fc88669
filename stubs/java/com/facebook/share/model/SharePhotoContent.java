package com.facebook.share.model;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's SharePhotoContent: pictures sent under the extra "photos".
 */
public final class SharePhotoContent extends ShareContent {

    private SharePhotoContent(Intent intent) {
        super(intent);
    }

    public static class Builder {
        private final ArrayList<Bitmap> photos = new ArrayList<>();

        /**
         * A null list throws here, while the SDK's addPhotos skips it.
         */
        public Builder addPhotos(List<SharePhoto> list) {
            for (SharePhoto p : list) {
                photos.add(p.bitmap);
            }
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new Intent(Intent.ACTION_SEND).setType("image/*")
                    .putParcelableArrayListExtra("photos", photos));
        }
    }
}
