/*
 * Decodes the gateway's incremental sync reply. The bytes are parsed as IncrSyncResponse and
 * getBaseResponse returns its base part. handleResponseData copies the version, source and uuid,
 * then wraps each IncrSyncProto in an IncrSyncPacket kept in packetList in received order.
 * log2File writes a short debug line under the IncrSync tag, while toString also lists the
 * packets.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.log.AppLogger;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.smgateway.proto.SmGatewayProto;
import com.lorrenia.quasato.online.smgateway.bean.incrsync.IncrSyncPacket;

import java.util.ArrayList;
import java.util.List;

public class IncrSyncRes extends SMGatewayResponse<GatewayProto.IncrSyncResponse> {

    /**
     * Copied from the reply as is. This class neither checks nor compares the version.
     */
    public long reqDataAfterVersion;
    public String source;
    public long uuid;
    public List<IncrSyncPacket> packetList;

    /**
     * Create response from byte array
     *
     * @param data bytes from gateway
     * @throws InvalidProtocolBufferException thrown if pb is wrong.
     */
    public IncrSyncRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.IncrSyncResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.IncrSyncResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.IncrSyncResponse dataProto) throws InvalidProtocolBufferException {
        reqDataAfterVersion = dataProto.getReqDataAfterVersion();
        source = dataProto.getSource();
        uuid = dataProto.getUuid();

        // Always replaced with a fresh list, so callers get an empty list, not null, when no
        // packets arrive.
        packetList = new ArrayList<>();
        List<SmGatewayProto.IncrSyncProto> list = dataProto.getPacketsList();
        // The size test only skips the loop for an empty list. Either way packetList ends up as
        // the same empty list.
        if(null != list && list.size() > 0) {
            for (SmGatewayProto.IncrSyncProto info : list) {
                IncrSyncPacket packet = new IncrSyncPacket(info);
                packetList.add(packet);
            }
        }
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.IncrSyncResponse dataProto) {
        return dataProto.getBase();
    }

    @Override
    protected void log2File() {
        // Nothing is built or logged unless debug logging is on. The text includes the superclass
        // retCode and the scalar fields but leaves out packetList.
        if (AppLogger.isDebug()) {
            String ret = "SMGatewayResponse{" +
                    "retCode=" + retCode +
                    '}' + "IncrSyncRes{" +
                    "reqDataAfterVersion=" + reqDataAfterVersion +
                    ", source='" + source + '\'' +
                    ", mUuid=" + uuid +
                    '}';
            AppLogger.log("IncrSync", "parse response proto: " + ret);
        }
    }

    @Override
    public String toString() {
        return super.toString() + "IncrSyncRes{" +
                "reqDataAfterVersion=" + reqDataAfterVersion +
                ", source='" + source + '\'' +
                ", mUuid=" + uuid +
                ", packetList=" + packetList +
                '}';
    }
}
