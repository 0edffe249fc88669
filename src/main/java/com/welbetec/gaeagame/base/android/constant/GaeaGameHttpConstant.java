/*
 * Holds the Facebook, Twitter and Google endpoint addresses used for sign-in, user lookup and
 * Twitter media posting. They are public static fields, not final, so code may reassign them at
 * runtime, and every later reader then sees the new value.
 */
package com.welbetec.gaeagame.base.android.constant;

/**
 * 第三方接口地址（Facebook、Twitter、Google）；可赋值改指向别处
 */
public class GaeaGameHttpConstant {

    public static String fb_Token = "https://www.facebook.com/dialog/oauth?";
    public static String fb_ACCESS_TOKEN = "https://graph.facebook.com/oauth/access_token?";
    public static String fb_user = "https://graph.facebook.com/me";
    public static String twitterRequestForTokenUrl = "https://api.twitter.com/oauth/request_token";
    public static String twitterAuthorizeUrl = "https://api.twitter.com/oauth/authorize";
    public static String twitterAccessTokenUrl = "https://api.twitter.com/oauth/access_token";
    public static String twitterUpdateWithMediaUrl = "https://api.twitter.com/1.1/statuses/update_with_media.json";
    public static String googleUserInfoUrl = "https://www.googleapis.com/oauth2/v2/userinfo";
}
