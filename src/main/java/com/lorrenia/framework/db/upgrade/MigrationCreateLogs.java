/*
 * Creates the LOGS table with an autoincrement _id, required DATA text, UID and DATE; IF NOT
 * EXISTS makes it a no-op when LOGS already exists.
 */
package com.lorrenia.framework.db.upgrade;

import org.greenrobot.greendao.database.Database;

class MigrationCreateLogs extends Migration {
    @Override
    public void migrate(Database db) {
        db.beginTransaction();
        db.execSQL("CREATE TABLE IF NOT EXISTS \"LOGS\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"DATA\" TEXT NOT NULL ,\"UID\" TEXT,\"DATE\" INTEGER);");

        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
