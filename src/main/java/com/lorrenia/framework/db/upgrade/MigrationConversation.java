package com.lorrenia.framework.db.upgrade;

import android.database.SQLException;
import android.util.Log;

import com.lorrenia.quasato.ConversationEntityDao;
import com.lorrenia.quasato.RequestMessageEntityDao;
import com.lorrenia.quasato.UserInfoEntityDao;

import org.greenrobot.greendao.database.Database;

class MigrationConversation extends Migration {
    @Override
    public void migrate(Database paramDatabase) {
        try {
            paramDatabase.beginTransaction();
            // Shares the transaction with the two table creations, so a failure anywhere also
            // undoes the rename.
            recreateRequestMessageTable(paramDatabase);
            UserInfoEntityDao.createTable(paramDatabase, true);
            ConversationEntityDao.createTable(paramDatabase, true);
            paramDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e("DBUpgradeHelper13", "onUpgrade", e);
        } finally {
            paramDatabase.endTransaction();
        }
    }

    private void recreateRequestMessageTable(Database paramDatabase) {
        // The rename must come first, because createTable skips an existing table. Rows are then
        // copied back by listed columns, and unlisted columns get their defaults.
        paramDatabase.execSQL("ALTER TABLE \"REQUEST_MESSAGE_ENTITY\" RENAME TO \"_TEMP\"");
        RequestMessageEntityDao.createTable(paramDatabase, true);
        paramDatabase.execSQL("INSERT INTO REQUEST_MESSAGE_ENTITY(OWNER_ID,IS_SENDER,SENDER_ID, TARGET_ID,TARGET_SILENT,MESSAGE,TIME,IS_READ,IS_SHOWED) SELECT OWNER_ID,IS_SENDER,TARGET_ID, TARGET_ID,TARGET_SILENT,MESSAGE,TIME,IS_READ,IS_SHOWED FROM _TEMP");
        paramDatabase.execSQL("DROP TABLE IF EXISTS \"_TEMP\"");
        // Marks every copied row with type chat.
        paramDatabase.execSQL("UPDATE REQUEST_MESSAGE_ENTITY SET TYPE = \"chat\"");
    }
}
