/*
 * Stores and loads Draft objects as EntityRecord rows through a greenDAO DAO, fetched from
 * DaoProvider on every call. The singleton is lazy: loading the holder class on the first
 * getInstance call builds the instance. toDraft mirrors Draft.toEntity column for column.
 */
package com.lorrenia.quasato.publish.draft;

import com.lorrenia.framework.database.DaoProvider;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.quasato.EntityRecord;
import com.lorrenia.quasato.MuiltiPartDBEntityDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * Draft manager
 */

public class DraftManager {
    private static boolean initialized = false;

    private static class SingletonHolder {
        private static DraftManager INSTANCE = new DraftManager();
    }

    public static DraftManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DraftManager() {
    }

    private MuiltiPartDBEntityDao getDao() {
        return DaoProvider.instance.getMuiltiPartDBEntityDao();
    }

    public Draft getDraftById(long draftId) {
        // Only the first matching row is used, and an empty result gives null rather than a blank
        // draft.
        List<EntityRecord> draftList = getDao().queryBuilder().where(MuiltiPartDBEntityDao.Properties.DraftId.eq(draftId), new WhereCondition[0]).build().list();
        if (draftList != null && draftList.size() > 0) {
            return toDraft(draftList.get(0));
        }
        return null;
    }

    private Draft toDraft(EntityRecord entity) {
        Draft draft = new Draft();
        draft.setDraftId(entity.getId());
        draft.setPostId(entity.getUserId());
        draft.setTitle(entity.getTitle());
        draft.setDuration(entity.getCreatedAt());
        draft.setDescription(entity.getExtra());
        draft.setMediaPath(entity.getContent());
        draft.setUpdateTime(entity.getUpdatedAt());
        draft.setToken(entity.getRemark());

        Map<String, Draft.DraftPart> parts = null;
        // Malformed JSON in the status column is logged and treated as no parts, so bad JSON does
        // not fail the load. A null parse result likewise becomes an empty map.
        try {
            parts = JsonUtils.fromJson(entity.getStatus(), new com.google.gson.reflect.TypeToken<Map<String, Draft.DraftPart>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (null == parts) {
            parts = new HashMap<String, Draft.DraftPart>();
        }
        draft.setParts(parts);
        return draft;
    }

    public void saveDraft(Draft draft) {
        if (draft == null) {
            return;
        }
        getDao().delete(draft.toEntity());
    }

    /**
     * Returns the row id from insertOrReplace, or -1 for a null draft. An existing row with the
     * same key is overwritten.
     */
    public long insertDraft(Draft draft) {
        if (draft == null) {
            return -1;
        }
        return getDao().insertOrReplace(draft.toEntity());
    }
}
