/*
 * Reports a completed purchase to as many as three analytics SDKs, each inside its own try block
 * so that a failure in one does not stop the others. AppsFlyer receives an af_purchase event only
 * for non-google channels and only when a dev key is configured. Facebook receives a purchase
 * event whenever a Facebook app id is set. Branch receives a PURCHASE event only for the google
 * channel, tagged with the logged-in user id.
 */
package com.welbetec.gaeagame.gaeapay;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.gaeapay.model.GaeaGameOrderInfo;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import io.branch.referral.Branch;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.CurrencyType;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class GaeaGameADUtil extends com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil {

    private static final String TAG = GaeaGameADUtil.class.getSimpleName();

    /**
     * 购买日志记录
     */
    public static void GaeaAdPurcharse(Context context, GaeaGameOrderInfo orderInfo) {

        try {
            if (GaeaConfig.Appflyer_Dev_Key != null) {
                // A null pay channel throws at this point and is caught below, which skips only
                // the AppsFlyer report.
                if (!orderInfo.getPayChannel().equals("google")) {
                    GaeaLog.i(TAG, "appflyer submit purcharse");
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("af_revenue", orderInfo.getPay_amount());
                    eventValue.put("af_content_type", orderInfo.getPayChannel());
                    eventValue.put("af_content_id", orderInfo.getTransNo());
                    eventValue.put("af_currency", orderInfo.getPay_currency());
                    AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
                }
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "appflyer submit purcharse error");
            e.printStackTrace();
        }
        // facebook Purchase购买事件
        try {
            if (GaeaConfig.AppId_fb != null) {
                AppEventsLogger logger = AppEventsLogger.newLogger(context);
                if (logger != null) {
                    GaeaLog.i(TAG, "facebook submit purchase " + orderInfo.getAmount());
                    Bundle param = new Bundle();
                    param.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "google");
                    // The amount string is parsed to a double and wrapped in a BigDecimal, for
                    // example "4.99" with "USD". An unparseable amount or a currency that is not
                    // an ISO 4217 code throws, and the catch below handles it. The content type is
                    // always "google", whatever the channel.
                    logger.logPurchase(BigDecimal.valueOf(Double.valueOf(orderInfo.getPay_amount())), Currency.getInstance(orderInfo.getPay_currency()), param);
                }
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "facebook event submit purchase error");
            e.printStackTrace();
        }

        try {
            // branch event购买数据
            if (orderInfo.getPayChannel().equals("google")) {
                GaeaLog.i(TAG, "branch submit purchase");
                // The identity is set before the event is logged, so the purchase is attached to
                // the current login user id.
                Branch.getInstance().setIdentity(GaeaGame.LOGIN_AUTH_USERID);                   //设置ID
                BranchEvent branchEvent = new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE);      //定义事件
                // Revenue goes through Double.valueOf, so an amount such as "4.99" becomes 4.99; a
                // non-numeric amount throws and is caught below.
                branchEvent.setCurrency(CurrencyType.getValue(orderInfo.getPay_currency()))     //设置币种
                        .setDescription(orderInfo.getProductId())                               //设置道具ID
                        .setTransactionID(orderInfo.getGaeaOrderNo())                           //设置订单编号
                        .setRevenue(Double.valueOf(orderInfo.getPay_amount()))                  //设置购买金额
                        .addCustomDataProperty("purchase_channel", "Google Play")               //设置支付渠道
                        .logEvent(context);
            }
        } catch (Exception e) {
            GaeaLog.i(TAG, "branch event submit purchase error");
            e.printStackTrace();
        }
    }

}
