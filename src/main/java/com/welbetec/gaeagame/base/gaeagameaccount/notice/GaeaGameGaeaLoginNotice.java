/*
 * Builds and shows a login notice dialog holding a clickable image banner, with all state in
 * static fields. A caller first fills bannerItemList with initOperationBanner, from a
 * comma-separated string, or initOwnBanner, from JSON objects keyed "1".."n". Both send each
 * non-empty image URL to GaeaGame.GaeaGameHandler with what 13, and give every item a placeholder
 * drawable and a zero-based position. gaeaGameNotice then inflates a fresh dialog from that list
 * and shows it, and onDestroy dismisses it and drops the views. A checkbox row lets the user mark
 * the notice, and closing with it checked stores today's date in shared preferences.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.notice;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.base.android.adapter.BannerAdapter;
import com.welbetec.gaeagame.base.android.model.BannerItem;
import com.welbetec.gaeagame.base.android.utils.GaeaGameImageUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;
import com.welbetec.gaeagame.base.android.utils.InterfaceBitmap;
import com.welbetec.gaeagame.base.android.view.Banner;
import com.welbetec.gaeagame.base.sqlite.GaeaGameSharedPreferencesUtil;
import com.welbetec.gaeagame.lib.log.GaeaLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class GaeaGameGaeaLoginNotice {
  private static final String TAG = "GaeaGameGaeaLoginNotice";
  static WebView gaeanoticewebview;
  static Banner banner;
  public static List<BannerItem> bannerItemList;
  static Dialog dialog;
  static ImageView btn_close;
  static ImageView im_checked;
  static ImageView im_unchecked;
  static RelativeLayout tl_isNoToday;
  /**
   * True means the checkbox is unchecked. It is static and initView does not reset it, so a choice
   * made in one dialog carries into the next dialog built in the same process.
   */
  static boolean isNoticeDialogShow = true;
  public static View rootViewNotice = null;

  public static void gaeaGameNotice() {
    // Nothing is shown when no list has been loaded or the list is empty, for example after
    // onDestroy has cleared it.
    if (bannerItemList != null && bannerItemList.size() > 0) {
      initView();
      dialog.show();
    }
  }

  /**
   * Rebuilds every view and listener on each call, replacing the static references. With back
   * press and outside touches disabled, the close button is the only way to dismiss the dialog.
   */
  static void initView(){
    rootViewNotice = LayoutInflater.from(GaeaGame.CONTEXT).inflate(GaeaGameRhelperUtil.getLayoutResIDByName(GaeaGame.CONTEXT, "com_gaeagame_login_notice"), null);
    dialog = new Dialog(GaeaGame.CONTEXT, GaeaGameRhelperUtil.getStyleIdByName(GaeaGame.CONTEXT, "Translucent_NoTitle"));
    dialog.setContentView(rootViewNotice);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootViewNotice.getLayoutParams();
    Window win = dialog.getWindow();
    win.getDecorView().setPadding(0,0,0,0);
    win.setGravity(Gravity.CENTER);
    // Fixed 500 x 300 dp window, converted to pixels for the current screen density.
    win.setLayout(GaeaGameUtil.dip2px(GaeaGame.CONTEXT, 500), GaeaGameUtil.dip2px(GaeaGame.CONTEXT, 300));

    banner = (Banner)rootViewNotice.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "banner_notice"));
    btn_close = (ImageView)rootViewNotice.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "im_close_btn"));
    tl_isNoToday = (RelativeLayout)rootViewNotice.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "rl_isNoToday"));
    im_checked = (ImageView)rootViewNotice.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "im_checked"));
    im_unchecked = (ImageView)rootViewNotice.findViewById(GaeaGameRhelperUtil.getIdResIDByName(GaeaGame.CONTEXT, "im_unchecked"));
    btn_close.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The flag is read at click time, so the date is stored only if the box is checked when
        // the dialog closes.
        if (!GaeaGameGaeaLoginNotice.isNoticeDialogShow) {
          GaeaGameSharedPreferencesUtil.setNoticeDialogShow(GaeaGame.CONTEXT, new Date());
        }
        GaeaGameGaeaLoginNotice.dialog.dismiss();
      }
    });
    tl_isNoToday.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (GaeaGameGaeaLoginNotice.isNoticeDialogShow) {
          GaeaGameGaeaLoginNotice.isNoticeDialogShow = false;
          GaeaGameGaeaLoginNotice.im_checked.setVisibility(View.VISIBLE);
          GaeaGameGaeaLoginNotice.im_unchecked.setVisibility(View.GONE);
        } else {
          GaeaGameGaeaLoginNotice.isNoticeDialogShow = true;
          GaeaGameGaeaLoginNotice.im_checked.setVisibility(View.GONE);
          GaeaGameGaeaLoginNotice.im_unchecked.setVisibility(View.VISIBLE);
        }
      }
    });
    BannerAdapter bannerAdapter = new BannerAdapter<BannerItem>(bannerItemList)
    {
      // Loads the image in two steps: the placeholder resource is set first, then the bitmap from
      // GaeaGameImageUtil replaces it if one comes back. Both updates go through View.post so they
      // run on the UI thread even when the callback arrives on another thread.
      public void bindImage(final ImageView imageView, final BannerItem bannerItem) {
        try{
          GaeaLog.i(TAG, "ImageURL:" + bannerItem.getImageURL());
          imageView.post(new Runnable(){
            public void run(){
              imageView.setImageResource(bannerItem.getImageResouceId());
            }
          });
          GaeaGameImageUtil.getInstance().getLocalImage(bannerItem.getImageURL(), new InterfaceBitmap(){
            public void getDataOfBitmap(String iconUrl, final Bitmap bitmap){
              if (bitmap != null){

                imageView.post(new Runnable(){
                  public void run() {
                    imageView.setImageBitmap(bitmap);
                  }
                });
              }
            }
          });
        }
        catch (Exception e){
          e.printStackTrace();
        }
      }

      public void bindTips(TextView textView, BannerItem bannerItem) {
      }
    };
    Banner.OnBannerItemClickListener bannerItemClickListener = new Banner.OnBannerItemClickListener(){

      public void onItemClick(int position){
        GaeaLog.i(TAG, "onItemClick position: " + position);
        // The position indexes bannerItemList directly, so it must match the list order the
        // adapter was built from.
        BannerItem bannerItem = bannerItemList.get(position);
        GaeaLog.i(TAG, "getLinkURL:" + bannerItem.getLinkURL());
        if (GaeaGameStringUtil.isEmpty(bannerItem.getLinkURL())) {
          return;
        }
        // one bit per banner position selects the external browser instead of the in-app web view
        int browserBit = 1 << bannerItem.getShowPosition() & GaeaConfig.getBrowserOpen();
        // Shift binds tighter than &, so this is (1 << position) & mask; with mask 5 (binary 101),
        // positions 0 and 2 open in the browser and position 1 opens in the in-app web view.
        if (browserBit > 0)
        {
          Uri uri = Uri.parse(bannerItem.getLinkURL());
          Intent intent = new Intent("android.intent.action.VIEW", uri);
          // The intent is started from the application context, which is not an Activity, so
          // Android requires FLAG_ACTIVITY_NEW_TASK.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          GaeaGame.CONTEXT.getApplicationContext().startActivity(intent);
        }
        else {  GaeaGameNoticeWebview bannerNoticewebview = new GaeaGameNoticeWebview(GaeaGame.CONTEXT, bannerItem);
          bannerNoticewebview.show();
        }

      }
    };
    banner.setOnBannerItemClickListener(bannerItemClickListener);
    banner.setBannerAdapter(bannerAdapter);
    banner.notifyDataHasChanged();
  }

  /**
   * The list is cleared in place rather than set to null, so gaeaGameNotice shows nothing until
   * one of the init methods loads items again.
   */
  public static void onDestroy() {
    if(gaeanoticewebview != null) {
      gaeanoticewebview.destroy();
      gaeanoticewebview = null;
    }

    if(dialog != null){
      dialog.dismiss();
      dialog = null;
    }

    if(bannerItemList != null){
      bannerItemList.clear();
    }

    rootViewNotice = null;
    banner = null;
    btn_close = null;
    im_checked = null;
    im_unchecked = null;
    tl_isNoToday = null;
  }


  /**
   * The value "0" means no banners, and the method returns with bannerItemList unchanged. A null
   * string throws inside the try and is only logged.
   */
  public static void initOperationBanner(Context ctx, String bannerUrls) {
    WeakReference activityRef = new WeakReference(ctx);
    try {
      String imageURL=null, linkURL=null;
      if (bannerUrls.equals("0")) {
        return;
      }
      // comma-separated entries, each "imageURL" or "imageURL|linkURL"
      String[] bannerStrs = bannerUrls.split(",");
      if (bannerStrs != null) {
        // The old list is replaced before parsing, so an exception partway through leaves only the
        // items added so far.
        bannerItemList = new ArrayList();
        for (int i = 0; i < bannerStrs.length; i++) {
          imageURL = null;
          linkURL = null;
          GaeaLog.i(TAG, "bannerStrs[" + i + "] = " + bannerStrs[i]);
          if(bannerStrs[i].contains("|")){
            // Splits at the first '|' only, so "a|b|c" gives image "a" and link "b|c". An empty
            // entry, as in "a,,b", still yields an item, with an empty image URL and no handler
            // message.
            int separatorIndex = bannerStrs[i].indexOf("|");
            imageURL = bannerStrs[i].substring(0, separatorIndex);
            linkURL = bannerStrs[i].substring(separatorIndex + 1);
          }else {
            imageURL = bannerStrs[i];
          }
          GaeaLog.i(TAG, "imageURL = " + imageURL);
          GaeaLog.i(TAG, "linkURL = " + linkURL);
          if (imageURL != null && !imageURL.isEmpty()) {
            Message message = new Message();
            message.obj = imageURL;
            message.what = 13;
            GaeaGame.GaeaGameHandler.sendMessage(message);
          }
          BannerItem localBannerItem = new BannerItem();
          localBannerItem.setImageURL(imageURL);
          localBannerItem.setLinkURL(linkURL);
          localBannerItem.setImageResouceId(GaeaGameRhelperUtil.getDrawableResIDByName((Context)activityRef.get(), "com_gaeagame_notice_cache"));
          localBannerItem.setShowPosition(i);
          bannerItemList.add(localBannerItem);
        }
      }
    }
    catch (Exception e) {
      e.getStackTrace();
      GaeaLog.e(TAG, e.getMessage());
    }
  }

  /**
   * Reads keys "1" through imageURLData.length(). With {"1":x,"3":y} the length is 2, so key "2"
   * gives an item with a null image URL and "3" is never read. A link is set only for a key
   * present in linkURLData, and a null or empty imageURLData changes nothing.
   */
  public static void initOwnBanner(Context ctx, JSONObject imageURLData, JSONObject linkURLData){
    String imageURL;
    String linkURL;
    WeakReference activityRef = new WeakReference(ctx);
    try {
      if (imageURLData != null && imageURLData.length() > 0) {
        List bannerItemListTmp = new ArrayList();
        for (int i = 1; i <= imageURLData.length(); i++) {
          imageURL = null;
          String key = String.valueOf(i);
          GaeaLog.i(TAG, "imageURL key: " + key);
          if (imageURLData.has(key)) {
            imageURL = imageURLData.getString(key);
            Message message = new Message();
            message.obj = imageURL;
            message.what = 13;
            GaeaGame.GaeaGameHandler.sendMessage(message);
          }
          GaeaLog.i(TAG, "imageURL: " + imageURL);


          linkURL = null;
          if ((linkURLData != null) && (linkURLData.has(key))) {
            linkURL = linkURLData.getString(key);
          }
          GaeaLog.i(TAG, "linkURL: " + linkURL);

          BannerItem localBannerItem = new BannerItem();
          localBannerItem.setImageURL(imageURL);
          localBannerItem.setLinkURL(linkURL);
          localBannerItem.setImageResouceId(GaeaGameRhelperUtil.getDrawableResIDByName((Context)activityRef.get(), "com_gaeagame_notice_cache"));
          localBannerItem.setShowPosition(i - 1);
          bannerItemListTmp.add(localBannerItem);
        }
        // Items are built in a temporary list and published only after the loop, so a failure on
        // any key keeps the previous bannerItemList.
        bannerItemList = bannerItemListTmp;
        GaeaLog.i(TAG, "bannerItemList.size(): " + bannerItemList.size());
      }
    }
    catch (Exception e) {
      e.getStackTrace();
      GaeaLog.e(TAG, e.getMessage());
    }
  }
}
