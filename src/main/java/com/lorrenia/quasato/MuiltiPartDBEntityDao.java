/*
 * Maps EntityRecord objects to rows of a nine-column SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, the two bindValues overloads copy an entity into an
 * insert or update statement, and readKey and the two readEntity methods copy a cursor row back.
 * Both directions share one column order, ordinals 0 to 8, used as bind index ordinal plus one and
 * cursor index offset plus ordinal. After an insert, updateKeyAfterInsert stores the SQLite row id
 * in the entity.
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
 * DAO for table "MUILTI_PART_DBENTITY", which holds EntityRecord rows.
 * Each row is one draft of a multipart upload: its id, post, media file, the parts (JSON) and the upload token.
 */
public class MuiltiPartDBEntityDao extends AbstractDao<EntityRecord, Long> {

   /**
    * Must match the table name written literally in createTable and dropTable, which do not use
    * this constant.
    */
   public static final String TABLENAME = "MUILTI_PART_DBENTITY";

   /**
    * Properties of entity EntityRecord.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
   public static class Properties {
      /**
       * Arguments are ordinal, Java type, entity property name, primary-key flag and column name.
       * The constant names differ from the property names, so DraftId stands for the id property
       * and the _id column, PostId for userId and POST_ID, and so on down the list.
       */
      public static final Property DraftId = new Property(0, Long.class, "id", true, "_id");
      public static final Property PostId = new Property(1, Long.class, "userId", false, "POST_ID");
      public static final Property Title = new Property(2, String.class, "title", false, "TITLE");
      public static final Property MediaPath = new Property(3, String.class, "content", false, "MEDIA_PATH");
      public static final Property Description = new Property(4, String.class, "extra", false, "DESCRIPTION");
      public static final Property Duration = new Property(5, Long.class, "createdAt", false, "DURATION");
      public static final Property Parts = new Property(6, String.class, "status", false, "PARTS");
      public static final Property UpdateTime = new Property(7, Long.class, "updatedAt", false, "UPDATE_TIME");
      public static final Property Token = new Property(8, String.class, "remark", false, "TOKEN");
   }

   /**
    * Builds the DAO from its table configuration alone, without a DaoSession.
    */
   public MuiltiPartDBEntityDao(DaoConfig config) {
      super(config);
   }

   /**
    * Passes the owning DaoSession on to AbstractDao together with the table configuration.
    */
   public MuiltiPartDBEntityDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /** Creates the underlying database table. */
   public static void createTable(Database db, boolean ifNotExists) {
      // With ifNotExists false, creating a table that already exists makes execSQL throw; the
      // trailing space keeps the keyword apart from the quoted name.
      String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with a NULL _id gets a new row id
      // from SQLite; every other column may hold NULL.
      db.execSQL("CREATE TABLE " + constraint + "\"MUILTI_PART_DBENTITY\" (" + //
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
            "\"POST_ID\" INTEGER," + // 1: userId
            "\"TITLE\" TEXT," + // 2: title
            "\"MEDIA_PATH\" TEXT," + // 3: content
            "\"DESCRIPTION\" TEXT," + // 4: extra
            "\"DURATION\" INTEGER," + // 5: createdAt
            "\"PARTS\" TEXT," + // 6: status
            "\"UPDATE_TIME\" INTEGER," + // 7: updatedAt
            "\"TOKEN\" TEXT);"); // 8: remark
   }

   /** Drops the underlying database table. */
   public static void dropTable(Database db, boolean ifExists) {
      // With ifExists false, dropping a table that is not there makes execSQL throw.
      String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MUILTI_PART_DBENTITY\"";
      db.execSQL(sql);
   }

   /**
    * The bind index is the ordinal plus one, so title at ordinal 2 goes to parameter 3. A null
    * field is skipped and is therefore written as NULL.
    */
   @Override
   protected final void bindValues(DatabaseStatement stmt, EntityRecord entity) {
      // A statement can be run for several entities in turn, so without clearing, a skipped null
      // field would keep the previous entity's value.
      stmt.clearBindings();

      Long id = entity.getId();
      // A null id leaves parameter 1 NULL so that SQLite assigns the key on insert.
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      Long userId = entity.getUserId();
      if (userId != null) {
         stmt.bindLong(2, userId.longValue());
      }

      String title = entity.getTitle();
      if (title != null) {
         stmt.bindString(3, title);
      }

      String content = entity.getContent();
      if (content != null) {
         stmt.bindString(4, content);
      }

      String extra = entity.getExtra();
      if (extra != null) {
         stmt.bindString(5, extra);
      }

      Long createdAt = entity.getCreatedAt();
      if (createdAt != null) {
         stmt.bindLong(6, createdAt.longValue());
      }

      String status = entity.getStatus();
      if (status != null) {
         stmt.bindString(7, status);
      }

      Long updatedAt = entity.getUpdatedAt();
      if (updatedAt != null) {
         stmt.bindLong(8, updatedAt.longValue());
      }

      String remark = entity.getRemark();
      if (remark != null) {
         stmt.bindString(9, remark);
      }
   }

   /**
    * Binds exactly as the DatabaseStatement overload does. A column change must go into both
    * overloads so that either statement type writes the same row.
    */
   @Override
   protected final void bindValues(SQLiteStatement stmt, EntityRecord entity) {
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      Long userId = entity.getUserId();
      if (userId != null) {
         stmt.bindLong(2, userId.longValue());
      }

      String title = entity.getTitle();
      if (title != null) {
         stmt.bindString(3, title);
      }

      String content = entity.getContent();
      if (content != null) {
         stmt.bindString(4, content);
      }

      String extra = entity.getExtra();
      if (extra != null) {
         stmt.bindString(5, extra);
      }

      Long createdAt = entity.getCreatedAt();
      if (createdAt != null) {
         stmt.bindLong(6, createdAt.longValue());
      }

      String status = entity.getStatus();
      if (status != null) {
         stmt.bindString(7, status);
      }

      Long updatedAt = entity.getUpdatedAt();
      if (updatedAt != null) {
         stmt.bindLong(8, updatedAt.longValue());
      }

      String remark = entity.getRemark();
      if (remark != null) {
         stmt.bindString(9, remark);
      }
   }

   /**
    * offset is the cursor index of this table's first column, so the key is read from offset + 0.
    */
   @Override
   public Long readKey(Cursor cursor, int offset) {
      return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
   }

   /**
    * Passes the nine columns positionally, in ordinal order, to the EntityRecord constructor. The
    * isNull checks turn NULL columns into null fields instead of relying on what getLong or
    * getString return for NULL.
    */
   @Override
   public EntityRecord readEntity(Cursor cursor, int offset) {
      EntityRecord entity = new EntityRecord(
            cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), // id
            cursor.isNull(offset + 1) ? null : Long.valueOf(cursor.getLong(offset + 1)), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // extra
            cursor.isNull(offset + 5) ? null : Long.valueOf(cursor.getLong(offset + 5)), // createdAt
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
            cursor.isNull(offset + 7) ? null : Long.valueOf(cursor.getLong(offset + 7)), // updatedAt
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // remark
      );
      return entity;
   }

   /**
    * Overwrites all nine fields of an existing instance, using the same indices as the
    * constructor-based readEntity.
    */
   @Override
   public void readEntity(Cursor cursor, EntityRecord entity, int offset) {
      entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
      entity.setUserId(cursor.isNull(offset + 1) ? null : Long.valueOf(cursor.getLong(offset + 1)));
      entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
      entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
      entity.setExtra(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
      entity.setCreatedAt(cursor.isNull(offset + 5) ? null : Long.valueOf(cursor.getLong(offset + 5)));
      entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
      entity.setUpdatedAt(cursor.isNull(offset + 7) ? null : Long.valueOf(cursor.getLong(offset + 7)));
      entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
   }

   /**
    * Receives SQLite's row id after an insert. For example, rowId 17 sets the id to 17, so hasKey
    * then reports true and later updates target that row.
    */
   @Override
   protected final Long updateKeyAfterInsert(EntityRecord entity, long rowId) {
      entity.setId(rowId);
      return rowId;
   }

   @Override
   public Long getKey(EntityRecord entity) {
      if (entity != null) {
         return entity.getId();
      } else {
         return null;
      }
   }

   /**
    * Unlike getKey, this dereferences entity, so it must not be null; an entity whose id is null
    * gives false.
    */
   @Override
   public boolean hasKey(EntityRecord entity) {
      return entity.getId() != null;
   }

   /**
    * Returning true lets AbstractDao change the entity, which it needs in order to call
    * updateKeyAfterInsert after an insert.
    */
   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }

}
