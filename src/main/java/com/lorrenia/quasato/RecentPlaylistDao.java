/*
 * Maps RecentPlaylistEntity objects to rows of the RECENT_PLAYLIST SQLite table through greenDAO's
 * AbstractDao, which calls these hooks when it writes and reads. The Properties indexes, the
 * column order in createTable, the 1-based bind positions in bindValues and the 0-based cursor
 * offsets in readEntity all follow one order, so adding or moving a column means changing all four
 * together. Writes go through a bindValues overload and reads through readKey and readEntity.
 * After an insert, updateKeyAfterInsert copies the new row id back into the entity so later
 * updates and deletes find it.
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
 * DAO for table "RECENT_PLAYLIST", which holds RecentPlaylistEntity rows.
 * Each row is one recently played item and the JSON of its media.
 */
public class RecentPlaylistDao extends AbstractDao<RecentPlaylistEntity, Long> {

   public static final String TABLENAME = "RECENT_PLAYLIST";

   /**
    * Properties of entity RecentPlaylistEntity.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
   public static class Properties {
      /**
       * Only Id passes true as the primary-key flag, and it maps to the _id column; the first
       * argument is the column's position, the same number readEntity adds to its offset.
       */
      public static final Property Id = new Property(0, Long.class, "id", true, "_id");
      public static final Property PlaylistId = new Property(1, String.class, "playlistId", false, "PLAYLIST_ID");
      public static final Property PlaylistName = new Property(2, String.class, "playlistName", false, "PLAYLIST_NAME");
      public static final Property Picture = new Property(3, String.class, "picture", false, "PICTURE");
      public static final Property PicBg = new Property(4, String.class, "picBg", false, "PIC_BG");
      public static final Property Num = new Property(5, int.class, "num", false, "NUM");
      public static final Property GmtModify = new Property(6, long.class, "gmtModify", false, "GMT_MODIFY");
      public static final Property MediaBeanString = new Property(7, String.class, "mediaBeanString", false, "MEDIA_BEAN_STRING");
   }

   public RecentPlaylistDao(DaoConfig config) {
      super(config);
   }

   public RecentPlaylistDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /** Creates the underlying database table. */
   public static void createTable(Database db, boolean ifNotExists) {
      // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on a
      // database that already has the table does nothing instead of failing.
      String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      // AUTOINCREMENT makes SQLite hand out ids that are not reused after deletes; NUM and
      // GMT_MODIFY are NOT NULL, matching the primitive int and long fields that cannot hold null.
      db.execSQL("CREATE TABLE " + constraint + "\"RECENT_PLAYLIST\" (" + //
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
            "\"PLAYLIST_ID\" TEXT," + // 1: playlistId
            "\"PLAYLIST_NAME\" TEXT," + // 2: playlistName
            "\"PICTURE\" TEXT," + // 3: picture
            "\"PIC_BG\" TEXT," + // 4: picBg
            "\"NUM\" INTEGER NOT NULL," + // 5: num
            "\"GMT_MODIFY\" INTEGER NOT NULL," + // 6: gmtModify
            "\"MEDIA_BEAN_STRING\" TEXT);"); // 7: mediaBeanString
   }

   /** Drops the underlying database table. */
   public static void dropTable(Database db, boolean ifExists) {
      String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECENT_PLAYLIST\"";
      db.execSQL(sql);
   }

   @Override
   protected final void bindValues(DatabaseStatement stmt, RecentPlaylistEntity entity) {
      // The statement is reused across entities, so bindings are cleared first: a field that is
      // null now stays unbound and is written as NULL, rather than keeping the previous entity's
      // value.
      stmt.clearBindings();

      // Bind positions are 1-based, so column index n binds at n + 1; a null id leaves position 1
      // NULL, letting SQLite choose the id on insert.
      Long id = entity.getId();
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String playlistId = entity.getPlaylistId();
      if (playlistId != null) {
         stmt.bindString(2, playlistId);
      }

      String playlistName = entity.getPlaylistName();
      if (playlistName != null) {
         stmt.bindString(3, playlistName);
      }

      String picture = entity.getPicture();
      if (picture != null) {
         stmt.bindString(4, picture);
      }

      String picBg = entity.getPicBg();
      if (picBg != null) {
         stmt.bindString(5, picBg);
      }
      // Always bound because they are primitives; a gmtModify never set goes in as 0.
      stmt.bindLong(6, entity.getNum());
      stmt.bindLong(7, entity.getGmtModify());

      String mediaBeanString = entity.getMediaBeanString();
      if (mediaBeanString != null) {
         stmt.bindString(8, mediaBeanString);
      }
   }

   /**
    * Same bindings as the DatabaseStatement overload, for the plain Android statement type; the
    * two must change together.
    */
   @Override
   protected final void bindValues(SQLiteStatement stmt, RecentPlaylistEntity entity) {
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String playlistId = entity.getPlaylistId();
      if (playlistId != null) {
         stmt.bindString(2, playlistId);
      }

      String playlistName = entity.getPlaylistName();
      if (playlistName != null) {
         stmt.bindString(3, playlistName);
      }

      String picture = entity.getPicture();
      if (picture != null) {
         stmt.bindString(4, picture);
      }

      String picBg = entity.getPicBg();
      if (picBg != null) {
         stmt.bindString(5, picBg);
      }
      stmt.bindLong(6, entity.getNum());
      stmt.bindLong(7, entity.getGmtModify());

      String mediaBeanString = entity.getMediaBeanString();
      if (mediaBeanString != null) {
         stmt.bindString(8, mediaBeanString);
      }
   }

   /**
    * offset is the cursor column where this entity's columns begin, which is above 0 when its
    * columns follow another table's in a joined query.
    */
   @Override
   public Long readKey(Cursor cursor, int offset) {
      return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
   }

   @Override
   public RecentPlaylistEntity readEntity(Cursor cursor, int offset) {
      // Arguments go in table order; NUM and GMT_MODIFY are read without a null check because
      // their columns are NOT NULL.
      RecentPlaylistEntity entity = new RecentPlaylistEntity(
            cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // playlistId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // playlistName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // picture
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // picBg
            cursor.getInt(offset + 5), // num
            cursor.getLong(offset + 6), // gmtModify
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // mediaBeanString
      );
      return entity;
   }

   @Override
   public void readEntity(Cursor cursor, RecentPlaylistEntity entity, int offset) {
      entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
      entity.setPlaylistId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
      entity.setPlaylistName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
      entity.setPicture(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
      entity.setPicBg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
      entity.setNum(cursor.getInt(offset + 5));
      entity.setGmtModify(cursor.getLong(offset + 6));
      entity.setMediaBeanString(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
   }

   /**
    * Example: an entity with a null id is inserted and SQLite returns row id 12; the entity's id
    * becomes 12 and 12 is returned as its key.
    */
   @Override
   protected final Long updateKeyAfterInsert(RecentPlaylistEntity entity, long rowId) {
      entity.setId(rowId);
      return rowId;
   }

   @Override
   public Long getKey(RecentPlaylistEntity entity) {
      if (entity != null) {
         return entity.getId();
      } else {
         return null;
      }
   }

   /**
    * An entity with a null id counts as not yet inserted.
    */
   @Override
   public boolean hasKey(RecentPlaylistEntity entity) {
      return entity.getId() != null;
   }

   /**
    * Returning true lets AbstractDao update existing rows of this entity, not only insert and
    * delete them.
    */
   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }

}
