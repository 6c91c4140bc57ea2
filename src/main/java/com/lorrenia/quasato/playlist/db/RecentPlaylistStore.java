/*
 * Wraps the greenDAO recent-playlist table and fetches the DAO from the shared session on every
 * call. Rows are looked up by playlist id, and loadAll returns them newest first by modification
 * time.
 */
package com.lorrenia.quasato.playlist.db;

import com.lorrenia.framework.database.DaoProvider;
import com.lorrenia.quasato.RecentPlaylistDao;
import com.lorrenia.quasato.RecentPlaylistEntity;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class RecentPlaylistStore {

    private RecentPlaylistDao getDao() {
        return DaoProvider.instance.getDaoSession().getRecentPlaylistDao();
    }

    public List<RecentPlaylistEntity> loadAll() {
        return getDao().queryBuilder().orderDesc(RecentPlaylistDao.Properties.GmtModify).build().list();
    }

    public long upsertPlaylist(String id, String name, String picture, String picBg, int num, long gmtModify, String mediaBeanString) {
        try {
            // unique() expects at most one row per id. A missing row gives null and a fresh
            // entity, and any exception is swallowed and reported as 0.
            RecentPlaylistEntity playlistEntity = getDao().queryBuilder().where(RecentPlaylistDao.Properties.PlaylistId.eq(id), new WhereCondition[0]).unique();
            if (playlistEntity == null) {
                playlistEntity = new RecentPlaylistEntity();
                playlistEntity.setPlaylistId(id);
            }
            playlistEntity.setPlaylistName(name);
            playlistEntity.setPicture(picture);
            playlistEntity.setPicBg(picBg);
            playlistEntity.setNum(num);
            playlistEntity.setGmtModify(gmtModify);
            playlistEntity.setMediaBeanString(mediaBeanString);
            // insertOrReplace writes every field set above and returns the row id, so an existing
            // row has all its earlier values overwritten.
            return getDao().insertOrReplace(playlistEntity);
        } catch (Exception ignore) {
            return 0;
        }
    }

    public void clearAll() {
        getDao().deleteAll();
    }

    public void deleteAll(Iterable<RecentPlaylistEntity> ents) {
        getDao().deleteInTx(ents);
    }

    /**
     * Deletes the row with this id if one exists; a missing id and a failed query both end
     * silently.
     */
    public void removePlaylist(String id) {
        try {
            RecentPlaylistEntity entity = getDao().queryBuilder().where(RecentPlaylistDao.Properties.PlaylistId.eq(id), new WhereCondition[0]).unique();
            if (entity != null) {
                getDao().delete(entity);
            }
        } catch (Exception ignore) {
        }

    }
}
