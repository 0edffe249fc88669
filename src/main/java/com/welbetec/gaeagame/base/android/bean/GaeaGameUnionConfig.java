/*
 * ORMLite mapping whose only column is a database-generated id, so the gaea_game_union_config
 * table it defines carries no other data.
 */
package com.welbetec.gaeagame.base.android.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 联运配置表（只有 id）
 */
@DatabaseTable(tableName = "gaea_game_union_config")
public class GaeaGameUnionConfig {

    @DatabaseField(generatedId = true)
    private int id;
}
