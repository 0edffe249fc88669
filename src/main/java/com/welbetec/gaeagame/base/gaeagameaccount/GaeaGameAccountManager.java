/*
 * Account helpers used around login: a toast and an alert dialog for user feedback, saving the
 * logged-in account on the device, and copying server login JSON into the shared GaeaUser
 * singleton. saveDataToSql reads GaeaGame.LOGIN_AUTH_USERID and GaeaGame.CONTEXT, so both must be
 * set before it runs, and it writes two tables through the GaeaGameDBDao singleton. The two UI
 * methods return without showing anything when handed an Activity that is finishing, so no window
 * is attached to an Activity that is going away.
 */
package com.welbetec.gaeagame.base.gaeagameaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccount;
import com.welbetec.gaeagame.base.android.bean.GaeaGameGaeaAccountTwice;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaUser;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaZKToast;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GaeaGameAccountManager {
  protected static final String TAG = "GaeaGameAccountManager";


  /**
   * Shows the custom toast with the game icon in the given text colour; clicks on its start icon,
   * end icon or message are only logged. A non-Activity context skips the finishing check and
   * always reaches the show call.
   */
  public static void showLoginToast(Context context, String tip, int seconds, int rTextColor) {
    if ((context instanceof Activity)) {
      Activity ownActivity = (Activity) context;
      if (ownActivity.isFinishing()) {
        return;
      }
    }
    GaeaZKToast gaeaZKToast = GaeaZKToast.makeZKToast(context, tip,
        GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_gaea_icon"), 0, new View.OnClickListener() {

          public void onClick(View v) {
            if (v.getId() == GaeaZKToast.ID_zktoast_iv_start) {
              GaeaLog.i(TAG, "点击了zktoast_iv_start");
            }
            if (v.getId() == GaeaZKToast.ID_zktoast_iv_end) {
              GaeaLog.i(TAG, "点击了zktoast_iv_end");
            }
            if (v.getId() == GaeaZKToast.ID_zktoast_tv_message) {
              GaeaLog.i(TAG, "点击了zktoast_tv_message");
            }
          }
        });

    GaeaLog.i(TAG, "toast textColor=" + Integer.toHexString(rTextColor));
    gaeaZKToast.setTextColor(rTextColor);
    gaeaZKToast.setShowAnimations(android.R.style.Animation_Translucent);
    gaeaZKToast.showDelayed(5000, seconds, 49, -1, 20);
  }


  /**
   * Shows a one-button alert whose message is the autoregist_error string; because it is not
   * cancelable, back press cannot close it and only the button, which just dismisses, does.
   */
  public static void accountShowAlert(Context mContext) {
    if ((mContext instanceof Activity)) {
      Activity ownActivity = (Activity) mContext;
      if (ownActivity.isFinishing()) {
        return;
      }
    }
    int rDrawableIcon = GaeaGameRhelperUtil.getDrawableResIDByName(mContext, "com_gaeagame_gaea_icon");
    final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
    dialog.setIcon(rDrawableIcon)
        .setTitle(GaeaGameRhelperUtil.getStringResIDByName(mContext, "checkRegcode_alert_title"))
        .setMessage(GaeaGameRhelperUtil.getStringResIDByName(mContext, "autoregist_error")).setPositiveButton(
        GaeaGameRhelperUtil.getStringResIDByName(mContext, "checkRegcode_alert_sure"), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface arg0, int arg1) {
            arg0.dismiss();
          }
        }).setCancelable(false);
    dialog.create().show();
  }


  /**
   * Writes the login to the account table keyed by GaeaGame.LOGIN_AUTH_USERID, inserting only when
   * no row exists for that id and otherwise updating the existing one. It then writes the same
   * values to the last-login table, inserting when that table is empty and otherwise overwriting
   * its first row.
   */
  public static void saveDataToSql(String type, String nick, String account, String pwd, String accountType, String lastInterface) {

    if (GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).isNoGaeaAccountColumn(GaeaGame.LOGIN_AUTH_USERID)) {
      GaeaGameDBDao.getInstance(GaeaGame.CONTEXT)
          .insertGaeaAccount(type, nick, account, pwd, GaeaGame.LOGIN_AUTH_USERID, accountType, lastInterface);
    } else {
      if (!GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).isNoGaeaAccountColumn(GaeaGame.LOGIN_AUTH_USERID)) {

        // If selectGaeaAccount returns null, the account row is left unwritten and the method
        // still goes on to the last-login table.
        GaeaGameGaeaAccount data = GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).selectGaeaAccount(GaeaGame.LOGIN_AUTH_USERID);
        if (data != null) {
          GaeaGameDBDao.getInstance(GaeaGame.CONTEXT)
              .updateGaeaAccount(data.getId(), type, nick, account, pwd, GaeaGame.LOGIN_AUTH_USERID, accountType, lastInterface);
        }
      }
    }

    if (GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).isNoGaeaAccountTwice()) {
      GaeaGameDBDao.getInstance(GaeaGame.CONTEXT)
          .insertGaeaAccountTwice(type, nick, account, pwd, GaeaGame.LOGIN_AUTH_USERID, accountType, lastInterface);
    } else {
      // Only the first returned row is updated; this relies on the list being non-empty whenever
      // isNoGaeaAccountTwice is false, otherwise get(0) throws.
      List<GaeaGameGaeaAccountTwice> lastLogins = GaeaGameDBDao.getInstance(GaeaGame.CONTEXT).selectGaeaAccountTwices();
      GaeaGameGaeaAccountTwice data = lastLogins.get(0);
      GaeaGameDBDao.getInstance(GaeaGame.CONTEXT)
          .updateGaeaAccountTwice(data.getId(), type, nick, account, pwd, GaeaGame.LOGIN_AUTH_USERID, accountType, lastInterface);
    }
  }


  /**
   * A null object is ignored. getString throws JSONException for a missing key and the caller
   * receives it; fields assigned before that key keep their new values, so GaeaUser can be left
   * partly updated.
   */
  public static void dataToUser(JSONObject userData) throws JSONException {
    if (userData != null) {
      GaeaUser.getInstance().userID = userData.getString("guid");
      GaeaUser.getInstance().userName = userData.getString("loginAccount");
      GaeaUser.getInstance().loginToken = userData.getString("loginToken");

      GaeaUser.getInstance().accountType = userData.getString("account_type");
      GaeaUser.getInstance().is_email = userData.getString("is_email");
      GaeaUser.getInstance().email = userData.getString("email");
    }
  }
}
