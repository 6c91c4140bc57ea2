/*
 * Maps SongDataEntity objects to SONG_DATA_ENTITY rows for greenDAO's AbstractDao, with columns
 * _id, MV_ID, TIME and DATA in that order. That order is shared by the Properties ordinals, CREATE
 * TABLE, bind indexes 1 to 4 and cursor offsets 0 to 3, so all of them must change together.
 * Nothing in the table makes MV_ID unique, so more than one row can exist for the same mvId. Null
 * fields are written as NULL and read back as null.
 */
package com.lorrenia.quasato;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SONG_DATA_ENTITY", which holds SongDataEntity rows.
 * Each row is the cached song data (JSON) of one song (mvId) and when it was saved.
 */
public class SongDataEntityDao extends AbstractDao<SongDataEntity, Long> {

   public static final String TABLENAME = "SONG_DATA_ENTITY";

   /**
    * Properties of entity SongDataEntity.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
   public static class Properties {
      public static final Property Id = new Property(0, Long.class, "id", true, "_id");
      public static final Property MvId = new Property(1, String.class, "mvId", false, "MV_ID");
      /**
       * TIME is a plain Long with no unit fixed here, and it is stored and read back unchanged as
       * INTEGER.
       */
      public static final Property Time = new Property(2, Long.class, "time", false, "TIME");
      public static final Property Data = new Property(3, String.class, "data", false, "DATA");
   }

   public SongDataEntityDao(DaoConfig config) {
      super(config);
   }

   public SongDataEntityDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /** Creates the underlying database table. */
   public static void createTable(Database db, boolean ifNotExists) {
      String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      // Only _id is constrained, so MV_ID, TIME and DATA accept NULL and repeated values.
      db.execSQL("CREATE TABLE " + constraint + "\"SONG_DATA_ENTITY\" (" + //
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
            "\"MV_ID\" TEXT," + // 1: mvId
            "\"TIME\" INTEGER," + // 2: time
            "\"DATA\" TEXT);"); // 3: data
   }

   /** Drops the underlying database table. */
   public static void dropTable(Database db, boolean ifExists) {
      String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SONG_DATA_ENTITY\"";
      db.execSQL(sql);
   }

   @Override
   protected final void bindValues(DatabaseStatement stmt, SongDataEntity entity) {
      // Clearing first means a null mvId, time or data goes in as NULL instead of a value left
      // bound from an earlier entity.
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String mvId = entity.getMvId();
      if (mvId != null) {
         stmt.bindString(2, mvId);
      }

      Long time = entity.getTime();
      // time is bound with bindLong, so its full 64-bit value is kept.
      if (time != null) {
         stmt.bindLong(3, time.longValue());
      }

      String data = entity.getData();
      if (data != null) {
         stmt.bindString(4, data);
      }
   }

   /**
    * Makes the same bindings as the DatabaseStatement overload for the platform SQLiteStatement,
    * so a new column must be added to both.
    */
   @Override
   protected final void bindValues(SQLiteStatement stmt, SongDataEntity entity) {
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String mvId = entity.getMvId();
      if (mvId != null) {
         stmt.bindString(2, mvId);
      }

      Long time = entity.getTime();
      if (time != null) {
         stmt.bindLong(3, time.longValue());
      }

      String data = entity.getData();
      if (data != null) {
         stmt.bindString(4, data);
      }
   }

   @Override
   public Long readKey(Cursor cursor, int offset) {
      return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
   }

   @Override
   public SongDataEntity readEntity(Cursor cursor, int offset) {
      // Reads columns offset through offset+3; for example, with offset 0, mvId comes from column
      // 1 and time from column 2, and a NULL time gives null rather than 0.
      SongDataEntity entity = new SongDataEntity(
            cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mvId
            cursor.isNull(offset + 2) ? null : Long.valueOf(cursor.getLong(offset + 2)), // time
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // data
      );
      return entity;
   }

   @Override
   public void readEntity(Cursor cursor, SongDataEntity entity, int offset) {
      // Refills an existing entity in place, overwriting every field and using null for NULL
      // columns.
      entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
      entity.setMvId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
      entity.setTime(cursor.isNull(offset + 2) ? null : Long.valueOf(cursor.getLong(offset + 2)));
      entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
   }

   @Override
   protected final Long updateKeyAfterInsert(SongDataEntity entity, long rowId) {
      // Writes the SQLite row id back so the entity now carries its key.
      entity.setId(rowId);
      return rowId;
   }

   @Override
   public Long getKey(SongDataEntity entity) {
      if (entity != null) {
         return entity.getId();
      } else {
         return null;
      }
   }

   @Override
   public boolean hasKey(SongDataEntity entity) {
      // An entity counts as stored once its id is non-null.
      return entity.getId() != null;
   }

   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }

}
