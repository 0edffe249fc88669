/*
 * Runs Play in-app billing v3 for in-app items over a bound billing service. startSetup binds the
 * service and stores it, and every later call reaches it through service(), which throws
 * RemoteException until the binding is up. queryInventoryAsync and consumeAsync each run on a new
 * thread, share one in-progress flag, and post their listener calls to the main looper.
 * launchPurchaseFlow opens Play's screen, and the purchase finishes in handleActivityResult, which
 * the host activity must be given its activity results for. Purchase data is turned into a
 * Purchase only after verify accepts its signature against the stored key.
 */
package com.welbetec.gaeagame.googlepay.googleinapp.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing client on Play's billing service (API 3), in-app items only. A purchase counts only
 * when its data carries a valid SHA1withRSA signature by the key given (the app's Base64 X.509 RSA
 * public key from Play). Listeners are called on the main thread.
 */
public class IabHelper {

    /**
     * Codes of zero or more are Play billing response codes, passed through unchanged. The
     * negative IABHELPER_ codes are produced by this class itself.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_VERIFICATION_FAILED = -1003;
    static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_MISSING_TOKEN = -1007;
    static final int IABHELPER_UNKNOWN_ERROR = -1008;

    private static final String TAG = "IabHelper";
    /**
     * API version sent with every service call, so isBillingSupported checks the same version the
     * later calls use.
     */
    private static final int API = 3;
    /**
     * Item type used for every service call and stored as each Purchase's item type.
     */
    private static final String INAPP = "inapp";

    private final Context mContext;
    /**
     * Base64 key text, decoded anew on each verify call. A bad key does not fail here: it makes
     * every later signature check fail instead.
     */
    private final String mSignatureBase64;
    /**
     * Handler on the main looper; the worker threads use it to deliver their listener calls.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Set when the binding connects and cleared when it disconnects; while it is null, service()
     * throws.
     */
    private IInAppBillingService mService;
    /**
     * Name of the async operation now running, or null. Only one may run at a time across
     * queryInventoryAsync and consumeAsync.
     */
    private String mAsyncOperation;
    /**
     * Request code and listener of the pending purchase. handleActivityResult matches this code
     * and clears the listener, so each result is delivered only once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context rather than the one passed in, so the helper holds no
        // reference to a passed activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void debug(String msg) {
        if (mDebugLog) {
            GaeaLog.d(TAG, msg);
        }
    }

    /** Binds Play's billing service and checks that it supports in-app billing v3. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // One result reused for both early failures: the bind is refused, or the connected binder
        // gives no interface.
        final IabResult unavailable = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing unavailable: no Google Play billing service on this device.");
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result = unavailable;
                if (mService != null) {
                    try {
                        // A result of 0 means API 3 in-app billing is supported for this package.
                        // Any other code becomes the setup result unchanged.
                        int r = mService.isBillingSupported(API, mContext.getPackageName(), INAPP);
                        result = new IabResult(r, r == 0 ? "Setup successful." : "Billing v3 not supported.");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up billing.");
                    }
                }
                debug("Setup: " + result);
                // Called from the connection callback, which Android delivers on the main thread.
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, later calls throw RemoteException through service(); nothing
                // here binds again.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage limits the bind to the Play Store package, so another app's service with the
        // same action is not picked.
        intent.setPackage("com.android.vending");
        boolean bound;
        try {
            // A false return or a SecurityException both end as unavailable. On success, the
            // listener is called later, from onServiceConnected.
            bound = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            listener.onIabSetupFinished(unavailable);
        }
    }

    /**
     * Turns a missing binding into a RemoteException, so callers handle it on the same path as a
     * failed remote call.
     */
    private IInAppBillingService service() throws RemoteException {
        if (mService == null) {
            throw new RemoteException("billing service not connected");
        }
        return mService;
    }

    /**
     * Synchronized check-and-set. A second start while one is running throws IllegalStateException
     * on the caller's thread, before any worker thread exists.
     */
    private synchronized void flagStartAsync(String operation) {
        if (mAsyncOperation != null) {
            throw new IllegalStateException("Can't start " + operation + ": " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    /**
     * Public so a caller can clear the flag itself; the workers clear it before they post their
     * result.
     */
    public synchronized void flagEndAsync() {
        mAsyncOperation = null;
    }

    /**
     * Reads RESPONSE_CODE from the bundle. A missing bundle or key counts as OK (0), a Number
     * gives its int value, and any other type gives IABHELPER_BAD_RESPONSE. Example: Integer 7
     * gives 7, while the String "7" gives -1002.
     */
    private static int responseCode(Bundle b) {
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /** SKUs of the in-app items the user owns, as Play lists them (empty when none or on error). */
    public List<String> getItemsList() {
        ArrayList<String> skus = new ArrayList<>();
        try {
            // Passes a null continuation token and makes one call, so only the first page of owned
            // SKUs is read.
            Bundle b = service().getPurchases(API, mContext.getPackageName(), INAPP, null);
            ArrayList<String> items = b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            if (responseCode(b) == 0 && items != null) {
                skus.addAll(items);
            }
        } catch (Exception e) {
            GaeaLog.e(TAG, "getItemsList: " + e);
        }
        return skus;
    }

    /** Owned purchases (each signature checked) and, when asked, the details of those and of moreSkus. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        // Throws before the thread starts if another async operation is running; the worker
        // releases the flag.
        flagStartAsync("queryInventory");
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult result;
            try {
                int r = queryPurchases(inv);
                // SKU details are fetched only when the purchases came back with code 0 and the
                // caller asked for details.
                if (r == 0 && querySkuDetails) {
                    r = querySkuDetails(inv, moreSkus);
                }
                result = new IabResult(r, r == 0 ? "Inventory refresh successful."
                        : r == IABHELPER_VERIFICATION_FAILED ? "Purchase signature verification failed."
                        : "Error refreshing inventory.");
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e.getMessage());
            } catch (Exception e) {
                // Other exceptions, such as a JSONException from malformed purchase or details
                // JSON, become IABHELPER_BAD_RESPONSE.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory response: " + e);
            }
            // The flag is cleared on the worker before the post, so the listener may start another
            // async operation.
            flagEndAsync();
            debug("Inventory: " + result + " " + inv);
            IabResult res = result;
            // inv is delivered even on failure and can hold the purchases read before the error.
            mMain.post(() -> listener.onQueryInventoryFinished(res, inv));
        }).start();
    }

    /**
     * Walks Play's paged purchase list. Each page's response code is checked and its purchases are
     * stored in inv by SKU; a non-empty continuation token then requests the next page.
     */
    private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
        String token = null;
        do {
            Bundle b = service().getPurchases(API, mContext.getPackageName(), INAPP, token);
            int r = responseCode(b);
            if (r != 0) {
                return r;
            }
            ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures are paired by index, so a missing list or unequal lengths reject
            // the whole response.
            if (data == null || sigs == null || data.size() != sigs.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < data.size(); i++) {
                // One bad signature stops the query with IABHELPER_VERIFICATION_FAILED; purchases
                // already added from earlier entries stay in inv.
                if (!verify(data.get(i), sigs.get(i))) {
                    return IABHELPER_VERIFICATION_FAILED;
                }
                Purchase p = new Purchase(INAPP, data.get(i), sigs.get(i));
                // Keyed by SKU, so a later entry with the same SKU replaces an earlier one.
                inv.mPurchaseMap.put(p.getSku(), p);
            }
            token = b.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(token));
        return 0;
    }

    /**
     * Requests details for the owned SKUs plus moreSkus, without duplicates, in one getSkuDetails
     * call. Example: owned [a] and moreSkus [a, b] give [a, b]. An empty list returns 0 without
     * calling the service.
     */
    private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
        ArrayList<String> skus = new ArrayList<>(inv.getAllOwnedSkus());
        if (moreSkus != null) {
            for (String s : moreSkus) {
                if (!skus.contains(s)) {
                    skus.add(s);
                }
            }
        }
        if (skus.isEmpty()) {
            return 0;
        }
        Bundle q = new Bundle();
        q.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle b = service().getSkuDetails(API, mContext.getPackageName(), INAPP, q);
        int r = responseCode(b);
        ArrayList<String> list = b.getStringArrayList("DETAILS_LIST");
        if (r != 0 || list == null) {
            // A nonzero code is returned as it is; code 0 with no DETAILS_LIST counts as a bad
            // response.
            return r != 0 ? r : IABHELPER_BAD_RESPONSE;
        }
        for (String json : list) {
            SkuDetails d = new SkuDetails(json);
            inv.mSkuMap.put(d.getSku(), d);
        }
        return 0;
    }

    /** Starts Play's purchase screen for sku; the result comes back through handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        IabResult fail;
        try {
            Bundle b = service().getBuyIntent(API, mContext.getPackageName(), sku, INAPP, developerPayload);
            int r = responseCode(b);
            PendingIntent pi = b.getParcelable("BUY_INTENT");
            if (r == 0 && pi != null) {
                // Request code and listener are stored only once a buy intent exists. A failed
                // launch therefore leaves any earlier pending state unchanged.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // Play's result returns to the activity's onActivityResult under requestCode. The
                // empty Intent and zero flags add nothing to the sender's intent.
                act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            fail = new IabResult(r, "Unable to buy item " + sku + ".");
        } catch (IntentSender.SendIntentException e) {
            fail = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the purchase intent.");
        } catch (RemoteException e) {
            fail = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while starting the purchase: " + e.getMessage());
        }
        // On failure the listener is called at once, on the calling thread, with a null purchase.
        listener.onIabPurchaseFinished(fail, null);
    }

    /** Reads Play's purchase result; false when it is not the pending purchase's request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener l = mPurchaseListener;
        // Returns false for another request code or when no purchase is pending, and leaves the
        // stored listener in place.
        if (requestCode != mRequestCode || l == null) {
            return false;
        }
        // Cleared before any branch runs, so a repeated result for the same request is ignored.
        mPurchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        // Null data counts as a bad response; otherwise the code is read from the extras.
        int r = data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
        if (data == null) {
            result = new IabResult(r, "Null data in purchase result.");
        } else if (resultCode == Activity.RESULT_OK && r == 0) {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String sig = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (json == null || sig == null) {
                result = new IabResult(IABHELPER_UNKNOWN_ERROR, "Purchase data or signature missing.");
            } else if (!verify(json, sig)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(INAPP, json, sig);
                    result = new IabResult(0, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(r, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        debug("Purchase: " + result);
        // Called on the thread that delivered the activity result.
        l.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** Consumes an owned purchase by its token, so it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        flagStartAsync("consume");
        new Thread(() -> {
            IabResult result;
            String token = purchase.getToken();
            try {
                // A purchase with no token is reported as IABHELPER_MISSING_TOKEN without calling
                // the service.
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "Purchase has no token: " + purchase.getSku());
                } else {
                    int r = service().consumePurchase(API, mContext.getPackageName(), token);
                    // Play's code is passed through; 0 means the item is consumed and can be
                    // bought again.
                    result = new IabResult(r, (r == 0 ? "Consumed " : "Error consuming ") + purchase.getSku());
                }
            } catch (RemoteException e) {
                result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming: " + e.getMessage());
            }
            // The flag is cleared on the worker before the listener is posted to the main thread.
            flagEndAsync();
            debug("Consume: " + result);
            IabResult res = result;
            mMain.post(() -> listener.onConsumeFinished(purchase, res));
        }).start();
    }

    /** The purchase check: sig must be the SHA1withRSA signature of data by the owner of the public key. */
    private boolean verify(String data, String sig) {
        // An empty key, data or signature fails at once.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(data) || TextUtils.isEmpty(sig)) {
            return false;
        }
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            // The key is decoded and rebuilt on every call. Any decode, key or signature error is
            // logged and returns false.
            s.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // The signed bytes are the UTF-8 bytes of the purchase JSON exactly as Play returned
            // it, so that text must not be changed before this check.
            s.update(data.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.decode(sig, Base64.DEFAULT));
        } catch (Exception e) {
            GaeaLog.e(TAG, "Signature check failed: " + e);
            return false;
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * inv is never null here; the result tells whether its contents are complete.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Called on the main thread with the same purchase that was passed to consumeAsync.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
