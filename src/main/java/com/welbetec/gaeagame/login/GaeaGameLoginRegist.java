/*
 * Builds one modal login dialog and switches it between three pages: a login/register form, a
 * forgot-password form and a "login twice" page. Each page is inflated from its ViewStub the first
 * time it is shown. gaeaLoginOrRegist stores the context and listener, builds the dialog once
 * through initGaeaLoginCenter, picks the first page and shows the dialog. Pages are switched by
 * changing visibility. The flags isRegist and isFogetPsw, together with the twice-login page's
 * isTwiceForget, record which page is up so the back button can pick where to return. Submits go
 * to GaeaGameAccountLoginManager, and repeated logo taps can switch on a debug preference.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaDialogListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameToastUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.base.gaeagameaccount.dao.GaeaUserEntityRq;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

public class GaeaGameLoginRegist {
	private static final String TAG = "GaeaGameLoginOrRegist";
	Context mContext;

	IGaeaLoginCenterListener igaeaLoginCenterListener;
	/**
	 * Created by getInstance and kept for the life of the process, so the dialog, the inflated
	 * pages and the flags carry over between calls.
	 */
	public static GaeaGameLoginRegist gaeaGameLoginRegist = null;

	/**
	 * Each stays null until its ViewStub is inflated, and the page methods use that null to tell
	 * whether the page was ever built.
	 */
	View loginRegistContent, loginTwiceContent, forgetContent;
	public MainDialog dialogLoginCenter;	// 登陆，注册，登陆中心
	ViewStub vs_loginregist, vs_logintwice, vs_fgpsw;
	Button btn_registOrlogin;	// 登陆或者注册按钮
	EditText userName, userPwd, userName_foget;	// 账号密码
	ImageView btn_back, btn_hidePwd, btn_showPwd;	// 返回, 隐藏、显示密码
	TextView tv_zc_forgotpsw, tv_zc_justregist, btn_agreement;	// tv_zc_forgotpsw :忘记密码；  tv_zc_justregist ：注册;  // 服务协议
	ImageView im_zc_logo;
	/**
	 * Set true by initGaeaRegistView and back to false by initGaeaLoginView; the submit button and
	 * the back button both branch on it.
	 */
	public Boolean isRegist = false;	// true标识注册
	Boolean isFogetPsw = false;
	
	private GaeaGameLoginRegist(){};
	
	/**
	 * Creates the instance on the first call and checks again inside the lock, so a caller that
	 * waited on the lock does not create a second one.
	 */
	public static GaeaGameLoginRegist getInstance(){
		if(gaeaGameLoginRegist == null){
			synchronized (GaeaGameLoginRegist.class) {
				if(gaeaGameLoginRegist == null){
					gaeaGameLoginRegist = new GaeaGameLoginRegist();
				}
			}
		}
		return gaeaGameLoginRegist;
	}

	/**
	 * mContext must be an Activity because it is cast below. The dialog is built only on the first
	 * call, so later calls keep that dialog but update the context and listener that its handlers
	 * read. It is not shown if the Activity is already finishing.
	 */
	public void gaeaLoginOrRegist(Context mContext,IGaeaLoginCenterListener igaeaLoginCenterListener, Boolean showLoginView){
		this.igaeaLoginCenterListener = igaeaLoginCenterListener;
		this.mContext = mContext;
		initGaeaLoginCenter();
		if(showLoginView){
			initGaeaLoginView();
		}else{
			initGaeaLoginTwiceView();
		}
		if(!((Activity)mContext).isFinishing())
			dialogLoginCenter.show();
	}
	/**
	 * 初始化整体乐游戏登陆中心界面
	 */
	private void initGaeaLoginCenter() {
		GaeaGame.verifyLanguage();
		// Building and wiring happen only once, so key, back and logo listeners are never attached
		// twice.
		if(dialogLoginCenter == null){
			// The style is looked up by name in the host package at run time, so that resource
			// must exist there.
			dialogLoginCenter = new MainDialog(mContext, mContext.getResources().getIdentifier("Translucent_NoTitle", "style", mContext.getPackageName()));
			dialogLoginCenter.setCancelable(false);
			dialogLoginCenter.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {// 这里注意要用keyCode来判断，否则按其它键也会触发
						// The confirm dialog opens on any back action except ACTION_UP, so it
						// appears on press rather than on release.
						if (event.getAction() != KeyEvent.ACTION_UP) {
							GaeaGameUtil.getInstance().showTipsDialog(mContext, GaeaGameStringUtil.resIdtoString(mContext, "dialog_message_1"), new IGaeaDialogListener() {
								
								@Override
								public void clickPositiveCallback() {
									// Confirming ends the whole process, not just the dialog.
									System.exit(0);
								}
								
								@Override
								public void clickNegativeCallback() {
									
								}
							});
						}
					}
					// Returning false leaves the event unhandled, but because the dialog is not
					// cancelable, back still does not close it.
					return false;
				}
			});
			// The content view must be set before the back button and logo are looked up below.
			dialogLoginCenter.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(mContext, "com_gaeagame_gaea_login_root"));
			btn_back = (ImageView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "im_zc_fh"));
			im_zc_logo =  (ImageView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "im_zc_logo"));
			// 是否是测试模式
			setTestModle();
			initGloableClickListener();
		}
	}

	/**
	 * 初始化登陆或注册界面
	 */
	void initGaeaLoginView() {
		GaeaLog.i(TAG, "initGaeaLoginView");
		// Views are looked up only on the first inflate, and the register page reuses them.
		if(loginRegistContent == null){
			vs_loginregist = (ViewStub) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "vs_loginregist"));
			loginRegistContent = vs_loginregist.inflate();
			btn_registOrlogin = (Button) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "btn_zc_registorlogin"));
			btn_hidePwd = (ImageView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "im_zc_mm_by"));
			btn_showPwd = (ImageView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "im_zc_mm_zy"));
			btn_agreement = (TextView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "tv_zc_detail"));
			userName = (EditText) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "et_username"));
			userPwd = (EditText) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "et_userpsw"));
			tv_zc_forgotpsw = (TextView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "tv_zc_forgotpsw"));
			tv_zc_justregist = (TextView) dialogLoginCenter.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "tv_zc_justregist"));
		}
		// Hint and button text are reset on every call, which undoes the labels set by
		// initGaeaRegistView.
		userName.setHint(GaeaGameRhelperUtil.getStringResIDByName(mContext, "login_regist_username_hint"));
		btn_registOrlogin.setText(GaeaGameRhelperUtil.getStringResIDByName(mContext, "login_game"));
		if (loginRegistContent != null) {
			loginRegistContent.setVisibility(View.VISIBLE);
		}
		if (forgetContent != null) {
			forgetContent.setVisibility(View.GONE);
		}
		if(loginTwiceContent != null){
			loginTwiceContent.setVisibility(View.GONE);
		}
		tv_zc_forgotpsw.setVisibility(View.VISIBLE);
		tv_zc_justregist.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
		// Listeners are set again on each call and replace the earlier ones.
		initLoginRegistClickListener();
		isRegist = false;
	}

	/**
	 * 初始化注册界面
	 */
	void initGaeaRegistView() {
		GaeaLog.i(TAG, "initGaeaRegistView");
		// Register mode only relabels the login form and hides its two links. If the form was
		// never built, it is built first and this method runs again, this time taking the first
		// branch.
		if (loginRegistContent != null) {
			userName.setHint(GaeaGameRhelperUtil.getStringResIDByName(mContext, "input_email"));
			btn_registOrlogin.setText(GaeaGameRhelperUtil.getStringResIDByName(mContext, "login_regist_just_regist"));
			tv_zc_forgotpsw.setVisibility(View.GONE);
			tv_zc_justregist.setVisibility(View.GONE);
			isRegist = true;
		}else{
			initGaeaLoginView();
			initGaeaRegistView();
		}
	}
	/**
	 * 忘记密码
	 */
	void initGaeaForgetPswView(){
		GaeaLog.i(TAG, "initGaeaForgetPswView");
		// The forgot page is inflated and its submit button wired only once.
		if (forgetContent == null) {
			vs_fgpsw = (ViewStub) dialogLoginCenter
					.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "vs_fgpsw"));
			forgetContent = vs_fgpsw.inflate();
			Button mbtn_fgpsw_commit = (Button) dialogLoginCenter
					.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "btn_fgpsw_commit"));
			TextView tv_fgpsw_lxkf = (TextView) dialogLoginCenter
					.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "tv_fgpsw_lxkf"));
			tv_fgpsw_lxkf
					.setText(Html.fromHtml(GaeaGameStringUtil.resIdtoString(mContext, "eamil_verify_tip") + "<font color='#a5d1f9'>（" + GaeaConfig.getCs_email() + "）</font>"));
			userName_foget = ((EditText) dialogLoginCenter
					.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "et_username")));
			mbtn_fgpsw_commit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String email = userName_foget.getText().toString().trim();
					//非空校验
					if (TextUtils.isEmpty(email)) {
						GaeaGameToastUtil.ShowLongInfo(GaeaGameStringUtil
								.resIdtoString("input_email"));
					}else{
						GaeaGameAccountLoginManager.gaeaMissPwd(mContext, email);
					}
				}
			});
		}
		if (loginRegistContent != null) {
			loginRegistContent.setVisibility(View.GONE);
		}
		if (forgetContent != null) {
			forgetContent.setVisibility(View.VISIBLE);
		}
		
		if(loginTwiceContent != null){
			loginTwiceContent.setVisibility(View.GONE);
		}
		// Prefill order: the login form's account first, then the twice-login page's account when
		// its isTwiceForget flag is set, which wins. An empty result leaves the field's current
		// text as it is.
		String str_userName = null;
		//判断是从哪个界面进入忘记密码界面的，从账号登陆界面或者注册界面进来的
		if (userName != null) {
			str_userName = userName.getText().toString().trim();
		}
		//如果是从两次登陆界面进来的，将两次登陆界面的账户同步到忘记密码界面。
		if(GaeaGameLoginCenterTwice.getInstance().userName != null && GaeaGameLoginCenterTwice.getInstance().isTwiceForget){
			str_userName = GaeaGameLoginCenterTwice.getInstance().userName.getText().toString().trim();
		}
		if (!GaeaGameStringUtil.isEmpty(str_userName)) {
			userName_foget.setText(str_userName);
		}
		// Tells the back button to return to the login form.
		isFogetPsw = true;
		btn_back.setVisibility(View.VISIBLE);
	}
	/**
	 * 初始化一次登陆后的中心界面
	 */
	public void initGaeaLoginTwiceView(){
		GaeaLog.i(TAG, "initGaeaLoginTwiceView");
		GaeaLog.i(TAG, "loginTwiceContent = " + (loginTwiceContent == null));
		if (loginTwiceContent == null) {
			vs_logintwice = (ViewStub) dialogLoginCenter
					.findViewById(GaeaGameRhelperUtil.getIdResIDByName(mContext, "vs_logintwice"));
			loginTwiceContent = vs_logintwice.inflate();
			// On first build, GaeaGameLoginCenterTwice is given the same dialog and listener to
			// run the twice-login page.
			GaeaGameLoginCenterTwice.getInstance().gaeaLoginCenterTwice(mContext, dialogLoginCenter, igaeaLoginCenterListener);
		}
		// After inflation, ViewStub.setVisibility passes through to the inflated view, so these
		// calls show or hide the pages themselves.
		if (loginRegistContent != null) {
			vs_loginregist.setVisibility(View.GONE);
		}
		if (forgetContent != null) {
			vs_fgpsw.setVisibility(View.GONE);
		}
		if (loginTwiceContent != null) {
			vs_logintwice.setVisibility(View.VISIBLE);
		}
		// The twice page has no back button; back presses there reach only the dialog's key
		// listener.
		btn_back.setVisibility(View.GONE);
	}
	/**
	 * 登陆注册界面的事件
	 */
	void initLoginRegistClickListener(){
		// The focus-loss checks only warn with a toast and never block the submit.
		userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false && !TextUtils.isEmpty(userName.getText().toString().trim()) && !GaeaGameStringUtil.isEmail(userName.getText().toString().trim())) {
					GaeaGameToastUtil.ShowShortInfo(mContext,mContext.getString(GaeaGameRhelperUtil.getStringResIDByName(mContext, "email_format_no")));
				}
			}
		});
		userPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The password is checked untrimmed here, but the login/register click below trims it before sending.
				if (hasFocus == false && !TextUtils.isEmpty(userPwd.getText()) && !GaeaGameStringUtil.isPsw(userPwd.getText().toString())) {
					GaeaGameToastUtil.ShowShortInfo(mContext,mContext.getString(GaeaGameRhelperUtil.getStringResIDByName(mContext, "login_regist_userpsw_hint")));
				}
			}
		});
		btn_registOrlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are trimmed and must be non-empty; their format is not checked again
				// here.
				String str_userName = userName.getText().toString().trim();
				String str_userPwd = userPwd.getText().toString().trim();

				GaeaUserEntityRq registUser = new GaeaUserEntityRq();
				registUser.setName(str_userName);
				registUser.setPwd(str_userPwd);

				if (!GaeaGameStringUtil.isEmpty(str_userName) && !GaeaGameStringUtil.isEmpty(str_userPwd)) {
					// isRegist decides whether a register or a login request is sent; both get the
					// dialog so the manager can act on it.
					if (isRegist) {
						GaeaGameAccountLoginManager.gaeaRegistRequest(mContext, registUser, dialogLoginCenter);
					} else {
						GaeaGameAccountLoginManager.gaeaLoginRequest(mContext, registUser, dialogLoginCenter);
					}
				} else {
					GaeaGameToastUtil.ShowShortInfo(mContext,
							mContext.getString(GaeaGameRhelperUtil.getStringResIDByName(mContext, "name_is_null")));
				}
			}
		});
		tv_zc_justregist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initGaeaRegistView();
			}
		});
		tv_zc_forgotpsw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initGaeaForgetPswView();
			}
		});
		btn_showPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Going by the code, btn_showPwd masks the password and swaps in btn_hidePwd,
				// while btn_hidePwd reveals it as plain text.
				userPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				btn_showPwd.setVisibility(View.GONE);
				btn_hidePwd.setVisibility(View.VISIBLE);
				// Changing the transformation moves the cursor, so it is put back at the end of
				// the text.
				userPwd.setSelection(userPwd.getText().toString().length());
			}
		});
		btn_hidePwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				btn_showPwd.setVisibility(View.VISIBLE);
				btn_hidePwd.setVisibility(View.GONE);
				userPwd.setSelection(userPwd.getText().toString().length());
			}
		});
	}
	/***
	 * 返回事件
	 */
	void initGloableClickListener(){
		//返回按钮
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The twice-login forget flag is checked first. Clearing both forget flags before
				// showing that page stops a later back press from taking a forget branch again.
				if(GaeaGameLoginCenterTwice.getInstance().isTwiceForget){
					GaeaLog.i(TAG, "GaeaGameLoginCenterTwice.getInstance().isTwiceForget:" + GaeaGameLoginCenterTwice.getInstance().isTwiceForget);
					GaeaGameLoginCenterTwice.getInstance().isTwiceForget = false;
					isFogetPsw = false;
					initGaeaLoginTwiceView();
				}else
				// 当点击返回键的时候，查看isforgetpasw的值。 true 则 是从忘记面进入的，再次点击返回则显示登陆界面
				if (isFogetPsw) {
					initGaeaLoginView();
					isFogetPsw = false;
				} else
				// 判断是注册界面吗，如果是，则回到登陆界面
				if (isRegist) {
					initGaeaLoginView();
				} else {
						// With no page flag set, the login form is the top page, so back closes
						// this dialog and returns to GaeaGameLoginCenter, reusing its dialog if it
						// already exists.
						dialogLoginCenter.dismiss();
						if (GaeaGameLoginCenter.dialogLoginCenter != null) {
							GaeaGameLoginCenter.dialogLoginCenter.show();
						} else {
							GaeaGameLoginCenter.gaeaLoginCenter(mContext, igaeaLoginCenterListener, GaeaGameLoginCenter.SHOWBACK);
						}
				}
			}
		});
	}

	/**
	 * clickNum counts logo taps. clickImgTime holds the time of the last tap that did not turn
	 * debug on, and starts at 0, so the first tap's gap is huge.
	 */
	int clickNum = 0;
	long clickImgTime = 0;

	void setTestModle() {
		im_zc_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Once debug is on, clickNum stays at 5 for this instance, so later taps only
				// repeat the toast.
				if (clickNum == 5) {
					Toast.makeText(mContext, "Debug 模式已开启，请重新打开游戏。", Toast.LENGTH_LONG).show();
					return;
				}
				clickNum++;
				long currTime = System.currentTimeMillis();
				long difClick = currTime - clickImgTime;
				GaeaLog.i(TAG, clickNum + "");
				// clickImgTime is reset on every click that does not enable debug, so the fifth
				// click must come within 2000 ms of the fourth; a slower fifth click starts the
				// count again. For example, clicks at 0, 500, 1000, 1500 and 2100 ms give a gap of
				// 600 ms and turn debug on.
				if (clickNum >= 5 && difClick <= 2000) {
					GaeaGameSharedPreferencesUtil.setDebug(mContext, true);
					Toast.makeText(mContext, "Debug 模式已开启，请重新打开游戏。", Toast.LENGTH_LONG).show();
				} else {
					clickImgTime = System.currentTimeMillis();
					// A fifth tap that is too slow resets the count, so a new run of five taps is
					// needed.
					if (clickNum == 5) {
						clickNum = 0;
					}
				}

			}
		});
	}

}
