/*
 * Sets up greenDAO schema version 22 with eleven entity tables. createAllTables creates each
 * table, and DevOpenHelper runs it when Android creates a new database. The constructor registers
 * the same eleven DAO classes, so newSession can build a DaoSession from their configs.
 */
package com.lorrenia.quasato;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * With ifNotExists true, the statements skip tables that already exist; onCreate passes false
     * because the database is new.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ConversationEntityDao.createTable(db, ifNotExists);
        LatencyDBEntityDao.createTable(db, ifNotExists);
        LogsDao.createTable(db, ifNotExists);
        MuiltiPartDBEntityDao.createTable(db, ifNotExists);
        MyRecordingsDao.createTable(db, ifNotExists);
        RecentPlaylistDao.createTable(db, ifNotExists);
        RequestMessageEntityDao.createTable(db, ifNotExists);
        SMCompressControllerDBEntryDao.createTable(db, ifNotExists);
        SongDataEntityDao.createTable(db, ifNotExists);
        UserAlbumPhotoLocalDao.createTable(db, ifNotExists);
        UserInfoEntityDao.createTable(db, ifNotExists);
    }

    public static abstract class DevOpenHelper extends DatabaseOpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // This 22 must match the one the DaoMaster constructor passes; Android compares it
            // with the version stored in the file to choose between onCreate and onUpgrade.
            super(context, name, factory, 22);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 22");
            createAllTables(db, false);
        }
    }

    public DaoMaster(Database db) {
        super(db, 22);
        // Each registered class adds an entry to daoConfigMap; DaoSession looks up all eleven, so
        // dropping a line here leaves its lookup returning null.
        registerDaoClass(ConversationEntityDao.class);
        registerDaoClass(LatencyDBEntityDao.class);
        registerDaoClass(LogsDao.class);
        registerDaoClass(MuiltiPartDBEntityDao.class);
        registerDaoClass(MyRecordingsDao.class);
        registerDaoClass(RecentPlaylistDao.class);
        registerDaoClass(RequestMessageEntityDao.class);
        registerDaoClass(SMCompressControllerDBEntryDao.class);
        registerDaoClass(SongDataEntityDao.class);
        registerDaoClass(UserAlbumPhotoLocalDao.class);
        registerDaoClass(UserInfoEntityDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same row twice in one
        // session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
