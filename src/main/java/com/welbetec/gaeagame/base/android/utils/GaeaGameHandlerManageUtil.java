/*
 * Runs UI work from any thread on the main thread through one shared Handler kept in
 * GaeaGame.GaeaGameHandler, chosen by Message.what codes 1 to 13. GaeaGame_HandlerManage must run
 * before anything posts to that handler, because it creates the handler and sets the weak context
 * the cases use. Each code expects its own msg.obj type: a popup, dialog, string, map, context or
 * URL. The loading dialog is shared static state: code 3 replaces and shows it, and code 4 and
 * onDestroy dismiss it.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.PopupWindow;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.GameUtils;
import com.welbetec.gaeagame.base.android.update.GaeaGameUpdateAPK;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.base.gaeagameaccount.notice.GaeaGameGaeaLoginNotice;
import com.welbetec.gaeagame.base.gaeagameaccount.util.GaeaGameGaeaLanguageManage;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class GaeaGameHandlerManageUtil {
    static String TAG = "GaeaGameHandlerManageUtil";
    /**
     * Only one loading dialog is held at a time: code 3 dismisses the previous one before it
     * builds a new one, so message 4 and onDestroy always act on the latest.
     */
    private static Dialog loadingDialog;
    /**
     * Weak so the handler, which lives in a static field, does not keep the context alive; get()
     * can return null once that context is collected, and cases 3 and 4 cast it to Activity.
     */
    private static WeakReference<Context> mContext;

    /**
     * Installs the shared main-thread handler once; later calls keep the first handler but give it
     * the context passed last.
     */
    public static void GaeaGame_HandlerManage(final Context context) {
        mContext = new WeakReference<Context>(context);

        // The handler reads mContext each time a message arrives rather than capturing it, which
        // is why reassigning the static field above is enough to retarget an already installed
        // handler.
        if ( GaeaGame.GaeaGameHandler == null) {
            // Bound to the main looper, so handleMessage runs on the UI thread whichever thread
            // sent the message.
            GaeaGame.GaeaGameHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            // Code 1 needs msg.obj to be a non-null PopupWindow; unlike code 2
                            // there is no null or isShowing check.
                            PopupWindow popupWindow = (PopupWindow) msg.obj;
                            popupWindow.dismiss();
                            break;

                        case 2:
                            Dialog dialog = (Dialog) msg.obj;
                            if(dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            break;

                        case 3:
                            // Schedules its own dismissal first, in place of an earlier request's,
                            // so every loading dialog is closed by message 4 after 2000 ms even if
                            // nobody asks.
                            Message message = new Message();
                            message.what = 4;
                            message.obj = TAG;
                            // removeMessages matches only a message 4 that carries this same TAG
                            // object, so a pending dismissal is cancelled and the 2000 ms start
                            // again: a show at 0 ms and another at 1500 ms leave one dialog that
                            // closes at 3500 ms.
                            GaeaGame.GaeaGameHandler.removeMessages(4, TAG);
                            GaeaGame.GaeaGameHandler.sendMessageDelayed(message, 2000);
                            GaeaLog.i(TAG, "ProgressDialogShow");
                            try
                            {
                                // Text comes from the language manager's "loading" entry unless
                                // msg.obj is non-null, in which case it must be a String.
                                String strTipInfo = GaeaGameGaeaLanguageManage.getInstance().getString("loading");
                                if (msg.obj != null) {
                                    strTipInfo = (String) msg.obj;
                                }
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // Cleared before the finishing check, so when the activity is
                                // finishing no reference to the old dialog remains.
                                loadingDialog = null;
                                if (!((Activity)mContext.get()).isFinishing()) {
                                    loadingDialog = GameUtils.createLoadingDialog(mContext.get(), strTipInfo);
                                    loadingDialog.show();
                                } else {
                                    GaeaLog.i(TAG, "((Activity)context).isFinishing()");
                                }
                            }
                            catch (Exception e) {
                                // Any failure in this case, such as a wrong obj type or a
                                // collected context, is printed and the message is dropped.
                                e.printStackTrace();
                            }
                            break;

                        case 4:
                            GaeaLog.i(TAG, "ProgressDialogDismiss");
                            try
                            {
                                // The dialog is dismissed only while the activity is not
                                // finishing; otherwise the reference stays until the next code 3
                                // or onDestroy.
                                if ((loadingDialog != null) && (!((Activity)mContext.get()).isFinishing()) &&
                                        (loadingDialog.isShowing())) {
                                    try {
                                        loadingDialog.dismiss();
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        case 5:
                            // msg.obj must be a HashMap whose "msg" entry holds the toast text.
                            HashMap<String, String> msgMap = (HashMap<String, String>) msg.obj;
                            String msgInfo = msgMap.get("msg");
                            GaeaLog.i(TAG, "Taost" + msgInfo);
                            GaeaGameToastUtil.ShowLongInfo(mContext.get(), msgInfo);
                            break;

                        case 6:
                            // Code 6 builds the update prompt on the context in msg.obj, not on
                            // mContext, and does nothing while GaeaConfig.latest_version is null.
                            final Context mainContext = (Context) msg.obj;
                            if (GaeaConfig.latest_version != null) {
                                GaeaGameUpdateAPK au = new GaeaGameUpdateAPK(mainContext, new GaeaGameUpdateAPK.OnHJUpdateAPKListener() {

                                    @Override
                                    public void updateAPKFinish(boolean bl) {
                                        GaeaLog.e(TAG, "update result: " + bl);
                                    }
                                });
                                au.showUpdate();
                            }
                            break;

                        case 7:
                            GaeaLog.i(TAG, " GaeaCommonConfig.isBannerVisible()===>" + GaeaConfig.isBannerVisible());
                            // The notice appears only when the stored preference is true and
                            // banner visibility is exactly 1.
                            if (GaeaGameSharedPreferencesUtil.getNoticeDialogShow(mContext.get()) &&
                                    ((GaeaConfig.isBannerVisible() == 1))) {
                                GaeaGameGaeaLoginNotice.gaeaGameNotice();
                           }
                            break;

                        case 8:
                            // Code 8 casts msg.obj without a null check; code 12 below shows an
                            // empty text when obj is null.
                            String str = (String) msg.obj;
                            GaeaGameToastUtil.ShowLongInfo(mContext.get(), str);
                            break;

                        case 9:
                            // Code 9 only writes two log lines.
                            GaeaLog.e(TAG, "relogin replacement start....");
                            GaeaLog.e(TAG, "Google的补单开始....");
                            break;

                        case 10:
                            MainDialog window = (MainDialog) msg.obj;
                            if(window != null && window.isShowing()){
                                window.dismiss();
                            }
                            break;

                        case 11:
                            String param = "";
                            if (msg.obj != null) {
                                param = (String) msg.obj;
                            }
                            // A null msg.obj is passed on as an empty string.
                            GaeaGameUtil.getInstance().showTipsDialog(mContext.get(), param);
                            break;

                        case 12:
                            String toastText = "";
                            if (msg.obj != null) {
                                toastText = (String) msg.obj;
                            }
                            GaeaGameToastUtil.ShowLongInfo(mContext.get(), toastText);
                            break;
                        case 13:
                            // Code 13 needs a non-null String; an empty one is skipped, and any
                            // other is loaded from memory or disk cache or else downloaded.
                            String strUrl = (String) msg.obj;
                            if(!strUrl.isEmpty()){
                                GaeaGameImageUtil.getInstance().initImageCache(strUrl);
                            }
                            break;
                    }
                }
            };
        }
    }

    /**
     * Dismisses the dialog when it is showing and clears the reference either way.
     */
    public static void onDestroy(){
        // A pending message 4 is not removed; when it arrives later, the null check in code 4
        // makes it do nothing.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
