/*
 * Sends account registration, login, fast or joint login, and password-reset requests, and turns
 * their replies into login-state updates and listener callbacks. Each request builds a TreeMap of
 * parameters, signs it with GaeaGameNetUtils.signParam and posts it asynchronously. On code 0 the
 * callback stores the guid and token in GaeaGame's static fields and saves the account. It then
 * posts what 9 and 7 to GaeaGame.GaeaGameHandler and what 2 and then 0 to mHandler. mHandler
 * forwards results to the GaeaGameLogin listener. The static fields iNeedDismissDialog and
 * jointLoginType are shared by all calls, so overlapping requests overwrite each other's values.
 */
package com.welbetec.gaeagame.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.constant.GameURL;
import com.welbetec.gaeagame.base.android.utils.GaeaGameADUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameNetUtils;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.base.gaeagameaccount.GaeaGameAccountManager;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.http.GaeaResponse;
import com.welbetec.gaeagame.lib.http.IResultListener;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GaeaGameAccountLoginManager {
	private static final String TAG = "GaeaGameAccountLoginManager";
	private static final String INTERFACE_REGIST = "regist";
	private static final String INTERFACE_LOGIN = "login";
	private static final String INTERFACE_FASEREGIST = "faseRegist";
	private static final String INTERFACE_BIND = "bind";
	/**
	 * Holds the dialog passed by the latest register, login or fast-registration call. Message 2
	 * hands it on for dismissal and clears it, so a newer call replaces one still pending.
	 */
	public static Dialog iNeedDismissDialog;

	/**
	 * 用户中心开始使用的handler 用来处理用户中心的错误信息或者success信息
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created without a Looper argument, this handler is bound to the thread that
			// initializes the class, and it handles messages there in the order they were posted.
			super.handleMessage(msg);
			// What 0 carries a type/message/data map and reports success, then runs
			// additionalOrders; what 1 carries the same map and reports an error; what 2 releases
			// the pending dialog. With no listener set, 0 and 1 are dropped and additionalOrders
			// does not run.
			switch (msg.what) {
			case 0:// 接口调用成功 返回2级loginlister.success
				if (GaeaGameLogin.getInstance().iGaeaLoginCenterListener != null) {
					Map<String, String> data = (Map<String, String>) msg.obj;
					GaeaGameLogin.getInstance().iGaeaLoginCenterListener.onSuccess(data.get("type"),
							data.get("message"), data.get("data"));
					additionalOrders(GaeaGame.CONTEXT);
				}
				break;
			case 1:// 接口调用失败 返回2级loginlister.error
				if (GaeaGameLogin.getInstance().iGaeaLoginCenterListener != null) {
					Map<String, String> data = (Map<String, String>) msg.obj;
					GaeaGameLogin.getInstance().iGaeaLoginCenterListener.onError(data.get("type"),
							data.get("message"), data.get("data"));
				}
				break;
			case 2:
				if (null != iNeedDismissDialog) {
					// A new Message forwards the dialog to GaeaGame.GaeaGameHandler as what 2.
					// Clearing the field afterwards makes a repeated message 2 do nothing for that
					// dialog.
					Message dismissMsg = new Message();
					dismissMsg.what = 2;
					dismissMsg.obj = iNeedDismissDialog;
					GaeaGame.GaeaGameHandler.sendMessage(dismissMsg);
					iNeedDismissDialog = null;
				}
				// Runs on every message 2, even when no dialog was pending.
				GaeaGameLoginRegist.gaeaGameLoginRegist = null;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Joint type of the latest fast registration. gaeaFastRegist's callbacks read this field when
	 * the reply arrives, so a second call made before the first completes changes the type the
	 * first one reports.
	 */
	private static String jointLoginType;

	private static void additionalOrders(Context context) {
		String path = "com.welbetec.gaeagame.gaeapay.GaeaGamePay";
		if (TextUtils.isEmpty(path))
			return;
		try {
			// Finds GaeaGamePay by name and invokes its static additionalOrders(Context). If the
			// class or method is absent, or the call throws, the exception is printed and the
			// success handling still completes.
			Class<?> forName = Class.forName(path);
			Method method = forName.getMethod("additionalOrders", Context.class);
			method.invoke(null, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * gaea账号注册请求
	 */
	public static void gaeaRegistRequest(Context context, final GaeaUserEntityRq user, final Dialog
			iNeedDismisDialog) {
		// Only a weak reference crosses the async request, so mContext.get() may return null in
		// the callback once the caller's context is gone; that null is passed on to the helpers as
		// is.
		final WeakReference<Context> mContext = new WeakReference<Context>(context);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(mContext.get(), "on_regist"));
		Map<String, String> params = new TreeMap<String, String>();
		params.put("username", user.getName());
		params.put("password", user.getPwd());
		params.put("gameId", GaeaConfig.getGameID());

		// Stored before the request so that message 2 on success can release it.
		iNeedDismissDialog = iNeedDismisDialog;
		GaeaGameNetUtils.asyncRequest(GameURL.getRegisterURL(), GaeaGameNetUtils.signParam(params), "POST",
				new IResultListener() {
					@Override
					public void onComplete(GaeaResponse arg0) {
						String message = "";
						try {
							int code = arg0.getCode();
							GaeaLog.i(TAG, "codeStr=" + code);
							String messageCN = arg0.getMessageCN();
							GaeaLog.i(TAG, "code=" + code + ";message=" + messageCN);
							if (code == 0) {
								JSONObject json = (JSONObject) arg0.getData();
								// 保存数据
								GaeaGameAccountManager.dataToUser(json);
								GaeaGame.LOGIN_AUTH_USERID = json.getString("guid");
								GaeaGame.LOGIN_AUTH_TOKEN = json.getString("loginToken");
								JSONObject jsonObjectLoginAuth = new JSONObject();
								try {
									jsonObjectLoginAuth.put("user_id", GaeaGame.LOGIN_AUTH_USERID);// 用户Id
									jsonObjectLoginAuth.put("sign", GaeaGame.LOGIN_AUTH_TOKEN);// 参数sign
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// This JSON is what the listener receives as data; guid 123 and
								// token abc give {"user_id":"123","sign":"abc"}.
								GaeaGame.LOGIN_AUTH_DATA = jsonObjectLoginAuth.toString();

								GaeaGameAccountManager.saveDataToSql("gaea", user.getName(), user.getName(),
										user.getPwd(), json.getString("account_type"), INTERFACE_REGIST);

								GaeaGame.GaeaGameHandler.sendEmptyMessage(9);
								// Queued before the success message on the same handler, so the
								// dialog is released before the listener's onSuccess runs.
								mHandler.sendEmptyMessage(2);// 关闭其它页面
								Message noticeMsg = new Message();
								noticeMsg.obj = mContext.get();
								noticeMsg.what = 7;

								GaeaGame.GaeaGameHandler.sendMessage(noticeMsg);

								// The welcome toast uses the server's loginAccount field, not the
								// typed name.
								GaeaGameAccountManager.showLoginToast(mContext.get(),
										GaeaGameStringUtil.resIdtoString(mContext.get(), "welcome") + " " + json.getString
												("loginAccount")
										, 0, 0);
								GaeaGameADUtil.setRegistEvent(mContext.get(), "gaea");
								Message successMsg = Message.obtain();
								successMsg.what = 0;// 登陆成功
								Map<String, String> map = new HashMap<String, String>();
								map.put("type", INTERFACE_REGIST);
								map.put("message", messageCN);
								map.put("data", GaeaGame.LOGIN_AUTH_DATA);
								successMsg.obj = map;
								mHandler.sendMessage(successMsg);
							} else {
								Message msg = Message.obtain();
								msg.what = 1;// 登陆失败
								Map<String, String> map = new HashMap<String, String>();
								map.put("type", INTERFACE_REGIST);
								map.put("message", messageCN);
								map.put("data", "");
								msg.obj = map;
								mHandler.sendMessage(msg);
								// Only failure paths set message, so the toast after the try shows
								// the server text; success leaves it empty and shows no toast.
								message = messageCN;
							}
						} catch (Exception e) {
							e.printStackTrace();
							// getMessage may return null. In that case the toast is skipped, but
							// the failure message still goes out with a null text.
							message = e.getMessage();
							Message msg = Message.obtain();
							msg.what = 1;// 登陆失败
							Map<String, String> map = new HashMap<String, String>();
							map.put("type", INTERFACE_REGIST);
							map.put("message", e.getMessage());
							map.put("data", "");
							msg.obj = map;
							mHandler.sendMessage(msg);
						}
						if (!TextUtils.isEmpty(message)) {
							GaeaGameToastUtil.ShowLongInfo(message);
						}
						GaeaGameUtil.dismissProgressDialog();
					}

					@Override
					public void onIOException(IOException arg0) {
						// A network error dismisses the progress dialog and reports failure with
						// the exception text, with no toast.
						GaeaGameUtil.dismissProgressDialog();
						Message msg = Message.obtain();
						msg.what = 1;// 登陆失败
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", INTERFACE_REGIST);
						map.put("message", arg0.getMessage());
						map.put("data", "");
						msg.obj = map;
						mHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * gaea账号登录请求
	 */
	public static void gaeaLoginRequest(Context context, final GaeaUserEntityRq user, final Dialog iNeedDismisDialog) {
		final WeakReference<Context> mContext = new WeakReference<Context>(context);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(mContext.get(), "login_isloging"));
		Map<String, String> params = new TreeMap<String, String>();
		params.put("username", user.getName());
		params.put("password", user.getPwd());
		params.put("gameId", GaeaConfig.getGameID());

		iNeedDismissDialog = iNeedDismisDialog;
		GaeaGameNetUtils.asyncRequest(
				GameURL.getLoginURL(),
				GaeaGameNetUtils.signParam(params), "POST",
				new IResultListener() {
					@Override
					public void onComplete(GaeaResponse arg0) {
						String message = "";
						// Code and message are read before the try, so only the later steps can
						// fall into the catch.
						int code = arg0.getCode();
						GaeaLog.i(TAG, "codeStr=" + code);
						String messageCN = arg0.getMessageCN();
						try {
							if (code == 0) {
								JSONObject data = (JSONObject) arg0.getData();

								// 保存数据
								GaeaGameAccountManager.dataToUser(data);
								GaeaGame.LOGIN_AUTH_USERID = data.getString("guid");
								GaeaGame.LOGIN_AUTH_TOKEN = data.getString("loginToken");
								JSONObject jsonObjectLoginAuth = new JSONObject();

								jsonObjectLoginAuth.put("user_id", GaeaGame.LOGIN_AUTH_USERID);// 用户Id
								jsonObjectLoginAuth.put("sign", GaeaGame.LOGIN_AUTH_TOKEN);// 参数sign

								GaeaGame.LOGIN_AUTH_DATA = jsonObjectLoginAuth.toString();
								// Unlike registration, message 9 is sent before the account is
								// saved, and the welcome toast uses the typed user name rather
								// than a server field.
								GaeaGame.GaeaGameHandler.sendEmptyMessage(9);
								GaeaGameAccountManager.saveDataToSql("gaea", user.getName(), user.getName(),
										user.getPwd(), data.getString("account_type"), INTERFACE_LOGIN);
								mHandler.sendEmptyMessage(2);// 关闭其它页面
								GaeaGameAccountManager.showLoginToast(mContext.get(),
										GaeaGameStringUtil.resIdtoString(mContext.get(), "welcome") + " " + user
												.getName(),
										0, 0);
								Message noticeMsg = new Message();
								noticeMsg.obj = mContext.get();
								noticeMsg.what = 7;
								GaeaGame.GaeaGameHandler.sendMessage(noticeMsg);
								GaeaGameADUtil.setLoginEvent(mContext.get(), "gaea");
								Message successMsg = Message.obtain();
								successMsg.what = 0;// 登陆成功
								Map<String, String> map = new HashMap<String, String>();
								// Login reports type "gaea" on every path, not INTERFACE_LOGIN.
								map.put("type", "gaea");
								map.put("message", messageCN);
								map.put("data", GaeaGame.LOGIN_AUTH_DATA);
								successMsg.obj = map;
								mHandler.sendMessage(successMsg);
							} else {
								Message msg = Message.obtain();
								msg.what = 1;// 登陆失败
								Map<String, String> map = new HashMap<String, String>();
								map.put("type", "gaea");
								map.put("message", messageCN);
								map.put("data", "");
								msg.obj = map;
								mHandler.sendMessage(msg);
								message = messageCN;
							}
						} catch (Exception e) {
							e.printStackTrace();
							message = e.getMessage();
							Message msg = Message.obtain();
							msg.what = 1;// 登陆失败
							Map<String, String> map = new HashMap<String, String>();
							map.put("type", "gaea");
							map.put("message", e.getMessage());
							map.put("data", "");
							msg.obj = map;
							mHandler.sendMessage(msg);
						}
						if (!TextUtils.isEmpty(message)) {
							GaeaGameToastUtil.ShowLongInfo(message);
						}
						GaeaGameUtil.dismissProgressDialog();
					}

					@Override
					public void onIOException(IOException e) {
						GaeaGameUtil.dismissProgressDialog();
						Message msg = Message.obtain();
						msg.what = 1;// 登陆失败
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", "gaea");
						map.put("message", e.getMessage());
						map.put("data", "");
						msg.obj = map;
						mHandler.sendMessage(msg);
						return;
					}
				});
	}

	/**
	 * 快速注册
	 */
	public static void gaeaFastRegist(Context context, final GaeaUserEntityRq user, final Dialog iNeedDismisDialog) {
		final WeakReference<Context> mContext = new WeakReference<Context>(context);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(mContext.get(), "login_isloging"));
		// Set before anything else; every callback below reads this static field rather than a
		// captured copy.
		jointLoginType = user.getType();
		iNeedDismissDialog = iNeedDismisDialog;
		String deviceID = GaeaGameUtil.getLocalDeviceId(mContext.get());
		// For these two device IDs no request is made. The dialog is dismissed, an alert is shown,
		// and no listener message is sent.
		if (deviceID.equals("352005048247251") || deviceID.equals("000000000000000")) {
			GaeaGameUtil.dismissProgressDialog();
			GaeaGameAccountManager.accountShowAlert(mContext.get());
			return;
		}
		Map<String, String> params = new TreeMap<String, String>();
		params.put("username", user.getName());
		String joint = jointLoginType;
		// A guest type is sent as joint imei; every other type is sent unchanged.
		if (joint.equals("guest")) {
			params.put("joint", "imei");
		} else {
			params.put("joint", joint);
		}
		params.put("gameId", GaeaConfig.getGameID());
		params.put("udid", deviceID);
		// A guest with a user id whose BingoGid flag is not yet set sends that id as ogid. It also
		// switches the user name to the device ID, both in the params and on the user object, so
		// later code calling user.getName() sees the device ID. The flag is set on success, so
		// later guest calls skip this step.
		if (null != user.getUser_id() && joint.equals("guest")) {
			if (!GaeaGameSharedPreferencesUtil.getBingoGid(context)) {
				GaeaLog.i(TAG, "userId : " + user.getUser_id());
				// 尚未联合登录过的游客：带上原来的用户id作为ogid，并以设备id作为用户名
				params.put("ogid", user.getUser_id());
				user.setName(deviceID);
				params.put("username", deviceID);
			}
		}
		GaeaGameNetUtils.asyncRequest(GameURL.getSocialLoginURL(), GaeaGameNetUtils.signParam(params), "POST", new IResultListener() {
			@Override
			public void onComplete(GaeaResponse arg0) {
				int code = arg0.getCode();
				GaeaLog.i(TAG, "codeStr=" + code);
				String message = "";
				String messageCN = arg0.getMessageCN();
				try {
					if (code == 0) {
						JSONObject data = (JSONObject) arg0.getData();

						// 保存数据
						GaeaGameAccountManager.dataToUser(data);
						GaeaGame.LOGIN_AUTH_USERID = data.getString("guid");
						GaeaGame.LOGIN_AUTH_TOKEN = data.getString("loginToken");
						GaeaGameSharedPreferencesUtil.setBingoGid(mContext.get(), true);
						// firstLogin equal to 1 records a registration event; any other value, or
						// no key at all, records a login event.
						if (data.has("firstLogin")) {
							if (data.getInt("firstLogin") == 1) {
								GaeaGameADUtil.setRegistEvent(mContext.get(), jointLoginType);
							} else {
								GaeaGameADUtil.setLoginEvent(mContext.get(), jointLoginType);
							}
						} else {
							GaeaGameADUtil.setLoginEvent(mContext.get(), jointLoginType);
						}
						mHandler.sendEmptyMessage(2);
						// 保存数据end
						JSONObject jsonObjectLoginAuth = new JSONObject();
						try {
							jsonObjectLoginAuth.put("user_id", GaeaGame.LOGIN_AUTH_USERID);// 用户Id
							jsonObjectLoginAuth.put("sign", GaeaGame.LOGIN_AUTH_TOKEN);// 参数sign
						} catch (JSONException e) {
							e.printStackTrace();
						}
						GaeaGame.LOGIN_AUTH_DATA = jsonObjectLoginAuth.toString();
						GaeaGame.GaeaGameHandler.sendEmptyMessage(9);
						String account_type = data.getString("account_type");

						// A non-numeric account_type throws NumberFormatException and is reported
						// as a failure through the catch.
						int accountType = Integer.parseInt(account_type);

						String accountName = jointLoginType;
						String username = user.getName();
						// Account type 4 is greeted and saved under the response email with
						// INTERFACE_BIND; other types use a display name with
						// INTERFACE_FASEREGIST. In both cases the login token is saved in the slot
						// where the other requests save the password.
						if (accountType == 4) {
							GaeaGameAccountManager.showLoginToast(
									mContext.get(),
									GaeaGameStringUtil.resIdtoString(mContext.get(), "welcome") + " "
											+ data.getString("email"), 0, 0);

							GaeaGameAccountManager.saveDataToSql(accountName, data.getString("email"), username,
									GaeaGame.LOGIN_AUTH_TOKEN, account_type, INTERFACE_BIND);
						} else {
							StringBuilder sb = new StringBuilder();
							// Guests get the guest label, a space and the guid, so guid 123 gives
							// "<guest> 123"; others get their nick name. The welcome string is
							// joined to this text with no separator.
							if ("guest".equals(jointLoginType)) {
								sb.append(GaeaGameStringUtil.resIdtoString(mContext.get(), "guest") + " ");
								sb.append(GaeaGame.LOGIN_AUTH_USERID);
							} else {
								sb.append(user.getNick_name());
							}
							GaeaGameAccountManager.showLoginToast(
									mContext.get(),
									GaeaGameStringUtil.resIdtoString(mContext.get(), "welcome") + sb.toString(), 0, 0);

							GaeaGameAccountManager.saveDataToSql(accountName, sb.toString(), username,
									GaeaGame.LOGIN_AUTH_TOKEN, account_type, INTERFACE_FASEREGIST);
						}
						Message noticeMsg = new Message();
						noticeMsg.obj = mContext.get();
						noticeMsg.what = 7;

						GaeaGame.GaeaGameHandler.sendMessage(noticeMsg);
						Message successMsg = Message.obtain();
						successMsg.what = 0;// 登陆成功
						Map<String, String> map = new HashMap<String, String>();
						// Type is the joint type as given, such as guest, not the imei value sent
						// to the server.
						map.put("type", jointLoginType);
						map.put("message", messageCN);
						map.put("data", GaeaGame.LOGIN_AUTH_DATA);
						successMsg.obj = map;
						mHandler.sendMessage(successMsg);
					} else {
						Message msg = Message.obtain();
						msg.what = 1;// 登陆失败
						Map<String, String> map = new HashMap<String, String>();
						map.put("type", jointLoginType);
						map.put("message", messageCN);
						map.put("data", "");
						msg.obj = map;
						mHandler.sendMessage(msg);
						message = messageCN;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message = e.getMessage();
					Message msg = Message.obtain();
					msg.what = 1;// 登陆失败
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", jointLoginType);
					map.put("message", e.getMessage());
					map.put("data", "");
					msg.obj = map;
					mHandler.sendMessage(msg);
				}
				if (!TextUtils.isEmpty(message)) {
					GaeaGameToastUtil.ShowLongInfo(message);
				}
				GaeaGameUtil.dismissProgressDialog();
			}

			@Override
			public void onIOException(IOException arg0) {
				GaeaGameUtil.dismissProgressDialog();
				Message msg = Message.obtain();
				msg.what = 1;// 登陆失败
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", jointLoginType);
				map.put("message", arg0.getMessage());
				map.put("data", "");
				msg.obj = map;
				mHandler.sendMessage(msg);
				return;
			}
		});
	}

	/**
	 * 快速注册，结果交给指定的 listener（非空时它成为登录 listener）
	 */
	public static void gaeaFastRegist(Context context, GaeaUserEntityRq user, Dialog iNeedDismisDialog,
			IGaeaLoginCenterListener listener) {
		// A null listener leaves the current GaeaGameLogin listener in place.
		if (listener != null) {
			GaeaGameLogin.getInstance().iGaeaLoginCenterListener = listener;
		}
		gaeaFastRegist(context, user, iNeedDismisDialog);
	}

	/**
	 * 忘记用户密码
	 * 
	 * @param email
	 */
	public static void gaeaMissPwd(Context pcontext, String email) {
		final WeakReference<Context> mContext = new WeakReference<Context>(pcontext);
		GaeaGameUtil.showProgressDialog(GaeaGameStringUtil.resIdtoString(mContext.get(), "on_send"));

		Map<String, String> params = new TreeMap<String, String>();
		params.put("email", email);

		GaeaGameNetUtils.asyncRequest(GameURL.getResetPasswordURL(), GaeaGameNetUtils.signParam(params), "POST",
				new IResultListener() {
					@Override
					public void onComplete(GaeaResponse arg0) {
						Message msg = new Message();
						msg.what = 5;
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("context", mContext.get());
						int code = arg0.getCode();

						GaeaLog.i(TAG, "codeStr=" + code);
						String message = arg0.getMessageCN();
						GaeaLog.i(TAG, "message=" + message);
						// The server message is shown as a toast whatever the code, and no
						// listener is told of the result.
						if (!TextUtils.isEmpty(arg0.getMessageCN())) {
							GaeaGameToastUtil.ShowLongInfo(arg0.getMessageCN());
						}
						GaeaGameUtil.dismissProgressDialog();
					}

					@Override
					public void onIOException(IOException arg0) {
						// A network error only dismisses the progress dialog, with no toast or
						// callback.
						GaeaGameUtil.dismissProgressDialog();
					}
				});

	}

}
