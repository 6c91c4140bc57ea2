/*
 * Decodes the gateway's PK status reply. parseData turns the bytes into a GetPkStatusResponse and
 * getBaseResponse returns its base part. handleResponseData copies each payload field into the
 * matching public field, building UserInfo objects for the inviting and invited sides only when
 * those sub-messages are present. stopType is derived from pk_status instead of being read from
 * the proto, and PKStatus holds the strings to compare pk_status against.
 */
package com.lorrenia.quasato.online.smgateway.bean.response;

import com.google.protobuf.InvalidProtocolBufferException;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;

/**
 *
 * Get pk status response from gateway
 */

public class GetPkStatusRes extends SMGatewayResponse<GatewayProto.GetPkStatusResponse> {
    //pk status
    public String pk_id;
    public String pk_status;
    /**
     * Stays null when the reply carries no inviting user info. beinvite_user_info behaves the same
     * way for the invited side.
     */
    public UserInfo invite_user_info;
    public long invite_starlight;
    public long invite_live_id;
    public UserInfo beinvite_user_info;
    public long beinvite_starlight;
    public long beinvite_live_id;
    public long current_time;
    public long start_time;
    public long punish_time;
    public long stop_time;
    public String rank_data;
    public long win_uid;
    public int pk_type;
    public boolean isTie;
    /**
     * Set by handleResponseData to 1 when pk_status equals PKStatus.ABORT_PK, and to 0 otherwise.
     */
    public int stopType = 0;
    public int streamSwitch;
    public String divisionData;
    public boolean stickerStatus;
    public String stickerData;

    /**
     * These are string constants, not an enum, so comparisons with pk_status must use equals, as
     * handleResponseData does.
     */
    public interface PKStatus{
        String NOT_IN_PK = "pk_status_not_in_pk"; //不在PK中
        String INIT = "pk_status_init";           //初始化
        String ERROR = "pk_status_error";         //pk error
        /*wait confirm*/
        String CONFIRM = "pk_status_confirm"; //等待用户confirm
        String START = "pk_status_start";     //用户直接点击start
        String STOP = "pk_status_stop";       //pk最后, 用户选择结束, 或者, pk-id过期
        String PUNISH = "pk_status_punish";   //PK惩罚
        String ABORT_PK = "pk_status_cancel";   //停止之后立刻取消
    }

    /**
     * Create response from byte array
     *
     * @param data bytes from gateway
     * @throws InvalidProtocolBufferException thrown if pb is wrong.
     */
    public GetPkStatusRes(byte[] data) throws InvalidProtocolBufferException {
        super(data);
    }

    @Override
    protected GatewayProto.GetPkStatusResponse parseData(byte[] data) throws InvalidProtocolBufferException {
        return GatewayProto.GetPkStatusResponse.parseFrom(data);
    }

    @Override
    protected void handleResponseData(GatewayProto.GetPkStatusResponse dataProto) throws InvalidProtocolBufferException {
        pk_id = dataProto.getPkId();
        pk_status = dataProto.getPkStatus();
        // Checking presence first leaves the field null when the sub-message is absent, instead of
        // building a UserInfo from the proto's default instance.
        if(dataProto.hasInviteUserInfo()) {
            invite_user_info = new UserInfo().parseProto(dataProto.getInviteUserInfo());
        }
        invite_live_id = dataProto.getInviteLiveId();
        invite_starlight = dataProto.getInviteStarlight();

        if(dataProto.hasBeinviteUserInfo()) {
            beinvite_user_info = new UserInfo().parseProto(dataProto.getBeinviteUserInfo());
        }
        beinvite_live_id = dataProto.getBeinviteLiveId();
        beinvite_starlight = dataProto.getBeinviteStarlight();

        current_time = dataProto.getCurrentTime();
        start_time = dataProto.getStartTime();
        punish_time = dataProto.getPunishTime();
        stop_time = dataProto.getStopTime();

        rank_data = dataProto.getRankData();
        win_uid = dataProto.getWinUid();
        pk_type = dataProto.getPkType();
        isTie = dataProto.getIsTie();
        // For example, "pk_status_cancel" gives stopType 1, while "pk_status_stop" gives 0. The
        // generated string getter does not return null, so equals is called on a real string.
        stopType = pk_status.equals(PKStatus.ABORT_PK) ? 1:0;
        streamSwitch = dataProto.getStreamSwitch();
        divisionData = dataProto.getDivisionData();
        stickerStatus = dataProto.getStickerStatus();
        stickerData = dataProto.getStickerData();
    }

    @Override
    protected GatewayProto.BaseResponse getBaseResponse(GatewayProto.GetPkStatusResponse dataProto) {
        return dataProto.getBase();
    }

    @Override
    public String toString() {
        // Prints only this class's fields, without super.toString(). It leaves out stopType,
        // stickerStatus and stickerData.
        return "GetPkStatusRes{" +
                "pk_id='" + pk_id + '\'' +
                ", pk_status='" + pk_status + '\'' +
                ", invite_user_info=" + invite_user_info +
                ", invite_starlight=" + invite_starlight +
                ", invite_live_id=" + invite_live_id +
                ", beinvite_user_info=" + beinvite_user_info +
                ", beinvite_starlight=" + beinvite_starlight +
                ", beinvite_live_id=" + beinvite_live_id +
                ", current_time=" + current_time +
                ", start_time=" + start_time +
                ", punish_time=" + punish_time +
                ", stop_time=" + stop_time +
                ", rank_data='" + rank_data + '\'' +
                ", win_uid=" + win_uid +
                ", pk_type=" + pk_type +
                ", isTie=" + isTie +
                ", streamSwitch=" + streamSwitch +
                ", divisionData=" + divisionData +
                '}';
    }
}
