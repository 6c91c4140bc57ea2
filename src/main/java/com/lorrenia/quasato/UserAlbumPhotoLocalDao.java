/*
 * Maps UserAlbumPhotoLocal objects to the USER_ALBUM_PHOTO_LOCAL table for greenDAO. Writes go
 * through bindValues, which fills statement parameters 1 to 6 in column order, and reads go
 * through readEntity, which takes cursor columns offset+0 to offset+5 in that same order. The
 * column order in createTable, the bind indices, the cursor offsets and the Properties indices
 * must therefore change together. The _id column is the key: it may be null before insert and is
 * filled from the new row id afterwards.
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
 * DAO for table "USER_ALBUM_PHOTO_LOCAL"
 */

public class UserAlbumPhotoLocalDao extends AbstractDao<UserAlbumPhotoLocal, Long> {
   public static final String TABLENAME = "USER_ALBUM_PHOTO_LOCAL";

   public UserAlbumPhotoLocalDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   public static void createTable(Database db, boolean ifNotExists) {
      String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      // AUTOINCREMENT on _id lets SQLite assign the key when parameter 1 is left unbound; the
      // other five columns accept NULL.
      db.execSQL("CREATE TABLE " + constraint + "\"USER_ALBUM_PHOTO_LOCAL\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"USER_ID\" TEXT,\"PHOTO_ID\" INTEGER,\"LOCAL_PATH\" TEXT,\"UPLOADED\" INTEGER,\"ENTITY_JSON\" TEXT);");
   }

   @Override
   protected final void bindValues(DatabaseStatement stmt, UserAlbumPhotoLocal entity) {
      // Clearing first matters because a null field is skipped rather than bound, so a reused
      // statement would otherwise keep the previous entity's value in that slot instead of NULL.
      stmt.clearBindings();
      Long id = entity.getId();
      if(id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String userId = entity.getUserId();
      if(userId != null) {
         stmt.bindString(2, userId);
      }

      Long photoId = entity.getPhotoId();
      if(photoId != null) {
         stmt.bindLong(3, photoId.longValue());
      }

      String localPath = entity.getLocalPath();
      if(localPath != null) {
         stmt.bindString(4, localPath);
      }

      Boolean uploaded = entity.getUploaded();
      if(uploaded != null) {
         // true is stored as 1 and false as 0.
         stmt.bindLong(5, uploaded.booleanValue()?1L:0L);
      }

      String entityJson = entity.getEntityJson();
      if(entityJson != null) {
         stmt.bindString(6, entityJson);
      }

   }

   /**
    * Identical to the overload above but for the platform SQLiteStatement; keep both in step.
    */
   @Override
   protected final void bindValues(SQLiteStatement stmt, UserAlbumPhotoLocal entity) {
      stmt.clearBindings();
      Long id = entity.getId();
      if(id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String userId = entity.getUserId();
      if(userId != null) {
         stmt.bindString(2, userId);
      }

      Long photoId = entity.getPhotoId();
      if(photoId != null) {
         stmt.bindLong(3, photoId.longValue());
      }

      String localPath = entity.getLocalPath();
      if(localPath != null) {
         stmt.bindString(4, localPath);
      }

      Boolean uploaded = entity.getUploaded();
      if(uploaded != null) {
         stmt.bindLong(5, uploaded.booleanValue()?1L:0L);
      }

      String entityJson = entity.getEntityJson();
      if(entityJson != null) {
         stmt.bindString(6, entityJson);
      }

   }

   @Override
   public Long readKey(Cursor cursor, int offset) {
      // Returns null rather than 0 when the _id column is NULL.
      return cursor.isNull(offset + 0)?null:Long.valueOf(cursor.getLong(offset + 0));
   }

   @Override
   public UserAlbumPhotoLocal readEntity(Cursor cursor, int offset) {
      // Any non-zero UPLOADED value reads back as true, e.g. 1 or 2; NULL in any column becomes a
      // null field.
      UserAlbumPhotoLocal entity = new UserAlbumPhotoLocal(cursor.isNull(offset + 0)?null:Long.valueOf(cursor.getLong(offset + 0)), cursor.isNull(offset + 1)?null:cursor.getString(offset + 1), cursor.isNull(offset + 2)?null:Long.valueOf(cursor.getLong(offset + 2)), cursor.isNull(offset + 3)?null:cursor.getString(offset + 3), cursor.isNull(offset + 4)?null:Boolean.valueOf(cursor.getShort(offset + 4) != 0), cursor.isNull(offset + 5)?null:cursor.getString(offset + 5));
      return entity;
   }

   @Override
   public void readEntity(Cursor cursor, UserAlbumPhotoLocal entity, int offset) {
      // Refreshes an existing object in place, using the same column-to-field mapping as the
      // constructor call above.
      entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
      entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
      entity.setPhotoId(cursor.isNull(offset + 2) ? null : Long.valueOf(cursor.getLong(offset + 2)));
      entity.setLocalPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
      entity.setUploaded(cursor.isNull(offset + 4) ? null : Boolean.valueOf(cursor.getShort(offset + 4) != 0));
      entity.setEntityJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
   }

   @Override
   public boolean hasKey(UserAlbumPhotoLocal entity) {
      // A null id marks an entity not yet inserted.
      return entity.getId() != null;
   }

   @Override
   protected final Long updateKeyAfterInsert(UserAlbumPhotoLocal entity, long rowId) {
      // Writes the new row id into the entity so later updates and deletes can find the row.
      entity.setId(Long.valueOf(rowId));
      return Long.valueOf(rowId);
   }

   @Override
   public Long getKey(UserAlbumPhotoLocal entity) {
      return entity != null?entity.getId():null;
   }

   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }

   /**
    * The first argument is the column index used in readEntity; the last is the SQL column name.
    */
   public static class Properties {
      public static final Property id = new Property(0, Long.class, "id", true, "_id");
      public static final Property userId = new Property(1, String.class, "userId", false, "USER_ID");
      public static final Property photoId = new Property(2, Long.class, "photoId", false, "PHOTO_ID");
      public static final Property localPath = new Property(3, String.class, "localPath", false, "LOCAL_PATH");
      public static final Property uploaded = new Property(4, Boolean.class, "uploaded", false, "UPLOADED");
      public static final Property entityJson = new Property(5, String.class, "entityJson", false, "ENTITY_JSON");
   }
}
