/*
 * greenDAO access to CONVERSATION_ENTITY, storing each SixFieldBean in six text columns with KEY
 * as the string primary key. Properties gives each field's position and column name. createTable's
 * column order, the 1-based bind indexes and the 0-based cursor offsets all follow that same
 * order, so adding or moving a column means changing every one of them. The key comes from the
 * bean itself rather than from SQLite, which is why updateKeyAfterInsert only hands it back.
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
 * DAO for table "CONVERSATION_ENTITY", which holds SixFieldBean rows.
 * Rows are keyed by their key text.
 */
public class ConversationEntityDao extends AbstractDao<SixFieldBean, String> {

   public static final String TABLENAME = "CONVERSATION_ENTITY";

   /**
    * Properties of entity SixFieldBean.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
   public static class Properties {
      /**
       * The arguments are position, Java type, field name, primary-key flag and column name. The
       * position equals the column's offset used by readKey and readEntity.
       */
      public static final Property Key = new Property(0, String.class, "key", true, "KEY");
      public static final Property Title = new Property(1, String.class, "title", false, "TITLE");
      public static final Property Artist = new Property(2, String.class, "artist", false, "ARTIST");
      public static final Property Album = new Property(3, String.class, "album", false, "ALBUM");
      public static final Property Url = new Property(4, String.class, "url", false, "URL");
      public static final Property Cover = new Property(5, String.class, "cover", false, "COVER");
   }

   public ConversationEntityDao(DaoConfig config) {
      super(config);
   }

   public ConversationEntityDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /** Creates the underlying database table. */
   public static void createTable(Database db, boolean ifNotExists) {
      // The IF NOT EXISTS form makes a repeated create harmless on a database that already has the
      // table.
      String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      // KEY is TEXT PRIMARY KEY NOT NULL. A bean whose key is null leaves parameter 1 unbound,
      // which SQLite treats as NULL, so such an insert fails the constraint.
      db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION_ENTITY\" (" + //
            "\"KEY\" TEXT PRIMARY KEY NOT NULL," + // 0: key
            "\"TITLE\" TEXT," + // 1: title
            "\"ARTIST\" TEXT," + // 2: artist
            "\"ALBUM\" TEXT," + // 3: album
            "\"URL\" TEXT," + // 4: url
            "\"COVER\" TEXT);"); // 5: cover
   }

   /** Drops the underlying database table. */
   public static void dropTable(Database db, boolean ifExists) {
      // The IF EXISTS form lets this run on a database that never had the table.
      String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION_ENTITY\"";
      db.execSQL(sql);
   }

   @Override
   protected final void bindValues(DatabaseStatement stmt, SixFieldBean entity) {
      // Statements are reused, so without clearBindings a null field would keep the previous
      // bean's value. After clearing, an unbound parameter is NULL.
      stmt.clearBindings();

      String key = entity.getKey();
      if (key != null) {
         // Parameter indexes are 1-based: 1 = KEY through 6 = COVER.
         stmt.bindString(1, key);
      }

      String title = entity.getTitle();
      if (title != null) {
         stmt.bindString(2, title);
      }

      String artist = entity.getArtist();
      if (artist != null) {
         stmt.bindString(3, artist);
      }

      String album = entity.getAlbum();
      if (album != null) {
         stmt.bindString(4, album);
      }

      String url = entity.getUrl();
      if (url != null) {
         stmt.bindString(5, url);
      }

      String cover = entity.getCover();
      if (cover != null) {
         stmt.bindString(6, cover);
      }
   }

   @Override
   protected final void bindValues(SQLiteStatement stmt, SixFieldBean entity) {
      // This overload does the same binding on the platform SQLiteStatement, and both overloads
      // must stay in step.
      stmt.clearBindings();

      String key = entity.getKey();
      if (key != null) {
         stmt.bindString(1, key);
      }

      String title = entity.getTitle();
      if (title != null) {
         stmt.bindString(2, title);
      }

      String artist = entity.getArtist();
      if (artist != null) {
         stmt.bindString(3, artist);
      }

      String album = entity.getAlbum();
      if (album != null) {
         stmt.bindString(4, album);
      }

      String url = entity.getUrl();
      if (url != null) {
         stmt.bindString(5, url);
      }

      String cover = entity.getCover();
      if (cover != null) {
         stmt.bindString(6, cover);
      }
   }

   @Override
   public String readKey(Cursor cursor, int offset) {
      // offset is where this entity's columns begin in the cursor row, so the key is the first of
      // them.
      return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
   }

   @Override
   public SixFieldBean readEntity(Cursor cursor, int offset) {
      // The constructor's argument order must match the column order: key, title, artist, album,
      // url, cover.
      SixFieldBean entity = new SixFieldBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // artist
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // album
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // cover
      );
      return entity;
   }

   @Override
   public void readEntity(Cursor cursor, SixFieldBean entity, int offset) {
      // This overload fills an existing bean in place instead of creating one, and a NULL column
      // sets the field to null.
      entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
      entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
      entity.setArtist(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
      entity.setAlbum(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
      entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
      entity.setCover(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
   }

   @Override
   protected final String updateKeyAfterInsert(SixFieldBean entity, long rowId) {
      // rowId is not used, since the key is the text the caller supplied.
      return entity.getKey();
   }

   @Override
   public String getKey(SixFieldBean entity) {
      if (entity != null) {
         // Returns null for a null bean rather than failing.
         return entity.getKey();
      } else {
         return null;
      }
   }

   @Override
   public boolean hasKey(SixFieldBean entity) {
      // A bean whose key is null counts as having no key.
      return entity.getKey() != null;
   }

   @Override
   protected final boolean isEntityUpdateable() {
      // true lets greenDAO refresh an existing instance through the three-argument readEntity.
      return true;
   }

}
