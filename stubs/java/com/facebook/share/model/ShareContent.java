package com.facebook.share.model;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's ShareContent: content to hand to the Facebook app, held as the
 * send intent its builder filled.
 */
public abstract class ShareContent {

    private final Intent intent;

    ShareContent(Intent intent) {
        this.intent = intent;
    }

    /** A copy of the send intent that carries this content. */
    public Intent toIntent() {
        return new Intent(intent);
    }
}
