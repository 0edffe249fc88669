package io.branch.referral.util;

import java.util.Currency;

/**
 * Stand-in for Branch's currency type: an ISO 4217 currency.
 */
public final class CurrencyType {

    private final Currency currency;

    private CurrencyType(Currency currency) {
        this.currency = currency;
    }

    /** The currency of that ISO code, or null when the code is unknown. */
    public static CurrencyType getValue(String code) {
        try {
            return new CurrencyType(Currency.getInstance(code));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return currency.getCurrencyCode();
    }
}
