/*
 * Base for incremental sync messages: the constructor turns raw bytes into a protobuf message and
 * lets each subclass fill its own fields from it.
 */
package com.lorrenia.quasato.online.smgateway.bean.incrsync;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.log.LogHelper;

/**
 * 增量同步数据基类
 */
public abstract class IncrSyncData<T extends GeneratedMessageLite> {

    /**
     * Parsing, handling and logging all run inside the superclass constructor, so any subclass
     * field initializer would run afterwards and overwrite what handleIncrSyncData set.
     */
    public IncrSyncData(byte[] data) throws InvalidProtocolBufferException {
        T proto = parseData(data);
        handleIncrSyncData(proto);
        if (proto != null) {
            log2File();
        }
    }

    /**
     * 解析数据
     *
     * @param data bytes数据
     * @return GeneratedMessageLite
     * @throws InvalidProtocolBufferException e
     */
    protected abstract T parseData(byte[] data) throws InvalidProtocolBufferException;

    /**
     * 处理解析后的数据
     *
     * @param proto T
     * @throws InvalidProtocolBufferException e
     */
    protected abstract void handleIncrSyncData(T proto) throws InvalidProtocolBufferException;

    protected void log2File() {
        if (LogHelper.isDebug()) {
            // toString dispatches to the subclass override, so the subclass's fields appear in the
            // log line.
            LogHelper.d("IncrSync", "IncrSyncData: " + toString());
        }
    }

    @Override
    public String toString() {
        return "IncrSyncData{}";
    }
}
