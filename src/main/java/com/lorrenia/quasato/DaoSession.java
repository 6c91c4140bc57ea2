/*
 * Holds one DAO for each of the eleven entity types, all working on the same database for one
 * session. The constructor first copies each DaoConfig from the map DaoMaster built and gives each
 * copy an identity scope of the requested type. It then creates each DAO from its config and this
 * session, and finally registers every DAO under its entity class. That registration lets the base
 * session's generic methods pick a DAO from an entity's class, while the getters return the same
 * DAO objects for the session's whole lifetime.
 */
package com.lorrenia.quasato;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, owned by this session alone because each is a clone of the shared map
     * entry.
     */
    private final DaoConfig conversationEntityDaoConfig;
    private final DaoConfig latencyDBEntityDaoConfig;
    private final DaoConfig logsDaoConfig;
    private final DaoConfig muiltiPartDBEntityDaoConfig;
    private final DaoConfig myRecordingsDaoConfig;
    private final DaoConfig recentPlaylistDaoConfig;
    private final DaoConfig requestMessageEntityDaoConfig;
    private final DaoConfig sMCompressControllerDBEntryDaoConfig;
    private final DaoConfig songDataEntityDaoConfig;
    private final DaoConfig userAlbumPhotoLocalDaoConfig;
    private final DaoConfig userInfoEntityDaoConfig;

    private final ConversationEntityDao conversationEntityDao;
    private final LatencyDBEntityDao latencyDBEntityDao;
    private final LogsDao logsDao;
    private final MuiltiPartDBEntityDao muiltiPartDBEntityDao;
    private final MyRecordingsDao myRecordingsDao;
    private final RecentPlaylistDao recentPlaylistDao;
    private final RequestMessageEntityDao requestMessageEntityDao;
    private final SMCompressControllerDBEntryDao sMCompressControllerDBEntryDao;
    private final SongDataEntityDao songDataEntityDao;
    private final UserAlbumPhotoLocalDao userAlbumPhotoLocalDao;
    private final UserInfoEntityDao userInfoEntityDao;

    /**
     * daoConfigMap must have an entry for every DAO class used below; a missing entry makes get
     * return null, and the clone call then throws NullPointerException. The same type is applied
     * to all eleven configs.
     */
    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                              daoConfigMap) {
        super(db);

        // Cloning first means initIdentityScope changes only this session's copy and leaves the
        // map entry untouched, so another session built from the same map can use a different
        // scope type.
        conversationEntityDaoConfig = daoConfigMap.get(ConversationEntityDao.class).clone();
        // With IdentityScopeType.Session, the DAO reuses objects it has already loaded for a key;
        // with None, every load builds a new object.
        conversationEntityDaoConfig.initIdentityScope(type);

        latencyDBEntityDaoConfig = daoConfigMap.get(LatencyDBEntityDao.class).clone();
        latencyDBEntityDaoConfig.initIdentityScope(type);

        logsDaoConfig = daoConfigMap.get(LogsDao.class).clone();
        logsDaoConfig.initIdentityScope(type);

        muiltiPartDBEntityDaoConfig = daoConfigMap.get(MuiltiPartDBEntityDao.class).clone();
        muiltiPartDBEntityDaoConfig.initIdentityScope(type);

        myRecordingsDaoConfig = daoConfigMap.get(MyRecordingsDao.class).clone();
        myRecordingsDaoConfig.initIdentityScope(type);

        recentPlaylistDaoConfig = daoConfigMap.get(RecentPlaylistDao.class).clone();
        recentPlaylistDaoConfig.initIdentityScope(type);

        requestMessageEntityDaoConfig = daoConfigMap.get(RequestMessageEntityDao.class).clone();
        requestMessageEntityDaoConfig.initIdentityScope(type);

        sMCompressControllerDBEntryDaoConfig = daoConfigMap.get(SMCompressControllerDBEntryDao.class).clone();
        sMCompressControllerDBEntryDaoConfig.initIdentityScope(type);

        songDataEntityDaoConfig = daoConfigMap.get(SongDataEntityDao.class).clone();
        songDataEntityDaoConfig.initIdentityScope(type);

        userAlbumPhotoLocalDaoConfig = daoConfigMap.get(UserAlbumPhotoLocalDao.class).clone();
        userAlbumPhotoLocalDaoConfig.initIdentityScope(type);

        userInfoEntityDaoConfig = daoConfigMap.get(UserInfoEntityDao.class).clone();
        userInfoEntityDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config is ready, and each one is tied to this
        // session.
        conversationEntityDao = new ConversationEntityDao(conversationEntityDaoConfig, this);
        latencyDBEntityDao = new LatencyDBEntityDao(latencyDBEntityDaoConfig, this);
        logsDao = new LogsDao(logsDaoConfig, this);
        muiltiPartDBEntityDao = new MuiltiPartDBEntityDao(muiltiPartDBEntityDaoConfig, this);
        myRecordingsDao = new MyRecordingsDao(myRecordingsDaoConfig, this);
        recentPlaylistDao = new RecentPlaylistDao(recentPlaylistDaoConfig, this);
        requestMessageEntityDao = new RequestMessageEntityDao(requestMessageEntityDaoConfig, this);
        sMCompressControllerDBEntryDao = new SMCompressControllerDBEntryDao(sMCompressControllerDBEntryDaoConfig, this);
        songDataEntityDao = new SongDataEntityDao(songDataEntityDaoConfig, this);
        userAlbumPhotoLocalDao = new UserAlbumPhotoLocalDao(userAlbumPhotoLocalDaoConfig, this);
        userInfoEntityDao = new UserInfoEntityDao(userInfoEntityDaoConfig, this);

        // Entity class names differ from DAO names here: a SixFieldBean passed to the session's
        // insert goes through conversationEntityDao, a CacheRecord through logsDao and an
        // EntityRecord through muiltiPartDBEntityDao. An entity class left out of this list has no
        // DAO in the session.
        registerDao(SixFieldBean.class, conversationEntityDao);
        registerDao(LatencyRecord.class, latencyDBEntityDao);
        registerDao(CacheRecord.class, logsDao);
        registerDao(EntityRecord.class, muiltiPartDBEntityDao);
        registerDao(Recording.class, myRecordingsDao);
        registerDao(RecentPlaylistEntity.class, recentPlaylistDao);
        registerDao(RequestMessageEntity.class, requestMessageEntityDao);
        registerDao(RecordingEntry.class, sMCompressControllerDBEntryDao);
        registerDao(SongDataEntity.class, songDataEntityDao);
        registerDao(UserAlbumPhotoLocal.class, userAlbumPhotoLocalDao);
        registerDao(UserInfoEntity.class, userInfoEntityDao);
    }

    /**
     * Each getter returns the DAO built in the constructor, so repeated calls give the same
     * object.
     */
    public ConversationEntityDao getConversationEntityDao() {
        return conversationEntityDao;
    }

    public LatencyDBEntityDao getLatencyDBEntityDao() {
        return latencyDBEntityDao;
    }

    public LogsDao getLogsDao() {
        return logsDao;
    }

    public MuiltiPartDBEntityDao getMuiltiPartDBEntityDao() {
        return muiltiPartDBEntityDao;
    }

    public MyRecordingsDao getMyRecordingsDao() {
        return myRecordingsDao;
    }

    public RecentPlaylistDao getRecentPlaylistDao() {
        return recentPlaylistDao;
    }

    public RequestMessageEntityDao getRequestMessageEntityDao() {
        return requestMessageEntityDao;
    }

    public SMCompressControllerDBEntryDao getSMCompressControllerDBEntryDao() {
        return sMCompressControllerDBEntryDao;
    }

    public SongDataEntityDao getSongDataEntityDao() {
        return songDataEntityDao;
    }

    public UserAlbumPhotoLocalDao getUserAlbumPhotoLocalDao() {
        return userAlbumPhotoLocalDao;
    }

    public UserInfoEntityDao getUserInfoEntityDao() {
        return userInfoEntityDao;
    }

}
