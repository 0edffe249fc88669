package com.facebook;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's CallbackManager: routes an activity result to the handler that a
 * Facebook dialog registered for its request code.
 */
public class CallbackManager {

    /** A dialog's handler of its own activity result. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public void unregisterCallback(int requestCode) {
        callbacks.remove(requestCode);
    }

    /** @return true when a registered handler took the result */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback c = callbacks.get(requestCode);
        Log.i("CallbackManager", "result " + requestCode + "/" + resultCode + " handled " + (c != null));
        return c != null && c.onActivityResult(resultCode, data);
    }
}
