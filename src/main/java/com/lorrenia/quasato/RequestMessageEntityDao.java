/*
 * Maps RequestMessageEntity objects to rows of REQUEST_MESSAGE_ENTITY and back, on top of
 * greenDAO's AbstractDao, which calls these methods during its inserts, updates and loads. One
 * column order, id through key, is shared by the Properties ordinals, the CREATE TABLE statement,
 * the 1-based bind indexes (ordinal + 1) and the cursor offsets in readEntity, so adding or moving
 * a column means changing all four together. Null fields become SQL NULL on write and null on
 * read, and Booleans are written as 1 or 0. SQLite assigns the row id on insert, and that id is
 * copied back into the entity.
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
 * DAO for table "REQUEST_MESSAGE_ENTITY", which holds RequestMessageEntity rows.
 * Each row is one chat request (a stranger's message or a group invite) that the owner got or sent.
 */
public class RequestMessageEntityDao extends AbstractDao<RequestMessageEntity, Long> {

   public static final String TABLENAME = "REQUEST_MESSAGE_ENTITY";

   /**
    * Properties of entity RequestMessageEntity.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
   public static class Properties {
      /**
       * Ordinal 0 with the primary-key flag set: column _id holds the SQLite row id that readKey,
       * getKey and updateKeyAfterInsert work with.
       */
      public static final Property Id = new Property(0, Long.class, "id", true, "_id");
      /**
       * Named OwnerImId but refers to entity field selfId, stored as column OWNER_IM_ID, so
       * queries on the owner's id must use this constant.
       */
      public static final Property OwnerImId = new Property(1, String.class, "selfId", false, "OWNER_IM_ID");
      public static final Property SenderId = new Property(2, String.class, "senderId", false, "SENDER_ID");
      public static final Property TargetId = new Property(3, String.class, "targetId", false, "TARGET_ID");
      public static final Property Type = new Property(4, String.class, "type", false, "TYPE");
      public static final Property IsSender = new Property(5, Boolean.class, "isSender", false, "IS_SENDER");
      public static final Property IsOwnMessage = new Property(6, Boolean.class, "isOwnMessage", false, "IS_OWN_MESSAGE");
      public static final Property IsLocal = new Property(7, Boolean.class, "isLocal", false, "IS_LOCAL");
      public static final Property IsRead = new Property(8, Boolean.class, "isRead", false, "IS_READ");
      public static final Property Content = new Property(9, String.class, "content", false, "CONTENT");
      public static final Property Timestamp = new Property(10, Long.class, "timestamp", false, "TIMESTAMP");
      public static final Property Key = new Property(11, String.class, "key", false, "KEY");
   }

   public RequestMessageEntityDao(DaoConfig config) {
      super(config);
   }

   public RequestMessageEntityDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /** Creates the underlying database table. */
   public static void createTable(Database db, boolean ifNotExists) {
      // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
      // an existing table does nothing instead of failing.
      String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      // AUTOINCREMENT on _id keeps SQLite from handing out a row id again after its row is
      // deleted, and the Booleans get INTEGER columns because SQLite has no Boolean type.
      db.execSQL("CREATE TABLE " + constraint + "\"REQUEST_MESSAGE_ENTITY\" (" + //
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
            "\"OWNER_IM_ID\" TEXT," + // 1: selfId
            "\"SENDER_ID\" TEXT," + // 2: senderId
            "\"TARGET_ID\" TEXT," + // 3: targetId
            "\"TYPE\" TEXT," + // 4: type
            "\"IS_SENDER\" INTEGER," + // 5: isSender
            "\"IS_OWN_MESSAGE\" INTEGER," + // 6: isOwnMessage
            "\"IS_LOCAL\" INTEGER," + // 7: isLocal
            "\"IS_READ\" INTEGER," + // 8: isRead
            "\"CONTENT\" TEXT," + // 9: content
            "\"TIMESTAMP\" INTEGER," + // 10: timestamp
            "\"KEY\" TEXT);"); // 11: key
   }

   /** Drops the underlying database table. */
   public static void dropTable(Database db, boolean ifExists) {
      // With ifExists false, dropping a table that does not exist raises an SQL error.
      String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REQUEST_MESSAGE_ENTITY\"";
      db.execSQL(sql);
   }

   @Override
   protected final void bindValues(DatabaseStatement stmt, RequestMessageEntity entity) {
      // Clears values left from an earlier entity, so when the statement is reused a null field
      // here goes in as NULL rather than as the previous row's value.
      stmt.clearBindings();

      Long id = entity.getId();
      // When id is null, parameter 1 stays unbound and goes in as NULL, so SQLite picks a new row
      // id for the insert.
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String selfId = entity.getSelfId();
      if (selfId != null) {
         stmt.bindString(2, selfId);
      }

      String senderId = entity.getSenderId();
      if (senderId != null) {
         stmt.bindString(3, senderId);
      }

      String targetId = entity.getTargetId();
      if (targetId != null) {
         stmt.bindString(4, targetId);
      }

      String type = entity.getType();
      if (type != null) {
         stmt.bindString(5, type);
      }

      Boolean isSender = entity.getIsSender();
      if (isSender != null) {
         // True is stored as 1 and false as 0; for example, isSender true binds 1L at index 6.
         stmt.bindLong(6, isSender.booleanValue() ? 1L : 0L);
      }

      Boolean isOwnMessage = entity.getIsOwnMessage();
      if (isOwnMessage != null) {
         stmt.bindLong(7, isOwnMessage.booleanValue() ? 1L : 0L);
      }

      Boolean isLocal = entity.getIsLocal();
      if (isLocal != null) {
         stmt.bindLong(8, isLocal.booleanValue() ? 1L : 0L);
      }

      Boolean isRead = entity.getIsRead();
      if (isRead != null) {
         stmt.bindLong(9, isRead.booleanValue() ? 1L : 0L);
      }

      String content = entity.getContent();
      if (content != null) {
         stmt.bindString(10, content);
      }

      Long timestamp = entity.getTimestamp();
      if (timestamp != null) {
         stmt.bindLong(11, timestamp.longValue());
      }

      String key = entity.getKey();
      if (key != null) {
         stmt.bindString(12, key);
      }
   }

   /**
    * Makes the same bindings as the DatabaseStatement overload, index for index, for the platform
    * SQLiteStatement, so a change to one must also be made in the other.
    */
   @Override
   protected final void bindValues(SQLiteStatement stmt, RequestMessageEntity entity) {
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String selfId = entity.getSelfId();
      if (selfId != null) {
         stmt.bindString(2, selfId);
      }

      String senderId = entity.getSenderId();
      if (senderId != null) {
         stmt.bindString(3, senderId);
      }

      String targetId = entity.getTargetId();
      if (targetId != null) {
         stmt.bindString(4, targetId);
      }

      String type = entity.getType();
      if (type != null) {
         stmt.bindString(5, type);
      }

      Boolean isSender = entity.getIsSender();
      if (isSender != null) {
         stmt.bindLong(6, isSender.booleanValue() ? 1L : 0L);
      }

      Boolean isOwnMessage = entity.getIsOwnMessage();
      if (isOwnMessage != null) {
         stmt.bindLong(7, isOwnMessage.booleanValue() ? 1L : 0L);
      }

      Boolean isLocal = entity.getIsLocal();
      if (isLocal != null) {
         stmt.bindLong(8, isLocal.booleanValue() ? 1L : 0L);
      }

      Boolean isRead = entity.getIsRead();
      if (isRead != null) {
         stmt.bindLong(9, isRead.booleanValue() ? 1L : 0L);
      }

      String content = entity.getContent();
      if (content != null) {
         stmt.bindString(10, content);
      }

      Long timestamp = entity.getTimestamp();
      if (timestamp != null) {
         stmt.bindLong(11, timestamp.longValue());
      }

      String key = entity.getKey();
      if (key != null) {
         stmt.bindString(12, key);
      }
   }

   @Override
   public Long readKey(Cursor cursor, int offset) {
      // Reads only the key column at the given offset, returning null when that column is NULL.
      return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
   }

   @Override
   public RequestMessageEntity readEntity(Cursor cursor, int offset) {
      // Each column is read at offset plus its ordinal: with offset 0, id comes from column 0 and
      // key from column 11, while with offset 3 they come from columns 3 and 14.
      RequestMessageEntity entity = new RequestMessageEntity(
            cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // selfId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // senderId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // targetId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : Boolean.valueOf(cursor.getShort(offset + 5) != 0), // isSender
            cursor.isNull(offset + 6) ? null : Boolean.valueOf(cursor.getShort(offset + 6) != 0), // isOwnMessage
            cursor.isNull(offset + 7) ? null : Boolean.valueOf(cursor.getShort(offset + 7) != 0), // isLocal
            cursor.isNull(offset + 8) ? null : Boolean.valueOf(cursor.getShort(offset + 8) != 0), // isRead
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
            cursor.isNull(offset + 10) ? null : Long.valueOf(cursor.getLong(offset + 10)), // timestamp
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // key
      );
      return entity;
   }

   @Override
   public void readEntity(Cursor cursor, RequestMessageEntity entity, int offset) {
      // Overwrites every field of an existing entity in place from the same column positions,
      // setting a field to null wherever its column is NULL.
      entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
      entity.setSelfId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
      entity.setSenderId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
      entity.setTargetId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
      entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
      // A stored 1 reads as true and 0 as false, while a NULL column leaves isSender null rather
      // than false.
      entity.setIsSender(cursor.isNull(offset + 5) ? null : Boolean.valueOf(cursor.getShort(offset + 5) != 0));
      entity.setIsOwnMessage(cursor.isNull(offset + 6) ? null : Boolean.valueOf(cursor.getShort(offset + 6) != 0));
      entity.setIsLocal(cursor.isNull(offset + 7) ? null : Boolean.valueOf(cursor.getShort(offset + 7) != 0));
      entity.setIsRead(cursor.isNull(offset + 8) ? null : Boolean.valueOf(cursor.getShort(offset + 8) != 0));
      entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
      entity.setTimestamp(cursor.isNull(offset + 10) ? null : Long.valueOf(cursor.getLong(offset + 10)));
      entity.setKey(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
   }

   @Override
   protected final Long updateKeyAfterInsert(RequestMessageEntity entity, long rowId) {
      // Copies the row id that SQLite assigned on insert into the entity, so a later update or
      // delete of the same object finds its row.
      entity.setId(rowId);
      return rowId;
   }

   @Override
   public Long getKey(RequestMessageEntity entity) {
      // A null entity gives a null key instead of an exception.
      if (entity != null) {
         return entity.getId();
      } else {
         return null;
      }
   }

   @Override
   public boolean hasKey(RequestMessageEntity entity) {
      // Decides by the id alone: an entity with a null id counts as not yet stored.
      return entity.getId() != null;
   }

   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }

}
