package com.lorrenia.livelib.network;

import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.live.model.response.BaseResponse;
import com.lorrenia.livelib.bean.CoverImage;
import com.lorrenia.livelib.bean.CoverListBean;
import com.lorrenia.livelib.bean.CoverSuccessBean;
import com.lorrenia.livelib.bean.CreateStreamInfoResponse;
import com.lorrenia.livelib.bean.KeepAliveRequest;
import com.lorrenia.livelib.bean.KeepAliveResponse;
import com.lorrenia.livelib.bean.LiveAdminListResponse;
import com.lorrenia.livelib.bean.LiveAdminRequest;
import com.lorrenia.livelib.bean.LiveAnchorInfoBean;
import com.lorrenia.livelib.bean.LiveAnchorTaskResponse;
import com.lorrenia.livelib.bean.LiveAnchorTaskRewardResponse;
import com.lorrenia.livelib.bean.LiveBoxRewardRequest;
import com.lorrenia.livelib.bean.LiveConnectUserBean;
import com.lorrenia.livelib.bean.LiveDataBean;
import com.lorrenia.livelib.bean.LiveDrawerListResponse;
import com.lorrenia.livelib.bean.LiveFinishInfoRoot;
import com.lorrenia.livelib.bean.LiveIndexConfigResponse;
import com.lorrenia.livelib.bean.LiveLevelBean;
import com.lorrenia.livelib.bean.LiveLevelTaskBean;
import com.lorrenia.livelib.bean.LiveLyricInfoResponse;
import com.lorrenia.livelib.bean.LiveLyricNotifyBean;
import com.lorrenia.livelib.bean.LiveModelResponse;
import com.lorrenia.livelib.bean.LiveParticipantBean;
import com.lorrenia.livelib.bean.LiveParticipantResponseBean;
import com.lorrenia.livelib.bean.LivePkFriendsResponse;
import com.lorrenia.livelib.bean.LivePkGiftTopRankBean;
import com.lorrenia.livelib.bean.LivePkGuideTextBean;
import com.lorrenia.livelib.bean.LivePkPunishPropsChooseRequest;
import com.lorrenia.livelib.bean.LivePkPunishPropsResponse;
import com.lorrenia.livelib.bean.LivePkSegmentBean;
import com.lorrenia.livelib.bean.LivePkSegmentRequest;
import com.lorrenia.livelib.bean.LivePkTopGiftResponse;
import com.lorrenia.livelib.bean.LiveRandomPkInfoBean;
import com.lorrenia.livelib.bean.LiveRoomBean;
import com.lorrenia.livelib.bean.LiveRoomRankBean;
import com.lorrenia.livelib.bean.LiveStartRequest;
import com.lorrenia.livelib.bean.LiveStatusResponse;
import com.lorrenia.livelib.bean.LiveStopRequest;
import com.lorrenia.livelib.bean.LiveStreamInfoRequest;
import com.lorrenia.livelib.bean.LiveStreamInfoResponse;
import com.lorrenia.livelib.bean.LiveVideoCallDeleteListBean;
import com.lorrenia.livelib.bean.LiveVideoQualityBean;
import com.lorrenia.livelib.bean.MultiLiveIdRep;
import com.lorrenia.livelib.bean.MultiLiveIdReq;
import com.lorrenia.livelib.bean.PkConfigBean;
import com.lorrenia.livelib.bean.RoomUserProfileBean;
import com.lorrenia.quasato.general.bean.UploadFileBean;
import com.lorrenia.quasato.general.bean.UserProfileBean;
import com.lorrenia.quasato.online.bean.BiddingBean;
import com.lorrenia.quasato.online.bean.BiddingResponseBean;
import com.lorrenia.quasato.online.bean.GuardianBean;
import com.lorrenia.quasato.online.bean.PartyRankingList;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.List;

/**
 * Each method maps one server path to a typed reply. Overloads that share a name either add keys
 * to the same path or take a caller-built address.
 */
public interface ApiService {

    @retrofit2.b.f(a = "/live/online")
    io.reactivex.q<LiveDataBean> getLiveDataBean(@retrofit2.b.t(a = "v2") int v2);

    /**
     * No fixed path, so the caller supplies the whole address. Keep it distinct from the
     * /live/online overloads, which fill in v2, page and is_full themselves.
     */
    @retrofit2.b.f
    io.reactivex.q<LiveDataBean> getLiveDataBean(@retrofit2.b.x String url);

    /**
     * Same path as the single-argument overload. page and is_full are added as extra keys, and all
     * three ints are sent unchanged.
     */
    @retrofit2.b.f(a = "/live/online")
    io.reactivex.q<LiveDataBean> getLiveDataBean(@retrofit2.b.t(a = "v2") int v2, @retrofit2.b.t(a = "page") int page, @retrofit2.b.t(a = "is_full") int full);

    /**
     * Coordinates are doubles sent under lat and lon next to the same v2, page and is_full ints as
     * /live/online.
     */
    @retrofit2.b.f(a = "/live/nearby")
    io.reactivex.q<LiveDataBean> getLiveNearByDataBean(@retrofit2.b.t(a = "v2") int v2, @retrofit2.b.t(a = "page") int page, @retrofit2.b.t(a = "lat") double latitude, @retrofit2.b.t(a = "lon") double longitude, @retrofit2.b.t(a = "is_full") int full);

    /**
     * user_id is placed into the path. The other keys here are sent as separate name=value pairs.
     */
    @retrofit2.b.f(a = "/live/live/{user_id}")
    io.reactivex.q<LiveRoomBean> getLiveRoomInfo(@retrofit2.b.s(a = "user_id") long user_id);

    /**
     * Room and user ids are longs, and stream_type is a free-form String that is not checked here.
     */
    @retrofit2.b.f(a = "/user/update-stream-token")
    io.reactivex.q<BaseResponse> updateStreamToken(@retrofit2.b.t(a = "room_id") long room_id, @retrofit2.b.t(a = "user_id") long user_id, @retrofit2.b.t(a = "stream_type") String streamType);

    @retrofit2.b.o(a = "/live/live/alive")
    io.reactivex.q<KeepAliveResponse> keepAlive(@retrofit2.b.a_2 KeepAliveRequest keepAliveRequestBody);

    @retrofit2.b.f(a = "/live/live/status")
    io.reactivex.q<LiveStatusResponse> getLiveStatus(@retrofit2.b.t(a = "live_id") long live_id);

    /**
     * The key strings are sent exactly as spelled, including manufacor and support_protocal.
     * Editing one changes what the server receives.
     */
    @retrofit2.b.f(a = "/live/live/pre")
    io.reactivex.q<LiveModelResponse> livePrepare(@retrofit2.b.t(a = "live_name") String live_name, @retrofit2.b.t(a = "device") String device, @retrofit2.b.t(a = "manufacor") String manufacturer, @retrofit2.b.t(a = "cpu_name") String cpu_name, @retrofit2.b.t(a = "cpu_cores") int cpu_cores, @retrofit2.b.t(a = "cpu_freq") int cpu_freq, @retrofit2.b.t(a = "support_protocal") String protocal);

    /**
     * live_id fills the path segment, while the protocol string goes out under support_protocal.
     */
    @retrofit2.b.f(a = "/live/connect/get-connection-list/{live_id}")
    io.reactivex.q<LiveParticipantResponseBean> getParticipants(@retrofit2.b.s(a = "live_id") long live_id, @retrofit2.b.t(a = "support_protocal") String protocal);

    /**
     * The value of the parameter named protocal goes out under the key live_type, not
     * support_protocal as in getParticipants; match keys by the annotation string, not the Java
     * name.
     */
    @retrofit2.b.f(a = "/live/live/get-new-live-stream-info")
    io.reactivex.q<CreateStreamInfoResponse> createNewLiveStreamInfo(@retrofit2.b.t(a = "live_id") long live_id, @retrofit2.b.t(a = "live_type") String protocal);

    @retrofit2.b.o(a = "/live/stream/info")
    io.reactivex.q<BaseResponse> submitStreamInfo(@retrofit2.b.a_2 LiveStreamInfoRequest requestBody);

    /**
     * Accepting and dropping a participant share the LiveParticipantBean body and differ only by
     * path.
     */
    @retrofit2.b.o(a = "/live/connect/accept-connection/{live_id}")
    io.reactivex.q<retrofit2.l<Void>> addParticipant(@retrofit2.b.s(a = "live_id") long live_id, @retrofit2.b.a_2 LiveParticipantBean body);

    @retrofit2.b.o(a = "/live/connect/drop-connection/{live_id}")
    io.reactivex.q<retrofit2.l<Void>> removeParticipant(@retrofit2.b.s(a = "live_id") long live_id, @retrofit2.b.a_2 LiveParticipantBean body);

    /**
     * The int named mode is sent under the key background, alongside the quality body.
     */
    @retrofit2.b.o(a = "/live/quality/update")
    io.reactivex.q<retrofit2.l<Void>> updateLiveQuality(@retrofit2.b.t(a = "background") int mode, @retrofit2.b.a_2 LiveVideoQualityBean body);

    @retrofit2.b.o(a = "/live/live/start")
    io.reactivex.q<BaseResponse> liveStart(@retrofit2.b.a_2 LiveStartRequest body);

    @retrofit2.b.f(a = "/live/live/stream-info")
    io.reactivex.q<LiveStreamInfoResponse> getLiveStreamInfoByUser(@retrofit2.b.t(a = "user_id") String userId);

    @retrofit2.b.o(a = "/live/live/stop")
    io.reactivex.q<BaseResponse> stopLive(@retrofit2.b.a_2 LiveStopRequest finishLiveRequestBody);

    @retrofit2.b.o(a = "/live/role/add")
    io.reactivex.q<BaseResponse> addLiveAdmin(@retrofit2.b.a_2 LiveAdminRequest req);

    @retrofit2.b.o(a = "/live/role/del")
    io.reactivex.q<BaseResponse> delLiveAdmin(@retrofit2.b.a_2 LiveAdminRequest req);

    @retrofit2.b.f(a = "/live/ranking/my-rank")
    io.reactivex.q<LiveRoomRankBean> getAnchorRank(@retrofit2.b.t(a = "user_id") String userId);

    @retrofit2.b.f(a = "/live/role/list")
    io.reactivex.q<LiveAdminListResponse> getLiveAdminList(@retrofit2.b.t(a = "room_id") long roomId);

    /**
     * The body is the id list itself, and the reply is a list of UserModel. An empty list is sent
     * as-is, with no guard here.
     */
    @retrofit2.b.o(a = "/app/user-info")
    io.reactivex.q<List<UserModel>> getBatchUserInfo(@retrofit2.b.a_2 List<Long> user_ids);

    @retrofit2.b.f(a = "/users/profile/{user_id}")
    io.reactivex.q<UserProfileBean> getUserProfile(@retrofit2.b.s(a = "language") String language, @retrofit2.b.s(a = "density") String density, @retrofit2.b.s(a = "user_id") String uid);

    @retrofit2.b.k(a = "OpApiName:songs_addition")
    @retrofit2.b.f(a = "/songs/{song_id}/addition")
    io.reactivex.q<GetUserSongResponse> getSongs(@retrofit2.b.s(a = "language") String language, @retrofit2.b.s(a = "density") String density, @retrofit2.b.s(a = "song_id") String song_id, @retrofit2.b.t(a = "business_type") int business_type, @retrofit2.b.t(a = "media_type") String media_type, @retrofit2.b.t(a = "start_recording_id") String start_recording_id, @retrofit2.b.t(a = "exclude_song_map") int exclude_song_map);

    @retrofit2.b.f(a = "/live/photo/get-upload-url")
    io.reactivex.q<CoverListBean> getLiveRoomCoverUploadUrls();

    @retrofit2.b.f(a = "/live/user/{user_id}/photo")
    io.reactivex.q<CoverImage> getCoverImage(@retrofit2.b.s(a = "user_id") String userId);

    @retrofit2.b.o(a = "/live/photo/success")
    io.reactivex.q<CoverSuccessBean> postLiveRoomCoverSuccess(@retrofit2.b.t(a = "user_id") long userId);

    @retrofit2.b.f(a = "/ktv/logs/get-upload-log")
    io.reactivex.q<UploadFileBean> getUploadLogUrl(@retrofit2.b.t(a = "name") String name);

    @retrofit2.b.f(a = "/live/connect/list/wait/{live_id}")
    io.reactivex.q<LiveConnectUserBean> getLiveConnectList(@retrofit2.b.s(a = "live_id") long roomId);

    /**
     * roomId fills the live_id path segment and userId picks the entry to remove. batch-delete
     * below takes a list body instead.
     */
    @retrofit2.b.f(a = "/live/connect/delete/{live_id}")
    io.reactivex.q<EmptyResponse> getLiveConnectDelete(@retrofit2.b.s(a = "live_id") long roomId, @retrofit2.b.t(a = "user_id") long userId);

    @retrofit2.b.f(a = "/live/connect/list/audience/{live_id}")
    io.reactivex.q<LiveConnectUserBean> getLiveConnectAudience(@retrofit2.b.s(a = "live_id") long roomId, @retrofit2.b.t(a = "page") int page);

    /**
     * The caller supplies the full address. It returns the same LiveConnectUserBean as the paged
     * audience call above.
     */
    @retrofit2.b.f
    io.reactivex.q<LiveConnectUserBean> getLiveConnectAudience(@retrofit2.b.x String url);

    @retrofit2.b.o(a = "/live/connect/add/{live_id}")
    io.reactivex.q<EmptyResponse> postLiveConnectAdd(@retrofit2.b.s(a = "live_id") long roomId, @retrofit2.b.t(a = "type") String type);

    @retrofit2.b.o(a = "/live/connect/batch-delete/{live_id}")
    io.reactivex.q<EmptyResponse> postLiveConnectDeleteList(@retrofit2.b.s(a = "live_id") long roomId, @retrofit2.b.a_2 LiveVideoCallDeleteListBean body);

    @retrofit2.b.f(a = "/live/ranking/top-rank")
    io.reactivex.q<PartyRankingList> getLiveRank(@retrofit2.b.t(a = "type") String type, @retrofit2.b.t(a = "time") String date, @retrofit2.b.t(a = "page") int page, @retrofit2.b.t(a = "user_id") String user_id);

    /**
     * The caller supplies the full address and gets the same PartyRankingList type as getLiveRank.
     */
    @retrofit2.b.f
    io.reactivex.q<PartyRankingList> getLiveRankMore(@retrofit2.b.x String url);

    @retrofit2.b.f(a = "/live/ranking/star/{user_id}")
    io.reactivex.q<PartyRankingList> rankLiveRoom(@retrofit2.b.s(a = "user_id") long user_id, @retrofit2.b.t(a = "type") String type, @retrofit2.b.t(a = "time") String date, @retrofit2.b.t(a = "page") int page);

    /**
     * Same path as rankLiveRoom, with an added live_id key between user_id and type.
     */
    @retrofit2.b.f(a = "/live/ranking/star/{user_id}")
    io.reactivex.q<PartyRankingList> rankLiveRoomFinishTopGift(@retrofit2.b.s(a = "user_id") long user_id, @retrofit2.b.t(a = "live_id") long live_id, @retrofit2.b.t(a = "type") String type, @retrofit2.b.t(a = "time") String date, @retrofit2.b.t(a = "page") int page);

    /**
     * The caller supplies the full address and gets the same PartyRankingList type as
     * rankLiveRoom.
     */
    @retrofit2.b.f
    io.reactivex.q<PartyRankingList> rankLiveRoomMore(@retrofit2.b.x String url);

    /**
     * liveUid fills the path segment. The same placeholder name is used by getLiveRoomGuardian.
     */
    @retrofit2.b.o(a = "/live/{liveUid}/bidding")
    io.reactivex.q<BiddingResponseBean> postLiveRoomBidding(@retrofit2.b.s(a = "liveUid") long liveUid, @retrofit2.b.a_2 BiddingBean biddingBean);

    @retrofit2.b.f(a = "/live/{liveUid}/guardian")
    io.reactivex.q<GuardianBean> getLiveRoomGuardian(@retrofit2.b.s(a = "liveUid") long liveUid);

    @retrofit2.b.f(a = "/live/end/info")
    io.reactivex.q<LiveFinishInfoRoot> getLiveEndInfo(@retrofit2.b.t(a = "live_id") long live_id);

    @retrofit2.b.f(a = "/live/user/starter-task")
    io.reactivex.q<LiveLevelTaskBean> getLiveBrocadcasterLevelTask(@retrofit2.b.t(a = "user_id") String user_id);

    @retrofit2.b.f(a = "/live/user/broadcaster-info")
    io.reactivex.q<LiveAnchorInfoBean> getLiveBrocadcasterInfo(@retrofit2.b.t(a = "user_id") String user_id);

    @retrofit2.b.f(a = "/live/user/broadcaster-level")
    io.reactivex.q<LiveLevelBean> getLiveBrocadcasterLevel(@retrofit2.b.t(a = "user_id") String user_id);

    /**
     * Calls with the /live-go-service-v1 prefix form a separate path family from the plain /live
     * ones. Both resolve against the same base address.
     */
    @retrofit2.b.f(a = "/live-go-service-v1/live/get-sticker-panel-info")
    io.reactivex.q<LivePkPunishPropsResponse> getStickerPanelInfo(@retrofit2.b.t(a = "pk_id") String pk_id);

    /**
     * roomId is a boxed Long, so a null argument compiles.
     */
    @retrofit2.b.f(a = "/live-go-service-v1/live/getdrawerinfos")
    io.reactivex.q<LiveDrawerListResponse> getDrawerInfos(@retrofit2.b.t(a = "live_id") Long roomId);

    @retrofit2.b.f(a = "/live/live/live-index-config")
    io.reactivex.q<LiveIndexConfigResponse> getLiveIndexConfig();

    @retrofit2.b.f(a = "/live/pk/get-pk-list")
    io.reactivex.q<LivePkFriendsResponse> getLivePkUserList();

    /**
     * The five pk-queue calls from here on all take a boxed Long, so null compiles. The primitive
     * long room ids elsewhere cannot be null.
     */
    @retrofit2.b.f(a = "/live/pk/get-random-info")
    io.reactivex.q<LiveRandomPkInfoBean> getRandomPkInfo(@retrofit2.b.t(a = "live_id") Long roomId);

    @retrofit2.b.f(a = "/live/pk/join")
    io.reactivex.q<LiveRandomPkInfoBean> joinRandomPkQueue(@retrofit2.b.t(a = "live_id") Long roomId);

    @retrofit2.b.f(a = "/live/pk/leave")
    io.reactivex.q<LiveRandomPkInfoBean> leaveRandomPkQueue(@retrofit2.b.t(a = "live_id") Long roomId);

    /**
     * This method name says search queue but its path is /live/pk/invite; search by path, not by
     * name.
     */
    @retrofit2.b.f(a = "/live/pk/invite")
    io.reactivex.q<LiveRandomPkInfoBean> joinRandomPkSearchQueue(@retrofit2.b.t(a = "live_id") Long roomId);

    /**
     * This method name says search queue but its path is /live/pk/cancel; it pairs with
     * joinRandomPkSearchQueue.
     */
    @retrofit2.b.f(a = "/live/pk/cancel")
    io.reactivex.q<LiveRandomPkInfoBean> leaveRandomPkSearchQueue(@retrofit2.b.t(a = "live_id") Long roomId);

    @retrofit2.b.f(a = "/live/live/get-category-hot-live")
    io.reactivex.q<LiveDataBean> getLiveCategoryDataBean(@retrofit2.b.t(a = "category") String category);

    /**
     * pageSize is camelCase on the wire while the other keys are snake_case; keep the exact
     * spelling.
     */
    @retrofit2.b.f(a = "/live-go-service-v1/feed/live")
    io.reactivex.q<LiveDataBean.LiveData> getLiveCategoryData(@retrofit2.b.t(a = "type") String category, @retrofit2.b.t(a = "page") int page, @retrofit2.b.t(a = "pageSize") int pageSize);

    /**
     * Same path as getLiveCategoryData. The only difference is the extra source key.
     */
    @retrofit2.b.f(a = "/live-go-service-v1/feed/live")
    io.reactivex.q<LiveDataBean.LiveData> getLiveFollowCategoryData(@retrofit2.b.t(a = "type") String category, @retrofit2.b.t(a = "page") int page, @retrofit2.b.t(a = "pageSize") int pageSize, @retrofit2.b.t(a = "source") String source);

    @retrofit2.b.f(a = "/live/pk/get-pk-top")
    io.reactivex.q<LivePkGiftTopRankBean> getPkGiftTopRank(@retrofit2.b.t(a = "live_id") long live_id, @retrofit2.b.t(a = "target_live_id") long target_live_id, @retrofit2.b.t(a = "pk_id") String pk_id);

    @retrofit2.b.f(a = "/live/pk/get-pk-ranking")
    io.reactivex.q<LivePkTopGiftResponse> getLivePkRankList(@retrofit2.b.t(a = "live_id") long live_id, @retrofit2.b.t(a = "pk_id") String pk_id, @retrofit2.b.t(a = "page") int page);

    @retrofit2.b.f(a = "/live-go-service-v1/live/get-random-pk-open-time")
    io.reactivex.q<LiveRandomPkInfoBean> getNextRandomPkInfo();

    @retrofit2.b.f(a = "/live-go-service-v1/live/get-pk-list")
    io.reactivex.q<LivePkFriendsResponse> getPkListByType(@retrofit2.b.t(a = "type") String type);

    /**
     * live_id is a String here, unlike the long and Long room ids used by most other calls.
     */
    @retrofit2.b.f(a = "/live-go-service-v1/live/get-pk-requests")
    io.reactivex.q<LivePkFriendsResponse> getPkInviteListByType(@retrofit2.b.t(a = "type") String type, @retrofit2.b.t(a = "live_id") String live_id);

    /**
     * The argument named live_id is sent under the key user_id, like getAnchorTaskReward and
     * getAnchorTaskDetail.
     */
    @retrofit2.b.f(a = "/live-go-service-v1/live/get-live-task-entrance")
    io.reactivex.q<LiveAnchorTaskResponse> getAnchorTask(@retrofit2.b.t(a = "user_id") String live_id);

    @retrofit2.b.o(a = "/live-go-service-v1/live/set-live-song-info")
    io.reactivex.q<EmptyResponse> setLiveSongInfo(@retrofit2.b.a_2 LiveLyricNotifyBean liveLyricNotifyBean);

    /**
     * live_id is a boxed Long here, while getLiveEndInfo and getLiveStatus take a primitive long.
     */
    @retrofit2.b.f(a = "/live-go-service-v1/live/get-live-song-info")
    io.reactivex.q<LiveLyricInfoResponse> getLiveSongInfo(@retrofit2.b.t(a = "live_id") Long live_id);

    @retrofit2.b.o(a = "/live-go-service-v1/live/multi-live-status")
    io.reactivex.q<MultiLiveIdRep> checkMultiLiveStatus(@retrofit2.b.a_2 MultiLiveIdReq multiLiveIdReq);

    @retrofit2.b.o(a = "/live-go-service-v1/live/change-pk-config")
    io.reactivex.q<EmptyResponse> changePkConfig(@retrofit2.b.a_2 PkConfigBean pkConfigBean);

    @retrofit2.b.o(a = "/live-go-service-v1/live/choose-pk-sticker")
    io.reactivex.q<BaseResponse> choosePkSticker(@retrofit2.b.a_2 LivePkPunishPropsChooseRequest livePkPunishPropsChooseRequest);

    /**
     * Both keys are as written: the argument named live_id is sent as user_id, and level is passed
     * through unchanged.
     */
    @retrofit2.b.f(a = "/live-go-service-v1/live/get-live-task-reward")
    io.reactivex.q<LiveAnchorTaskRewardResponse> getAnchorTaskReward(@retrofit2.b.t(a = "user_id") String live_id, @retrofit2.b.t(a = "level") int level);

    @retrofit2.b.f(a = "/live-go-service-v1/live/get-live-task-info")
    io.reactivex.q<LiveAnchorTaskResponse> getAnchorTaskDetail(@retrofit2.b.t(a = "user_id") String live_id);

    @retrofit2.b.o(a = "/live-go-service-v1/live/get-live-task-box-reward")
    io.reactivex.q<LiveAnchorTaskRewardResponse> getAnchorTaskBoxReward(@retrofit2.b.a_2 LiveBoxRewardRequest body);

    @retrofit2.b.f(a = "/live-go-service-v1/live/guide-copywriter")
    io.reactivex.q<LivePkGuideTextBean> getPkGuideText();

    /**
     * uid and type are Strings, while room_id is a primitive long and cannot be null.
     */
    @retrofit2.b.f(a = "/live-go-service-v1/user/user-profile")
    io.reactivex.q<RoomUserProfileBean> getRoomUserProfile(@retrofit2.b.t(a = "user_id") String uid, @retrofit2.b.t(a = "room_type") String type, @retrofit2.b.t(a = "room_id") long room_id);

    @retrofit2.b.o(a = "/live-go-service-v1/user/get-user-segment")
    io.reactivex.q<LivePkSegmentBean> getUserPkSegment(@retrofit2.b.a_2 LivePkSegmentRequest livePkSegmentRequest);

    /**
     * No arguments, so nothing in this call names a room or user; cancelRandomPk below has the
     * same shape.
     */
    @retrofit2.b.o(a = "/live-go-service-v1/live/match-random-pk")
    io.reactivex.q<EmptyResponse> startRandomPk();

    @retrofit2.b.o(a = "/live-go-service-v1/live/cancel-match-random-pk")
    io.reactivex.q<EmptyResponse> cancelRandomPk();
}
