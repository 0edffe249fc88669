/*
 * Holds the signed-in user's fields in one lazily created shared object. getInstance is
 * synchronized, so concurrent first calls get the same object, but the public fields are read and
 * written without locking.
 */
package com.welbetec.gaeagame.base.android.model;

/**
 * 当前登录用户
 */
public class GaeaUser {

    public static GaeaUser gaeaUserInstance;

    public String userID;
    public String userName;
    public String loginToken;
    public String accountType;
    public String is_email;
    public String email;

    public static synchronized GaeaUser getInstance() {
        if (gaeaUserInstance == null) {
            gaeaUserInstance = new GaeaUser();
        }
        return gaeaUserInstance;
    }
}
