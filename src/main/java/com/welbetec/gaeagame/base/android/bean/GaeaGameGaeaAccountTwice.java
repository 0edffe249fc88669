package com.welbetec.gaeagame.base.android.bean;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 最近一次登录的账号（只保留一行），列同 GaeaGameGaeaAccount
 */
@DatabaseTable(tableName = "gaea_game_gaea_account_twice")
public class GaeaGameGaeaAccountTwice extends GaeaGameGaeaAccount {
}
