/*
 * Maps Recording objects to rows of the 48-column MY_RECORDINGS table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema, the two bindValues overloads copy an
 * entity into an insert or update statement, and readKey and the two readEntity methods copy a
 * cursor row back. All of them share one column order, ordinals 0 to 47, used as bind index
 * ordinal plus one and cursor index offset plus ordinal. A column change must therefore touch the
 * Properties constants, the CREATE TABLE text, both bind methods and both read methods. After an
 * insert, updateKeyAfterInsert stores the new row id in the entity.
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
 * DAO for table "MY_RECORDINGS", which holds Recording rows.
 * Each row is one of the user's own recordings: a draft, one being published, or a published one.
 */
public class MyRecordingsDao extends AbstractDao<Recording, Long> {

   /**
    * Must equal the table name spelled out literally in createTable and dropTable, which do not
    * use this constant.
    */
   public static final String TABLENAME = "MY_RECORDINGS";

   /**
    * Properties of entity Recording.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
   public static class Properties {
      /**
       * Each constant takes ordinal, Java type, entity property name, primary-key flag and column
       * name. The ordinal is the column's position in the table, so it fixes both the statement
       * parameter (ordinal plus one) and the cursor column (offset plus ordinal). Only Id has the
       * primary-key flag set, and it maps to the _id column.
       */
      public static final Property Id = new Property(0, Long.class, "id", true, "_id");
      /**
       * A TEXT column separate from the Long key above; CREATE TABLE gives it no UNIQUE
       * constraint, and none of the methods here look rows up by it.
       */
      public static final Property RecordingId = new Property(1, String.class, "recordingId", false, "RECORDING_ID");
      public static final Property SmId = new Property(2, String.class, "smId", false, "SM_ID");
      public static final Property WebUrl = new Property(3, String.class, "webUrl", false, "WEB_URL");
      public static final Property SongId = new Property(4, String.class, "songId", false, "SONG_ID");
      public static final Property SongName = new Property(5, String.class, "songName", false, "SONG_NAME");
      public static final Property Artist = new Property(6, String.class, "artist", false, "ARTIST");
      /**
       * Declared int rather than Integer, so the entity field cannot be null. The column is NOT
       * NULL, and bindValues binds it on every call.
       */
      public static final Property SongType = new Property(7, int.class, "songType", false, "SONG_TYPE");
      public static final Property PublishType = new Property(8, String.class, "publishType", false, "PUBLISH_TYPE");
      public static final Property MediaType = new Property(9, String.class, "mediaType", false, "MEDIA_TYPE");
      /**
       * Follows the same pattern as SongType: a primitive int field, a NOT NULL column, and no
       * null check on bind or read.
       */
      public static final Property RecordMode = new Property(10, int.class, "recordMode", false, "RECORD_MODE");
      public static final Property SourceType = new Property(11, String.class, "sourceType", false, "SOURCE_TYPE");
      public static final Property Source = new Property(12, String.class, "source", false, "SOURCE");
      /**
       * The first of six nullable Long columns, together with voiceDuration, mixDuration,
       * hookOffset, coverTime and voiceSize. Each is stored as INTEGER and stays NULL when the
       * field is null.
       */
      public static final Property Duration = new Property(13, Long.class, "duration", false, "DURATION");
      public static final Property VoiceDuration = new Property(14, Long.class, "voiceDuration", false, "VOICE_DURATION");
      public static final Property MixDuration = new Property(15, Long.class, "mixDuration", false, "MIX_DURATION");
      public static final Property HookOffset = new Property(16, Long.class, "hookOffset", false, "HOOK_OFFSET");
      /**
       * Description, ExtraInfo and the effect and name columns after them are plain TEXT with no
       * constraint, mapped to String fields that may be null.
       */
      public static final Property Description = new Property(17, String.class, "description", false, "DESCRIPTION");
      public static final Property ExtraInfo = new Property(18, String.class, "extraInfo", false, "EXTRA_INFO");
      public static final Property AudioEffect = new Property(19, String.class, "audioEffect", false, "AUDIO_EFFECT");
      public static final Property VideoEffect = new Property(20, String.class, "videoEffect", false, "VIDEO_EFFECT");
      public static final Property FilterName = new Property(21, String.class, "filterName", false, "FILTER_NAME");
      public static final Property TemplateName = new Property(22, String.class, "templateName", false, "TEMPLATE_NAME");
      public static final Property CoverTime = new Property(23, Long.class, "coverTime", false, "COVER_TIME");
      public static final Property Cover = new Property(24, String.class, "cover", false, "COVER");
      public static final Property CoverImage = new Property(25, String.class, "coverImage", false, "COVER_IMAGE");
      public static final Property AudioCoverUrl = new Property(26, String.class, "audioCoverUrl", false, "AUDIO_COVER_URL");
      public static final Property LyricUrl = new Property(27, String.class, "lyricUrl", false, "LYRIC_URL");
      public static final Property FilePath = new Property(28, String.class, "filePath", false, "FILE_PATH");
      public static final Property MediaUrl = new Property(29, String.class, "mediaUrl", false, "MEDIA_URL");
      public static final Property VoiceUrl = new Property(30, String.class, "voiceUrl", false, "VOICE_URL");
      public static final Property VoiceKey = new Property(31, String.class, "voiceKey", false, "VOICE_KEY");
      public static final Property VoiceSize = new Property(32, Long.class, "voiceSize", false, "VOICE_SIZE");
      public static final Property Grade = new Property(33, String.class, "grade", false, "GRADE");
      /**
       * int and NOT NULL like SongType, so unlike the String grade before it, score always has a
       * value in the row.
       */
      public static final Property Score = new Property(34, int.class, "score", false, "SCORE");
      /**
       * PublicFlag, Draft and InProgress are Boolean fields kept in INTEGER columns, stored as 1
       * for true and 0 for false, or NULL when the field is null.
       */
      public static final Property PublicFlag = new Property(35, Boolean.class, "publicFlag", false, "PUBLIC_FLAG");
      /**
       * Draft sits at ordinal 36, which is parameter 37. Its column has no NOT NULL, so a row can
       * hold true, false or null for it.
       */
      public static final Property Draft = new Property(36, Boolean.class, "draft", false, "DRAFT");
      public static final Property DraftJson = new Property(37, String.class, "draftJson", false, "DRAFT_JSON");
      public static final Property DraftExtra = new Property(38, String.class, "draftExtra", false, "DRAFT_EXTRA");
      public static final Property InProgress = new Property(39, Boolean.class, "inProgress", false, "IN_PROGRESS");
      public static final Property UploadInfo = new Property(40, String.class, "uploadInfo", false, "UPLOAD_INFO");
      public static final Property RecordParams = new Property(41, String.class, "recordParams", false, "RECORD_PARAMS");
      public static final Property StartRecordingId = new Property(42, String.class, "startRecordingId", false, "START_RECORDING_ID");
      public static final Property StartRecordingUser = new Property(43, String.class, "startRecordingUser", false, "START_RECORDING_USER");
      public static final Property RecordingUserId = new Property(44, String.class, "recordingUserId", false, "RECORDING_USER_ID");
      public static final Property MediaInfo = new Property(45, String.class, "mediaInfo", false, "MEDIA_INFO");
      /**
       * MemberCount and SegmentCount close the table and are the last two of the five NOT NULL int
       * columns.
       */
      public static final Property MemberCount = new Property(46, int.class, "memberCount", false, "MEMBER_COUNT");
      public static final Property SegmentCount = new Property(47, int.class, "segmentCount", false, "SEGMENT_COUNT");
   }

   /**
    * Builds the DAO from its table configuration alone, without a DaoSession.
    */
   public MyRecordingsDao(DaoConfig config) {
      super(config);
   }

   /**
    * Passes the owning DaoSession on to AbstractDao together with the table configuration.
    */
   public MyRecordingsDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /** Creates the underlying database table. */
   public static void createTable(Database db, boolean ifNotExists) {
      // With ifNotExists false, creating the table when it already exists makes execSQL throw; the
      // trailing space keeps the keyword apart from the quoted name.
      String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with a NULL _id receives a new row
      // id that SQLite does not reuse. NOT NULL appears only on SONG_TYPE, RECORD_MODE, SCORE,
      // MEMBER_COUNT and SEGMENT_COUNT, the five int properties. The Boolean properties are stored
      // as INTEGER because SQLite has no separate boolean type.
      db.execSQL("CREATE TABLE " + constraint + "\"MY_RECORDINGS\" (" + //
            "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
            "\"RECORDING_ID\" TEXT," + // 1: recordingId
            "\"SM_ID\" TEXT," + // 2: smId
            "\"WEB_URL\" TEXT," + // 3: webUrl
            "\"SONG_ID\" TEXT," + // 4: songId
            "\"SONG_NAME\" TEXT," + // 5: songName
            "\"ARTIST\" TEXT," + // 6: artist
            "\"SONG_TYPE\" INTEGER NOT NULL," + // 7: songType
            "\"PUBLISH_TYPE\" TEXT," + // 8: publishType
            "\"MEDIA_TYPE\" TEXT," + // 9: mediaType
            "\"RECORD_MODE\" INTEGER NOT NULL," + // 10: recordMode
            "\"SOURCE_TYPE\" TEXT," + // 11: sourceType
            "\"SOURCE\" TEXT," + // 12: source
            "\"DURATION\" INTEGER," + // 13: duration
            "\"VOICE_DURATION\" INTEGER," + // 14: voiceDuration
            "\"MIX_DURATION\" INTEGER," + // 15: mixDuration
            "\"HOOK_OFFSET\" INTEGER," + // 16: hookOffset
            "\"DESCRIPTION\" TEXT," + // 17: description
            "\"EXTRA_INFO\" TEXT," + // 18: extraInfo
            "\"AUDIO_EFFECT\" TEXT," + // 19: audioEffect
            "\"VIDEO_EFFECT\" TEXT," + // 20: videoEffect
            "\"FILTER_NAME\" TEXT," + // 21: filterName
            "\"TEMPLATE_NAME\" TEXT," + // 22: templateName
            "\"COVER_TIME\" INTEGER," + // 23: coverTime
            "\"COVER\" TEXT," + // 24: cover
            "\"COVER_IMAGE\" TEXT," + // 25: coverImage
            "\"AUDIO_COVER_URL\" TEXT," + // 26: audioCoverUrl
            "\"LYRIC_URL\" TEXT," + // 27: lyricUrl
            "\"FILE_PATH\" TEXT," + // 28: filePath
            "\"MEDIA_URL\" TEXT," + // 29: mediaUrl
            "\"VOICE_URL\" TEXT," + // 30: voiceUrl
            "\"VOICE_KEY\" TEXT," + // 31: voiceKey
            "\"VOICE_SIZE\" INTEGER," + // 32: voiceSize
            "\"GRADE\" TEXT," + // 33: grade
            "\"SCORE\" INTEGER NOT NULL," + // 34: score
            "\"PUBLIC_FLAG\" INTEGER," + // 35: publicFlag
            "\"DRAFT\" INTEGER," + // 36: draft
            "\"DRAFT_JSON\" TEXT," + // 37: draftJson
            "\"DRAFT_EXTRA\" TEXT," + // 38: draftExtra
            "\"IN_PROGRESS\" INTEGER," + // 39: inProgress
            "\"UPLOAD_INFO\" TEXT," + // 40: uploadInfo
            "\"RECORD_PARAMS\" TEXT," + // 41: recordParams
            "\"START_RECORDING_ID\" TEXT," + // 42: startRecordingId
            "\"START_RECORDING_USER\" TEXT," + // 43: startRecordingUser
            "\"RECORDING_USER_ID\" TEXT," + // 44: recordingUserId
            "\"MEDIA_INFO\" TEXT," + // 45: mediaInfo
            "\"MEMBER_COUNT\" INTEGER NOT NULL," + // 46: memberCount
            "\"SEGMENT_COUNT\" INTEGER NOT NULL);"); // 47: segmentCount
   }

   /** Drops the underlying database table. */
   public static void dropTable(Database db, boolean ifExists) {
      // With ifExists false, dropping a table that is not there makes execSQL throw.
      String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_RECORDINGS\"";
      db.execSQL(sql);
   }

   /**
    * Fills parameters 1 to 48 from the entity in ordinal order. A nullable field that is null is
    * skipped and so is written as NULL, while the five int fields are bound on every call. For
    * example, filePath at ordinal 28 goes to parameter 29.
    */
   @Override
   protected final void bindValues(DatabaseStatement stmt, Recording entity) {
      // A statement can be executed for several entities in turn, so without clearing, a skipped
      // null field would carry over the previous entity's value instead of becoming NULL.
      stmt.clearBindings();

      Long id = entity.getId();
      // Leaving parameter 1 NULL when id is null lets SQLite assign the key on insert; an id that
      // is already set is written as given.
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String recordingId = entity.getRecordingId();
      if (recordingId != null) {
         // Strings are bound with bindString only when non-null, so an empty string is still bound
         // and stays distinct from NULL.
         stmt.bindString(2, recordingId);
      }

      String smId = entity.getSmId();
      if (smId != null) {
         stmt.bindString(3, smId);
      }

      String webUrl = entity.getWebUrl();
      if (webUrl != null) {
         stmt.bindString(4, webUrl);
      }

      String songId = entity.getSongId();
      if (songId != null) {
         stmt.bindString(5, songId);
      }

      String songName = entity.getSongName();
      if (songName != null) {
         stmt.bindString(6, songName);
      }

      String artist = entity.getArtist();
      if (artist != null) {
         stmt.bindString(7, artist);
      }
      // songType (ordinal 7, parameter 8) is a primitive, so it needs no null check and always
      // satisfies the column's NOT NULL.
      stmt.bindLong(8, entity.getSongType());

      String publishType = entity.getPublishType();
      if (publishType != null) {
         stmt.bindString(9, publishType);
      }

      String mediaType = entity.getMediaType();
      if (mediaType != null) {
         stmt.bindString(10, mediaType);
      }
      // recordMode (ordinal 10, parameter 11) is bound unconditionally for the same reason.
      stmt.bindLong(11, entity.getRecordMode());

      String sourceType = entity.getSourceType();
      if (sourceType != null) {
         stmt.bindString(12, sourceType);
      }

      String source = entity.getSource();
      if (source != null) {
         stmt.bindString(13, source);
      }

      Long duration = entity.getDuration();
      if (duration != null) {
         // Long values go through bindLong. The column is plain INTEGER, so a null duration stays
         // NULL rather than becoming 0.
         stmt.bindLong(14, duration.longValue());
      }

      Long voiceDuration = entity.getVoiceDuration();
      if (voiceDuration != null) {
         stmt.bindLong(15, voiceDuration.longValue());
      }

      Long mixDuration = entity.getMixDuration();
      if (mixDuration != null) {
         stmt.bindLong(16, mixDuration.longValue());
      }

      Long hookOffset = entity.getHookOffset();
      if (hookOffset != null) {
         stmt.bindLong(17, hookOffset.longValue());
      }

      String description = entity.getDescription();
      if (description != null) {
         stmt.bindString(18, description);
      }

      String extraInfo = entity.getExtraInfo();
      if (extraInfo != null) {
         stmt.bindString(19, extraInfo);
      }

      String audioEffect = entity.getAudioEffect();
      if (audioEffect != null) {
         stmt.bindString(20, audioEffect);
      }

      String videoEffect = entity.getVideoEffect();
      if (videoEffect != null) {
         stmt.bindString(21, videoEffect);
      }

      String filterName = entity.getFilterName();
      if (filterName != null) {
         stmt.bindString(22, filterName);
      }

      String templateName = entity.getTemplateName();
      if (templateName != null) {
         stmt.bindString(23, templateName);
      }

      Long coverTime = entity.getCoverTime();
      if (coverTime != null) {
         stmt.bindLong(24, coverTime.longValue());
      }

      String cover = entity.getCover();
      if (cover != null) {
         stmt.bindString(25, cover);
      }

      String coverImage = entity.getCoverImage();
      if (coverImage != null) {
         stmt.bindString(26, coverImage);
      }

      String audioCoverUrl = entity.getAudioCoverUrl();
      if (audioCoverUrl != null) {
         stmt.bindString(27, audioCoverUrl);
      }

      String lyricUrl = entity.getLyricUrl();
      if (lyricUrl != null) {
         stmt.bindString(28, lyricUrl);
      }

      String filePath = entity.getFilePath();
      if (filePath != null) {
         stmt.bindString(29, filePath);
      }

      String mediaUrl = entity.getMediaUrl();
      if (mediaUrl != null) {
         stmt.bindString(30, mediaUrl);
      }

      String voiceUrl = entity.getVoiceUrl();
      if (voiceUrl != null) {
         stmt.bindString(31, voiceUrl);
      }

      String voiceKey = entity.getVoiceKey();
      if (voiceKey != null) {
         stmt.bindString(32, voiceKey);
      }

      Long voiceSize = entity.getVoiceSize();
      if (voiceSize != null) {
         stmt.bindLong(33, voiceSize.longValue());
      }

      String grade = entity.getGrade();
      if (grade != null) {
         stmt.bindString(34, grade);
      }
      // score (ordinal 34, parameter 35) is int and NOT NULL, so it is bound without a check.
      stmt.bindLong(35, entity.getScore());

      Boolean publicFlag = entity.getPublicFlag();
      if (publicFlag != null) {
         // Booleans are bound as 1L or 0L because SQLite stores them as integers; readEntity maps
         // any non-zero value back to true.
         stmt.bindLong(36, publicFlag.booleanValue() ? 1L : 0L);
      }

      Boolean draft = entity.getDraft();
      if (draft != null) {
         stmt.bindLong(37, draft.booleanValue() ? 1L : 0L);
      }

      String draftJson = entity.getDraftJson();
      if (draftJson != null) {
         stmt.bindString(38, draftJson);
      }

      String draftExtra = entity.getDraftExtra();
      if (draftExtra != null) {
         stmt.bindString(39, draftExtra);
      }

      Boolean inProgress = entity.getInProgress();
      if (inProgress != null) {
         // inProgress, ordinal 39, goes to parameter 40 as 1 or 0.
         stmt.bindLong(40, inProgress.booleanValue() ? 1L : 0L);
      }

      String uploadInfo = entity.getUploadInfo();
      if (uploadInfo != null) {
         stmt.bindString(41, uploadInfo);
      }

      String recordParams = entity.getRecordParams();
      if (recordParams != null) {
         stmt.bindString(42, recordParams);
      }

      String startRecordingId = entity.getStartRecordingId();
      if (startRecordingId != null) {
         stmt.bindString(43, startRecordingId);
      }

      String startRecordingUser = entity.getStartRecordingUser();
      if (startRecordingUser != null) {
         stmt.bindString(44, startRecordingUser);
      }

      String recordingUserId = entity.getRecordingUserId();
      if (recordingUserId != null) {
         stmt.bindString(45, recordingUserId);
      }

      String mediaInfo = entity.getMediaInfo();
      if (mediaInfo != null) {
         stmt.bindString(46, mediaInfo);
      }
      // memberCount and segmentCount are ordinals 46 and 47, hence parameters 47 and 48, the last
      // two of the statement.
      stmt.bindLong(47, entity.getMemberCount());
      stmt.bindLong(48, entity.getSegmentCount());
   }

   /**
    * Binds exactly as the DatabaseStatement overload above, but on Android's SQLiteStatement. A
    * column change must go into both overloads so that either statement type writes the same row.
    */
   @Override
   protected final void bindValues(SQLiteStatement stmt, Recording entity) {
      // Cleared first for the same reason as in the other overload: a reused statement would
      // otherwise keep old values for skipped fields.
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         stmt.bindLong(1, id.longValue());
      }

      String recordingId = entity.getRecordingId();
      if (recordingId != null) {
         stmt.bindString(2, recordingId);
      }

      String smId = entity.getSmId();
      if (smId != null) {
         stmt.bindString(3, smId);
      }

      String webUrl = entity.getWebUrl();
      if (webUrl != null) {
         stmt.bindString(4, webUrl);
      }

      String songId = entity.getSongId();
      if (songId != null) {
         stmt.bindString(5, songId);
      }

      String songName = entity.getSongName();
      if (songName != null) {
         stmt.bindString(6, songName);
      }

      String artist = entity.getArtist();
      if (artist != null) {
         stmt.bindString(7, artist);
      }
      // Bound unconditionally, like its twin in the other overload, because the column is NOT
      // NULL.
      stmt.bindLong(8, entity.getSongType());

      String publishType = entity.getPublishType();
      if (publishType != null) {
         stmt.bindString(9, publishType);
      }

      String mediaType = entity.getMediaType();
      if (mediaType != null) {
         stmt.bindString(10, mediaType);
      }
      // recordMode is again bound unconditionally, to parameter 11.
      stmt.bindLong(11, entity.getRecordMode());

      String sourceType = entity.getSourceType();
      if (sourceType != null) {
         stmt.bindString(12, sourceType);
      }

      String source = entity.getSource();
      if (source != null) {
         stmt.bindString(13, source);
      }

      Long duration = entity.getDuration();
      if (duration != null) {
         stmt.bindLong(14, duration.longValue());
      }

      Long voiceDuration = entity.getVoiceDuration();
      if (voiceDuration != null) {
         stmt.bindLong(15, voiceDuration.longValue());
      }

      Long mixDuration = entity.getMixDuration();
      if (mixDuration != null) {
         stmt.bindLong(16, mixDuration.longValue());
      }

      Long hookOffset = entity.getHookOffset();
      if (hookOffset != null) {
         stmt.bindLong(17, hookOffset.longValue());
      }

      String description = entity.getDescription();
      if (description != null) {
         stmt.bindString(18, description);
      }

      String extraInfo = entity.getExtraInfo();
      if (extraInfo != null) {
         stmt.bindString(19, extraInfo);
      }

      String audioEffect = entity.getAudioEffect();
      if (audioEffect != null) {
         stmt.bindString(20, audioEffect);
      }

      String videoEffect = entity.getVideoEffect();
      if (videoEffect != null) {
         stmt.bindString(21, videoEffect);
      }

      String filterName = entity.getFilterName();
      if (filterName != null) {
         stmt.bindString(22, filterName);
      }

      String templateName = entity.getTemplateName();
      if (templateName != null) {
         stmt.bindString(23, templateName);
      }

      Long coverTime = entity.getCoverTime();
      if (coverTime != null) {
         stmt.bindLong(24, coverTime.longValue());
      }

      String cover = entity.getCover();
      if (cover != null) {
         stmt.bindString(25, cover);
      }

      String coverImage = entity.getCoverImage();
      if (coverImage != null) {
         stmt.bindString(26, coverImage);
      }

      String audioCoverUrl = entity.getAudioCoverUrl();
      if (audioCoverUrl != null) {
         stmt.bindString(27, audioCoverUrl);
      }

      String lyricUrl = entity.getLyricUrl();
      if (lyricUrl != null) {
         stmt.bindString(28, lyricUrl);
      }

      String filePath = entity.getFilePath();
      if (filePath != null) {
         stmt.bindString(29, filePath);
      }

      String mediaUrl = entity.getMediaUrl();
      if (mediaUrl != null) {
         stmt.bindString(30, mediaUrl);
      }

      String voiceUrl = entity.getVoiceUrl();
      if (voiceUrl != null) {
         stmt.bindString(31, voiceUrl);
      }

      String voiceKey = entity.getVoiceKey();
      if (voiceKey != null) {
         stmt.bindString(32, voiceKey);
      }

      Long voiceSize = entity.getVoiceSize();
      if (voiceSize != null) {
         stmt.bindLong(33, voiceSize.longValue());
      }

      String grade = entity.getGrade();
      if (grade != null) {
         stmt.bindString(34, grade);
      }
      stmt.bindLong(35, entity.getScore());

      Boolean publicFlag = entity.getPublicFlag();
      if (publicFlag != null) {
         // Uses the same 1/0 encoding as the other overload, which keeps rows identical whichever
         // statement type is used.
         stmt.bindLong(36, publicFlag.booleanValue() ? 1L : 0L);
      }

      Boolean draft = entity.getDraft();
      if (draft != null) {
         stmt.bindLong(37, draft.booleanValue() ? 1L : 0L);
      }

      String draftJson = entity.getDraftJson();
      if (draftJson != null) {
         stmt.bindString(38, draftJson);
      }

      String draftExtra = entity.getDraftExtra();
      if (draftExtra != null) {
         stmt.bindString(39, draftExtra);
      }

      Boolean inProgress = entity.getInProgress();
      if (inProgress != null) {
         stmt.bindLong(40, inProgress.booleanValue() ? 1L : 0L);
      }

      String uploadInfo = entity.getUploadInfo();
      if (uploadInfo != null) {
         stmt.bindString(41, uploadInfo);
      }

      String recordParams = entity.getRecordParams();
      if (recordParams != null) {
         stmt.bindString(42, recordParams);
      }

      String startRecordingId = entity.getStartRecordingId();
      if (startRecordingId != null) {
         stmt.bindString(43, startRecordingId);
      }

      String startRecordingUser = entity.getStartRecordingUser();
      if (startRecordingUser != null) {
         stmt.bindString(44, startRecordingUser);
      }

      String recordingUserId = entity.getRecordingUserId();
      if (recordingUserId != null) {
         stmt.bindString(45, recordingUserId);
      }

      String mediaInfo = entity.getMediaInfo();
      if (mediaInfo != null) {
         stmt.bindString(46, mediaInfo);
      }
      // The same final two int parameters, 47 and 48, as in the DatabaseStatement overload.
      stmt.bindLong(47, entity.getMemberCount());
      stmt.bindLong(48, entity.getSegmentCount());
   }

   /**
    * Reads only the primary key. offset is the cursor index of this table's first column, so _id
    * sits at offset + 0 and comes back null when that column is NULL.
    */
   @Override
   public Long readKey(Cursor cursor, int offset) {
      return cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0));
   }

   /**
    * Creates a Recording by passing all 48 columns positionally in ordinal order, so the argument
    * list must follow the Recording constructor's parameter order exactly. Nullable columns are
    * checked with isNull first, so NULL becomes null instead of whatever getLong, getString or
    * getShort would return. The five NOT NULL int columns are read directly with getInt.
    */
   @Override
   public Recording readEntity(Cursor cursor, int offset) {
      // Boolean columns are read with getShort and compared with 0: a stored 1 gives Boolean.TRUE,
      // 0 gives FALSE, and NULL gives null. With offset 0, the last column, segmentCount, is read
      // from index 47.
      Recording entity = new Recording(
            cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // recordingId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // smId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // webUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // songId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // songName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // artist
            cursor.getInt(offset + 7), // songType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // publishType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mediaType
            cursor.getInt(offset + 10), // recordMode
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // sourceType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // source
            cursor.isNull(offset + 13) ? null : Long.valueOf(cursor.getLong(offset + 13)), // duration
            cursor.isNull(offset + 14) ? null : Long.valueOf(cursor.getLong(offset + 14)), // voiceDuration
            cursor.isNull(offset + 15) ? null : Long.valueOf(cursor.getLong(offset + 15)), // mixDuration
            cursor.isNull(offset + 16) ? null : Long.valueOf(cursor.getLong(offset + 16)), // hookOffset
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // description
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // extraInfo
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // audioEffect
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // videoEffect
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // filterName
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // templateName
            cursor.isNull(offset + 23) ? null : Long.valueOf(cursor.getLong(offset + 23)), // coverTime
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // cover
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // coverImage
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // audioCoverUrl
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // lyricUrl
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // filePath
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // mediaUrl
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // voiceUrl
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // voiceKey
            cursor.isNull(offset + 32) ? null : Long.valueOf(cursor.getLong(offset + 32)), // voiceSize
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // grade
            cursor.getInt(offset + 34), // score
            cursor.isNull(offset + 35) ? null : Boolean.valueOf(cursor.getShort(offset + 35) != 0), // publicFlag
            cursor.isNull(offset + 36) ? null : Boolean.valueOf(cursor.getShort(offset + 36) != 0), // draft
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // draftJson
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // draftExtra
            cursor.isNull(offset + 39) ? null : Boolean.valueOf(cursor.getShort(offset + 39) != 0), // inProgress
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // uploadInfo
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // recordParams
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // startRecordingId
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // startRecordingUser
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // recordingUserId
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // mediaInfo
            cursor.getInt(offset + 46), // memberCount
            cursor.getInt(offset + 47) // segmentCount
      );
      return entity;
   }

   /**
    * Overwrites all 48 fields of an existing Recording, using the same indices and null handling
    * as the constructor-based readEntity, so the two must be changed together.
    */
   @Override
   public void readEntity(Cursor cursor, Recording entity, int offset) {
      entity.setId(cursor.isNull(offset + 0) ? null : Long.valueOf(cursor.getLong(offset + 0)));
      // Each nullable setter receives null for a NULL column, because isNull is tested before
      // getString is called.
      entity.setRecordingId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
      entity.setSmId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
      entity.setWebUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
      entity.setSongId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
      entity.setSongName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
      entity.setArtist(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
      // songType is set straight from getInt because its column is NOT NULL; the same holds for
      // recordMode, score, memberCount and segmentCount below.
      entity.setSongType(cursor.getInt(offset + 7));
      entity.setPublishType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
      entity.setMediaType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
      entity.setRecordMode(cursor.getInt(offset + 10));
      entity.setSourceType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
      entity.setSource(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
      // Long columns are boxed with Long.valueOf only when present, so a NULL duration stays null
      // instead of reading as a number.
      entity.setDuration(cursor.isNull(offset + 13) ? null : Long.valueOf(cursor.getLong(offset + 13)));
      entity.setVoiceDuration(cursor.isNull(offset + 14) ? null : Long.valueOf(cursor.getLong(offset + 14)));
      entity.setMixDuration(cursor.isNull(offset + 15) ? null : Long.valueOf(cursor.getLong(offset + 15)));
      entity.setHookOffset(cursor.isNull(offset + 16) ? null : Long.valueOf(cursor.getLong(offset + 16)));
      entity.setDescription(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
      entity.setExtraInfo(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
      entity.setAudioEffect(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
      entity.setVideoEffect(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
      entity.setFilterName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
      entity.setTemplateName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
      entity.setCoverTime(cursor.isNull(offset + 23) ? null : Long.valueOf(cursor.getLong(offset + 23)));
      entity.setCover(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
      entity.setCoverImage(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
      entity.setAudioCoverUrl(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
      entity.setLyricUrl(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
      entity.setFilePath(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
      entity.setMediaUrl(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
      entity.setVoiceUrl(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
      entity.setVoiceKey(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
      entity.setVoiceSize(cursor.isNull(offset + 32) ? null : Long.valueOf(cursor.getLong(offset + 32)));
      entity.setGrade(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
      entity.setScore(cursor.getInt(offset + 34));
      // Any non-zero value becomes true, so a stored 2 would also read as true; NULL stays null
      // rather than false.
      entity.setPublicFlag(cursor.isNull(offset + 35) ? null : Boolean.valueOf(cursor.getShort(offset + 35) != 0));
      entity.setDraft(cursor.isNull(offset + 36) ? null : Boolean.valueOf(cursor.getShort(offset + 36) != 0));
      entity.setDraftJson(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
      entity.setDraftExtra(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
      entity.setInProgress(cursor.isNull(offset + 39) ? null : Boolean.valueOf(cursor.getShort(offset + 39) != 0));
      entity.setUploadInfo(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
      entity.setRecordParams(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
      entity.setStartRecordingId(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
      entity.setStartRecordingUser(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
      entity.setRecordingUserId(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
      entity.setMediaInfo(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
      // Reads the final two int columns, at indices offset + 46 and offset + 47.
      entity.setMemberCount(cursor.getInt(offset + 46));
      entity.setSegmentCount(cursor.getInt(offset + 47));
   }

   /**
    * Receives the row id SQLite assigned on insert and stores it as the entity's id. For example,
    * rowId 42 sets id to 42, so later updates, deletes and hasKey find the row.
    */
   @Override
   protected final Long updateKeyAfterInsert(Recording entity, long rowId) {
      entity.setId(rowId);
      return rowId;
   }

   /**
    * Tolerates a null entity by returning a null key instead of throwing.
    */
   @Override
   public Long getKey(Recording entity) {
      if (entity != null) {
         return entity.getId();
      } else {
         return null;
      }
   }

   /**
    * Dereferences entity, so unlike getKey it must receive a non-null one; it returns false for an
    * entity whose id is still null.
    */
   @Override
   public boolean hasKey(Recording entity) {
      return entity.getId() != null;
   }

   /**
    * Returning true lets AbstractDao modify the entity, which it needs in order to write the new
    * key through updateKeyAfterInsert after an insert.
    */
   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }

}
