/*
 * Shows the login center, a dialog with one grid row of provider icons, and routes a tapped icon
 * to GaeaGameLoginCenterFirst with its logo code. gaeaLoginCenter decides whether to show it,
 * initData rebuilds the icon list from the configured login-type flags, and initGaeaLoginCenter
 * builds the dialog once and refreshes the back button and grid from that list on each call, so
 * initData must run first. All state sits in public static fields that other login classes read
 * and that GaeaGameLogin's teardown nulls, after which the next call builds a fresh dialog.
 */
package com.welbetec.gaeagame.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.IGaeaDialogListener;
import com.welbetec.gaeagame.base.android.IGaeaLoginCenterListener;
import com.welbetec.gaeagame.base.android.dao.GaeaGameDBDao;
import com.welbetec.gaeagame.base.android.model.GaeaLogoImage;
import com.welbetec.gaeagame.base.android.utils.GaeaGameExceptionUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("UseSparseArrays")
public class GaeaGameLoginCenter {

    private static final String TAG = "GaeaGameGaeaLoginCenter";
    public static boolean SHOWBACK = false;
    public static ImageView btnBack;
    /**
     * Logo codes stored in each GaeaLogoImage and matched by the switch in
     * GaeaGameLoginCenterFirst and by the Gaea badge check in getView, so they must stay distinct.
     */
    public static final int GOOGLELOGO = 1;
    public static final int FACEBOOKLOGO = 2;
    public static final int TWITTERLOGO = 3;
    public static final int GUESTLOGO = 4;
    public static final int GAEALOGO = 5;

    public static LoginIconGvAdapter loginIconGvAdapter;

    public static GridView gv_logincenter;
    public static MainDialog dialogLoginCenter;
    public static Cursor c;
    public static ArrayList<GaeaLogoImage> icon;
    public static RelativeLayout rl_root;

    static class ViewHolderLoginList {
        ImageView iv_icon, iv_tuijian;
        TextView tv_tuijian;
    }

    /**
     * Holds its context through a WeakReference, so the adapter kept in a static field does not by
     * itself keep that context from being collected.
     */
    static class LoginIconGvAdapter extends BaseAdapter {
        private WeakReference<Context> context;

        /**
         * Public because initGaeaLoginCenter swaps in the new list that initData built before
         * calling notifyDataSetChanged.
         */
        public ArrayList<GaeaLogoImage> list;

        public LoginIconGvAdapter(Context context, ArrayList<GaeaLogoImage> list) {
            this.context = new WeakReference<Context>(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderLoginList viewHolder;

            // A view is inflated and its holder filled only while the weak context still resolves;
            // a recycled view reuses the holder stored in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolderLoginList();
                if (context.get() != null) {
                    convertView = ((LayoutInflater)context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(GaeaGameRhelperUtil.getLayoutResIDByName(context.get(), "com_gaeagame_logincenter_gvitem"), null);
                    viewHolder.iv_icon = (ImageView)convertView
                            .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context.get(), "iv_icon"));
                    viewHolder.iv_tuijian = (ImageView)convertView
                            .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context.get(), "iv_tuijian"));
                    viewHolder.tv_tuijian = (TextView)convertView
                            .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context.get(), "tv_tuijian"));
                    convertView.setTag(viewHolder);
                }
            } else {
                viewHolder = (ViewHolderLoginList)convertView.getTag();
            }

            // Only the Gaea tile gets a badge: a text badge for the four listed language codes, an
            // image badge for any other language.
            if (list.get(position).getLogoName() == GAEALOGO) {
                if ("zh-Hant-TW".equals(GaeaConfig.getLanguage()) || "zh-CN".equals(GaeaConfig.getLanguage())
                        || "ko-KR".equals(GaeaConfig.getLanguage()) || "ja-JP".equals(GaeaConfig.getLanguage())) {
                    viewHolder.tv_tuijian.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.iv_tuijian.setVisibility(View.VISIBLE);
                }
            }
            viewHolder.iv_icon.setImageResource(list.get(position).getResourceId());

            // The listener is set on every bind so it carries this row's position, and it reads
            // the listener from GaeaGameLogin at tap time, so the most recently stored one is
            // used.
            viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GaeaGameLoginCenterFirst.gaeaLoginCenterFirst(context.get(),
                            list.get(position).getLogoName(), GaeaGameLogin.getInstance().iGaeaLoginCenterListener);
                }
            });

            return convertView;
        }

    }

    /**
     * With showBack the grid is always shown; without it the grid appears only when the database
     * reports no Gaea account, and otherwise GaeaGameLoginRegist's login-or-register flow opens
     * instead. The context is cast to Activity, so it must be one, and show is skipped while that
     * activity is finishing.
     */
    public static void gaeaLoginCenter(Context context, IGaeaLoginCenterListener iGaeaLoginCenterListener, boolean showBack) {
        SHOWBACK = showBack;
        GaeaGame.verifyLanguage();
        if (showBack) {
            initData(context);
            initGaeaLoginCenter(context, iGaeaLoginCenterListener, true);
            if (context != null && !((Activity)context).isFinishing()) {
                dialogLoginCenter.show();
            }
        } else {
            try {
                if (GaeaGameDBDao.getInstance(context).isNoGaeaAccount()) {
                    initData(context);
                    initGaeaLoginCenter(context, iGaeaLoginCenterListener, false);
                    if (context != null && !((Activity)context).isFinishing()) {
                        dialogLoginCenter.show();
                    }
                } else {
                    GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(context, iGaeaLoginCenterListener, false);
                }
            } catch (Exception e) {
                // Any exception from the database check or the setup is passed to
                // GaeaGameExceptionUtil, and the dialog is not shown.
                GaeaGameExceptionUtil.handle(e);
            } finally {
                // Closes and clears the static c whether or not the branch above threw; this runs
                // only on the path without the back button.
                if (c != null) {
                    c.close();
                    c = null;
                }
            }
        }
    }

    /**
     * The dialog, its views and the back-key listener are created only while dialogLoginCenter is
     * null, so they stay tied to the first call's context until teardown clears the field; the
     * back button and grid data are refreshed on every call.
     */
    private static void initGaeaLoginCenter(final Context context, final IGaeaLoginCenterListener iGaeaLoginCenterListener, boolean showBack) {

        if (dialogLoginCenter == null) {
            dialogLoginCenter = new MainDialog(context,
                    context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
            // Non-cancelable, so Back does not dismiss it; Back is handled by the key listener
            // below instead.
            dialogLoginCenter.setCancelable(false);
            dialogLoginCenter.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Reacts to the key press but not its release, so one Back press opens the tip
                    // dialog once; its positive button ends the process with System.exit(0).
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
                        GaeaGameUtil.getInstance().showTipsDialog(context, GaeaGameStringUtil.resIdtoString(context, "dialog_message_1"),
                                new IGaeaDialogListener() {
                                    @Override
                                    public void clickPositiveCallback() {
                                        System.exit(0);
                                    }

                                    @Override
                                    public void clickNegativeCallback() {

                                    }
                                });
                    }

                    // Returns false, leaving the event unconsumed; the dialog still stays open
                    // because it is not cancelable.
                    return false;
                }
            });
            dialogLoginCenter.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(context, "com_gaeagame_skinlayout_root"));
            rl_root = (RelativeLayout)dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "rl_root2"));
            btnBack = (ImageView)dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_lg_back"));

            gv_logincenter = (GridView)dialogLoginCenter
                    .findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "gv_logincenter"));

            loginIconGvAdapter = new LoginIconGvAdapter(context, icon);
            gv_logincenter.setAdapter(loginIconGvAdapter);
        }

        if (showBack) {
            btnBack.setVisibility(View.VISIBLE);
            // Rebound on every call so the click uses this call's context and listener rather than
            // those captured when the dialog was built.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two checks are independent: if both the second-login dialog and the
                    // register dialog exist, both branches run after the center is dismissed.
                    if (GaeaGameLoginCenterTwice.getInstance().dialog != null) {
                        dialogLoginCenter.dismiss();
                        GaeaGameLoginCenterTwice.getInstance().dialog.show();
                        GaeaGameLoginCenterTwice.getInstance().isTwiceForget = false;
                    }
                    if (GaeaGameLoginRegist.getInstance().dialogLoginCenter != null) {
                        dialogLoginCenter.dismiss();
                        GaeaGameLoginRegist.getInstance().gaeaLoginOrRegist(context, iGaeaLoginCenterListener, false);
                    }
                }
            });
        } else {
            btnBack.setVisibility(View.GONE);
        }

        // One column per icon keeps all tiles in a single row; with Google, Facebook and Gaea
        // enabled the grid gets three columns.
        gv_logincenter.setNumColumns(icon.size());
        // initData allocates a new list on each call, so the adapter, created only once, must be
        // pointed at it before notifyDataSetChanged.
        loginIconGvAdapter.list = icon;
        loginIconGvAdapter.notifyDataSetChanged();

    }

    /**
     * Rebuilds icon from scratch; the order of the checks fixes the tile order Google, Facebook,
     * Twitter, Guest, Gaea. With only the Google and Gaea flags set in the options, icon becomes
     * [GOOGLELOGO, GAEALOGO].
     */
    private static void initData(Context context) {
        icon = new ArrayList<GaeaLogoImage>();
        // login type options are a bit mask: 1 google, 2 facebook, 4 twitter, 8 guest, 0x10 gaea
        if ((GaeaConfig.getLoginTypeOptions() & GaeaConfig.GAEA_LOGIN_TYPE_GOOGLE) > 0) {
            icon.add(new GaeaLogoImage(GOOGLELOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_googlelogo_selector")));
        }
        if ((GaeaConfig.getLoginTypeOptions() & GaeaConfig.GAEA_LOGIN_TYPE_FACEBOOK) > 0) {
            icon.add(new GaeaLogoImage(FACEBOOKLOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_facebooklogo_selector")));
        }
        if ((GaeaConfig.getLoginTypeOptions() & GaeaConfig.GAEA_LOGIN_TYPE_TWITTER) > 0) {
            icon.add(new GaeaLogoImage(TWITTERLOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_twitterlogo_selector")));
        }
        // The guest tile also needs GaeaGameLoginCenterTwice's isOnlyGuest flag to be true; the
        // option bit alone is not enough.
        if ((GaeaConfig.getLoginTypeOptions() & GaeaConfig.GAEA_LOGIN_TYPE_GUEST) > 0 && GaeaGameLoginCenterTwice.getInstance().isOnlyGuest) {
            icon.add(new GaeaLogoImage(GUESTLOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_guestlogo_selector")));
        }
        if ((GaeaConfig.getLoginTypeOptions() & GaeaConfig.GAEA_LOGIN_TYPE_GAEA) > 0) {
            icon.add(new GaeaLogoImage(GAEALOGO, GaeaGameRhelperUtil.getDrawableResIDByName(context, "com_gaeagame_gaealogo_selector")));
        }
    }

}
