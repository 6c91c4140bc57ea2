/*
 * Rebuilds REQUEST_MESSAGE_ENTITY with its current greenDAO schema and creates the user info and
 * conversation tables in one transaction. An SQLException rolls all of it back and is only logged.
 */
package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import com.lorrenia.quasato.ConversationEntityDao;
import com.lorrenia.quasato.RequestMessageEntityDao;
import com.lorrenia.quasato.UserInfoEntityDao;

import org.greenrobot.greendao.database.Database;

class MigrationConversation extends Migration {
    @Override
    public void migrate(Database db) {
        try {
            db.beginTransaction();
            recreateRequestMessageTable(db);
            UserInfoEntityDao.createTable(db, true);
            ConversationEntityDao.createTable(db, true);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper13", "onUpgrade", e);
        } finally {
            db.endTransaction();
        }
    }

    private void recreateRequestMessageTable(Database db) {
        // The rename has to come first, because createTable with ifNotExists true would otherwise
        // find the old table and skip it.
        db.execSQL("ALTER TABLE \"REQUEST_MESSAGE_ENTITY\" RENAME TO \"_TEMP\"");
        RequestMessageEntityDao.createTable(db, true);
        // Only the listed columns are copied from the old rows; TYPE is not among them and is set
        // for every row after the temporary table is dropped.
        db.execSQL("INSERT INTO REQUEST_MESSAGE_ENTITY(OWNER_ID,IS_SENDER,SENDER_ID, TARGET_ID,TARGET_SILENT,MESSAGE,TIME,IS_READ,IS_SHOWED) SELECT OWNER_ID,IS_SENDER,TARGET_ID, TARGET_ID,TARGET_SILENT,MESSAGE,TIME,IS_READ,IS_SHOWED FROM _TEMP");
        db.execSQL("DROP TABLE IF EXISTS \"_TEMP\"");
        db.execSQL("UPDATE REQUEST_MESSAGE_ENTITY SET TYPE = \"chat\"");
    }
}
