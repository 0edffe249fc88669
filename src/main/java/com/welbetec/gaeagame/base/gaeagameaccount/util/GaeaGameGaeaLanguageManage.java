/*
 * Caches a fixed set of localized UI strings for the configured language in one shared instance.
 * The first getInstance call loads the holder class, which builds the instance, and its
 * constructor runs init. init turns the language code into a resource prefix, "cn_", "ko_" or
 * "en_" (the fallback for any other code). setsLanguageMap then resolves each key in lanStrs with
 * that prefix as a string resource. getString returns the cached text for an unprefixed key.
 */
package com.welbetec.gaeagame.base.gaeagameaccount.util;

import com.welbetec.gaeagame.base.android.GaeaConfig;
import com.welbetec.gaeagame.base.android.GaeaGame;
import com.welbetec.gaeagame.base.android.utils.GaeaGameStringUtil;

import java.util.HashMap;

public class GaeaGameGaeaLanguageManage {

    private HashMap<String, String> sLanguageMap;

    /**
     * 加载中
     */
    public static final String LOADING = "loading";

    /**
     * 用户协议
     */
    public static final String TXT_POLICY_AGREE = "login_regist_policy_useragreement";

    /**
     * 隐私策略
     */
    public static final String TXT_PRIVATE_POLICY = "login_regist_policy_privatepolicy";

    /**
     * 同意
     */
    public static final String TXT_USERTAGREEMENT = "login_regist_policy_agree_text";

    public static final String DIALOG_TITLE_1 = "dialog_title_1";

    public static final String DIALOG_MESSAGE_1 = "dialog_message_1";

    public static final String DIALOG_MESSAGE_2 = "dialog_message_2";

    public static final String DIALOG_MESSAGE_3 = "dialog_message_3";

    public static final String DIALOG_BUTTON_OK = "dialog_button_ok";

    public static final String DIALOG_BUTTON_CANCEL = "dialog_button_cancel";

    /**
     * Only keys listed here are loaded; a new constant that is not added to this array makes
     * getString return null for it.
     */
    String[] lanStrs = {
            LOADING, TXT_POLICY_AGREE, TXT_PRIVATE_POLICY, TXT_USERTAGREEMENT,
            DIALOG_TITLE_1, DIALOG_MESSAGE_1, DIALOG_MESSAGE_2, DIALOG_MESSAGE_3, DIALOG_BUTTON_OK,
            DIALOG_BUTTON_CANCEL
    };

    /**
     * The holder class is initialized only on first access, and class initialization runs once, so
     * exactly one instance is built.
     */
    private static class LazyHolder {
        private static final GaeaGameGaeaLanguageManage LANGUAGE_MANAGE = new GaeaGameGaeaLanguageManage();
    }


    private GaeaGameGaeaLanguageManage() {
        if (sLanguageMap == null) {
            init();
        }
    }

    public static final GaeaGameGaeaLanguageManage getInstance() {
        return LazyHolder.LANGUAGE_MANAGE;
    }


    /**
     * Example: for "ko-KR" the key "dialog_button_ok" is read from the resource
     * "ko_dialog_button_ok". Calling init again rebuilds the map from the current language.
     */
    public void init() {
        if ("zh-CN".equals(GaeaConfig.getLanguage())) {
            setsLanguageMap("cn_");
        }else if ("ko-KR".equals(GaeaConfig.getLanguage())) {
            setsLanguageMap("ko_");
        }else if ("en".equals(GaeaConfig.getLanguage())) {
            setsLanguageMap("en_");
        }else {
            setsLanguageMap("en_");
        }
    }

    private void setsLanguageMap(String pre) {
        // A fresh map replaces the old one, so a reload drops every entry from the previous
        // language. GaeaGame.CONTEXT must be set before the first load.
        sLanguageMap = new HashMap<String, String>();
        for (int i = 0; i < lanStrs.length; i++) {
            sLanguageMap.put(lanStrs[i], GaeaGameStringUtil.resIdtoString(GaeaGame.CONTEXT, pre + lanStrs[i]));
        }
    }

    /**
     * Returns null for a key not in lanStrs, or when no map has been built.
     */
    public String getString(String key) {
        if (sLanguageMap != null) {
            return  sLanguageMap.get(key);
        } else {
            return null;
        }
    }


}
