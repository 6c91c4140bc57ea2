/*
 * Base type for one schema step that onUpgrade runs against the open database.
 */
package com.lorrenia.framework.db.upgrade;

import org.greenrobot.greendao.database.Database;

/**
 * 升级数据库的操作
 */
abstract class Migration {
    public abstract void migrate(Database db);
}
