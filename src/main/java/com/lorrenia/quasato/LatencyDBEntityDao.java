/*
 * greenDAO access to LATENCY_DBENTITY, mapping a LatencyRecord to an auto-increment _id, a
 * device-model text and an integer latency. The id may be null. bindValues then leaves it unbound,
 * SQLite assigns the next row id, and updateKeyAfterInsert writes that id back into the record.
 * The column order in createTable, the Properties positions, the bind indexes and the cursor
 * offsets all line up, so changing one means changing all of them.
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
 * DAO for table "LATENCY_DBENTITY", which holds LatencyRecord rows.
 * Each row is the measured audio latency (ms) of one device model.
 */
public class LatencyDBEntityDao extends AbstractDao<LatencyRecord, Long> {

   public static final String TABLENAME = "LATENCY_DBENTITY";

   /**
    * Properties of entity LatencyRecord.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
   public static class Properties {
      /**
       * The column is named "_id" while the Java field is id, and the Long type lets a record
       * exist before it has a row.
       */
      public static final Property Id = new Property(0, Long.class, "id", true, "_id");
      public static final Property DeviceModel = new Property(1, String.class, "deviceModel", false, "DEVICE_MODEL");
      public static final Property Latency = new Property(2, Integer.class, "latency", false, "LATENCY");
   }

   public LatencyDBEntityDao(DaoConfig config) {
      super(config);
   }

   public LatencyDBEntityDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /** Creates the underlying database table. */
   public static void createTable(Database db, boolean ifNotExists) {
      String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      // With INTEGER PRIMARY KEY AUTOINCREMENT, SQLite never reuses an id, even after the row with
      // the highest id is deleted.
      db.execSQL("CREATE TABLE " + constraint + "\"LATENCY_DBENTITY\" (" + //
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
            "\"DEVICE_MODEL\" TEXT," + // 1: deviceModel
            "\"LATENCY\" INTEGER);"); // 2: latency
   }

   /** Drops the underlying database table. */
   public static void dropTable(Database db, boolean ifExists) {
      String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LATENCY_DBENTITY\"";
      db.execSQL(sql);
   }

   @Override
   protected final void bindValues(DatabaseStatement stmt, LatencyRecord entity) {
      // Clearing first makes every null field bind as NULL instead of keeping a value from the
      // previous record.
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         // A null id leaves parameter 1 as NULL, and on insert the INTEGER PRIMARY KEY then gets a
         // fresh row id.
         stmt.bindLong(1, id.longValue());
      }

      String deviceModel = entity.getDeviceModel();
      if (deviceModel != null) {
         stmt.bindString(2, deviceModel);
      }

      Integer latency = entity.getLatency();
      if (latency != null) {
         // The Integer is widened to long because bindLong is the only integer binder, and it is
         // read back with getInt.
         stmt.bindLong(3, latency.longValue());
      }
   }

   @Override
   protected final void bindValues(SQLiteStatement stmt, LatencyRecord entity) {
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String deviceModel = entity.getDeviceModel();
      if (deviceModel != null) {
         stmt.bindString(2, deviceModel);
      }

      Integer latency = entity.getLatency();
      if (latency != null) {
         stmt.bindLong(3, latency.longValue());
      }
   }

   @Override
   public Long readKey(Cursor cursor, int offset) {
      // The key is the first column of this entity in the row, and NULL maps to null.
      return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
   }

   @Override
   public LatencyRecord readEntity(Cursor cursor, int offset) {
      // The constructor's argument order is id, deviceModel, latency, matching the columns.
      LatencyRecord entity = new LatencyRecord(
            cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // deviceModel
            cursor.isNull(offset + 2) ? null : Integer.valueOf(cursor.getInt(offset + 2)) // latency
      );
      return entity;
   }

   @Override
   public void readEntity(Cursor cursor, LatencyRecord entity, int offset) {
      // This overload updates an existing record in place, and NULL columns set the fields to
      // null.
      entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
      entity.setDeviceModel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
      entity.setLatency(cursor.isNull(offset + 2) ? null : Integer.valueOf(cursor.getInt(offset + 2)));
   }

   @Override
   protected final Long updateKeyAfterInsert(LatencyRecord entity, long rowId) {
      // Writing the new row id into the record lets later updates and deletes find its row.
      entity.setId(rowId);
      return rowId;
   }

   @Override
   public Long getKey(LatencyRecord entity) {
      if (entity != null) {
         // Returns null for a null record rather than failing.
         return entity.getId();
      } else {
         return null;
      }
   }

   @Override
   public boolean hasKey(LatencyRecord entity) {
      // A null id means the record has not been inserted yet.
      return entity.getId() != null;
   }

   @Override
   protected final boolean isEntityUpdateable() {
      // true lets greenDAO refresh an existing record through the three-argument readEntity.
      return true;
   }

}
