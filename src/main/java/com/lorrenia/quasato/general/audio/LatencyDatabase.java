package com.lorrenia.quasato.general.audio;

import android.os.Build;

import com.lorrenia.framework.database.DaoProvider;
import com.lorrenia.quasato.LatencyDBEntityDao;
import com.lorrenia.quasato.LatencyRecord;
import com.lorrenia.quasato.general.bean.LatencyInfo;

/**
 * The audio latency measured on devices, kept in the app database's latency table (one row per
 * device model, with its latency in ms). The table keeps one latency per model, which stands for
 * every audio set-up of that model, with and without headphones.
 */
public class LatencyDatabase {

    private static volatile LatencyDatabase instance;

    private LatencyDatabase() {
    }

    public static LatencyDatabase getInstance() {
        if (instance == null) {
            synchronized (LatencyDatabase.class) {
                if (instance == null) {
                    instance = new LatencyDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * The latency known for this device's model, or null when the table has none for it.
     */
    public LatencyInfo getLatencyInfo(int adaptationType, int sampleRate, int channels, int bufferSize) {
        LatencyRecord record = findRecord(dao());
        if (record == null || record.getLatency() == null) {
            return null;
        }
        LatencyInfo info = new LatencyInfo();
        info.latencyDefault = record.getLatency();
        info.latencyPlug = record.getLatency();
        return info;
    }

    /**
     * Keeps the latency (ms) measured on this device, in place of the one known before; the
     * audio set-up it was measured with selects nothing else (see the class).
     */
    public void insertLatency(int adaptationType, int sampleRate, int channels, int streamType, int latency) {
        LatencyDBEntityDao dao = dao();
        LatencyRecord record = findRecord(dao);
        if (record == null) {
            record = new LatencyRecord(null, Build.MODEL, latency);
        } else {
            record.setLatency(latency);
        }
        dao.insertOrReplace(record);
    }

    private static LatencyDBEntityDao dao() {
        return DaoProvider.instance.getDaoSession().getLatencyDBEntityDao();
    }

    /** This device model's row, or null. */
    private static LatencyRecord findRecord(LatencyDBEntityDao dao) {
        return dao.queryBuilder()
                .where(LatencyDBEntityDao.Properties.DeviceModel.eq(Build.MODEL))
                .limit(1)
                .unique();
    }
}
