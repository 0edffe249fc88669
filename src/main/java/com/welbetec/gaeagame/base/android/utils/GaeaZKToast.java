/*
 * Shows a toast-like overlay window built from one shared inflated layout. makeZKToast creates an
 * instance and inflates the shared view once. The show overloads store duration, gravity and
 * position and post the instance to a main-looper Handler. The handler runs the private show(),
 * which fills the shared views, adds the window or updates its layout, and schedules a shared
 * dismiss runnable. Since views and window state are static, only one toast is on screen: a newer
 * one replaces the text and restarts the timer. onDestroy removes the window and clears the shared
 * state.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.lib.log.GaeaLog;

/**
 * 游戏提示框
 */
public class GaeaZKToast 
{
	private static final String TAG = "GaeaGameZKToast";
	/**
	 * Bound to the main looper, so the private show() always runs on the UI thread whatever thread
	 * called show(...); msg.obj carries the toast instance to display.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()){

		@Override
		public void handleMessage(Message msg) {
			GaeaZKToast mZk =  (GaeaZKToast) msg.obj;
			mZk.show();
			
		}
		
		
	};
	
	
	private static Context mContext;
	private static LayoutInflater mLayoutInflater;
	private static GaeaZKToast mZkToast;//单例
	private static WindowManager windowManager ;
	private static WindowManager.LayoutParams windowManagerParams ;
	/**
	 * Set true by show() and false by the dismiss runnable and onDestroy; it decides between
	 * addView and updateViewLayout.
	 */
	public static boolean isShowing = false;
	/**
	 * Created once and reused, so removeCallbacks can cancel the dismiss already pending before a
	 * new one is posted.
	 */
	private static Runnable rDismissToast;
	/**
	 * A value of -1 leaves the window offset at the fresh LayoutParams default of 0.
	 */
	private int x,y;
	private String strMessge;
	private int messageColor;
	private int messageGravity;
	private int durationMillis;
	private int startIconRes;
	private int endIconRes;
	private View.OnClickListener mClickListener;
	private int animations = android.R.style.Animation_Translucent;//启动动画
	private static View popToastView;
	private static ImageView zktoast_iv_start,zktoast_iv_end;
	private static TextView zktoast_tv_message;
	/**
	 * Resolved once when the class is loaded; GaeaGame.CONTEXT must be non-null by then, because
	 * getIdResIDByName calls getResources on it.
	 */
	public static final int ID_zktoast_iv_start = GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "zktoast_iv_start");
	public static final int ID_zktoast_iv_end = GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "zktoast_iv_end");
	public static final int ID_zktoast_tv_message = GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "zktoast_tv_message");
	
	
	/**
	 * Private, so instances come only from makeZKToast.
	 */
	private GaeaZKToast(){
		
	}
	
	
	
	//构造
	public static GaeaZKToast makeZKToast(Context context, String strMessge,int startIconRes,int endIconRes,View.OnClickListener mClickListener){
		//构建实例
		mZkToast = new GaeaZKToast();
		//init
		mZkToast.setStrMessge(strMessge);
		mZkToast.setEndIconRes(endIconRes);
		mZkToast.setStartIconRes(startIconRes);
		mZkToast.setmClickListener(mClickListener);
		//default
		mZkToast.setMessageColor(Color.BLACK);
		mZkToast.setMessageGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Replaced on every call, but only the first inflation and the first show() use it, until
		// onDestroy clears the shared state.
		mContext = context;
		if(GaeaZKToast.mHandler == null)
		{
			//handler
			GaeaZKToast.mHandler  = new Handler();
		}
		// Built only once, so later toasts share the same dismiss runnable.
		if(GaeaZKToast.rDismissToast == null)
		{
			//dismiss
			GaeaZKToast.rDismissToast = new Runnable() 
			{	
				@Override
				public void run() {
		            if((windowManager != null) && (popToastView!=null))
		            {
		            	// isAttachedToWindow needs API 19; older versions remove the view without
		            	// that check.
		            	if(Build.VERSION.SDK_INT > 18)
		            	{
		            		if(popToastView.isAttachedToWindow())
		            		{
		            			windowManager.removeView(popToastView);
		            		}
		            	}
		            	else
		            	{
		            		windowManager.removeView(popToastView);
		            	}
		            }
		            // Reset here so the next show() adds the view again instead of updating it.
		            GaeaZKToast.isShowing = false;
				}
			};
		}
		//view	
		if(GaeaZKToast.popToastView == null)
		{
			// Runs only on the first call, or the first after onDestroy; later calls reuse the
			// same views even when given another context.
			if(mLayoutInflater == null)
			{
				mLayoutInflater = (LayoutInflater) GaeaZKToast.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			popToastView = mLayoutInflater.inflate(GaeaGameRhelperUtil.getLayoutResIDByName(GaeaZKToast.mContext, "com_gaeagame_zktoast"), null);
			zktoast_iv_start = (ImageView)popToastView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaZKToast.mContext, "zktoast_iv_start"));
			zktoast_iv_end = (ImageView)popToastView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaZKToast.mContext, "zktoast_iv_end"));
			zktoast_tv_message = (TextView)popToastView.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaZKToast.mContext, "zktoast_tv_message"));
		}
		
		//执行
		return mZkToast;
	}
	
	//默认构造
	public static GaeaZKToast makeZKToast(Context context, String strMessge){
		return makeZKToast(context, strMessge, -1, -1, null);
	}

	
	/**
	 * Copies this instance's icons, color, text and listener into the shared views, then places
	 * the window; because the views are shared, the toast shown last is the one on screen.
	 */
	@SuppressLint("NewApi")
	private void show(){
		//图片开始image  
		if(startIconRes == 0)
		{
			// A resource of 0 hides the icon; any other value is loaded as an image.
			zktoast_iv_start.setVisibility(View.GONE);
		}
		else
		{
			zktoast_iv_start.setVisibility(View.VISIBLE);
			zktoast_iv_start.setImageResource(this.startIconRes);
		}
		//图片尾部image
		if(endIconRes == 0){
			zktoast_iv_end.setVisibility(View.GONE);
		}else{
			zktoast_iv_end.setVisibility(View.VISIBLE);
			zktoast_iv_end.setImageResource(endIconRes);
		}
		//文字颜色
		if(messageColor != 0x00){
			// 0, which is also Color.TRANSPARENT, falls back to black.
			zktoast_tv_message.setTextColor(messageColor);
		}else{
			zktoast_tv_message.setTextColor(Color.BLACK);
		}
		//文字
		zktoast_tv_message.setText(strMessge);
		
		//点击事件
		zktoast_iv_start.setOnClickListener(mClickListener);
		zktoast_iv_end.setOnClickListener(mClickListener);
		zktoast_tv_message.setOnClickListener(mClickListener);
		
		if(GaeaZKToast.windowManager == null)
		{
			// Taken once, from whatever context is current at the first show().
			GaeaZKToast.windowManager = (WindowManager) GaeaZKToast.mContext.getSystemService(Context.WINDOW_SERVICE);
		}
		// New params each time, so the offset and gravity of the previous toast do not carry over.
		GaeaZKToast.windowManagerParams = new LayoutParams();
		
		//窗口的类型
		windowManagerParams.type = LayoutParams.TYPE_APPLICATION; 
		
	    //设置图片格式，效果为背景透明
	    windowManagerParams.format = PixelFormat.RGBA_8888;

	    // 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作)
	    windowManagerParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
	    		//窗口外的触摸事件传给后面的窗口
	    		| LayoutParams.FLAG_NOT_TOUCH_MODAL
	    		//全屏显示，隐藏状态栏
	    		| LayoutParams.FLAG_FULLSCREEN
	    		;
	    

	    // 调整悬浮窗口的宽高
	    windowManagerParams.width = LayoutParams.WRAP_CONTENT;
	    windowManagerParams.height = LayoutParams.WRAP_CONTENT;

	    //居中，位置可调整
	    windowManagerParams.gravity = Gravity.CENTER;
	    // A gravity of 0 falls back to CENTER; the gravity set by makeZKToast or setShowGravity
	    // is replaced only by a non-zero gravity given to show(...).
	    if(messageGravity != 0x00){
	        windowManagerParams.gravity = messageGravity;
	    }
	    
	    // Example: show(2000) passes x = y = -1, so the offset stays 0; show(2000, 0, Gravity.TOP,
	    // 0, 100) sets y = 100 below the top.
	    if(this.x > -1) windowManagerParams.x = this.x;
	    if(this.y > -1) windowManagerParams.y = this.y;
	    
	    //防止布局裁剪
	    if(Build.VERSION.SDK_INT>21)
        {
        	GaeaLog.i(TAG, "mView.getClipToOutline() ========== " + popToastView.getClipToOutline());
        	popToastView.setClipToOutline(false);
        	
        }
	    
	  
	    //窗口动画
	    windowManagerParams.windowAnimations = android.R.style.Animation_Translucent;
	    // 0 keeps Animation_Translucent.
	    if(animations != 0x00){
	    	windowManagerParams.windowAnimations = animations;
	    }
		
	    // The first display adds the window; while one is showing, the same view is only relaid
	    // out.
	    if(!isShowing)
	    {
	    	if(Build.VERSION.SDK_INT > 18)
	    	{
	    		 // Skips addView when the view is already attached to a window.
	    		 if(!popToastView.isAttachedToWindow()){
	    			 windowManager.addView(popToastView, windowManagerParams);
    			 }
	    	}
	    	else{
	    		windowManager.addView(popToastView, windowManagerParams);
	    	}
	    	
	    	// Clearing the pending dismiss first leaves one timer. Example: show(3000), then
	    	// show(2000) 1000 ms later, hides the toast at 3000 ms rather than 3000 ms after the
	    	// first call.
	    	GaeaZKToast.mHandler.removeCallbacks(GaeaZKToast.rDismissToast);
	    	GaeaZKToast.mHandler.postDelayed(GaeaZKToast.rDismissToast, this.durationMillis);
	    	
	    	isShowing = true;
	    }
	    else
	    {
	    	try {
	    		// updateViewLayout applies the new gravity, offset and animation. If it throws,
	    		// the error is only logged and the previous dismiss timer stays as it was.
	    		windowManager.updateViewLayout(popToastView, windowManagerParams);
	    		GaeaZKToast.mHandler.removeCallbacks(GaeaZKToast.rDismissToast);
		    	GaeaZKToast.mHandler.postDelayed(GaeaZKToast.rDismissToast, this.durationMillis);
		    	isShowing = true;
			} 
	    	catch (Exception e) 
			{
				e.printStackTrace();
			}
	    }
	    
	}//end show
	

	
	
	/**
	 * 立即显示，显示时间durationMillis毫秒
	 */
	public void show(int durationMillis) {
		// Delay 0, gravity 0 (keep the stored one) and x = y = -1 (no offset).
		this.show(durationMillis, 0, 0, -1, -1);
	}

	public void show(int durationMillis,int messageGravity) {
		this.show(durationMillis, 0, messageGravity, -1, -1);
	}

	public void showDelayed(int durationMillis, int delayMillis) {
		this.show(durationMillis, delayMillis, 0, -1, -1);
	}

	public void showDelayed(int durationMillis, int delayMillis,int messageGravity) {
		this.show(durationMillis, delayMillis, messageGravity, -1, -1);
	}
	
	public void showDelayed(int durationMillis,int delayMillis,int messageGravity,int x,int y) {
		this.show(durationMillis, delayMillis, messageGravity, x, y);
	}
	
	/**
	 * Stores the settings on this instance, then posts it; the handler calls show() after
	 * delayMillis, counted from this call.
	 */
	public void show(int durationMillis,int delayMillis, int messageGravity, int x,int y) {
		// A non-zero gravity replaces the one set earlier; passing 0 keeps it.
		if(messageGravity != 0x00) this.messageGravity = messageGravity;
		this.durationMillis = durationMillis;
		this.x=x;
		this.y=y;

		//延迟delayMillis显示
		Message msg = Message.obtain();
  		msg.obj = this;
        mHandler.sendMessageDelayed(msg, delayMillis);
	}
	
	

	
	/**
	 * Returns the shared mZkToast so calls can be chained.
	 */
	public GaeaZKToast setImageStart(int startIconRes) {
		this.startIconRes = startIconRes;
		return mZkToast;
	}


	public GaeaZKToast setImagenEnd(int endIconRes) {
		this.endIconRes = endIconRes;
		return mZkToast;
	}
	
	
	public GaeaZKToast setTextColor(int color) {
		this.messageColor = color;
		return mZkToast;
	}
	
	public GaeaZKToast setShowGravity(int gravity) {
		this.messageGravity = gravity;
		return mZkToast;
	}
	
	public GaeaZKToast setShowAnimations(int animations){
		this.animations =  animations;
		return mZkToast;
	}

	
	
	/**
	 * removeViewImmediate takes the window down synchronously. Clearing the static views and
	 * context afterwards makes the next makeZKToast inflate again with its own context; mHandler
	 * and rDismissToast are kept.
	 */
	public static void onDestroy(){
		
		GaeaLog.i(TAG, "onDestroy");
		if(isShowing){
			if(windowManager != null){
				if(Build.VERSION.SDK_INT > 18)
				{
					// Checked so that removing a view that is no longer attached is skipped.
					if(popToastView.isAttachedToWindow()){
						windowManager.removeViewImmediate(popToastView);
					}					
				}
				else
				{
					windowManager.removeViewImmediate(popToastView);
				}
			}
			isShowing = false;
		}
		// A show still waiting in the queue would run on the views dropped below.
		mHandler.removeCallbacksAndMessages(null);
		mContext = null;
		windowManager = null;
		popToastView = null;
		mLayoutInflater = null;
		windowManagerParams = null;
		mZkToast = null;
		zktoast_iv_start = null;
		zktoast_iv_end = null;
		zktoast_tv_message = null;
	}
	
	
	public String getStrMessge() {
		return strMessge;
	}

	public void setStrMessge(String strMessge) {
		this.strMessge = strMessge;
	}

	public int getMessageColor() {
		return messageColor;
	}

	public void setMessageColor(int messageColor) {
		this.messageColor = messageColor;
	}

	public int getMessageGravity() {
		return messageGravity;
	}

	/**
	 * Same effect as setShowGravity; a gravity of 0 here makes show() use CENTER.
	 */
	public void setMessageGravity(int messageGravity) {
		this.messageGravity = messageGravity;
	}

	public int getStartIconRes() {
		return startIconRes;
	}

	public void setStartIconRes(int startIconRes) {
		this.startIconRes = startIconRes;
	}

	public int getEndIconRes() {
		return endIconRes;
	}

	public void setEndIconRes(int endIconRes) {
		this.endIconRes = endIconRes;
	}

	public View.OnClickListener getmClickListener() {
		return mClickListener;
	}

	public void setmClickListener(View.OnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	public int getX() {
		return x;
	}

	/**
	 * Every public show overload overwrites x, y and durationMillis before posting, so values set
	 * through these setters are replaced before display.
	 */
	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
	
	public int getDurationMillis() {
		return durationMillis;
	}

	public void setDurationMillis(int durationMillis) {
		this.durationMillis = durationMillis;
	}
	
	
}
