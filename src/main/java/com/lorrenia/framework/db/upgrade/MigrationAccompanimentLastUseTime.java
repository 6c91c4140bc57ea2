/*
 * Adds a nullable LAST_USE_TIME integer column to LOCAL_ACCOMPANIMENT_INFO outside any
 * transaction, so an SQL error propagates to onUpgrade.
 */
package com.lorrenia.framework.db.upgrade;

import org.greenrobot.greendao.database.Database;

/**
 * 伴奏表增加最后使用时间
 */
class MigrationAccompanimentLastUseTime extends Migration {
    @Override
    public void migrate(Database db) {
        db.execSQL("ALTER  TABLE \"LOCAL_ACCOMPANIMENT_INFO\"  ADD  \"LAST_USE_TIME\" INTEGER;");
    }
}
