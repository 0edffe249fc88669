/*
 * Shows a payment dialog for the product passed in the launching Intent under "gaeaPayInfo", with
 * one button for each channel enabled in the GaeaGamePayConstant.PAY_CHANNEL bit mask. onCreate
 * runs initView before setClickListener, because listeners are attached only to the buttons that
 * initView found. The channel buttons share the static payType. The confirm button maps payType to
 * a payment class name, loads that class by reflection, builds it with this activity and the
 * info's pay channel, and hands it the pay info. Activity results are passed on to GaeaGamePay.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GaeaGamePurchaseActivity extends Activity {
    private static final String TAG = "GaeaGamePurchaseActivity";

    TextView tv_pay_goodname;
    TextView tv_currency_symbo;
    TextView tv_pay_amount;
    Button pay_confirm;
    ImageView pay_close;
    FrameLayout pay_viewpager_container;

    GaeaGamePayInfo gaeaPayInfo;

    ImageView btn_pay_google;
    ImageView btn_pay_mycard;
    ImageView btn_pay_dgd;

    ViewPager viewPager;
    List<View> pageviewList = new ArrayList<>();
    /**
     * Static, so the chosen channel is shared by every instance of this activity and outlives it;
     * 0 means no channel is chosen, which is the value initBtn sets.
     */
    static int payType;
    /**
     * These codes are held in payType, and the confirm listener maps each one to a payment class
     * name.
     */
    static final int GOOGLEPAY_TYPE = 2001;
    static final int MYCARDPAY_TYPE = 2002;
    static final int TWDGD_TYPE = 2003;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied again in onWindowFocusChanged each time the window regains focus.
        GaeaGameUtil.setAutoFullScreen(getWindow());
        setContentView(GaeaGameRhelperUtil.getLayoutResIDByName(this,"com_gaeagame_paydialog"));
        // Read before initView, which dereferences it for the name, currency and price.
        gaeaPayInfo = (GaeaGamePayInfo) getIntent().getSerializableExtra("gaeaPayInfo");
        initView();
        setClickListener();
        // Outside touches don't close the dialog; it finishes only through the close button, the
        // back key, or a confirm that fails or has no channel.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus){
           GaeaGameUtil.setAutoFullScreen(getWindow());
        }
        super.onWindowFocusChanged(hasFocus);
    }

    void initView() {
        tv_pay_goodname = (TextView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this,"tv_pay_goodname"));
        tv_currency_symbo = (TextView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this,"tv_currency_symbo"));
        tv_pay_amount = (TextView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this,"tv_pay_amount"));
        pay_confirm = (Button) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this,"pay_confirm"));
        pay_close = (ImageView) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this,"pay_close"));
        pay_viewpager_container = (FrameLayout) findViewById(GaeaGameRhelperUtil.getIdResIDByName(this,"pay_viewpager_container"));
        // The pager is created in code and added to the layout's container, with an id looked up
        // by name.
        viewPager = new ViewPager(this);
        viewPager.setId(GaeaGameRhelperUtil.getIdResIDByName(this,"myViewPager_storebuy"));
        pay_viewpager_container.addView(viewPager);

        // One inflated page holds all channel buttons; a button field stays null unless its bit is
        // set, and the listeners and initBtn check for that null.
        View view = this.getLayoutInflater().inflate(GaeaGameRhelperUtil.getLayoutResIDByName(this,"com_gaeagame_paydialog_vpitem"), null);

         // PAY_CHANNEL is a bit mask of the enabled payment channels
         int pay_channel = GaeaGamePayConstant.PAY_CHANNEL;
         // Bit 1 enables btn_pay_google, bit 2 btn_pay_mycard and bit 4 btn_pay_dgd; for example,
         // a mask of 5 shows the google and dgd buttons.
         if ( (pay_channel & 1) > 0) {
             btn_pay_google = (ImageView)view.findViewById(GaeaGameRhelperUtil.getIdResIDByName(this, "btn_pay_google"));
             btn_pay_google.setVisibility(View.VISIBLE);
         }
         if ( (pay_channel & 2) > 0 ) {
             btn_pay_mycard = (ImageView)view.findViewById(GaeaGameRhelperUtil.getIdResIDByName(this, "btn_pay_mycard"));
             btn_pay_mycard.setVisibility(View.VISIBLE);
         }
         if ( (pay_channel & 4) > 0 ) {
             btn_pay_dgd = (ImageView)view.findViewById(GaeaGameRhelperUtil.getIdResIDByName(this, "btn_pay_dgd"));
             btn_pay_dgd.setVisibility(View.VISIBLE);
         }

        pageviewList.add(view);
        viewPager.setAdapter(new GaeaPayPagerAdapter());
        viewPager.setCurrentItem(0);
        // Preselects the google button when present; otherwise payType keeps whatever value it
        // already holds.
        if(btn_pay_google != null){
            btn_pay_google.setSelected(true);
            payType = GOOGLEPAY_TYPE;
        }

        tv_pay_goodname.setText(gaeaPayInfo.getProductName());
        String show_symbol = "$";
        String currency = gaeaPayInfo.getProductCurrency();
        // Any other currency code keeps the "$" default.
        switch (currency) {
            case "CNY":
                show_symbol = "¥";
                break;
            case "TWD":
                show_symbol = "NT$";
                break;
            case "HKD":
                show_symbol = "HK$";
                break;
        }
        tv_currency_symbo.setText(show_symbol);
        // The price is shown exactly as given, not passed through getIntOrDouble.
        tv_pay_amount.setText(gaeaPayInfo.getProductPrice());
    }

    /**
     * Drops a zero fractional part: "12.0" gives "12", "12.5" gives "12.5", and null or empty
     * gives "0"; non-numeric text makes Double.valueOf throw NumberFormatException.
     */
    String getIntOrDouble(String str_amount) {
        double amount = TextUtils.isEmpty(str_amount)?0:Double.valueOf(str_amount);
        int intAmount = (int)amount;
        if(amount == intAmount){
            return intAmount+"";
        }else{
            return amount+"";
        }
    }

    void setClickListener() {
        if(btn_pay_google != null){
            btn_pay_google.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // initBtn clears every button and payType first, so the isSelected check below
                    // always passes and a click always selects this button.
                    initBtn();
                    if(!btn_pay_google.isSelected()){
                        payType = GOOGLEPAY_TYPE;
                        btn_pay_google.setSelected(true);
                    }
                }
            });
        }

        if(btn_pay_mycard != null){
            btn_pay_mycard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initBtn();
                    if(!btn_pay_mycard.isSelected()){
                        payType = MYCARDPAY_TYPE;
                        btn_pay_mycard.setSelected(true);
                    }
                }
            });
        }

        if(btn_pay_dgd != null){
            btn_pay_dgd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initBtn();
                    if(!btn_pay_dgd.isSelected()){
                        payType = TWDGD_TYPE;
                        btn_pay_dgd.setSelected(true);
                    }
                }
            });
        }

        pay_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payType 0 or any unknown value leaves this empty, so the activity just finishes.
                String paymentClassName = "";
                if (payType == GOOGLEPAY_TYPE) {
                    paymentClassName = "com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3";
                }else if(payType == MYCARDPAY_TYPE){
                    paymentClassName = "com.welbetec.gaeagame.mycard.GaeaMyCardPay";
                }else if(payType == TWDGD_TYPE){
                    paymentClassName = "com.welbetec.gaeagame.dgdpay.GaeaDgdPay";
                }
                try {
                if(!TextUtils.isEmpty(paymentClassName)){
                    // Load the selected payment module by class name and start the purchase
                    Class<?> mClass = Class.forName(paymentClassName);
                    // The class must have a public (Activity, String) constructor and a public
                    // startPurCharse(GaeaGamePayInfo) method; a missing class or member throws, is
                    // printed by the catch, and the dialog finishes.
                    Constructor co = mClass.getConstructor(Activity.class,String.class);
                    Object gpInstance = co.newInstance(GaeaGamePurchaseActivity.this,gaeaPayInfo.getPayChannel());
                    Method purMethod = mClass.getMethod("startPurCharse",GaeaGamePayInfo.class);
                    purMethod.invoke(gpInstance, gaeaPayInfo);
                    // On success the dialog stays open; only a failure or no selected channel
                    // reaches finish().
                    return;
                }
                }catch (Exception e){
                    e.printStackTrace();
                }
                finish();
            }
        });

        pay_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back finishes the dialog, and the default key handling still runs afterwards.
        if ( keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deselects every button that exists and sets payType to 0, so after a click handler reselects
     * its own button exactly one channel is selected.
     */
    void initBtn(){

        if(btn_pay_google != null){
            btn_pay_google.setSelected(false);
        }
        if(btn_pay_mycard != null){
            btn_pay_mycard.setSelected(false);
        }
        if(btn_pay_dgd != null){
            btn_pay_dgd.setSelected(false);
        }
        payType = 0;
    }

    /**
     * Serves the pages in pageviewList, here a single page, adding its view to the pager when
     * instantiated and removing it when destroyed; the view itself is the key object, so
     * isViewFromObject compares by identity.
     */
    class GaeaPayPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageviewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageviewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageviewList.get(position));
            return pageviewList.get(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, together with this activity, to GaeaGamePay.onActivityResult.
        GaeaGamePay.onActivityResult(this, requestCode, resultCode, data);
    }

}
