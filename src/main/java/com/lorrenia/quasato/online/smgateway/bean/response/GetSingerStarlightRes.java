/*
 * Decodes the gateway's singer starlight reply. The bytes are parsed as GetSingerStarlightResponse
 * and getBaseResponse returns its base part. handleResponseData then copies seven numeric fields
 * one-to-one into public fields, the three chorus_ totals alongside their solo counterparts. There
 * is no toString override, so printing this object uses the superclass version.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;

public class GetSingerStarlightRes extends SMGatewayResponse<GatewayProto.GetSingerStarlightResponse> {

    public int singer_gold;              //主唱赚取的金币数
    public int room_creator_gold;        //房主从当前对唱的starlight赚取的金币数
    public int starlight;               //当前对唱的starlight
    public long singing_id;              //当前演唱id
    public int chorus_singer_gold;       //合唱总账
    public int chorus_room_creator_gold; //合唱总账
    public int chorus_starlight;         //合唱总账

    /**
     * Create response from byte array
     *
     * @param data bytes from gateway
     * @throws InvalidProtocolBufferException thrown if pb is wrong.
     */
    public GetSingerStarlightRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.GetSingerStarlightResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.GetSingerStarlightResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.GetSingerStarlightResponse dataProto) throws InvalidProtocolBufferException {
        // Values are copied unchanged, with no scaling or summing. A field the reply leaves unset
        // arrives as its protobuf default.
        singer_gold = dataProto.getSingerGold();
        room_creator_gold = dataProto.getRoomCreatorGold();
        starlight = dataProto.getStarlight();
        singing_id = dataProto.getSingingId();
        chorus_singer_gold = dataProto.getChorusSingerGold();
        chorus_room_creator_gold = dataProto.getChorusRoomCreatorGold();
        chorus_starlight = dataProto.getChorusStarlight();
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.GetSingerStarlightResponse dataProto) {
        return dataProto.getBase();
    }
}
