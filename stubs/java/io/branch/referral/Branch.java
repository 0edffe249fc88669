package io.branch.referral;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Branch attribution SDK: keeps the identity and records and logs each event it
 * is given (in EVENTS); nothing is sent anywhere.
 */
public class Branch {

    private static Branch instance;
    /** Every event received, oldest first. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private String identity;

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
            record("init " + context.getPackageName());
        }
        return instance;
    }

    /** The instance made by getAutoInstance, or null before it. */
    public static Branch getInstance() {
        return instance;
    }

    public void setIdentity(String userId) {
        identity = userId;
        record("identity " + userId);
    }

    public String getIdentity() {
        return identity;
    }

    public static void record(String event) {
        EVENTS.add(event);
        Log.i("BranchStandIn", event);
    }
}
