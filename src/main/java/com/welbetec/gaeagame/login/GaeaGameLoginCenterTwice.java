/*
 * Runs the returning-user login screen inside a MainDialog. It loads saved accounts from the local
 * database into a drop-down list, shows the last-used account in the name field, and sends a login
 * or fast-register request when the user commits. The fields person_type through
 * account_last_interface hold the currently chosen account. initData, the list Handler and the
 * commit fallback all overwrite them, and the commit button reads them to build the request.
 * gaeaLoginCenterTwice must run first, because each init step after it reads fields set by the
 * step before.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaDialogListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccountTwice;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaGamePerson;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance holds all view and selection state, so each call to gaeaLoginCenterTwice
 * rebinds the same fields to the dialog passed in.
 */
public class GaeaGameLoginCenterTwice {

	private static final String TAG = "GaeaLoginCenterTwice";
	public Context loginContext;
	public LinearLayout ll_login_twice;
	ImageView im_typelogo;
	EditText userName;
	ImageView btn_pullDown;
	Button btn_commit;
	RelativeLayout rl_username;
	TextView tv_lg_another, tv_lg_forgotpsw;
	/**
	 * Set to true only by the forgot-password link and never reset to false in this class.
	 */
	public boolean isTwiceForget = false;
	/**
	 * Starts true; setTypeLogo sets it to false for every recognised type except guest, and
	 * nothing here sets it back.
	 */
	public boolean isOnlyGuest = true;
	IGaeaLoginCenterListener gaealoginTwiceListener;
	public MainDialog dialog;
	/**
	 * The account the commit button will log in with; whichever of initData, initPopuWindowDatas,
	 * the select or delete handler, or the commit fallback ran last decides these values.
	 */
	String person_type, person_nick, person_name, person_pwd, editText_userid,
			account_type, account_last_interface;
	/**
	 * Set to true once deletions empty the drop-down list, just before the full login center is
	 * reopened.
	 */
	boolean isDeleteAll = false;
	/**
	 * Keeps the pull-down button from showing the popup a second time; the dismiss listener and
	 * the delete confirmation clear it.
	 */
	boolean popuUpShowFlag = false;

	/**
	 * Message codes read by the Handler built in initPopuWindow, which takes its index from the
	 * "selIndex" or "delIndex" Bundle key.
	 */
	public static final int POPU_SELECT_ITEM = 1;
	public static final int POPU_DELETE_ITEM = 2;

	Handler handler;

	private GaeaGameLoginCenterTwice() {

	}

	/**
	 * Holder idiom: the JVM builds the instance on the first getInstance call, and class loading
	 * makes that creation thread-safe.
	 */
	private static class HolderClass {
		public static final GaeaGameLoginCenterTwice instance = new GaeaGameLoginCenterTwice();
	}

	public static GaeaGameLoginCenterTwice getInstance() {
		return HolderClass.instance;
	}

	/**
	 * Entry point; context, listener and dialog are stored first because every init step below
	 * reads them.
	 */
	public void gaeaLoginCenterTwice(Context context, MainDialog dialog,
			IGaeaLoginCenterListener iGaeaLoginCenterListener) {
		loginContext = context;
		gaealoginTwiceListener = iGaeaLoginCenterListener;
		this.dialog = dialog;
		initView();
		initData();
		initPopuWindow();
		setFgPwdVisibility();
		setClickListener();
	}

	/**
	 * IDs are resolved by resource name and looked up in the dialog, so the dialog must already
	 * hold its content view.
	 */
	public void initView() {
		ll_login_twice = (LinearLayout) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "ll_login_twice"));
		im_typelogo = (ImageView) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "im_login_typelogo"));
		userName = (EditText) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "et_lg_username"));
		btn_pullDown = (ImageView) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "im_lg_xl"));
		btn_commit = (Button) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "btn_login_commit"));
		rl_username = (RelativeLayout) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "rl_login_username"));
		tv_lg_another = (TextView) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "tv_lg_another"));
		tv_lg_forgotpsw = (TextView) dialog.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "tv_lg_forgotpsw"));
	}

	/**
	 * Fills the drop-down from the account table, then takes the selection from the last-login
	 * table. The loop overwrites the fields on each row, so they end with the last row's values.
	 * Example: rows A then B leave B's nick in the name field.
	 */
	public void initData() {
		try {
			GaeaLog.i(TAG, "TABLE_NAME_GAEA_ACCOUNT 表中数据");
			// 展示从TABLE_NAME_GAEA_ACCOUNT 表中获取的数据在列表中
			List<GaeaGameGaeaAccount> accountList = GaeaGameDBDao.getInstance(
					loginContext).selectGaeaAccounts();
			initPopuWindowDatas(accountList);
			// 最后一次登陆的帐号显示
			List<GaeaGameGaeaAccountTwice> list = GaeaGameDBDao.getInstance(
					loginContext).selectGaeaAccountTwices();
			GaeaLog.i(TAG, "TABLE_NAME_GAEA_ACCOUNTTWICE 表中数据");
			// When this list is null, the fields keep the last account-table row left by
			// initPopuWindowDatas, and the name field is not filled.
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					GaeaGameGaeaAccountTwice data = list.get(i);
					person_type = data.getType();
					person_nick = data.getNick();
					person_name = data.getAccount();
					person_pwd = data.getPwd();
					account_type = data.getAccountType();
					account_last_interface = data.getAccountLastInterface();
					editText_userid = data.getUserId();
					GaeaLog.d(TAG, "initData() person_type:" + person_type);
					GaeaLog.d(TAG, "initData() person_nick:" + person_nick);
					GaeaLog.d(TAG, "initData() person_name:" + person_name);
					GaeaLog.d(TAG, "initData() account_type:" + account_type);
					GaeaLog.d(TAG, "initData() account_last_interface:" + account_last_interface);
					GaeaLog.d(TAG, "initData() editText_userid:" + editText_userid);
				}
				userName.setText(person_nick);
			}

			// Runs inside the try, so an exception from the logo lookup goes to
			// GaeaGameExceptionUtil.handle instead of escaping.
			setTypeLogo();
		} catch (Exception e) {
			GaeaGameExceptionUtil.handle(e);
		}

	}

	/**
	 * The same list object is handed to GaeaGameLoginListAdapter, so changing it changes what the
	 * drop-down shows once notifyDataSetChanged runs.
	 */
	ArrayList<GaeaGamePerson> mOriginalValues = new ArrayList<GaeaGamePerson>();

	/**
	 * Clears first so repeated calls don't duplicate rows. It copies each account into a
	 * GaeaGamePerson and, as a side effect, leaves the shared fields at the last row's values. An
	 * exception mid-loop keeps only the rows added so far.
	 */
	private void initPopuWindowDatas(List<GaeaGameGaeaAccount> accountList) {

		mOriginalValues.clear();
		if (accountList != null) {
			try{
			for (int i = 0; i < accountList.size(); i++) {
				GaeaGameGaeaAccount data = accountList.get(i);
				person_type = data.getType();
				person_nick = data.getNick();
				person_name = data.getAccount();
				person_pwd = data.getPwd();
				editText_userid = data.getUserId();
				account_type = data.getAccountType();
				account_last_interface = data.getAccountLastInterface();
				GaeaLog.d(TAG, "initData() person_type:" + person_type);
				GaeaLog.d(TAG, "initData() person_nick:" + person_nick);
				GaeaLog.d(TAG, "initData() person_name:" + person_name);
				GaeaLog.d(TAG, "initData() account_type:" + account_type);
				GaeaLog.d(TAG, "initData() account_last_interface:" + account_last_interface);
				GaeaLog.d(TAG, "initData() editText_userid:" + editText_userid);
				GaeaGamePerson gaeaGamePerson = new GaeaGamePerson();
				gaeaGamePerson.setType(person_type);
				gaeaGamePerson.setNick_name(person_nick);
				gaeaGamePerson.setName(person_name);
				gaeaGamePerson.setPwd(person_pwd);
				gaeaGamePerson.setUser_id(editText_userid);
				gaeaGamePerson.setAccount_type(account_type);
				gaeaGamePerson.setAccount_last_interface(account_last_interface);
				mOriginalValues.add(gaeaGamePerson);
			}
			}catch(Exception e){
				GaeaGameExceptionUtil.handle(e);
			}
		}

	}

	PopupWindow selectPopupWindow = null;
	GaeaGameLoginListAdapter optionsAdapter = null;
	ListView listView = null;

	private void initPopuWindow() {

		// A Handler built without a Looper binds to the calling thread, so initPopuWindow must run
		// on a thread with a Looper.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				final Bundle data = msg.getData();
				switch (msg.what) {
				case POPU_SELECT_ITEM:
					// selIndex indexes mOriginalValues, the list the adapter draws, so the tapped
					// row and the copied account match.
					int selIndex = data.getInt("selIndex");
					GaeaLog.i(TAG, "选中下拉项，selIndex ：" + selIndex);
					userName.setText(mOriginalValues.get(selIndex)
							.getNick_name());
					person_type = mOriginalValues.get(selIndex).getType();
					person_nick = mOriginalValues.get(selIndex).getNick_name();
					person_name = mOriginalValues.get(selIndex).getName();
					person_pwd = mOriginalValues.get(selIndex).getPwd();
					editText_userid = mOriginalValues.get(selIndex).getUser_id();
					account_type = mOriginalValues.get(selIndex)
							.getAccount_type();
					account_last_interface = mOriginalValues.get(selIndex)
							.getAccount_last_interface();
					// Dismissing also fires the OnDismissListener, which turns the arrow back and
					// clears popuUpShowFlag.
					selectPopupWindow.dismiss();
					setTypeLogo();
					setFgPwdVisibility();
					break;
				// Deletion waits for confirmation; data is final so the positive callback can
				// still read delIndex later.
				case POPU_DELETE_ITEM:
					GaeaGame.verifyLanguage();
					GaeaGameUtil.getInstance().showTipsDialog(loginContext,
							GaeaGameStringUtil.resIdtoString("ensure_delete"),
							new IGaeaDialogListener() {

								@Override
								public void clickPositiveCallback() {
									int delIndex = data.getInt("delIndex");
									GaeaLog.i(TAG, "移除下拉项数据，delIndex ：" + delIndex);
									// The selection is matched by user id. If the deleted row is
									// the selected account, the name field and person_type are
									// cleared so a remaining row can be chosen further down.
									if (mOriginalValues.get(delIndex)
											.getUser_id().equals(editText_userid)) {
										userName.setText("");
										person_type = null;
										im_typelogo.setBackgroundColor(0);
									}
									if(mOriginalValues.size()>0){
									GaeaLog.i(TAG, "要删除的对应userid："
											+ mOriginalValues.get(delIndex)
													.getUser_id());
									// Removes the user id from both tables, so the account drops
									// out of the drop-down and out of the last-login record.
									GaeaGameDBDao.getInstance(loginContext)
											.deleteGaeaAccount(
													mOriginalValues.get(
															delIndex)
															.getUser_id());
									GaeaGameDBDao.getInstance(loginContext)
									.deleteGaeaAccountTwice(
											mOriginalValues.get(
													delIndex)
													.getUser_id());
									mOriginalValues.remove(delIndex);
									}
									((Activity) loginContext)
											.runOnUiThread(new Runnable() {

												// The list refresh, popup dismissal and arrow reset
												// are posted with runOnUiThread, so view changes run
												// on the UI thread.
												@Override
												public void run() {
													optionsAdapter
															.notifyDataSetChanged();
													selectPopupWindow
															.dismiss();
													btn_pullDown.animate()
															.setDuration(500)
															.rotation(0)
															.start();
												}
											});

									// Cleared here as well as in the dismiss listener, so the
									// button can open the popup again.
									popuUpShowFlag = false;
									GaeaLog.i(TAG, "列表长度：" + mOriginalValues.size());
									// With no saved accounts left, this dialog closes and the full
									// login center reopens with GaeaGameLogin's listener and
									// false. The "another account" link passes true instead.
									if(mOriginalValues.size()==0){
										dialog.dismiss();
										isDeleteAll = true;
										GaeaGameLoginCenter.gaeaLoginCenter(
												loginContext,GaeaGameLogin.getInstance().iGaeaLoginCenterListener, false);
									}else{
										// Example: with three rows, deleting the selected one
										// empties the field, so row 0 of the remaining two becomes
										// the selection. Deleting a different row leaves the text
										// and the selection as they were.
										if(TextUtils.isEmpty(userName.getText())){
											person_nick = mOriginalValues.get(0).getNick_name();
											person_type = mOriginalValues.get(0).getType();
											person_name = mOriginalValues.get(0).getName();
											person_pwd = mOriginalValues.get(0).getPwd();
											account_type = mOriginalValues.get(0).getAccount_type();
											account_last_interface = mOriginalValues.get(0).getAccount_last_interface();
											editText_userid = mOriginalValues.get(0).getUser_id();
											userName.setText(person_nick);
											setTypeLogo();
											setFgPwdVisibility();
										}										
									}
								}

								@Override
								public void clickNegativeCallback() {

								}
							});

					break;
				}
			}
		};

		// The cast requires loginContext to be an Activity, as the delete path's runOnUiThread
		// does too.
		LayoutInflater inflater = ((Activity) loginContext).getLayoutInflater();
		View view = inflater
				.inflate(
						GaeaGameRhelperUtil.getLayoutResIDByName(loginContext,
								"com_gaeagame_logintwice_droplist"), null);
		listView = (ListView) view.findViewById(GaeaGameRhelperUtil
				.getIdResIDByName(loginContext, "lv_lg_xl"));
		listView.setCacheColorHint(00000000);
		GaeaLog.i(TAG, "列表长度：" + mOriginalValues.size());
		optionsAdapter = new GaeaGameLoginListAdapter(loginContext, handler,
				mOriginalValues);
		listView.setAdapter(optionsAdapter);
		// The popup is focusable, and a background drawable together with outside touchability
		// lets taps outside the popup dismiss it.
		selectPopupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	void setClickListener() {

		// Every dismissal, whether by selection, deletion or an outside tap, turns the arrow back
		// and clears the show flag here.
		selectPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						btn_pullDown.animate().setDuration(250).rotation(0)
								.start();
						selectPopupWindow.dismiss();
						popuUpShowFlag = false;
					}
				});
		btn_pullDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The arrow rotates to point up, and the list drops below the username row,
				// shifted up by 38 pixels.
				if (!popuUpShowFlag) {
					btn_pullDown.animate().setDuration(250).rotation(180)
							.start();
					selectPopupWindow.showAsDropDown(rl_username, 0, -38);
					popuUpShowFlag = true;
				}
			}
		});

		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The progress dialog shows before any branch. It is dismissed here only when no
				// account type can be found.
				GaeaGameUtil.showProgressDialog(null);
				GaeaLog.i(TAG, "person_type1:" + person_type);

				// With no chosen type (after the selected row was deleted), the last row of the
				// last-login table is used. editText_userid is not read from it, so the request
				// keeps the user id already held.
				if (person_type == null) {
					List<GaeaGameGaeaAccountTwice> list = GaeaGameDBDao
							.getInstance(loginContext).selectGaeaAccountTwices();
					if (list != null) {
						person_type = list.get(list.size() - 1).getType();
						person_nick = list.get(list.size() - 1).getNick();
						person_name = list.get(list.size() - 1).getAccount();
						person_pwd = list.get(list.size() - 1).getPwd();
						account_type = list.get(list.size() - 1)
								.getAccountType();
						account_last_interface = list.get(list.size() - 1)
								.getAccountLastInterface();
						GaeaLog.i(TAG, "默认：" + person_type);
						GaeaLog.i(TAG, "默认：" + person_nick);
						GaeaLog.i(TAG, "默认：" + person_name);
						GaeaLog.i(TAG, "默认account_type：" + account_type);
						GaeaLog.i(TAG, "默认account_last_interface：" + account_last_interface);
					}
				}

				GaeaLog.i(TAG, "person_type2:" + person_type);
				GaeaUserEntityRq userEntity = new GaeaUserEntityRq();
				userEntity.setName(person_name);
				userEntity.setPwd(person_pwd);
				userEntity.setNick_name(person_nick);
				userEntity.setType(person_type);
				userEntity.setUser_id(editText_userid);

				String deviceId = GaeaGameUtil.getLocalDeviceId(loginContext);
				if (TextUtils.isEmpty(deviceId)) {
					GaeaGameUtil.getLocalMacAddress(loginContext);
				}

				if (person_type != null) {
					String username = userName.getText().toString().trim();
					if (username == null) {
						GaeaGameUtil.dismissProgressDialog();
					}

					// A "gaea" type whose name isn't "guest" makes a login request. The "guest"
					// type, or "gaea" named "guest", fast-registers, and so does any other type.
					// Example: a social type string reaches the final else.
					if ((person_type.equals("gaea") && !person_name.equals("guest"))) {
						GaeaGameAccountLoginManager.gaeaLoginRequest(
								loginContext, userEntity, dialog);// 登陆
					} else if (person_type.equals("guest")
							|| (person_type.equals("gaea") && person_name
									.equals("guest"))) {
						// On API 23 and above the progress dialog is dismissed and shown again
						// before the same fast-register call made in the else branch.
						if (Build.VERSION.SDK_INT >= 23) {
							GaeaGameUtil.dismissProgressDialog();
							GaeaGameUtil.showProgressDialog(null);
							GaeaGameAccountLoginManager.gaeaFastRegist(loginContext,
									userEntity, dialog);
						} else {
							GaeaGameAccountLoginManager.gaeaFastRegist(loginContext,
									userEntity, dialog);
						}
					} else {
						GaeaGameAccountLoginManager.gaeaFastRegist(loginContext,
								userEntity, dialog);

					}

				} else {
					GaeaGameUtil.dismissProgressDialog();
				}
			}
		});

		// Closes this dialog and opens the full login center with this screen's listener and true.
		tv_lg_another.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				GaeaGameLoginCenter.gaeaLoginCenter(loginContext,
						gaealoginTwiceListener, true);
			}
		});

		// The flag is set before the forget-password view opens.
		tv_lg_forgotpsw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isTwiceForget = true;
				GaeaGameLoginRegist.getInstance().initGaeaForgetPswView();
			}
		});

	}

	/**
	 * person_type must be non-null here, and account_type must be too when the type isn't "gaea".
	 * Example: type "guest" with account_type "4" still shows the link.
	 */
	private void setFgPwdVisibility() {
		if (person_type.equals("gaea") || account_type.equals("4")) {
			tv_lg_forgotpsw.setVisibility(View.VISIBLE);
		} else {
			tv_lg_forgotpsw.setVisibility(View.GONE);
		}
	}

	/**
	 * "other" and any unlisted type fall back to the gaea logo. Only unlisted types and "guest"
	 * leave isOnlyGuest untouched.
	 */
	private void setTypeLogo() {
		if (person_type.equals("gaea")) {
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(
					loginContext, "com_gaeagame_logintwice_gaea_logo"));
			isOnlyGuest = false;
		} else if (person_type.equals("guest")) {
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(
					loginContext, "com_gaeagame_logintwice_guest_logo"));
		} else if (person_type.equals("facebook")) {
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(
					loginContext, "com_gaeagame_logintwice_facebook_logo"));
			isOnlyGuest = false;
		} else if (person_type.equals("twitter")) {
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(
					loginContext, "com_gaeagame_logintwice_twitter_logo"));
			isOnlyGuest = false;
		}else if (person_type.equals("google")) {
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(
					loginContext, "com_gaeagame_logintwice_google_logo"));
			isOnlyGuest = false;
		} else if (person_type.equals("other")) {
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(
					loginContext, "com_gaeagame_logintwice_gaea_logo"));
			isOnlyGuest = false;
		} else {
			im_typelogo.setBackgroundResource(GaeaGameRhelperUtil.getDrawableResIDByName(
					loginContext, "com_gaeagame_logintwice_gaea_logo"));
		}
	}

	/**
	 * The singleton outlives the dialog, so the context, views and listener are released here.
	 * gaeaLoginCenterTwice must run again before this screen is used.
	 */
	public void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		listView = null;
		optionsAdapter = null;
		ll_login_twice = null;
		im_typelogo = null;
		userName = null;
		btn_pullDown = null;
		btn_commit = null;
		rl_username = null;
		tv_lg_another = null;
		tv_lg_forgotpsw = null;
		selectPopupWindow = null;
		loginContext = null;
		gaealoginTwiceListener = null;
	}
}
