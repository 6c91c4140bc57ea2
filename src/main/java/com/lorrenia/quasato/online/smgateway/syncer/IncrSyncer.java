/*
 * Keeps a local copy of a server event stream in step by version number. onServerVersion records
 * the highest announced version and calls requestSync, which sends a request starting from
 * localVersion. The response handler walks the returned packets in order, advancing localVersion
 * and handing each payload to the subclass hooks parseData and dispatchData, then calls
 * onSyncComplete after a non-empty list. While localVersion is still below serverMaxVersion
 * another request follows, so a large gap is closed over several round trips. The syncing flag
 * normally keeps one request in flight, and syncGeneration stops an older response from clearing
 * the flag of a request started after it.
 */
package com.lorrenia.quasato.online.smgateway.syncer;

import com.google.protobuf.InvalidProtocolBufferException;
import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.log.AppLogger;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.RandomUtils;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncData;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncPacket;
import com.lorrenia.quasato.online.smgateway.bean.response.IncrSyncRes;
import com.lorrenia.quasato.online.smgateway.handler.TypedResponseHandler;
import com.lorrenia.quasato.online.smgateway.exception.IncrSyncException;
import com.lorrenia.quasato.online.smgateway.request.BaseRoomRequest;

import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IncrSyncer {

    /**
     * Retry budget that every response restores; with the value 1, a failed request is retried at
     * most once until another response arrives.
     */
    private final int baseRetry = 1;
    protected long sessionId;
    private long localVersion;
    private AtomicBoolean syncing = new AtomicBoolean(false);
    /**
     * Bumped for each request sent, so a response handler can tell whether a newer request started
     * while it was running.
     */
    private volatile int syncGeneration;
    private int retryCount = baseRetry;
    private long serverMaxVersion = -1;
    protected BaseRoomRequest requester;

    IncrSyncer(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Without a requester every later requestSync returns at once; versions and the syncing flag
     * are kept as they are.
     */
    public void reset() {
        requester = null;
    }

    public void resyncFromMaxVersion() {
        onServerVersion(serverMaxVersion);
    }

    public void onServerVersion(long serverVersion) {
        AppLogger.log("SMGateway", "onServerSyncCommand:" + serverVersion);
        //小于之前的最大版本自动重新拉取
        if (serverVersion < serverMaxVersion) {
            // A notice older than the recorded maximum forces a fresh request: with max 10 and
            // notice 7, syncing is cleared and onServerVersion(10) runs, which passes this check
            // and calls requestSync even if a request was already pending.
            syncing.set(false);
            resyncFromMaxVersion();
            return;
        }
        setServerMaxVersion(serverVersion);
        if (!syncing.get()) {
            requestSync();
        } else {
            AppLogger.log("SMGateway", "IncrSync is syncing");
        }
    }

    abstract int getBizType();

    protected abstract String getSourceName();

    public void setRequester(BaseRoomRequest requester) {
        this.requester = requester;
    }

    private void requestSync() {
        AppLogger.log("SMGateway", "requestSync");
        if (requester == null) {
            return;
        }

        // Atomically claims the in-flight slot; a caller that loses returns here and relies on
        // syncServerData's follow-up request to catch up.
        if (!syncing.compareAndSet(false, true)) {
            return;
        }
        final int generation = ++syncGeneration;
        requester.incrSync(getSourceName(), getBizType(), sessionId, localVersion, new TypedResponseHandler<IncrSyncRes>(10000L) {
            @Override
            public void onResponse(IncrSyncRes data) {
                retryCount = baseRetry;
                try {
                    syncServerData(data);
                } catch (IncrSyncException e) {
                    AppLogger.log("SMGateway", "incrSyncRequest error: " + e.getMessage());
                } catch (Exception e) {
                    AppLogger.log("SMGateway", "incrSyncRequest error: " + e.getMessage());
                } finally {
                    // Cleared in finally so an exception from syncServerData cannot leave syncing
                    // stuck at true. A request started meanwhile keeps its own flag.
                    if (generation == syncGeneration) {
                        syncing.set(false);
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                syncing.set(false);
                AppLogger.log("SMGateway", "incrSyncRequest fail code:" + code);
                // Any failure code except 100101 may be retried, after RandomUtils.randomInt(3, 5)
                // seconds on the io scheduler, and only while retryCount is above 0; the retry
                // itself goes ahead only if localVersion is still below serverMaxVersion.
                if (code != 100101) {
                    if (retryCount > 0) {
                        retryCount--;
                        Schedulers.io()
                                .scheduleDirect(this::retrySync, RandomUtils.randomInt(3, 5), TimeUnit.SECONDS);
                    }
                }
            }

            private void retrySync() {
                if (localVersion < serverMaxVersion) {
                    requestSync();
                }
            }
        });
    }

    private void syncServerData(IncrSyncRes response) throws IncrSyncException {
        AppLogger.log("SMGateway", "start syncServerData - version: "
                + response.reqDataAfterVersion);
        // A null packet list is thrown back to onResponse, which only logs it; an empty list means
        // the server has nothing newer.
        if (!hasPacketList(response)) {
            throw new IncrSyncException("version error");
        }

        List<IncrSyncPacket> packets = response.packetList;
        if (CollectionUtils.isEmpty(packets)) {
            AppLogger.log("SMGateway", "the version is newest");
            // An empty answer while still behind the announced maximum is reported to the crash
            // reporter, but no further request is made.
            if (localVersion < serverMaxVersion) {
                Exception e = new IncrSyncException("req_incr_with_empty_resp");
                CrashReport.postCatchedException(e);
            }
            return;
        }

        //需要记录一开始的versionId，否则当最后结束的时候versionId会变化
        final long originVersionId = localVersion;
        for (IncrSyncPacket packet : packets) {
            if (!isNewerPacket(packet)) {
                continue;
            }

            // localVersion advances before parsing, so a packet whose payload fails to parse or
            // yields null still counts as consumed and is not fetched again.
            localVersion = packet.version;

            if (packet.data != null && packet.data.length > 0) {
                try {
                    IncrSyncData data = parseData(packet.type, packet.data);
                    if (data != null) {
                        dispatchData(packet.type, data);
                    }
                } catch (InvalidProtocolBufferException e) {
                    AppLogger.log("SMGateway", "syncServerData error: " + e
                            .getMessage());
                }
            }
        }
        AppLogger.log("SMGateway", "incrsync handle packet list finish - version: "
                + response.reqDataAfterVersion);
        // Cleared before the follow-up requestSync below so its compareAndSet can succeed; that
        // request bumps syncGeneration, so onResponse's finally then leaves the new flag alone.
        syncing.set(false);
        onSyncComplete();

        // True when no packet in a non-empty list was newer, e.g. local version 5 with packets 3
        // and 5.
        boolean isOutdated = originVersionId == localVersion;
        if (isOutdated) {
            Exception e = new IncrSyncException("req_incr_with_outdated_resp");
            CrashReport.postCatchedException(e);
        }

        if (localVersion < serverMaxVersion) { //请求版本 小于服务器广播的最大版本
            // Chains another round trip: if this list left local at 20 and the max is 35, the next
            // request starts from 20.
            requestSync();
        }
    }

    protected boolean isNewerPacket(IncrSyncPacket packet) {
        boolean isNewer = packet.version > localVersion;
        if (!isNewer) {
            AppLogger.log("SMGateway", "syncServerData packet version error: curVersion=%d "
                    + "packetVersion=%d", localVersion, packet.version);
        }
        return isNewer;
    }

    boolean hasPacketList(IncrSyncRes response) {
        return response.packetList != null;
    }

    protected long getLocalVersion() {
        return localVersion;
    }

    protected void setServerMaxVersion(long serverMaxVersion) {
        AppLogger.log("SMGateway", "setServerMAxVersion: " + serverMaxVersion);
        this.serverMaxVersion = serverMaxVersion;
    }

    protected abstract IncrSyncData parseData(String type, byte[] data)
            throws InvalidProtocolBufferException;

    protected abstract void dispatchData(String type, IncrSyncData data);

    protected abstract void onSyncComplete();

    public long getSessionId() {
        return sessionId;
    }
}
