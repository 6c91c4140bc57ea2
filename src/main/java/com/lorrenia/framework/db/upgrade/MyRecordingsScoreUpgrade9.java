/*
 * Adds six columns to MY_RECORDINGS in one transaction, so a failure on any of them undoes the
 * ones added before it.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import org.greenrobot.greendao.database.Database;

class MyRecordingsScoreUpgrade9 extends Migration {

    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            // 增量升级数据库,增加字段名MY_RECORDINGS为表名
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"PLAYER\" INTEGER;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"START_RECORDING_ID\" TEXT;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"CHORUS_RULE_ID\" LONG;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"SCORE\" INTEGER;");
            // For example, if GRADE already exists this statement throws, and PLAYER,
            // START_RECORDING_ID, CHORUS_RULE_ID and SCORE are rolled back with it.
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"GRADE\" INTEGER;");
            db.execSQL("ALTER  TABLE \"MY_RECORDINGS\" ADD \"MEDIA_TYPE\" INTEGER;");
            db.setTransactionSuccessful();// 设置事务处理成功，不设置导致回滚
        } catch (SQLException e) {
            // The error is only logged, so migrate returns normally with no column kept.
            Log.e("DBUpgradeHelper9", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }
    }


}
