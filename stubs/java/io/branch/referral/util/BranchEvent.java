package io.branch.referral.util;

import android.content.Context;

import io.branch.referral.Branch;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a Branch event: collects its fields and, on logEvent, records it with Branch.
 */
public class BranchEvent {

    private final Map<String, Object> fields = new TreeMap<String, Object>();
    private final String name;

    public BranchEvent(BRANCH_STANDARD_EVENT event) {
        name = event.name();
    }

    public BranchEvent setCurrency(CurrencyType currency) {
        return put("currency", currency);
    }

    public BranchEvent setDescription(String description) {
        return put("description", description);
    }

    public BranchEvent setTransactionID(String transactionID) {
        return put("transaction_id", transactionID);
    }

    public BranchEvent setRevenue(double revenue) {
        return put("revenue", revenue);
    }

    /**
     * Custom keys share one map with the standard fields here, so a key such as "revenue" replaces
     * one; Branch keeps custom data apart.
     */
    public BranchEvent addCustomDataProperty(String key, String value) {
        return put(key, value);
    }

    private BranchEvent put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    /** Records "NAME {fields}" with the current identity; false before Branch is started. */
    public boolean logEvent(Context context) {
        Branch branch = Branch.getInstance();
        if (branch == null) {
            return false;
        }
        Branch.record(name + " " + fields + " user=" + branch.getIdentity());
        return true;
    }
}
