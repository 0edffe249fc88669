/*
 * ORMLite-mapped row of the gaea_game_account table that holds a third-party account's type, uid
 * and token. The database fills in id on insert. ORMLite builds the rows it reads through the
 * no-argument constructor.
 */
package com.welbetec.gaeagame.base.android.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 第三方账号（类型、uid、token）
 */
@DatabaseTable(tableName = "gaea_game_account")
public class GaeaGameAccount {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String type;
    @DatabaseField
    private String uid;
    @DatabaseField
    private String token;

    public GaeaGameAccount() {
    }

    public GaeaGameAccount(String type, String uid, String token) {
        this.type = type;
        this.uid = uid;
        this.token = token;
    }
}
