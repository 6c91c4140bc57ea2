/*
 * greenDAO access to LOGS, mapping a CacheRecord to _id, CONTENT, USER_ID and TIMESTAMP. The
 * record's fields are named name and path, while the columns are CONTENT and USER_ID: Properties
 * pairs name with CONTENT and path with USER_ID, and the bind indexes and cursor offsets follow
 * the same pairing. A null id is left unbound on insert, so SQLite assigns one, and
 * updateKeyAfterInsert stores it back into the record. Column order, Properties positions, bind
 * indexes and read offsets must change together.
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
 * DAO for table "LOGS", which holds CacheRecord rows.
 * Each row is one log line (name) of one user (path) with the time it was written.
 */
public class LogsDao extends AbstractDao<CacheRecord, Long> {

   public static final String TABLENAME = "LOGS";

   /**
    * Properties of entity CacheRecord.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
   public static class Properties {
      /**
       * The column is "_id" and the field is id, and the Long may be null until the record is
       * inserted.
       */
      public static final Property Id = new Property(0, Long.class, "id", true, "_id");
      /**
       * The constant is named Content and the column is CONTENT, but the field it reads and writes
       * is name. Query builders filter on CONTENT through this constant.
       */
      public static final Property Content = new Property(1, String.class, "name", false, "CONTENT");
      /**
       * In the same way, the constant UserId with column USER_ID carries the field path.
       */
      public static final Property UserId = new Property(2, String.class, "path", false, "USER_ID");
      /**
       * The value is stored as an INTEGER; this DAO does not set its unit.
       */
      public static final Property Timestamp = new Property(3, Long.class, "timestamp", false, "TIMESTAMP");
   }

   public LogsDao(DaoConfig config) {
      super(config);
   }

   public LogsDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /** Creates the underlying database table. */
   public static void createTable(Database db, boolean ifNotExists) {
      String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      // With INTEGER PRIMARY KEY AUTOINCREMENT, SQLite never reuses an id, even after the row with
      // the highest id is deleted.
      db.execSQL("CREATE TABLE " + constraint + "\"LOGS\" (" + //
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
            "\"CONTENT\" TEXT," + // 1: name
            "\"USER_ID\" TEXT," + // 2: path
            "\"TIMESTAMP\" INTEGER);"); // 3: timestamp
   }

   /** Drops the underlying database table. */
   public static void dropTable(Database db, boolean ifExists) {
      String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOGS\"";
      db.execSQL(sql);
   }

   @Override
   protected final void bindValues(DatabaseStatement stmt, CacheRecord entity) {
      // Clearing first makes every null field bind as NULL instead of keeping a value from the
      // previous record.
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         // A null id leaves parameter 1 as NULL, and on insert SQLite then assigns the id.
         stmt.bindLong(1, id.longValue());
      }

      String name = entity.getName();
      if (name != null) {
         // Parameter 2 is the CONTENT column, which receives the name field.
         stmt.bindString(2, name);
      }

      String path = entity.getPath();
      if (path != null) {
         // Parameter 3 is the USER_ID column, which receives the path field.
         stmt.bindString(3, path);
      }

      Long timestamp = entity.getTimestamp();
      if (timestamp != null) {
         stmt.bindLong(4, timestamp.longValue());
      }
   }

   @Override
   protected final void bindValues(SQLiteStatement stmt, CacheRecord entity) {
      // This overload does the same binding on the platform SQLiteStatement, and both overloads
      // must stay in step.
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String name = entity.getName();
      if (name != null) {
         stmt.bindString(2, name);
      }

      String path = entity.getPath();
      if (path != null) {
         stmt.bindString(3, path);
      }

      Long timestamp = entity.getTimestamp();
      if (timestamp != null) {
         stmt.bindLong(4, timestamp.longValue());
      }
   }

   @Override
   public Long readKey(Cursor cursor, int offset) {
      // The key is the first column of this entity in the row, and NULL maps to null.
      return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
   }

   @Override
   public CacheRecord readEntity(Cursor cursor, int offset) {
      // The constructor's argument order is id, name (CONTENT), path (USER_ID), timestamp.
      CacheRecord entity = new CacheRecord(
            cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : Long.valueOf(cursor.getLong(offset + 3)) // timestamp
      );
      return entity;
   }

   @Override
   public void readEntity(Cursor cursor, CacheRecord entity, int offset) {
      entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
      // offset + 1 is CONTENT, read into name, and offset + 2 is USER_ID, read into path.
      entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
      entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
      entity.setTimestamp(cursor.isNull(offset + 3) ? null : Long.valueOf(cursor.getLong(offset + 3)));
   }

   @Override
   protected final Long updateKeyAfterInsert(CacheRecord entity, long rowId) {
      // Writing the new row id into the record lets later updates and deletes find its row.
      entity.setId(rowId);
      return rowId;
   }

   @Override
   public Long getKey(CacheRecord entity) {
      if (entity != null) {
         // Returns null for a null record rather than failing.
         return entity.getId();
      } else {
         return null;
      }
   }

   @Override
   public boolean hasKey(CacheRecord entity) {
      // A null id means the record has not been inserted yet.
      return entity.getId() != null;
   }

   @Override
   protected final boolean isEntityUpdateable() {
      // true lets greenDAO refresh an existing record through the three-argument readEntity.
      return true;
   }

}
