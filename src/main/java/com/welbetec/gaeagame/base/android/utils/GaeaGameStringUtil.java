package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;

import com.welbetec.gaeagame.base.android.GaeaGame;

import java.util.regex.Pattern;

/**
 * 字符串校验与字符串资源读取
 */
public class GaeaGameStringUtil {

    /**
     * Requires a dot-separated domain ending in two or more letters: "a@b" fails, "a.b+c@x-y.io"
     * passes.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    /** The rule that string login_regist_userpsw_hint tells the user: 6-20 letters or digits. */
    private static final Pattern PSW = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    /** True for null or blank. */
    public static boolean isEmpty(String s) {
        // Text of only whitespace counts as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isPsw(String s) {
        return s != null && PSW.matcher(s).matches();
    }

    /** The string resource of that name, or "" when there is none. */
    public static String resIdtoString(Context context, String name) {
        int id = GaeaGameRhelperUtil.getStringResIDByName(context, name);
        // An id of 0 from the lookup means there is no string of that name.
        return id == 0 ? "" : context.getString(id);
    }

    public static String resIdtoString(String name) {
        return resIdtoString(GaeaGame.CONTEXT, name);
    }
}
