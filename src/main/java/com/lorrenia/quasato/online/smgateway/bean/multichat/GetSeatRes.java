/*
 * Decodes the gateway's seat-list reply into SeatItem objects. parseData turns the bytes into a
 * GetSeatResponse and getBaseResponse returns its base part. handleResponseData converts every
 * SeatInfo entry into a SeatItem and stores it in the public seatItems list, in the order the
 * gateway sent the seats.
 */
package com.lorrenia.quasato.online.smgateway.bean.multichat;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.SeatProto;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;

import java.util.ArrayList;
import java.util.List;

public class GetSeatRes extends SMGatewayResponse<GatewayProto.GetSeatResponse> {

    /**
     * Null until handleResponseData runs. After that it is a fresh list, which is empty when the
     * reply has no seats.
     */
    public List<SeatItem> seatItems;

    /**
     * Create response from byte array
     *
     * @param data bytes from gateway
     * @throws InvalidProtocolBufferException thrown if pb is wrong.
     */
    public GetSeatRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.GetSeatResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.GetSeatResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.GetSeatResponse dataProto) throws InvalidProtocolBufferException {
        // A new list is built on every call, so a second call replaces the earlier items instead
        // of adding to them.
        seatItems = new ArrayList<>();
        List<SeatProto.SeatInfo> list = dataProto.getSeatsList();
        if(null != list) {
            for (SeatProto.SeatInfo item : list) {
                // parseProto copies the seat id, status, user id, star light and name. isSpeaking
                // stays at 0.
                SeatItem seatItem = SeatItem.parseProto(item);
                seatItems.add(seatItem);
            }
        }
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.GetSeatResponse dataProto) {
        return dataProto.getBase();
    }

    @Override
    public String toString() {
        return super.toString() + "GetSeatRes{" +
                "seatItems=" + seatItems +
                '}';
    }
}
