package com.lorrenia.quasato.playlist.db;

import com.lorrenia.framework.database.DaoProvider;
import com.lorrenia.quasato.RecentPlaylistDao;
import com.lorrenia.quasato.RecentPlaylistEntity;

import java.util.List;

import org.greenrobot.greendao.d.l;

public class RecentPlaylistStore {

    private RecentPlaylistDao getDao() {
        return DaoProvider.daoSession.getRecentPlaylistDao();
    }

    public List<RecentPlaylistEntity> loadAll() {
        // Rows come back ordered by GmtModify, which sets which 40 entries the repository keeps.
        return getDao().f().b(RecentPlaylistDao.Properties.GmtModify).a().c();
    }

    public long upsertPlaylist(String id, String name, String picture, String picBg, int num, long gmtModify, String mediaBeanString) {
        try {
            // Matches on playlist id. A new entity gets only the id, and every other field is
            // overwritten below, including with nulls.
            RecentPlaylistEntity playlistEntity = getDao().f().a(RecentPlaylistDao.Properties.PlaylistId.a(id), new l[0]).f();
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
            return getDao().c(playlistEntity);
        } catch (Exception ignore) {
            // Any failure is swallowed and reported as 0 instead of a row result.
            return 0;
        }
    }

    public void clearAll() {
        // Unlike upsert and remove, failures here and in deleteAll are not caught and reach the
        // caller.
        getDao().e();
    }

    public void deleteAll(Iterable<RecentPlaylistEntity> ents) {
        getDao().b(ents);
    }

    public void removePlaylist(String id) {
        try {
            RecentPlaylistEntity entity = getDao().f().a(RecentPlaylistDao.Properties.PlaylistId.a(id), new l[0]).f();
            // An unknown id is a no-op.
            if (entity != null) {
                getDao().d(entity);
            }
        } catch (Exception ignore) {
        }

    }
}
