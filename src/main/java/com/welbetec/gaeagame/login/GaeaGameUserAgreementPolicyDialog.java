/*
 * Shows a non-cancellable dialog in which the player must tick both a user agreement and a privacy
 * policy before login continues. One shared instance holds the dialog, its views and two
 * acceptance flags. showAgreementDialog moves to the UI thread, where showDialog builds the views,
 * wires the listeners, seeds the flags from config and shows the dialog. Two worker threads fetch
 * the agreement and policy texts through searchRequest and post them to a Handler, which writes
 * them into two scrollable text views by message code 1 or 2.
 */
package com.welbetec.gaeagame.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.view.MainDialog;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GaeaGameUserAgreementPolicyDialog {

    private final String TAG = "GaeaGameUserAgreementPolicyDialog";

    /**
     * Created lazily by getInstance, so every caller shares the same dialog, flags and handler
     * across repeated shows.
     */
    private static GaeaGameUserAgreementPolicyDialog instance = null;

    private GaeaGameUserAgreementPolicyDialog() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized GaeaGameUserAgreementPolicyDialog getInstance() {
        if (instance == null) {
            instance = new GaeaGameUserAgreementPolicyDialog();
        }
        return instance;
    }

    /**
     * Reused by initGaeaLoginCenter while non-null, and set to null by the agree button so the
     * next show builds a fresh dialog.
     */
    public MainDialog userAgreementDialog;

    private TextView tv_registagreement, tv_registpolicy, tv_detail_useragreement, tv_detail_useragreement2, txt_agree1, txt_agree2;

    /**
     * Stored by showAgreementDialog so that showDialog, which runs later on the UI thread, can
     * read them.
     */
    private Context mContext;
    private View.OnClickListener mClickListener;

    private Button agreeBtn;

    private ImageView im_closebtn;

    private RelativeLayout rl_myagreet1, rl_myagreet2;

    private ImageView im_detail_useragreement1, im_detail_userunagreement1, im_detail_useragreement2, im_detail_userunagreement2;


    /**
     * The agree button is enabled only while both flags are true. Neither flag is reset between
     * shows, so earlier values carry over unless config sets both to true.
     */
    private boolean isUserAgreement = false;
    private boolean isUserPolicy = false;

    private void initGaeaLoginCenter(Context context) {

        // setContentView below runs on every show, even when the dialog is reused, so every view
        // field is looked up again from the new layout.
        if (userAgreementDialog == null)
            userAgreementDialog = new MainDialog(context, context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName()));
        // Back presses and taps outside the dialog do not close it, so the dialog closes only
        // through its buttons.
        userAgreementDialog.setCancelable(false);
        userAgreementDialog.setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(context, "com_gaeagame_regist_policy"));
        RelativeLayout rl = (RelativeLayout) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "ll_registpolicy_root"));

        im_closebtn = (ImageView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_closebtn"));
        // The close button is hidden, although setListener still gives it a click handler.
        im_closebtn.setVisibility(View.INVISIBLE);
        agreeBtn = (Button) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "btn_xieyi_commit"));

        rl_myagreet1 = (RelativeLayout) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "rl_myagreet1"));
        rl_myagreet2 = (RelativeLayout) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "rl_myagreet2"));

        im_detail_useragreement1 = (ImageView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_agree_kuang1"));
        im_detail_userunagreement1 = (ImageView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_unagree_kuang1"));

        im_detail_useragreement2 = (ImageView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_agree_kuang2"));
        im_detail_userunagreement2 = (ImageView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "im_unagree_kuang2"));

        tv_detail_useragreement = (TextView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_detail_useragreement"));
        tv_detail_useragreement.setText(GaeaGameRhelperUtil.getStringResIDByName(context, "login_regist_policy_useragreement"));

        tv_detail_useragreement2 = (TextView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_detail_useragreement2"));
        tv_detail_useragreement2.setText(GaeaGameRhelperUtil.getStringResIDByName(context, "login_regist_policy_privatepolicy"));

        txt_agree1 = (TextView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "txt_agree1"));
        txt_agree1.setText(GaeaGameRhelperUtil.getStringResIDByName(context, "login_regist_policy_agree_text"));

        txt_agree2 = (TextView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "txt_agree2"));
        txt_agree2.setText(GaeaGameRhelperUtil.getStringResIDByName(context, "login_regist_policy_agree_text"));

        tv_registagreement = (TextView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_registagreement"));
        tv_registagreement.setMovementMethod(ScrollingMovementMethod.getInstance());//滚动条

        // The request runs off the UI thread because Android rejects network calls on the main
        // thread. The text returns through the handler because views may only be changed on the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Query is built as URL?gameId=<id>&language=<lang> from config values.
                String respone = searchRequest(GaeaConfig.getUserAgreementURL() + "?gameId=" + GaeaConfig.getGameID() + "&language=" + GaeaConfig.getLanguage());
                GaeaLog.i(TAG, "PrivacyPolicy response ===> " + respone);
                Message message = Message.obtain();
                message.obj = respone;
                // Code 1 makes the handler write into tv_registagreement.
                message.what = 1;
                handler.sendMessage(message);
            }
        }).start();

        tv_registpolicy = (TextView) userAgreementDialog.findViewById(GaeaGameRhelperUtil.getIdResIDByName(context, "tv_registpolicy"));
        tv_registpolicy.setMovementMethod(ScrollingMovementMethod.getInstance());//滚动条

        new Thread(new Runnable() {
            @Override
            public void run() {
                String respone = searchRequest(GaeaConfig.getPrivacyPolicyURL() + "?gameId=" + GaeaConfig.getGameID() + "&language=" + GaeaConfig.getLanguage());
                GaeaLog.i(TAG, "PrivacyPolicy response ===> " + respone);
                Message message = Message.obtain();
                message.obj = respone;
                // Code 2 makes the handler write into tv_registpolicy. The two fetches run in
                // parallel, so either text may arrive first.
                message.what = 2;
                handler.sendMessage(message);
            }
        }).start();


        // No-op, since setCancelable(false) already blocks cancelling.
        userAgreementDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * The no-argument constructor binds the handler to the looper of the thread that built this
     * instance, so messages land on that thread. Appending "" turns the message object into a
     * String.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                tv_registagreement.setText(msg.obj + "");
            } else if (msg.what == 2) {
                tv_registpolicy.setText(msg.obj + "");
            }
        }
    };


    // Fetches the text at the given URL with a GET request
    public String searchRequest(String urlPath) {
        // Connect timeout is 15 s and read timeout 10 s. On a non-200 reply the body is
        // "code,message", for example "404,Not Found", and that text is shown in the view in place
        // of the document.
        try {
            StringBuilder sb = new StringBuilder();
            GaeaLog.i("gsearch", "gsearch url:" + urlPath);
            URL url = new URL(urlPath);
            HttpURLConnection urls = (HttpURLConnection) url.openConnection();
            urls.setReadTimeout(10 * 1000);
            urls.setConnectTimeout(15 * 1000);
            urls.setRequestMethod("GET");
            urls.setDoInput(true);
            urls.connect();
            int resultCode = urls.getResponseCode();
            if (resultCode == HttpURLConnection.HTTP_OK) {
                // Decoded with the platform default charset, using an 8192-character buffer.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urls.getInputStream()), 8192);
                String strLine = null;
                while ((strLine = reader.readLine()) != null) {
                    GaeaLog.i(TAG, "strLine : " + strLine);
                    // readLine already drops line terminators, so each line gets exactly one "\n".
                    // Three lines give three newline-terminated lines.
                    strLine = strLine.replaceAll("\n", "");
                    sb.append(strLine + "\n");
                }
                reader.close();
            } else {
                // Repeats the cached status code read above.
                int errcode = urls.getResponseCode();
                String errMsg = urls.getResponseMessage();
                sb.append(errcode + "," + errMsg);
            }
            urls.disconnect();
            return GaeaGameUtil.StringFilter(GaeaGameUtil.ToDBC(sb.toString()));
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or an I/O error, is logged and yields "",
            // which leaves the text view blank.
            e.printStackTrace();
        }
        return "";
    }


    /**
     * The context must be an Activity, since it is cast for runOnUiThread and later for
     * isFinishing. A later call overwrites the stored context and listener.
     */
    public void showAgreementDialog(final Context mContext, View.OnClickListener mClickListener) {
        this.mContext = mContext;
        this.mClickListener = mClickListener;
        ((Activity) this.mContext).runOnUiThread(new Runnable() // start dialog in UI thread
        {
            @Override
            public void run() {
                showDialog();
            }
        });
    }

    public void showDialog() {
        // Must come before setListener because the listeners attach to the views found here. The
        // flags must be set before setVisibility so the boxes and button match them.
        initGaeaLoginCenter(mContext);
        setListener(mContext, mClickListener);
        // A config value of 1 pre-ticks both boxes, so the agree button starts enabled.
        if (GaeaConfig.getAccept_privacy() == 1) {
            isUserAgreement = true;
            isUserPolicy = true;
        }
        setVisibility();
        //Activity已结束时不弹窗
        if (!((Activity) mContext).isFinishing()) {
            userAgreementDialog.show();
        }
    }

    private void setListener(Context context, View.OnClickListener mClickListener) {

        // Sends code 2 with the dialog to the GaeaGame handler and then dismisses it. The field is
        // kept, so the dialog can be reused.
        im_closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message dismissMsg = new Message();
                dismissMsg.what = 2;
                dismissMsg.obj = userAgreementDialog;
                GaeaGame.GaeaGameHandler.sendMessage(dismissMsg);
                userAgreementDialog.dismiss();
            }
        });

        // The passed listener only decides whether the agree button gets a handler; it is never
        // invoked here. With null, the button stays inert.
        if (mClickListener != null)//给同意按钮添加监听器
            agreeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {        //Stop showing the agreement and privacy policy pop-up
                    userAgreementDialog.dismiss();
                    // Clearing the field forces initGaeaLoginCenter to build a new MainDialog on
                    // the next show.
                    userAgreementDialog = null;
                    // Stores in preferences that the policy dialog should not be shown again, then
                    // starts the login center with the global GaeaGame.CONTEXT rather than the
                    // dialog's context.
                    GaeaGameSharedPreferencesUtil.setPolicyShow(context, false);
                    GaeaGameLoginCenter.gaeaLoginCenter(GaeaGame.CONTEXT, GaeaGameLogin.getInstance().iGaeaLoginCenterListener, false);
                }
            });


        // Each tap inverts the agreement flag and redraws the boxes and the button.
        rl_myagreet1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUserAgreement) {
                    isUserAgreement = false;
                } else {
                    isUserAgreement = true;
                }
                setVisibility();
            }
        });

        // Same toggle for the privacy policy flag.
        rl_myagreet2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUserPolicy) {
                    isUserPolicy = false;
                } else {
                    isUserPolicy = true;
                }
                setVisibility();
            }
        });

    }

    /**
     * Both boxes are redrawn each time. For example, with the agreement true and the policy false,
     * the button is disabled at alpha 0.5, box 1 shows its agreed image and box 2 its unagreed
     * one.
     */
    private void setVisibility() {
        if (isUserPolicy && isUserAgreement) {
            agreeBtn.setEnabled(true);
            agreeBtn.setAlpha(1.0f);
        } else {
            agreeBtn.setEnabled(false);
            agreeBtn.setAlpha(0.5f);
        }

        if (isUserAgreement) {
            im_detail_userunagreement1.setVisibility(View.INVISIBLE);
            im_detail_useragreement1.setVisibility(View.VISIBLE);
        } else {
            im_detail_userunagreement1.setVisibility(View.VISIBLE);
            im_detail_useragreement1.setVisibility(View.INVISIBLE);
        }

        if (isUserPolicy) {
            im_detail_userunagreement2.setVisibility(View.INVISIBLE);
            im_detail_useragreement2.setVisibility(View.VISIBLE);
        } else {
            im_detail_userunagreement2.setVisibility(View.VISIBLE);
            im_detail_useragreement2.setVisibility(View.INVISIBLE);
        }
    }


}
