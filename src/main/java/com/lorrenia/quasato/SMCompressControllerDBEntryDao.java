/*
 * Maps RecordingEntry objects to the two-column table SMCOMPRESS_CONTROLLER_DBENTRY, with columns
 * _id and JSON, for greenDAO's AbstractDao. The column order, id then json, is shared by the
 * Properties ordinals, CREATE TABLE, bind indexes 1 and 2, and cursor offsets 0 and 1. A null json
 * is stored as NULL and read back as null. SQLite supplies the row id on insert unless the entity
 * already carries one.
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
 * DAO for table "SMCOMPRESS_CONTROLLER_DBENTRY", which holds RecordingEntry rows.
 * Each row is the saved compress controller (JSON) of one recording, keyed by the recording's id.
 */
public class SMCompressControllerDBEntryDao extends AbstractDao<RecordingEntry, Long> {

   public static final String TABLENAME = "SMCOMPRESS_CONTROLLER_DBENTRY";

   /**
    * Properties of entity RecordingEntry.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
   public static class Properties {
      /**
       * Id is both the primary key and the recording's id, so setting it before an insert places
       * the entry under that recording instead of under a new row id.
       */
      public static final Property Id = new Property(0, Long.class, "id", true, "_id");
      public static final Property Json = new Property(1, String.class, "json", false, "JSON");
   }

   public SMCompressControllerDBEntryDao(DaoConfig config) {
      super(config);
   }

   public SMCompressControllerDBEntryDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /** Creates the underlying database table. */
   public static void createTable(Database db, boolean ifNotExists) {
      String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      db.execSQL("CREATE TABLE " + constraint + "\"SMCOMPRESS_CONTROLLER_DBENTRY\" (" + //
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
            "\"JSON\" TEXT);"); // 1: json
   }

   /** Drops the underlying database table. */
   public static void dropTable(Database db, boolean ifExists) {
      String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SMCOMPRESS_CONTROLLER_DBENTRY\"";
      db.execSQL(sql);
   }

   @Override
   protected final void bindValues(DatabaseStatement stmt, RecordingEntry entity) {
      // Resets both parameters so that a null id or json here is not replaced by values bound for
      // an earlier entity on a reused statement.
      stmt.clearBindings();

      Long id = entity.getId();
      // An id that is already set is inserted as given; with a null id SQLite assigns the next row
      // id, which updateKeyAfterInsert then writes back.
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String json = entity.getJson();
      if (json != null) {
         stmt.bindString(2, json);
      }
   }

   /**
    * Mirrors the DatabaseStatement overload for the platform SQLiteStatement, so keep both in
    * step.
    */
   @Override
   protected final void bindValues(SQLiteStatement stmt, RecordingEntry entity) {
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String json = entity.getJson();
      if (json != null) {
         stmt.bindString(2, json);
      }
   }

   @Override
   public Long readKey(Cursor cursor, int offset) {
      return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
   }

   @Override
   public RecordingEntry readEntity(Cursor cursor, int offset) {
      // With offset 2, id is read from column 2 and json from column 3.
      RecordingEntry entity = new RecordingEntry(
            cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // json
      );
      return entity;
   }

   @Override
   public void readEntity(Cursor cursor, RecordingEntry entity, int offset) {
      entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
      entity.setJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
   }

   @Override
   protected final Long updateKeyAfterInsert(RecordingEntry entity, long rowId) {
      // Stores the assigned row id so the same object can later be updated or deleted by key.
      entity.setId(rowId);
      return rowId;
   }

   @Override
   public Long getKey(RecordingEntry entity) {
      if (entity != null) {
         return entity.getId();
      } else {
         return null;
      }
   }

   @Override
   public boolean hasKey(RecordingEntry entity) {
      return entity.getId() != null;
   }

   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }

}
