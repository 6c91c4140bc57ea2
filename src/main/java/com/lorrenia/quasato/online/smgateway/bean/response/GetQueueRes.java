/*
 * Decodes the gateway's queue reply into a list of QueueItem objects and an optional Singer.
 * parseData parses the bytes as GetQueueResponse and getBaseResponse exposes its base part.
 * handleResponseData fills the public queueItems and singer fields, keeping the order of the
 * proto's repeated entries.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.QueueProto;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.quasato.online.smgateway.bean.QueueItem;
import com.lorrenia.quasato.online.smgateway.bean.Singer;

import java.util.ArrayList;
import java.util.List;

public class GetQueueRes extends SMGatewayResponse<GatewayProto.GetQueueResponse> {

    /**
     * After handleResponseData this is a fresh list, empty rather than null when the queue has no
     * entries.
     */
    public List<QueueItem> queueItems;
    /**
     * Stays null when the reply carries no singer.
     */
    public Singer singer;

    /**
     * Create response from byte array
     *
     * @param data bytes from gateway
     * @throws InvalidProtocolBufferException thrown if pb is wrong.
     */
    public GetQueueRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.GetQueueResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.GetQueueResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.GetQueueResponse dataProto) throws InvalidProtocolBufferException {
        queueItems = new ArrayList<>();
        List<QueueProto.QueueItemInfo> list = dataProto.getQueueItemsList();
        if(null != list) {
            for (QueueProto.QueueItemInfo item : list) {
                // Each proto entry gets its own new QueueItem, which then receives the proto
                // through parseProto before being added.
                QueueItem queueItem = new QueueItem();
                queueItem.parseProto(item);
                queueItems.add(queueItem);
            }
        }
        // hasSinger keeps a Singer from being built when the reply has no singer message, so
        // singer stays null in that case.
        if (dataProto.hasSinger()){
            singer = new Singer();
            singer.parseProto(dataProto.getSinger());
        }
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.GetQueueResponse dataProto) {
        return dataProto.getBase();
    }

    @Override
    public String toString() {
        return super.toString() + "GetQueueRes{" +
            "queueItems=" + queueItems +
            ", singer=" + singer +
            '}';
    }
}
