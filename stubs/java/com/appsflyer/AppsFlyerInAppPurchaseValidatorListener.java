package com.appsflyer;

/**
 * Stand-in for AppsFlyer's purchase-validation callback.
 */
public interface AppsFlyerInAppPurchaseValidatorListener {

    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
