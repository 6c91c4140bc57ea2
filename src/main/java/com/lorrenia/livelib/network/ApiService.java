/*
 * Declares the Retrofit HTTP endpoints that the live-streaming module calls: room feeds, stream
 * setup and keep-alive, co-host connections, admins, rankings, bidding, PK matching and stickers,
 * anchor tasks and user profiles. Retrofit builds the implementation from the annotations, and
 * each method maps to exactly one request whose path, query keys and body come from its
 * annotations. Every method returns an RxJava Observable that sends its request when subscribed,
 * so subscribing twice sends the request twice. Responses decode into typed beans, BaseResponse,
 * EmptyResponse or a raw retrofit2 Response, and any order of calls is left to the callers.
 */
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
import com.lorrenia.quasato.ktv.bean.GuardianBean;
import com.lorrenia.quasato.online.bean.PartyRankingList;
import com.lorrenia.quasato.user.model.UserModel;

import java.util.List;

/**
 * Paths beginning with a slash resolve against the host root of the Retrofit base URL, so any path
 * segment in the base URL is dropped and both the /live and /live-go-service-v1 prefixes are taken
 * from the host root.
 */
public interface ApiService {

    /**
     * The v2 argument is a primitive int, so it is always sent; for example getLiveDataBean(1)
     * requests /live/online?v2=1.
     */
    @retrofit2.http.GET("/live/online")
    io.reactivex.Observable<LiveDataBean> getLiveDataBean(@retrofit2.http.Query("v2") int v2);

    @retrofit2.http.GET
    io.reactivex.Observable<LiveDataBean> getLiveDataBean(@retrofit2.http.Url String url);

    /**
     * Same endpoint as the single-query overload, with page and is_full added; the is_full key
     * takes its value from the parameter named full.
     */
    @retrofit2.http.GET("/live/online")
    io.reactivex.Observable<LiveDataBean> getLiveDataBean(@retrofit2.http.Query("v2") int v2, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("is_full") int full);

    /**
     * Doubles are written with their plain string form, so a latitude of 1.5 and a longitude of
     * 2.25 go out as lat=1.5&lon=2.25.
     */
    @retrofit2.http.GET("/live/nearby")
    io.reactivex.Observable<LiveDataBean> getLiveNearByDataBean(@retrofit2.http.Query("v2") int v2, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("lat") double latitude, @retrofit2.http.Query("lon") double longitude, @retrofit2.http.Query("is_full") int full);

    /**
     * The long user id is substituted into the {user_id} placeholder, giving for example
     * /live/live/42 for id 42.
     */
    @retrofit2.http.GET("/live/live/{user_id}")
    io.reactivex.Observable<LiveRoomBean> getLiveRoomInfo(@retrofit2.http.Path("user_id") long user_id);

    /**
     * A GET with three query keys; a null streamType drops the stream_type key instead of sending
     * an empty value.
     */
    @retrofit2.http.GET("/user/update-stream-token")
    io.reactivex.Observable<BaseResponse> updateStreamToken(@retrofit2.http.Query("room_id") long room_id, @retrofit2.http.Query("user_id") long user_id, @retrofit2.http.Query("stream_type") String streamType);

    /**
     * The request object is serialized into the POST body by whatever converter factory the
     * Retrofit instance was built with.
     */
    @retrofit2.http.POST("/live/live/alive")
    io.reactivex.Observable<KeepAliveResponse> keepAlive(@retrofit2.http.Body KeepAliveRequest keepAliveRequestBody);

    @retrofit2.http.GET("/live/live/status")
    io.reactivex.Observable<LiveStatusResponse> getLiveStatus(@retrofit2.http.Query("live_id") long live_id);

    /**
     * The query keys are sent exactly as the strings spell them, including manufacor and
     * support_protocal, so renaming the Java parameters is harmless, but editing the strings
     * changes what the server receives.
     */
    @retrofit2.http.GET("/live/live/pre")
    io.reactivex.Observable<LiveModelResponse> livePrepare(@retrofit2.http.Query("live_name") String live_name, @retrofit2.http.Query("device") String device, @retrofit2.http.Query("manufacor") String manufacturer, @retrofit2.http.Query("cpu_name") String cpu_name, @retrofit2.http.Query("cpu_cores") int cpu_cores, @retrofit2.http.Query("cpu_freq") int cpu_freq, @retrofit2.http.Query("support_protocal") String protocal);

    /**
     * Uses the same support_protocal key as livePrepare, so both calls must be given a matching
     * protocol string for the server to agree.
     */
    @retrofit2.http.GET("/live/connect/get-connection-list/{live_id}")
    io.reactivex.Observable<LiveParticipantResponseBean> getParticipants(@retrofit2.http.Path("live_id") long live_id, @retrofit2.http.Query("support_protocal") String protocal);

    /**
     * The live_type key is filled from the parameter named protocal.
     */
    @retrofit2.http.GET("/live/live/get-new-live-stream-info")
    io.reactivex.Observable<CreateStreamInfoResponse> createNewLiveStreamInfo(@retrofit2.http.Query("live_id") long live_id, @retrofit2.http.Query("live_type") String protocal);

    @retrofit2.http.POST("/live/stream/info")
    io.reactivex.Observable<BaseResponse> submitStreamInfo(@retrofit2.http.Body LiveStreamInfoRequest requestBody);

    /**
     * Declaring Response<Void> means no body is decoded, and the RxJava adapter delivers non-2xx
     * replies through onNext rather than onError, so callers must check isSuccessful themselves.
     */
    @retrofit2.http.POST("/live/connect/accept-connection/{live_id}")
    io.reactivex.Observable<retrofit2.Response<Void>> addParticipant(@retrofit2.http.Path("live_id") long live_id, @retrofit2.http.Body LiveParticipantBean body);

    /**
     * Same contract as addParticipant: only network failures reach onError, and HTTP errors arrive
     * as a Response whose status must be checked.
     */
    @retrofit2.http.POST("/live/connect/drop-connection/{live_id}")
    io.reactivex.Observable<retrofit2.Response<Void>> removeParticipant(@retrofit2.http.Path("live_id") long live_id, @retrofit2.http.Body LiveParticipantBean body);

    /**
     * Sends both a query key and a body; the background key carries the int parameter named mode.
     */
    @retrofit2.http.POST("/live/quality/update")
    io.reactivex.Observable<retrofit2.Response<Void>> updateLiveQuality(@retrofit2.http.Query("background") int mode, @retrofit2.http.Body LiveVideoQualityBean body);

    /**
     * The start request is POSTed as a body and answered with the shared BaseResponse wrapper.
     */
    @retrofit2.http.POST("/live/live/start")
    io.reactivex.Observable<BaseResponse> liveStart(@retrofit2.http.Body LiveStartRequest body);

    @retrofit2.http.GET("/live/live/stream-info")
    io.reactivex.Observable<LiveStreamInfoResponse> getLiveStreamInfoByUser(@retrofit2.http.Query("user_id") String userId);

    /**
     * Stop request is POSTed as a body, mirroring liveStart.
     */
    @retrofit2.http.POST("/live/live/stop")
    io.reactivex.Observable<BaseResponse> stopLive(@retrofit2.http.Body LiveStopRequest finishLiveRequestBody);

    /**
     * Adding and removing an admin share one request type; only the path decides which happens.
     */
    @retrofit2.http.POST("/live/role/add")
    io.reactivex.Observable<BaseResponse> addLiveAdmin(@retrofit2.http.Body LiveAdminRequest req);

    @retrofit2.http.POST("/live/role/del")
    io.reactivex.Observable<BaseResponse> delLiveAdmin(@retrofit2.http.Body LiveAdminRequest req);

    @retrofit2.http.GET("/live/ranking/my-rank")
    io.reactivex.Observable<LiveRoomRankBean> getAnchorRank(@retrofit2.http.Query("user_id") String userId);

    @retrofit2.http.GET("/live/role/list")
    io.reactivex.Observable<LiveAdminListResponse> getLiveAdminList(@retrofit2.http.Query("room_id") long roomId);

    /**
     * The id list is serialized as the body, so one POST fetches several users and the reply is
     * decoded straight into a list.
     */
    @retrofit2.http.POST("/app/user-info")
    io.reactivex.Observable<List<UserModel>> getBatchUserInfo(@retrofit2.http.Body List<Long> user_ids);

    /**
     * The String uid is URL-encoded into the path segment, so characters like a slash are escaped
     * instead of adding path segments.
     */
    @retrofit2.http.GET("/users/profile/{user_id}")
    io.reactivex.Observable<UserProfileBean> getUserProfile(@retrofit2.http.Path("user_id") String uid, @retrofit2.http.Query("language") String language, @retrofit2.http.Query("density") String density);

    /**
     * The fixed OpApiName header is attached to every call of this method only; the order of the
     * two annotations does not matter.
     */
    @retrofit2.http.Headers("OpApiName:songs_addition")
    @retrofit2.http.GET("/songs/{song_id}/addition")
    io.reactivex.Observable<GetUserSongResponse> getSongs(@retrofit2.http.Path("song_id") String song_id, @retrofit2.http.Query("business_type") int business_type, @retrofit2.http.Query("media_type") String media_type, @retrofit2.http.Query("start_recording_id") String start_recording_id, @retrofit2.http.Query("exclude_song_map") int exclude_song_map);

    /**
     * Takes no arguments; the response bean carries the upload URLs.
     */
    @retrofit2.http.GET("/live/photo/get-upload-url")
    io.reactivex.Observable<CoverListBean> getLiveRoomCoverUploadUrls();

    @retrofit2.http.GET("/live/user/{user_id}/photo")
    io.reactivex.Observable<CoverImage> getCoverImage(@retrofit2.http.Path("user_id") String userId);

    @retrofit2.http.POST("/live/photo/success")
    io.reactivex.Observable<CoverSuccessBean> postLiveRoomCoverSuccess(@retrofit2.http.Query("user_id") long userId);

    @retrofit2.http.GET("/ktv/logs/get-upload-log")
    io.reactivex.Observable<UploadFileBean> getUploadLogUrl(@retrofit2.http.Query("name") String name);

    @retrofit2.http.GET("/live/connect/list/wait/{live_id}")
    io.reactivex.Observable<LiveConnectUserBean> getLiveConnectList(@retrofit2.http.Path("live_id") long roomId);

    /**
     * Despite the delete path, this is a GET that names the room in the path and the user in the
     * user_id query.
     */
    @retrofit2.http.GET("/live/connect/delete/{live_id}")
    io.reactivex.Observable<EmptyResponse> getLiveConnectDelete(@retrofit2.http.Path("live_id") long roomId, @retrofit2.http.Query("user_id") long userId);

    @retrofit2.http.GET("/live/connect/list/audience/{live_id}")
    io.reactivex.Observable<LiveConnectUserBean> getLiveConnectAudience(@retrofit2.http.Path("live_id") long roomId, @retrofit2.http.Query("page") int page);

    @retrofit2.http.GET
    io.reactivex.Observable<LiveConnectUserBean> getLiveConnectAudience(@retrofit2.http.Url String url);

    @retrofit2.http.POST("/live/connect/add/{live_id}")
    io.reactivex.Observable<EmptyResponse> postLiveConnectAdd(@retrofit2.http.Path("live_id") long roomId, @retrofit2.http.Query("type") String type);

    /**
     * The users to remove go in one body object, so a single request covers the whole batch.
     */
    @retrofit2.http.POST("/live/connect/batch-delete/{live_id}")
    io.reactivex.Observable<EmptyResponse> postLiveConnectDeleteList(@retrofit2.http.Path("live_id") long roomId, @retrofit2.http.Body LiveVideoCallDeleteListBean body);

    /**
     * The time key carries the value passed as date, and user_id is a String here, unlike the long
     * ids used in the path-based rank calls.
     */
    @retrofit2.http.GET("/live/ranking/top-rank")
    io.reactivex.Observable<PartyRankingList> getLiveRank(@retrofit2.http.Query("type") String type, @retrofit2.http.Query("time") String date, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("user_id") String user_id);

    @retrofit2.http.GET
    io.reactivex.Observable<PartyRankingList> getLiveRankMore(@retrofit2.http.Url String url);

    /**
     * Shares its path with rankLiveRoomFinishTopGift; the two differ only in whether a live_id key
     * is sent, so the caller picks the variant.
     */
    @retrofit2.http.GET("/live/ranking/star/{user_id}")
    io.reactivex.Observable<PartyRankingList> rankLiveRoom(@retrofit2.http.Path("user_id") long user_id, @retrofit2.http.Query("type") String type, @retrofit2.http.Query("time") String date, @retrofit2.http.Query("page") int page);

    /**
     * Adds live_id to the same star ranking request, narrowing it to one broadcast; for example
     * user 7 and live 9 request /live/ranking/star/7?live_id=9 followed by type, time and page.
     */
    @retrofit2.http.GET("/live/ranking/star/{user_id}")
    io.reactivex.Observable<PartyRankingList> rankLiveRoomFinishTopGift(@retrofit2.http.Path("user_id") long user_id, @retrofit2.http.Query("live_id") long live_id, @retrofit2.http.Query("type") String type, @retrofit2.http.Query("time") String date, @retrofit2.http.Query("page") int page);

    @retrofit2.http.GET
    io.reactivex.Observable<PartyRankingList> rankLiveRoomMore(@retrofit2.http.Url String url);

    /**
     * The bid is POSTed as a body to a path built from the numeric liveUid.
     */
    @retrofit2.http.POST("/live/{liveUid}/bidding")
    io.reactivex.Observable<BiddingResponseBean> postLiveRoomBidding(@retrofit2.http.Path("liveUid") long liveUid, @retrofit2.http.Body BiddingBean biddingBean);

    @retrofit2.http.GET("/live/{liveUid}/guardian")
    io.reactivex.Observable<GuardianBean> getLiveRoomGuardian(@retrofit2.http.Path("liveUid") long liveUid);

    @retrofit2.http.GET("/live/end/info")
    io.reactivex.Observable<LiveFinishInfoRoot> getLiveEndInfo(@retrofit2.http.Query("live_id") long live_id);

    /**
     * The three broadcaster queries below all send user_id as a String query key and differ only
     * in path and response type.
     */
    @retrofit2.http.GET("/live/user/starter-task")
    io.reactivex.Observable<LiveLevelTaskBean> getLiveBrocadcasterLevelTask(@retrofit2.http.Query("user_id") String user_id);

    @retrofit2.http.GET("/live/user/broadcaster-info")
    io.reactivex.Observable<LiveAnchorInfoBean> getLiveBrocadcasterInfo(@retrofit2.http.Query("user_id") String user_id);

    @retrofit2.http.GET("/live/user/broadcaster-level")
    io.reactivex.Observable<LiveLevelBean> getLiveBrocadcasterLevel(@retrofit2.http.Query("user_id") String user_id);

    /**
     * A null pk_id omits the key, so the server sees the request without any pk_id.
     */
    @retrofit2.http.GET("/live-go-service-v1/live/get-sticker-panel-info")
    io.reactivex.Observable<LivePkPunishPropsResponse> getStickerPanelInfo(@retrofit2.http.Query("pk_id") String pk_id);

    /**
     * roomId is a boxed Long, so passing null leaves out live_id entirely rather than sending
     * zero.
     */
    @retrofit2.http.GET("/live-go-service-v1/live/getdrawerinfos")
    io.reactivex.Observable<LiveDrawerListResponse> getDrawerInfos(@retrofit2.http.Query("live_id") Long roomId);

    @retrofit2.http.GET("/live/live/live-index-config")
    io.reactivex.Observable<LiveIndexConfigResponse> getLiveIndexConfig();

    @retrofit2.http.GET("/live/pk/get-pk-list")
    io.reactivex.Observable<LivePkFriendsResponse> getLivePkUserList();

    /**
     * This and the four queue calls after it are GETs keyed by a nullable Long live_id, and all
     * decode into LiveRandomPkInfoBean so callers can read the queue state from any of them.
     */
    @retrofit2.http.GET("/live/pk/get-random-info")
    io.reactivex.Observable<LiveRandomPkInfoBean> getRandomPkInfo(@retrofit2.http.Query("live_id") Long roomId);

    @retrofit2.http.GET("/live/pk/join")
    io.reactivex.Observable<LiveRandomPkInfoBean> joinRandomPkQueue(@retrofit2.http.Query("live_id") Long roomId);

    @retrofit2.http.GET("/live/pk/leave")
    io.reactivex.Observable<LiveRandomPkInfoBean> leaveRandomPkQueue(@retrofit2.http.Query("live_id") Long roomId);

    @retrofit2.http.GET("/live/pk/invite")
    io.reactivex.Observable<LiveRandomPkInfoBean> joinRandomPkSearchQueue(@retrofit2.http.Query("live_id") Long roomId);

    @retrofit2.http.GET("/live/pk/cancel")
    io.reactivex.Observable<LiveRandomPkInfoBean> leaveRandomPkSearchQueue(@retrofit2.http.Query("live_id") Long roomId);

    @retrofit2.http.GET("/live/live/get-category-hot-live")
    io.reactivex.Observable<LiveDataBean> getLiveCategoryDataBean(@retrofit2.http.Query("category") String category);

    /**
     * The pageSize key is camelCase, unlike the snake_case keys elsewhere, and the result is the
     * nested LiveData type rather than the outer LiveDataBean.
     */
    @retrofit2.http.GET("/live-go-service-v1/feed/live")
    io.reactivex.Observable<LiveDataBean.LiveData> getLiveCategoryData(@retrofit2.http.Query("type") String category, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("pageSize") int pageSize);

    /**
     * Same path as getLiveCategoryData with an extra source key; a null source drops it, which
     * makes the request identical to the shorter method.
     */
    @retrofit2.http.GET("/live-go-service-v1/feed/live")
    io.reactivex.Observable<LiveDataBean.LiveData> getLiveFollowCategoryData(@retrofit2.http.Query("type") String category, @retrofit2.http.Query("page") int page, @retrofit2.http.Query("pageSize") int pageSize, @retrofit2.http.Query("source") String source);

    /**
     * Takes two room ids and a PK id, so both sides of a match are named in one request.
     */
    @retrofit2.http.GET("/live/pk/get-pk-top")
    io.reactivex.Observable<LivePkGiftTopRankBean> getPkGiftTopRank(@retrofit2.http.Query("live_id") long live_id, @retrofit2.http.Query("target_live_id") long target_live_id, @retrofit2.http.Query("pk_id") String pk_id);

    @retrofit2.http.GET("/live/pk/get-pk-ranking")
    io.reactivex.Observable<LivePkTopGiftResponse> getLivePkRankList(@retrofit2.http.Query("live_id") long live_id, @retrofit2.http.Query("pk_id") String pk_id, @retrofit2.http.Query("page") int page);

    @retrofit2.http.GET("/live-go-service-v1/live/get-random-pk-open-time")
    io.reactivex.Observable<LiveRandomPkInfoBean> getNextRandomPkInfo();

    /**
     * The same type filter string selects both the PK list here and the request list in the next
     * method, which also adds a String live_id.
     */
    @retrofit2.http.GET("/live-go-service-v1/live/get-pk-list")
    io.reactivex.Observable<LivePkFriendsResponse> getPkListByType(@retrofit2.http.Query("type") String type);

    @retrofit2.http.GET("/live-go-service-v1/live/get-pk-requests")
    io.reactivex.Observable<LivePkFriendsResponse> getPkInviteListByType(@retrofit2.http.Query("type") String type, @retrofit2.http.Query("live_id") String live_id);

    /**
     * The value passed as live_id goes out under the user_id key; getAnchorTaskReward and
     * getAnchorTaskDetail do the same.
     */
    @retrofit2.http.GET("/live-go-service-v1/live/get-live-task-entrance")
    io.reactivex.Observable<LiveAnchorTaskResponse> getAnchorTask(@retrofit2.http.Query("user_id") String live_id);

    /**
     * Song state is POSTed as a body and answered with EmptyResponse, so callers get no data back,
     * only success or failure.
     */
    @retrofit2.http.POST("/live-go-service-v1/live/set-live-song-info")
    io.reactivex.Observable<EmptyResponse> setLiveSongInfo(@retrofit2.http.Body LiveLyricNotifyBean liveLyricNotifyBean);

    @retrofit2.http.GET("/live-go-service-v1/live/get-live-song-info")
    io.reactivex.Observable<LiveLyricInfoResponse> getLiveSongInfo(@retrofit2.http.Query("live_id") Long live_id);

    /**
     * Several room ids travel in one POST body, letting a single call check many rooms.
     */
    @retrofit2.http.POST("/live-go-service-v1/live/multi-live-status")
    io.reactivex.Observable<MultiLiveIdRep> checkMultiLiveStatus(@retrofit2.http.Body MultiLiveIdReq multiLiveIdReq);

    @retrofit2.http.POST("/live-go-service-v1/live/change-pk-config")
    io.reactivex.Observable<EmptyResponse> changePkConfig(@retrofit2.http.Body PkConfigBean pkConfigBean);

    @retrofit2.http.POST("/live-go-service-v1/live/choose-pk-sticker")
    io.reactivex.Observable<BaseResponse> choosePkSticker(@retrofit2.http.Body LivePkPunishPropsChooseRequest livePkPunishPropsChooseRequest);

    /**
     * The int level is always sent alongside user_id, since a primitive cannot be null.
     */
    @retrofit2.http.GET("/live-go-service-v1/live/get-live-task-reward")
    io.reactivex.Observable<LiveAnchorTaskRewardResponse> getAnchorTaskReward(@retrofit2.http.Query("user_id") String live_id, @retrofit2.http.Query("level") int level);

    @retrofit2.http.GET("/live-go-service-v1/live/get-live-task-info")
    io.reactivex.Observable<LiveAnchorTaskResponse> getAnchorTaskDetail(@retrofit2.http.Query("user_id") String live_id);

    /**
     * Unlike the other task reward call, this one POSTs a body instead of using query keys.
     */
    @retrofit2.http.POST("/live-go-service-v1/live/get-live-task-box-reward")
    io.reactivex.Observable<LiveAnchorTaskRewardResponse> getAnchorTaskBoxReward(@retrofit2.http.Body LiveBoxRewardRequest body);

    @retrofit2.http.GET("/live-go-service-v1/live/guide-copywriter")
    io.reactivex.Observable<LivePkGuideTextBean> getPkGuideText();

    /**
     * Mixes a String user id, a String room type and a primitive long room id, so room_id is
     * always present.
     */
    @retrofit2.http.GET("/live-go-service-v1/user/user-profile")
    io.reactivex.Observable<RoomUserProfileBean> getRoomUserProfile(@retrofit2.http.Query("user_id") String uid, @retrofit2.http.Query("room_type") String type, @retrofit2.http.Query("room_id") long room_id);

    @retrofit2.http.POST("/live-go-service-v1/user/get-user-segment")
    io.reactivex.Observable<LivePkSegmentBean> getUserPkSegment(@retrofit2.http.Body LivePkSegmentRequest livePkSegmentRequest);

    /**
     * Starting and cancelling random matching are bodyless POSTs with no parameters; the server
     * infers the caller, and Retrofit sends an empty body for each.
     */
    @retrofit2.http.POST("/live-go-service-v1/live/match-random-pk")
    io.reactivex.Observable<EmptyResponse> startRandomPk();

    @retrofit2.http.POST("/live-go-service-v1/live/cancel-match-random-pk")
    io.reactivex.Observable<EmptyResponse> cancelRandomPk();
}
