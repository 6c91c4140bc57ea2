/*
 * Maps a numeric response type to the response class that decodes the reply bytes. parseResponse
 * logs the type, then constructs one SMGatewayResponse subclass from the data, passing out any
 * InvalidProtocolBufferException without catching it. Types with no case yield null rather than an
 * exception, so callers must cope with a null result. TypedResponseHandler calls it with the code
 * it receives in onSuccess and casts the result to its own type parameter.
 */
package com.lorrenia.quasato.online.smgateway.handler;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.online.smgateway.bean.multichat.ChangeSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.GetSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.JoinSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.ModifySeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.PullSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.QuitSeatRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatAddSongRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatAutoPlayRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatDelSongRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatGetSongListRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatPlaySongRes;
import com.lorrenia.quasato.online.smgateway.bean.multichat.SeatUpdateSongRes;
import com.lorrenia.quasato.online.smgateway.bean.response.ApplyChorusRes;
import com.lorrenia.quasato.online.smgateway.bean.response.BeginTurntableRes;
import com.lorrenia.quasato.online.smgateway.bean.response.CloseTurntableRes;
import com.lorrenia.quasato.online.smgateway.bean.response.CommonRes;
import com.lorrenia.quasato.online.smgateway.bean.response.CreateTurntableRes;
import com.lorrenia.quasato.online.smgateway.bean.response.GetPkStatusRes;
import com.lorrenia.quasato.online.smgateway.bean.response.GetQueueRes;
import com.lorrenia.quasato.online.smgateway.bean.response.GetSingerStarlightRes;
import com.lorrenia.quasato.online.smgateway.bean.response.GetSingerStreamInfoRes;
import com.lorrenia.quasato.online.smgateway.bean.response.HeartbeatRes;
import com.lorrenia.quasato.online.smgateway.bean.response.IncrSyncRes;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinQueueRes;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinRoomRes;
import com.lorrenia.quasato.online.smgateway.bean.response.JoinTurntableRes;
import com.lorrenia.quasato.online.smgateway.bean.response.KickQueueRes;
import com.lorrenia.quasato.online.smgateway.bean.response.KickRoomUserRes;
import com.lorrenia.quasato.online.smgateway.bean.response.KickSingerRes;
import com.lorrenia.quasato.online.smgateway.bean.response.LeaveRoomRes;
import com.lorrenia.quasato.online.smgateway.bean.response.ModifyQueueRes;
import com.lorrenia.quasato.online.smgateway.bean.response.PreJoinRoomRes;
import com.lorrenia.quasato.online.smgateway.bean.response.QuitQueueRes;
import com.lorrenia.quasato.online.smgateway.bean.response.RoomUsersRes;
import com.lorrenia.quasato.online.smgateway.bean.response.SMGatewayResponse;
import com.lorrenia.quasato.online.smgateway.bean.response.SendRoomMessageRes;
import com.lorrenia.quasato.online.smgateway.bean.response.SyncServerTimeRes;
import com.lorrenia.quasato.online.smgateway.bean.response.TurntableStatusRes;
import com.lorrenia.quasato.online.smgateway.bean.response.UpdateSingerStatusRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalGameCompeteRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalGameJoinRoomRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalGameLeaveRoomRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalGamePlayAgainRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalGameReportRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalGameUserPropsRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalMatchCancelRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalPrepareChangeSceneRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalPrepareGetReadyRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalPrepareJoinRoomRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalPrepareKickUserRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalPrepareLeaveRoomRes;
import com.lorrenia.quasato.online.smgateway.bean.vocal.VocalPrepareStartGameRes;

/**
 * Package-private, so only classes in this package can use it; it keeps no state, so sharing one
 * instance across calls changes nothing.
 */
class ResponseParser {
    /**
     * Final, so a subclass inside the package cannot alter the type-to-class mapping.
     */
    final SMGatewayResponse parseResponse(byte[] data, int type) throws InvalidProtocolBufferException {
        // Logged on every call, including types that end up unmapped, so an unknown type still
        // leaves its number in the log.
        Logger2.log("SMGateway", "processResponseData type: " + type);

        // Stays null when no case matches; TypedResponseHandler then reads retCode on null and
        // reports the resulting exception through its generic catch as code -1.
        SMGatewayResponse response = null;
        // Cases are grouped by family, not sorted: room and queue replies, then seat, turntable
        // and vocal ones. Order does not affect the result because Java rejects duplicate case
        // labels.
        switch (type) {
            case 33554713:
                response = new PreJoinRoomRes(data);
                break;
            case 33554689:
                response = new JoinRoomRes(data);
                break;
            case 33554690:
                response = new LeaveRoomRes(data);
                break;
            case 33554691:
                response = new HeartbeatRes(data);
                break;
            case 33554692:
                response = new JoinQueueRes(data);
                break;
            case 33554693:
                response = new GetQueueRes(data);
                break;
            case 33554694:
                response = new QuitQueueRes(data);
                break;
            case 33554695:
                response = new UpdateSingerStatusRes(data);
                break;
            // This number is also the room-message push type in GatewayCommandHandler; here it
            // builds a SendRoomMessageRes from a reply.
            case 33554697:
                response = new SendRoomMessageRes(data);
                break;
            // Two different types decode as IncrSyncRes, so the returned class alone does not tell
            // them apart; only the numeric type passed in does.
            case 33554945:
                response = new IncrSyncRes(data);
                break;
            // The number between these two, 33554946, has no case here; GatewayCommandHandler
            // handles it as a push instead.
            case 33554947:
                response = new IncrSyncRes(data);
                break;
            // The room-and-queue group jumps from 33554697 to 33554701, so replies typed 33554698
            // to 33554700 come back null.
            case 33554701:
                response = new KickQueueRes(data);
                break;
            case 33554702:
                response = new KickRoomUserRes(data);
                break;
            case 33554703:
                response = new ModifyQueueRes(data);
                break;
            case 33554704:
                response = new KickSingerRes(data);
                break;
            case 33554705:
                response = new RoomUsersRes(data);
                break;
            case 33554706:
                response = new ApplyChorusRes(data);
                break;
            case 33554707:
                response = new GetSingerStarlightRes(data);
                break;
            case 33554708:
                response = new GetSingerStreamInfoRes(data);
                break;
            case 33554709:
                response = new CommonRes(data);
                break;
            case 33554710:
                response = new GetPkStatusRes(data);
                break;
            case 33554711:
                // 33554712 has no case although 33554711 and 33554713 do, so a reply with that
                // type returns null.
                response = new SyncServerTimeRes(data);
                break;

            // Seat replies fill 33555201 to 33555212 with no gap, even though GetSeatRes at
            // 33555203 is listed first.
            case 33555203:
                response = new GetSeatRes(data);
                break;
            case 33555201:
                response = new JoinSeatRes(data);
                break;
            case 33555202:
                response = new QuitSeatRes(data);
                break;
            case 33555204:
                response = new PullSeatRes(data);
                break;
            case 33555205:
                response = new ChangeSeatRes(data);
                break;
            case 33555206:
                response = new ModifySeatRes(data);
                break;
            case 33555207:
                response = new SeatAutoPlayRes(data);
                break;
            case 33555208:
                response = new SeatPlaySongRes(data);
                break;
            case 33555209:
                response = new SeatDelSongRes(data);
                break;
            case 33555210:
                response = new SeatAddSongRes(data);
                break;
            case 33555211:
                response = new SeatGetSongListRes(data);
                break;
            case 33555212:
                response = new SeatUpdateSongRes(data);
                break;

            // Turntable replies continue straight after the seat range, covering 33555213 to
            // 33555217.
            case 33555213:
                response = new CreateTurntableRes(data);
                break;
            case 33555214:
                response = new CloseTurntableRes(data);
                break;
            case 33555215:
                response = new BeginTurntableRes(data);
                break;
            case 33555216:
                response = new JoinTurntableRes(data);
                break;
            case 33555217:
                response = new TurntableStatusRes(data);
                break;

            // 加入准备房间
            case 33555713:
                // Vocal replies cover 33555713 to 33555725 with no gap, though 33555717 is listed
                // before 33555715 and 33555716.
                response = new VocalPrepareJoinRoomRes(data);
                break;
            // 离开准备房间
            case 33555714:
                response = new VocalPrepareLeaveRoomRes(data);
                break;
            // 踢人
            case 33555717:
                response = new VocalPrepareKickUserRes(data);
                break;
            // 准备
            case 33555715:
                response = new VocalPrepareGetReadyRes(data);
                break;

            // 通知服务端开始游戏
            case 33555716:
                response = new VocalPrepareStartGameRes(data);
                break;
            // 通知服务端切换场景
            case 33555718:
                response = new VocalPrepareChangeSceneRes(data);
                break;
            // 加入游戏房间
            case 33555719:
                response = new VocalGameJoinRoomRes(data);
                break;

            // pk
            case 33555720:
                response = new VocalGameCompeteRes(data);
                break;

            // 使用道具
            case 33555721:
                response = new VocalGameUserPropsRes(data);
                break;

            // 游戏结束上报结果
            case 33555722:
                response = new VocalGameReportRes(data);
                break;

            // 离开游戏房间
            case 33555723:
                response = new VocalGameLeaveRoomRes(data);
                break;

            // 匹配/取消匹配
            case 33555724:
                response = new VocalMatchCancelRes(data);
                break;

            // 再玩一局
            case 33555725:
                response = new VocalGamePlayAgainRes(data);
                break;
        }
        // A new object is built for every call and nothing is cached, so two calls with the same
        // bytes return distinct instances.
        return response;
    }
}
