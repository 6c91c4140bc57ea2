/*
 * Maps UserInfoEntity to the USER_INFO_ENTITY table for greenDAO. bindValues writes parameters 1
 * to 7 in column order, and readEntity reads cursor columns offset+0 to offset+6 in that same
 * order, so createTable, both bind overloads, both read methods and Properties must change
 * together. Because id is a primitive long, every entity counts as having a key and is written
 * with its own id; the database does not generate one.
 */
package com.lorrenia.quasato;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserInfoEntityDao extends AbstractDao<UserInfoEntity, Long> {

   public static final String TABLENAME = "USER_INFO_ENTITY";

   public UserInfoEntityDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   public static void createTable(Database db, boolean ifNotExists) {
      String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      // _id has no AUTOINCREMENT and is always bound, so an entity whose id was never set is
      // stored with _id 0, and two such inserts target the same key.
      db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO_ENTITY\" (\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
              "\"IM_ID\" TEXT," + // 1: imId
              "\"AVATAR\" TEXT," + // 2: avatar
              "\"STAGE_NAME\" TEXT," + // 3: stageName
              "\"SIGNATURE\" TEXT," + // 4: signature
              "\"IS_VERIFIED\" INTEGER NOT NULL ," + // 5: isVerified
              "\"VIP_LEVEL\" INTEGER NOT NULL );"); // 6: vipLevel
   }

   @Override
   protected final void bindValues(DatabaseStatement statement, UserInfoEntity entity) {
      // Clearing matters because null strings are skipped, and skipped parameters must read as
      // NULL rather than as the previous entity's value.
      statement.clearBindings();

      statement.bindLong(1, entity.getId());
 
      String imId = entity.getImId();
      if (imId != null) {
         statement.bindString(2, imId);
      }
 
      String avatar = entity.getAvatar();
      if (avatar != null) {
         statement.bindString(3, avatar);
      }
 
      String stageName = entity.getStageName();
      if (stageName != null) {
         statement.bindString(4, stageName);
      }
 
      String signature = entity.getSignature();
      if (signature != null) {
         statement.bindString(5, signature);
      }
      // true becomes 1 and false 0; both NOT NULL columns are always bound.
      statement.bindLong(6, entity.isVerified() ? 1L : 0L);
      statement.bindLong(7, entity.getVipLevel());
   }

   @Override
   protected final void bindValues(SQLiteStatement stmt, UserInfoEntity entity) {
      // Same bindings as the overload above, for the platform SQLiteStatement.
      stmt.clearBindings();

      stmt.bindLong(1, entity.getId());
 
      String imId = entity.getImId();
      if (imId != null) {
         stmt.bindString(2, imId);
      }
 
      String avatar = entity.getAvatar();
      if (avatar != null) {
         stmt.bindString(3, avatar);
      }
 
      String stageName = entity.getStageName();
      if (stageName != null) {
         stmt.bindString(4, stageName);
      }
 
      String signature = entity.getSignature();
      if (signature != null) {
         stmt.bindString(5, signature);
      }
      stmt.bindLong(6, entity.isVerified() ? 1L : 0L);
      stmt.bindLong(7, entity.getVipLevel());
   }

   @Override
   public Long readKey(Cursor cursor, int offset) {
      // No null check here because _id is NOT NULL in the schema.
      return cursor.getLong(offset + 0);
   }

   @Override
   public UserInfoEntity readEntity(Cursor cursor, int offset) {
      // NULL text columns arrive as null fields rather than as the empty-string defaults of the
      // no-argument form; IS_VERIFIED is true for any non-zero value.
      UserInfoEntity entity = new UserInfoEntity(
              cursor.getLong(offset + 0), // id
              cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // imId
              cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
              cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // stageName
              cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // signature
              cursor.getShort(offset + 5) != 0, // isVerified
              cursor.getInt(offset + 6) // vipLevel
      );
      return entity;
   }

   @Override
   public void readEntity(Cursor cursor, UserInfoEntity entity, int offset) {
      // Overwrites every field of an existing object in place, with the same column mapping as
      // above.
      entity.setId(cursor.getLong(offset + 0));
      entity.setImId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
      entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
      entity.setStageName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
      entity.setSignature(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
      entity.setVerified(cursor.getShort(offset + 5) != 0);
      entity.setVipLevel(cursor.getInt(offset + 6));
   }

   @Override
   public boolean hasKey(UserInfoEntity entity) {
      // The primitive id is always there.
      return true;
   }

   @Override
   protected final Long updateKeyAfterInsert(UserInfoEntity entity, long rowId) {
      // For an INTEGER PRIMARY KEY column SQLite's row id is the _id value itself, so this
      // normally writes back the id that was bound.
      entity.setId(rowId);
      return rowId;
   }

   @Override
   public Long getKey(UserInfoEntity entity) {
      // Returns null only for a null entity; an unset id yields 0.
      if (entity != null) {
         return entity.getId();
      } else {
         return null;
      }
   }

   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }

   public static class Properties {
      public static final Property id = new Property(0, long.class, "id", true, "_id");
      public static final Property imId = new Property(1, String.class, "imId", false, "IM_ID");
      public static final Property avatar = new Property(2, String.class, "avatar", false, "AVATAR");
      public static final Property stageName = new Property(3, String.class, "stageName", false, "STAGE_NAME");
      public static final Property signature = new Property(4, String.class, "signature", false, "SIGNATURE");
      public static final Property isVerified = new Property(5, boolean.class, "isVerified", false, "IS_VERIFIED");
      public static final Property vipLevel = new Property(6, int.class, "vipLevel", false, "VIP_LEVEL");
   }

}
