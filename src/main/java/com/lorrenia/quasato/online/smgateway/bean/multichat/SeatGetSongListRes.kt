/*
 * Decodes the seat song-list reply and turns its songInfo into a SeatSongInfo. The parsed proto
 * goes to handleResponseData, which fills seatSongInfo. The base status goes to SMGatewayResponse
 * through getBaseResponse.
 */
package com.lorrenia.quasato.online.smgateway.bean.multichat

import com.lorrenia.framework.smgateway.proto.GatewayProto
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse

class SeatGetSongListRes(data: ByteArray?) :
    SMGatewayResponse<GatewayProto.KTVSeatGetSongListResponse>(data) {

    /**
     * Stays null until handleResponseData sees a reply that carries songInfo.
     */
    var seatSongInfo: SeatSongInfo? = null

    override fun parseData(data: ByteArray?): GatewayProto.KTVSeatGetSongListResponse =
        GatewayProto.KTVSeatGetSongListResponse.parseFrom(data)

    override fun getBaseResponse(response: GatewayProto.KTVSeatGetSongListResponse?): GatewayProto.BaseResponse? {
        return response?.base
    }

    override fun handleResponseData(response: GatewayProto.KTVSeatGetSongListResponse?) {
        // A reply without songInfo builds nothing, so seatSongInfo keeps its earlier value, which
        // is null on a fresh instance.
        if (response?.hasSongInfo() == true) {
            val songInfo = response.songInfo
            val s = SeatSongInfo()
            s.playWay = songInfo.playWay
            val list = mutableListOf<SeatSongItem>()
            // Each proto item becomes a new SeatSongItem, kept in order. An empty item list gives
            // an empty list, not null.
            songInfo.itemList.forEach {
                list.add(SeatSongItem().parseProto(it))
            }
            s.seatSongItems = list
            seatSongInfo = s
        }
    }
}
