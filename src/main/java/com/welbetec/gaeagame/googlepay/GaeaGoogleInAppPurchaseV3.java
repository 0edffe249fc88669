/*
 * Runs a Google Play in-app purchase through IabHelper and a game server. In a normal run,
 * startPurCharse sets up the helper and queries product details. It then creates a server order,
 * launches the Play purchase screen, sends the receipt to the server to be checked, consumes the
 * item, and reports it to AppsFlyer and the ad utility. startReplacementOrders uses the same setup
 * and query steps with isAdditionalOrder set, so only purchases still held in the inventory are
 * checked and consumed, and no new order is created. The static mHelper is shared by every step,
 * and finish clears it, so each run must start again from initIabHelper.
 */
package com.welbetec.gaeagame.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.gaeapay.GaeaGameADUtil;
import com.welbetec.gaeagame.gaeapay.GaeaGamePayBase;
import com.welbetec.gaeagame.gaeapay.GaeaGamePayManager;
import com.welbetec.gaeagame.gaeapay.model.GaeaGameOrderInfo;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;
import com.welbetec.gaeagame.googlepay.googleinapp.util.IabHelper;
import com.welbetec.gaeagame.googlepay.googleinapp.util.IabResult;
import com.welbetec.gaeagame.googlepay.googleinapp.util.Inventory;
import com.welbetec.gaeagame.googlepay.googleinapp.util.Purchase;
import com.welbetec.gaeagame.googlepay.googleinapp.util.SkuDetails;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

public class GaeaGoogleInAppPurchaseV3 extends GaeaGamePayBase {

	private static final String TAG = "GaeaGoogleInAppPurchaseV3";

	public static final String GOOGLE_KEY_NULL = "google key is null.";
	public static final String GOOGLE_IabHelper_NULL = "pay fail, IabHelper is null";

	/**
	 * Static, so every instance and callback sees the same helper. initIabHelper replaces it on
	 * each run and finish sets it to null, so the null checks in later steps skip their work once
	 * a run has ended.
	 */
	private static IabHelper mHelper;
	/**
	 * True only during a replacement run. It makes setup take the product list from the helper,
	 * and it stops the inventory loop from creating new orders for products that are not owned.
	 */
	public static boolean isAdditionalOrder = false;

	/**
	 * Set by startPurCharse and read only on the normal purchase path, where its product id is
	 * refreshed before the server order is created.
	 */
	private GaeaGamePayInfo mGaeaPayInfo;

	/**
	 * Holds the single requested id in a normal run; in a replacement run it is replaced by the
	 * helper's item list after setup.
	 */
	private ArrayList<String> mProductIdList;

	
	public GaeaGoogleInAppPurchaseV3(Activity ac, String url) {
		super(ac, url);
		
	}

	@Override
	public void startPurCharse(GaeaGamePayInfo info) {
		super.startPurCharse(info);

		// 显示loading
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(mActivity.get(), "loading"));

		GaeaLog.i(TAG, ">>>>>>>>>>>>>>>, ProductId: " + info.getProductId());
		GaeaLog.i(TAG, "开始调用googleInAppPurchasev3() 正常支付流程方法");
		if (info == null) {
			finish(4002, "gaeaPayInfo is bull.");
			return;
		}
		// 设置有购买状态
		isAdditionalOrder = false;
		// 设置支付Info
		this.mGaeaPayInfo = info;

		// With exactly one id in the list, the inventory query and the loop in queryProductInfo
		// handle just the requested product.
		mProductIdList = new ArrayList<>();
		mProductIdList.add(info.getProductId());

		// Channel 15 skips Google Play entirely and passes a null order info. Its success branch
		// in createGaeaOrder builds its own order info and never reads the null one.
		if (GaeaConfig.pay_channel_id == 15) {		//15 为测试用的渠道
			createGaeaOrder(info,null);
		} else {
			initIabHelper();
		}

	}

	@Override
	public void startReplacementOrders() {
		super.startReplacementOrders();
		GaeaLog.i(TAG, ">>>>>>>>>>>>>>>");
		GaeaLog.i(TAG, "开始调用google补单的方法");
		// For channel 15 nothing is queried: the method returns before the loading dialog is shown
		// and without calling finish.
		if (GaeaConfig.pay_channel_id == 15){
			return;
		}
		// 设置有补单状态
		isAdditionalOrder = true;
		// 显示loading
		GaeaGameUtil.showProgressDialog("");
		// The product list for this run is taken from the helper once setup finishes.
		initIabHelper();
	}

	/**
	 * Google Pay：支付工具类初始化。
	 */
	private void initIabHelper() {
		GaeaLog.i(TAG, "Creating IAB helper.");

		// 检测google_key是否设置成功
		if (GaeaConfig.google_play_key == null) {
			// A null key ends the run with 4002 before any helper exists, so no later step runs.
			finish(4002, GOOGLE_KEY_NULL);
			return;
		}

		// Each run gets a fresh helper, replacing whatever the static field held before.
		mHelper = new IabHelper(mActivity.get(), GaeaConfig.google_play_key);
		GaeaLog.i(TAG, "IabHelper init start :" + GaeaConfig.google_play_key);
		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(GaeaGame.isShowLog);

		// Start setup. This is asynchronous and the specified listener will be
		// called
		// once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				GaeaLog.i(TAG, "IabSetup Finished.");
				// A failed setup passes the helper's own message on with 4002.
				if (!result.isSuccess()) {
					GaeaLog.e(TAG, "Google 支付初始化失败");
					// 初始化失败，直接向调用层传递初始化失败失败。
					GaeaLog.e(TAG, "Problem setting up in-app billing:" + result);
					finish(4002, result.getMessage());
					return;
				}

				// 补单时从mHelper中取商品列表
				if (isAdditionalOrder) {

					if (mHelper != null) {
						// The requested product from startPurCharse plays no part here; the
						// helper's item list decides what is checked.
						mProductIdList = (ArrayList<String>) mHelper.getItemsList();
					}

					// With nothing to check, the method returns without calling finish, so nothing
					// is queried or reported.
					if (mProductIdList == null || mProductIdList.size() <= 0) {
						return;
					}
				}

				queryProductInfo();
			}
		});
	}

	/**
	 * Google Pay：向Google服务器请求商品详情，内部调用GaeaServer完成订单请求, 在mProductIdList中取productId。
	 */
	private void queryProductInfo() {
		GaeaLog.i(TAG, "Setup successful. Querying inventory.");
		if (mProductIdList != null) {
			GaeaLog.e(TAG, "queryProductInfo mProductIdList.size():" + mProductIdList.size());
		}
		if (mHelper != null) {
			// Asks for SKU details for the listed ids together with the purchases the account
			// still owns; the listener runs when both are known.
			mHelper.queryInventoryAsync(true, mProductIdList, new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished(IabResult result,
						Inventory inventory) {
					GaeaLog.i(TAG, "Query inventory finished. inventory：" + inventory);
					GaeaLog.i(TAG, "Query inventory finished. result：" + result);

					// A failed query or a null inventory ends the run with 4002 before any product
					// is looked at.
					if (result.isFailure()) {
						GaeaLog.e(TAG, "Query inventory failure.data：" + result);
						finish(4002, "pay fail, " + result.getMessage());
						return;
					}
					String productId = null;
					String currency = null;
					String amountText = null;
					String pay_amount = null;
					String pay_currency = null;
					if (inventory == null) {
						finish(4002, "pay fail, inventory is null");
						return;
					}
					// Each id may start its own server check. A missing detail for any id ends the
					// whole run and returns, so later ids in the list are not handled.
					for (String aProductId : mProductIdList) {
						productId = aProductId;

						GaeaLog.i(TAG, "Query inventory finish, productId：" + productId);
						// 判断是否有关于该商品的详细信息
						if (inventory.getSkuDetails(productId) == null) {
							GaeaLog.e(TAG, "Query inventory was failure--. SkuDetails==null");
							finish(4002, "pay fail, google product is not exists");
							return;
						}
						if (!inventory.hasDetails(productId)) {
							GaeaLog.e(TAG, "Query inventory was failure--. SkuDetails==null");
							finish(4002, "pay fail, google product is not exists");
							return;
						}
						try {
							GaeaLog.i(TAG, "Query inventory was successful--. "
									+ "SkuDetails：" + inventory.getSkuDetails(productId));

							SkuDetails skuDetails = inventory.getSkuDetails(productId);
							GaeaLog.i(TAG, "skuDetails my:" + skuDetails);

							// 输出商品的详细信息
							if (skuDetails != null) {
								GaeaLog.i(TAG, "Query inventory was successful skuDetails=====");
								GaeaLog.i(TAG, "skuDetails.getJson():" + skuDetails.getJson());
								GaeaLog.i(TAG, "skuDetails.getDescription():" + skuDetails.getDescription());
								GaeaLog.i(TAG, "skuDetails.getPrice():" + skuDetails.getPrice());
								GaeaLog.i(TAG, "skuDetails.getSku():" + skuDetails.getSku());
								GaeaLog.i(TAG, "skuDetails.getTitle():" + skuDetails.getTitle());
								GaeaLog.i(TAG, "skuDetails.getType():" + skuDetails.getType());
								GaeaLog.i(TAG, "skuDetails.getPriceAmount():" + skuDetails.getPriceAmount());
								GaeaLog.i(TAG, "skuDetails.getCurrency():" + skuDetails.getCurrency());
							}
							// Google已经给了商品的格式化后的价格，
							// 包括带单位的价格，
							// 我们采用格式化价格，拆分出钱数和货币符号
							// --start
							GaeaGameOrderInfo gaeaOrderInfo = new GaeaGameOrderInfo();
							gaeaOrderInfo.setProductId(productId);
							// getPrice is the formatted price. For "$0.99", getNumeric returns 1,
							// so amountText is "0.99" and currency is "$". For "1,99 €", start is
							// 0, currency is "" and the amount keeps the symbol. A price with no
							// digit gives -1, substring throws, and the catch below ends with
							// 4002.
							String gaeaPrice = skuDetails.getPrice();
							int start = getNumeric(gaeaPrice);
							amountText = gaeaPrice.substring(start);
							currency = gaeaPrice.substring(0,start);
							GaeaLog.i(TAG, "商品的格式化价格,该价格不含税 货币类型：" + amountText);
							GaeaLog.i(TAG, "商品的格式化价格,该价格不含税 货币钱数：" + currency);
							gaeaOrderInfo.setAmount(amountText);
							gaeaOrderInfo.setCurrency(currency);
							// --end
							// 不含单位的价格，包括货币的类型以及货币的钱数，供AppsFlyer使用
							// --start
							pay_currency = skuDetails.getCurrency();
							pay_amount = skuDetails.getPriceAmount();
							GaeaLog.i(TAG, "货币类型：" + pay_currency);
							GaeaLog.i(TAG, "货币钱数：" + pay_amount);
							gaeaOrderInfo.setPay_amount(pay_amount);
							gaeaOrderInfo.setPay_currency(pay_currency);
							// --end

							if (inventory.hasPurchase(productId)) {
								// 上次付款后没有消耗成功的商品，需要重新校验并消耗一下。
								Purchase purchase = inventory
										.getPurchase(productId);
								GaeaLog.i(TAG, "上次掉单的，未消耗的商品的信息："
										+ purchase.toString());
								GaeaLog.e(TAG,
										"上次掉单的的 gaeaOrderId："
												+ purchase.getDeveloperPayload());
								gaeaGooglePayment(purchase, gaeaOrderInfo);
							} else if (!isAdditionalOrder) {
								mGaeaPayInfo.setProductId(productId);
								// Google支付：创建订单的方法， 调用Gaea服务器创建订单。
								createGaeaOrder(mGaeaPayInfo, gaeaOrderInfo);
							}
						} catch (Exception e) {
							// 调用用户设置的支付回调失败，通知应用进入支付流程结束状态。
							finish(4002, e.getMessage());
							GaeaGameExceptionUtil.handle(e);
						}
					}

				}
			});
		}
	}


	/**
	 * Google Pay：调用Gaea服务器，创建Gaea内部的订单。
	 */
	private void createGaeaOrder(GaeaGamePayInfo gaeaPayInfo, final GaeaGameOrderInfo gaeaOrderInfo) {
		// gaeaCreateOrderRequest returns the server order number. Every path that follows depends
		// on that number, because it is carried as the purchase's developer payload and later sent
		// back as orderNo.
		GaeaLog.i(TAG, "createGaeaOrder 创建gaea订单");
		GaeaGamePayManager.gaeaCreateOrderRequest(mActivity.get(), gaeaPayInfo, new GaeaGamePayManager.GaeaCreateOrderListioner() {
			@Override
			public void onSuccess(String buyPrice, String gaeaOrderNo) {
				// 创建订单成功。。。。
				// developerPayload 为支付发送给渠道的额外参数 这里使用我们刚刚创建好的订单号。
				GaeaLog.e(TAG, "getProductId====>" + gaeaPayInfo.getProductId());
				GaeaLog.e(TAG, "gaeaOrderNo====>" + gaeaOrderNo);

				if (GaeaConfig.pay_channel_id == 15){		//指定为15 的为测试用渠道
					// On channel 15 a Purchase is built locally with the server order number as
					// its payload and a fixed 1.0 USD, then sent for checking. A server success
					// for it ends with 4001 without consuming anything. The Purchase constructor
					// can throw JSONException, which is only printed, so no finish is called in
					// that case.
					try {

						Purchase purchase = new Purchase("","{}","");
                        purchase.setDeveloperPayload(gaeaOrderNo);
                        purchase.setOrderId("GPA.3391-4881-8201-59834");
                        purchase.setOriginalJson("{\"orderId\":\"GPA.3391-4881-8201-59834\",\"packageName\":\"" + mActivity.get().getPackageName() + "\",\"productId\":\"" + GaeaConfig.developer_product_id + "\",\"purchaseTime\":1516347035562,\"purchaseState\":0,\"developerPayload\":\""+gaeaOrderNo+"\",\"purchaseToken\":\"cpbelbegmfioifankjooboeh.AO-J1OxqTLv4uk-vWIcIiE8OXwwtoRtXJwVsvWnvXxuNM8MtRTGYnw62TC08XLfaUfe6XJJ1SRdJXmzMN48Nz3L9VF8XXQ5QfTA0bL5bSBrJ2_VHjr0LDeKqWQBvc02sWUPNalDL0eAnJa_zZaQPMJ4rG8kqOY6sOw\"}");
						GaeaGameOrderInfo gaeaGameOrderInfo = new GaeaGameOrderInfo();
						gaeaGameOrderInfo.setPay_amount("1.0");
						gaeaGameOrderInfo.setPay_currency("USD");
						gaeaGooglePayment(purchase,gaeaGameOrderInfo);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					// The order number becomes the developer payload given to Google, which
					// launchPurchaseFlow later compares with the returned purchase.
					gaeaOrderInfo.setGaeaOrderNo(gaeaOrderNo);
					launchPurchaseFlow(gaeaOrderInfo);

				}
			}

			@Override
			public void onFail(String message) {
				// 创建订单失败，直接向调用层传递支付结束，并且是失败状态。
				GaeaLog.e(TAG, "createGaeaOrder " + message);
				// A failed order creation ends the run with 4002 and the server's message; Google
				// Play is not contacted.
				finish(4002, message);
			}
		});
	}	

	/**
	 * Google Pay：向Google完成订单请求。
	 */
	private void launchPurchaseFlow(GaeaGameOrderInfo gaeaOrderInfo) {
		String productId = gaeaOrderInfo.getProductId();
		String gaeaOrderNo = gaeaOrderInfo.getGaeaOrderNo();
		GaeaLog.i(TAG, "launchPurchaseFlow start : productId===>" + productId);
		// The loading dialog is dismissed because the Play purchase screen takes over the display.
		GaeaGameUtil.dismissProgressDialog();

		// flagEndAsync clears the helper's busy state left by the inventory query so a new async
		// call can start. Request code 1001 must match the check in onActivityResult, which hands
		// the result back to the helper so this listener fires.
		if (mHelper != null) {
			// 首先结束可能仍在进行的异步操作
			mHelper.flagEndAsync();

			// 完成google支付
			mHelper.launchPurchaseFlow(mActivity.get(), productId, 1001,
					new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult result,
						Purchase purchase) {
					GaeaLog.i(TAG, "launchPurchaseFlow Purchase finished: " + result + ", purchase: "
							+ purchase);

					if (result.isFailure()) {
						// 如果玩家点击取消订单
						if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
							finish(4003, result.getMessage());
						} else {
							// 其他错误直接交给上层
							GaeaLog.i(TAG, "result.getMessage() " + result.getMessage());
							GaeaLog.i(TAG, "result.getResponse() " + result.getResponse());
							finish(4002, result.toString());
						}
						return;
					}
					
					// A success result with no purchase ends the run with 4002, because there is
					// nothing to check.
					if(purchase == null){
					    	finish(4002, "launchPurchaseFlow finish, purchase is null.");
					    	return;
					}

					// 调试输出
					GaeaLog.i(TAG, " Purchase.itemType():"
							+ purchase.getItemType());
					GaeaLog.i(TAG, " Purchase.getOrderId():"
							+ purchase.getOrderId());
					GaeaLog.i(TAG, " Purchase.getOriginalJson():"
							+ purchase.getOriginalJson());
					GaeaLog.i(TAG, " Purchase.getPurchaseState():"
							+ purchase.getPurchaseState());
					GaeaLog.i(TAG, " Purchase.getPurchaseTime():"
							+ purchase.getPurchaseTime());
					GaeaLog.i(TAG, " Purchase.getSku():" + purchase.getSku());
					GaeaLog.i(TAG, " Purchase.getToken():" + purchase.getToken());
					GaeaLog.i(TAG, " Purchase.getSignature():"
							+ purchase.getSignature());
					GaeaLog.i(TAG, " Purchase.getPackageName():"
							+ purchase.getPackageName());
					GaeaLog.i(TAG, " Purchase.getDeveloperPayload():"
							+ purchase.getDeveloperPayload());
					
					// The payload must equal the server order number from createGaeaOrder. If
					// order "A1" was created but the purchase carries "B2", the run ends with 4002
					// and nothing is sent to the server or consumed.
					if (!purchase.getDeveloperPayload().equals(gaeaOrderNo)) {
						GaeaLog.i(TAG, "额外参数pay_ext校验失败，疑似被刷单，请注意");
						finish(4002,"pay_ext is not true.");
						return;
					}
					
					GaeaLog.e(TAG, "Gaea的订单号gaeaOrderId ====》"
							+ gaeaOrderNo);


					// The hosting activity is closed when its class name contains
					// GaeaGamePurchaseActivity; the server check then continues under a fresh
					// loading dialog.
					if (mActivity.get() != null && mActivity.get().getClass().getName().contains("GaeaGamePurchaseActivity")) {
						mActivity.get().finish();
					}
					// 显示loading
					GaeaGameUtil.showProgressDialog("");
					gaeaGooglePayment(purchase, gaeaOrderInfo);
					

				}
			}, gaeaOrderNo);

		}
	}

	/**
	 * 后台校验成功之后消耗商品，并上报支付信息。
	 */
	private void consumeProduct(final Purchase purchase,final GaeaGameOrderInfo gaeaOrderInfo) {
		GaeaLog.i(TAG, "consumeProduct 获取商品的详细信息并消耗掉");
		GaeaLog.i(TAG, " 后台商品信息校验成功=====");
		GaeaLog.i(TAG, "Purchase successful finish.");

		if (mHelper != null) {
			// Consumption runs only after the server has accepted the purchase, so an item that
			// fails the check stays owned and is found again by a later replacement run.
			mHelper.consumeAsync(purchase,
					new IabHelper.OnConsumeFinishedListener() {
						public void onConsumeFinished(Purchase purchase,
								IabResult result) {
							if (result.isSuccess()) {

								GaeaLog.i(TAG, "Consumption finished. Purchase: " + purchase
										+ ", result: " + result);
								// 输出商品信息
								GaeaLog.i(TAG, "originalJson:"
										+ purchase.getOriginalJson());
								GaeaLog.i(TAG, "sku:" + purchase.getSku());
								GaeaLog.i(TAG, "itemType:"
										+ purchase.getItemType());
								GaeaLog.i(TAG, "token:" + purchase.getToken());
								GaeaLog.i(TAG, "orderId:"
										+ purchase.getOrderId());
								GaeaLog.i(TAG, "developerPayload:"
										+ purchase.getDeveloperPayload());
								GaeaLog.i(TAG, "purchaseState:"
										+ purchase.getPurchaseState());
								GaeaLog.i(TAG, "purchaseTime:"
										+ purchase.getPurchaseTime());
								GaeaLog.i(TAG, "signature:"
										+ purchase.getSignature());
								GaeaLog.i(TAG, "packageName:"
										+ purchase.getPackageName());

								String gaeaOrderNo = purchase.getDeveloperPayload();// Gaea服务器回传的订单号
								GaeaLog.i(TAG, "gaeaOrderNo:" + gaeaOrderNo);
								// The payload is stored both as the order number and as payExt.
								// The Google order id becomes transNo and the original JSON
								// becomes the signed data, all read by the ad report that follows.
								gaeaOrderInfo.setGaeaOrderNo(gaeaOrderNo);
								gaeaOrderInfo.setProductId(purchase.getSku());
								gaeaOrderInfo.setPayExt(purchase.getDeveloperPayload());
								gaeaOrderInfo.setTransNo(purchase.getOrderId());
								gaeaOrderInfo.setPaySignData(purchase.getOriginalJson());

								// Reporting happens before finish(4001), so AppsFlyer and the ad
								// utility are called only after a successful consume.
								appsFlyerPay(gaeaOrderInfo,purchase);
								// 上报广告平台
								GaeaGameADUtil.GaeaAdPurcharse(mActivity.get(),gaeaOrderInfo);
								GaeaLog.i(TAG, "Consumption finished And result is Success. Purchase: "
										+ purchase + ", result: " + result);
								// 调用用户设置的支付回调成功，通知应用进入支付流程结束状态。
								finish(4001, result.getMessage());
							} else {
								GaeaLog.e(TAG, "Consumption error.");
								// 调用用户设置的支付回调失败，通知应用进入支付流程结束状态。
								finish(4002, "GooglePay Consumption error." + result.getMessage());
								return;
							}

						}

					});
		}	

	}

	/**
	 * 向Gaea服务器校验Google支付结果，校验成功后消耗商品。
	 */
	private void gaeaGooglePayment(final Purchase purchase, final GaeaGameOrderInfo gaeaOrderInfo) {
		GaeaLog.i(TAG, "gaeaGooglePayment 校验商品信息");

		// 向后台发送数据
		Map<String, String> params = new TreeMap<String, String>();
		GaeaLog.i(TAG , "googleOrderId " + purchase.getOrderId());
		GaeaLog.i(TAG , "googleOriginalJson " +purchase.getOriginalJson());
		GaeaLog.i(TAG , "orderNo " +purchase.getDeveloperPayload());
		GaeaLog.i(TAG , "amount " +gaeaOrderInfo.getPay_amount());
		GaeaLog.i(TAG , "currency " + gaeaOrderInfo.getPay_currency());

		
		// The server receives the Google order id, the Gaea order number from the payload, the raw
		// purchase JSON, and the unformatted amount and currency.
		params.put("googleOrderId", purchase.getOrderId());
		params.put("orderNo", purchase.getDeveloperPayload());
		params.put("responseData", purchase.getOriginalJson());
		params.put("amount", gaeaOrderInfo.getPay_amount());
		params.put("currency", gaeaOrderInfo.getPay_currency());

		// An IOException ends the run with 4002 and its message; otherwise onComplete decides from
		// the response code.
		GaeaGameNetUtils.asyncRequest(GameURL.getGooglePaymentURL(),GaeaGameNetUtils.signParam(params),"POST", new IResultListener() {
			@Override
			public void onIOException(IOException e) {
				GaeaLog.i(TAG , "发生未知错误 : " +e.getMessage());
				finish(4002, e.getMessage());
			}

			@Override
			public void onComplete(GaeaResponse response) {
				GaeaLog.i(TAG , "gaeaGooglePayment " + response.getResponseString());
				int code = response.getCode();
				String msg = "";
				try {
					// Code 0 means the server accepted the purchase. Channel 15 then ends with
					// 4001 directly, because no Play purchase exists to consume; other channels go
					// on to consumeProduct.
					if(code == 0){
						if (GaeaConfig.pay_channel_id == 15){		//指定为15 的为测试用渠道
							finish(4001,"支付成功");
						}else {
							consumeProduct(purchase,gaeaOrderInfo);
						}
					}else {

						// Any other code ends with 4002 and a message such as "code:3,msg:"
						// followed by the server's Chinese message text.
						msg = "code:"+code+",msg:"+ response.getMessageCN();
						finish(4002, msg);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg = "";
					finish(4002, msg);
					return;
				}
			}
		});
	}
	
	/**
	 * 计算商品价格带货币符号的格式化后，去除货币后，得到的钱数所在字符串的位置。
	 * 获取以0-9开头的第一个字符串的位置
	 */
	public int getNumeric(String str) {
		// Returns the index of the first digit character, e.g. 3 for "US$4.99". Character.isDigit
		// also accepts non-ASCII digits. The result is -1 when no digit is present.
		for (int i = 0; i < str.length(); i++) {
			if (Character.isDigit(str.charAt(i))) {
				return i;
			}
		}
		return -1;
	}
	

	/**
	 * A validator listener is registered on each call and only logs the outcome. Validation uses
	 * the app's public key, the purchase signature and JSON, and the unformatted amount and
	 * currency. Any exception is logged and swallowed, so consumeProduct still reports success.
	 */
	public void appsFlyerPay(final GaeaGameOrderInfo gaeaOrderInfo, Purchase purchase) {
		try {
			AppsFlyerLib.getInstance().registerValidatorListener(mActivity.get(), new AppsFlyerInAppPurchaseValidatorListener() {
				public void onValidateInApp() {
					GaeaLog.i(TAG, "Purchase validated successfully");
				}

				@Override
				public void onValidateInAppFailure(String error) {
					GaeaLog.i(TAG, "onValidateInAppFailure called: " + error);
				}
			});
       	 GaeaLog.i(TAG , "GaeaAdPurcharse google_play_key====" +GaeaConfig.google_play_key);
       	 GaeaLog.i(TAG , "GaeaAdPurcharse signature====" +purchase.getSignature());
       	 GaeaLog.i(TAG , "GaeaAdPurcharse purchaseData====" +purchase.getOriginalJson());
       	 GaeaLog.i(TAG , "GaeaAdPurcharse pay_amount====" + gaeaOrderInfo.getPay_amount());
       	 GaeaLog.i(TAG , "GaeaAdPurcharse pay_currency====" + gaeaOrderInfo.getPay_currency());
       	 
            AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(mActivity.get(),
                    GaeaConfig.google_play_key,purchase.getSignature(), purchase.getOriginalJson(), gaeaOrderInfo.getPay_amount(), gaeaOrderInfo.getPay_currency(), null);
        } catch (Exception e) {
       		 
       		 GaeaLog.i(TAG , "appflyer submit purcharse error");
			e.printStackTrace();
        }
	}

	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(context, requestCode, resultCode, intent);


		// Only request code 1001, the one used by launchPurchaseFlow, is handled; other codes are
		// left to the base class.
		if (requestCode == 1001) {
			GaeaLog.e(TAG, "执行googlepay onActivityResult方法");
			// Pass on the activity result to the helper for handling
			GaeaLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
			String msg = "";
			try {
				// Any result other than RESULT_OK is treated as a cancel and ends with 4003 and
				// the pay_cancel string.
				if (resultCode != Activity.RESULT_OK) {
					// 点击取消按钮走的流程
					GaeaLog.e(TAG, "onActivityResult user cancelled");
					finish(4003, GaeaGameStringUtil.resIdtoString("pay_cancel"));
					return;
				}
				// 获取googleplay的支付响应码
				if (mHelper != null) {
					// When the helper handles the result, its purchase listener in
					// launchPurchaseFlow reports the outcome, so this method returns without
					// calling finish. A result the helper does not handle, or a missing helper,
					// ends with 4002.
					if (!mHelper.handleActivityResult(requestCode, resultCode, intent)) {
						GaeaLog.e(TAG, "onActivityResult handleActivityResult false ");
						// Not handled by the helper
						msg = "onActivityResult handleActivityResult false ";
					} else {
						GaeaLog.e(TAG, "onActivityResult handleActivityResult true ");
						String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
						String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
						return;
					}
				} else {
					msg = GOOGLE_IabHelper_NULL;
				}

			} catch (Exception e) {
				GaeaLog.e(TAG, "googlepay onActivityResult" + e.getStackTrace());
				msg = e.getMessage();
			}
			finish(4002, msg);
		}

	}

	/**
	 * After the base class reports the result, the static helper is cleared so late callbacks find
	 * it null. Any later run must create a new helper through initIabHelper.
	 */
	@Override
	public void finish(int code, String msg) {
		super.finish(code, msg);
		if(mHelper != null) {
			mHelper = null;
		}
		
	}
	

}
