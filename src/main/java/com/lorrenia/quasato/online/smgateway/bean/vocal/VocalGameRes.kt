/*
 * Gives each vocal game answer its own type over one parser: VocalGameRes reads the bytes as a
 * GatewayProto.CommonResponse and takes the outcome from its base, and the thirteen subclasses add
 * nothing, so they differ by class alone.
 */
package com.lorrenia.quasato.online.smgateway.bean.vocal

import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse

/**
 * The answers of the vocal game's prepare room and game (methods 33555713 and on): the outcome is
 * all that they carry.
 */
abstract class VocalGameRes(data: ByteArray?) : SMGatewayResponse<GatewayProto.CommonResponse>(data) {
    /**
     * Malformed bytes make parseFrom throw InvalidProtocolBufferException instead of returning a
     * partial message.
     */
    override fun parseData(data: ByteArray?): GatewayProto.CommonResponse = GatewayProto.CommonResponse.parseFrom(data)

    /**
     * An unset base comes back as its default instance, not null.
     */
    override fun getBaseResponse(response: GatewayProto.CommonResponse): GatewayProto.BaseResponse = response.base

    /**
     * Nothing to keep: the answer holds no data past its outcome.
     */
    override fun handleResponseData(response: GatewayProto.CommonResponse?) {
    }
}

class VocalPrepareJoinRoomRes(data: ByteArray?) : VocalGameRes(data)

class VocalPrepareLeaveRoomRes(data: ByteArray?) : VocalGameRes(data)

class VocalPrepareKickUserRes(data: ByteArray?) : VocalGameRes(data)

class VocalPrepareGetReadyRes(data: ByteArray?) : VocalGameRes(data)

class VocalPrepareChangeSceneRes(data: ByteArray?) : VocalGameRes(data)

class VocalPrepareStartGameRes(data: ByteArray?) : VocalGameRes(data)

class VocalMatchCancelRes(data: ByteArray?) : VocalGameRes(data)

class VocalGameJoinRoomRes(data: ByteArray?) : VocalGameRes(data)

class VocalGameLeaveRoomRes(data: ByteArray?) : VocalGameRes(data)

class VocalGameReportRes(data: ByteArray?) : VocalGameRes(data)

class VocalGameCompeteRes(data: ByteArray?) : VocalGameRes(data)

class VocalGamePlayAgainRes(data: ByteArray?) : VocalGameRes(data)

class VocalGameUserPropsRes(data: ByteArray?) : VocalGameRes(data)
