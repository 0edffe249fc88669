/*
 * ORMLite row for a previously signed-in account, with type, nick, account, password, user id,
 * account type and last interface stored as text columns. GaeaGameDBDao fills rows through
 * setValues and reads them back through the getters. The subclass GaeaGameGaeaAccountTwice reuses
 * every one of these columns under its own table.
 */
package com.welbetec.gaeagame.base.android.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录过的账号（下拉列表）
 */
@DatabaseTable(tableName = "gaea_game_gaea_account")
public class GaeaGameGaeaAccount {

    /**
     * A new object keeps this at 0 until ORMLite assigns it on create. createOrUpdate reads it to
     * choose between inserting and updating.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String type;
    @DatabaseField
    private String nick;
    @DatabaseField
    private String account;
    @DatabaseField
    private String pwd;
    /**
     * GaeaGameDBDao queries and deletes rows by this column.
     */
    @DatabaseField
    private String userId;
    @DatabaseField
    private String accountType;
    @DatabaseField
    private String accountLastInterface;

    /** Sets the row's values, in the DAO's argument order. */
    public void setValues(String type, String nick, String account, String pwd, String userId,
            String accountType, String accountLastInterface) {
        this.type = type;
        this.nick = nick;
        this.account = account;
        this.pwd = pwd;
        this.userId = userId;
        this.accountType = accountType;
        this.accountLastInterface = accountLastInterface;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getNick() {
        return nick;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountLastInterface() {
        return accountLastInterface;
    }
}
