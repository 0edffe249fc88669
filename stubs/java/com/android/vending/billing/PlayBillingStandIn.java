/*
 * Stand-in for the Google Play Store's in-app billing service (what a device's Play app serves for
 * com.android.vending.billing.InAppBillingService.BIND), for tests. It holds an in-memory catalogue
 * and owned purchases that only the test's own calls fill. It takes no payment and signs nothing:
 * its purchase screen always answers cancelled.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingStandIn extends IInAppBillingService.Stub {

    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String TAG = "PlayBillingStandIn";
    private final Context context;
    private final Map<String, String> catalogue = new LinkedHashMap<>();
    /** sku -> {purchase data, signature}, both as the test gave them. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    /** Puts a product in the catalogue, e.g. ("gem", "US$4.99", 4990000, "USD", "Gems"). */
    public void addProduct(String sku, String price, long micros, String currency, String title) throws JSONException {
        catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                .put("price_amount_micros", micros).put("price_currency_code", currency)
                .put("title", title).put("description", title).toString());
    }

    /** Records an owned purchase with the data and signature the test supplies. */
    public void addOwned(String sku, String purchaseData, String signature) {
        owned.put(sku, new String[]{purchaseData, signature});
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            return response(5);
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!catalogue.containsKey(sku)) {
            return response(4);
        }
        if (owned.containsKey(sku)) {
            return response(7);
        }
        Intent screen = new Intent(context, PurchaseScreen.class).putExtra("sku", sku)
                .putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
        Bundle b = response(0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        Log.i(TAG, "buy intent for " + sku + ", payload " + developerPayload);
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Ignores type and continuationToken: all owned items come back in one page, never with
        // INAPP_CONTINUATION_TOKEN.
        ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), sigs = new ArrayList<>();
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            items.add(e.getKey());
            data.add(e.getValue()[0]);
            sigs.add(e.getValue()[1]);
        }
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", sigs);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> e : owned.entrySet()) {
            try {
                if (new JSONObject(e.getValue()[0]).optString("purchaseToken").equals(purchaseToken)) {
                    owned.remove(e.getKey());
                    return 0;
                }
            } catch (JSONException ignored) {
                // not a purchase this token names
            }
        }
        return 8;
    }

    /** Play's purchase screen: this one takes no payment and answers "user cancelled". */
    public static class PurchaseScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i(TAG, "purchase screen for " + getIntent().getStringExtra("sku") + ": unpaid, cancelled");
            // Always code 1 (user cancelled); Play answers RESULT_OK with INAPP_PURCHASE_DATA and
            // INAPP_DATA_SIGNATURE after a purchase.
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            finish();
        }
    }
}
