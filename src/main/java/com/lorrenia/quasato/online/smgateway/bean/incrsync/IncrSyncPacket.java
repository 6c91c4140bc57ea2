/*
 * Holds one incremental sync message: it copies the version, the type and the payload bytes out of
 * an IncrSyncProto so the payload can be parsed later.
 */
package com.lorrenia.quasato.online.smgateway.bean.incrsync;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.SmGatewayProto;
import com.lorrenia.log.LogHelper;

/**
 * 增量同步的数据encoding
 */
public class IncrSyncPacket {

    public long version;//消息版本
    public String type;//消息类型
    public byte[] data;

    public IncrSyncPacket(SmGatewayProto.IncrSyncProto incrSyncProto) throws InvalidProtocolBufferException {
        this.version = incrSyncProto.getVersion();
        this.type = incrSyncProto.getType();
        // Copies the ByteString into a new array of exactly its length, so data is a plain byte
        // array separate from the proto.
        this.data = new byte[incrSyncProto.getData().size()];
        incrSyncProto.getData().copyTo(this.data, 0);
        LogHelper.d("IncrSync", "IncrSyncPacket: version[%d], type[%s]", version, type);
    }

    @Override
    public String toString() {
        return "IncrSyncPacket{" +
                "version=" + version +
                ", type='" + type +
                '}';
    }
}
