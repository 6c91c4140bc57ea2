/*
 * Declares, as a Retrofit interface, the HTTP endpoints for karaoke party rooms, song libraries,
 * searches, rankings, room photos and user profiles, so callers get a generated implementation
 * from a Retrofit instance instead of building requests by hand. Each method returns an RxJava
 * Observable that sends its request only when subscribed and emits the converted reply. First
 * pages are built from fixed paths plus path and query values. The @Url methods take a link the
 * caller already holds, such as a next-page link from an earlier reply, and convert it into the
 * same bean as the first page. Replies come as bare beans, as BaseResponseBean wrappers, or as
 * Response objects that keep the HTTP status.
 */
package com.lorrenia.quasato.ktv.network;

import com.lorrenia.framework.network.converter.EmptyResponse;
import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.quasato.general.bean.ArtistSongs;
import com.lorrenia.quasato.general.bean.RoomEditSongBean;
import com.lorrenia.quasato.general.bean.SearchAllBean;
import com.lorrenia.quasato.general.bean.SearchArtistsBean;
import com.lorrenia.quasato.general.bean.SearchSongsBean;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.general.bean.UploadFileBean;
import com.lorrenia.quasato.general.bean.UserAlbum;
import com.lorrenia.quasato.general.bean.UserProfileBean;
import com.lorrenia.quasato.general.bean.tweet.CoverPlayReportBean;
import com.lorrenia.quasato.general.bean.tweet.CoverPlayResponseBean;
import com.lorrenia.quasato.ktv.bean.AdminUpdateBean;
import com.lorrenia.quasato.ktv.bean.BaseRoomBean;
import com.lorrenia.quasato.ktv.bean.CoOwnerUpdateBean;
import com.lorrenia.quasato.ktv.bean.ContractSingerUpdateBean;
import com.lorrenia.quasato.ktv.bean.GiftChallengeConfigBean;
import com.lorrenia.quasato.ktv.bean.GuardianBean;
import com.lorrenia.quasato.ktv.bean.KTVBlockerList;
import com.lorrenia.quasato.ktv.bean.KTVGatewayBean;
import com.lorrenia.quasato.ktv.bean.LobbyBean;
import com.lorrenia.quasato.ktv.bean.MissionBean;
import com.lorrenia.quasato.ktv.bean.MyRoomsBean;
import com.lorrenia.quasato.ktv.bean.RoomBean;
import com.lorrenia.quasato.ktv.bean.RoomDeleteBlockerBean;
import com.lorrenia.quasato.ktv.bean.RoomExtraBean;
import com.lorrenia.quasato.ktv.bean.RoomLevelBean;
import com.lorrenia.quasato.ktv.bean.RoomListBean;
import com.lorrenia.quasato.ktv.bean.RoomModeBean;
import com.lorrenia.quasato.ktv.bean.RoomRelationBean;
import com.lorrenia.quasato.ktv.bean.SearchUserDataBean;
import com.lorrenia.quasato.ktv.bean.TaskInfoBean;
import com.lorrenia.quasato.ktv.bean.feed.PartyRankTopRoomBean;
import com.lorrenia.quasato.online.bean.BaseResponseBean;
import com.lorrenia.quasato.online.bean.BiddingBean;
import com.lorrenia.quasato.online.bean.BiddingResponseBean;
import com.lorrenia.quasato.online.bean.FamilyUserProfileBean;
import com.lorrenia.quasato.online.bean.FollowRelationBean;
import com.lorrenia.quasato.online.bean.GiftChallengeConfigReqBean;
import com.lorrenia.quasato.online.bean.KtvFamilyRoomPrivilege;
import com.lorrenia.quasato.online.bean.KtvOpenFamilyPrivilegeRequest;
import com.lorrenia.quasato.online.bean.KtvOpenFamilyPrivilegeResponse;
import com.lorrenia.quasato.online.bean.OnlineUserListResponse;
import com.lorrenia.quasato.online.bean.PartyFeedRoomEntity;
import com.lorrenia.quasato.online.bean.PartyQuickSoloEntity;
import com.lorrenia.quasato.online.bean.PartyRankingList;
import com.lorrenia.quasato.online.bean.PhotoListBean;
import com.lorrenia.quasato.online.bean.PhotoSuccessBean;
import com.lorrenia.quasato.online.bean.RoomTaskBoxRequestBean;
import com.lorrenia.quasato.online.bean.RoomTaskBoxResultBean;
import com.lorrenia.quasato.online.bean.TurntableConfig;
import com.lorrenia.quasato.online.bean.TurntableSwitch;
import com.lorrenia.voicex.bean.RoomLabelResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Every fixed path starts with '/', so it resolves against the host of the Retrofit base URL and
 * drops any path the base URL carries. The php-service-v1 or go-service-v1 prefix, or its absence,
 * therefore picks the backend route directly.
 */
public interface ApiService {
    @GET("/users/check_follow/{userId}")
    Observable<FollowRelationBean> checkFollow(@Path("userId") String userId);

    /**
     * Both values are percent-encoded into their own path segments, so a '/' inside photos does
     * not split the path. Response<Void> lets the caller check the status code while no body is
     * converted.
     */
    @DELETE("/php-service-v1/ktv/photos/room/{rid}/{photos}")
    Observable<Response<Void>> delKtvRoomAlbum(@Path("rid") long roomId, @Path("photos") String photos);

    @PATCH("/php-service-v1/ktv/songs/delete")
    Observable<Response<Void>> deleteRoomSongs(@Body RoomEditSongBean roomEditSongBean);

    /**
     * Shares its endpoint with getUserProfile; the two differ only in which bean the same reply is
     * read into.
     */
    @GET("/users/profile/{user_id}")
    Observable<FamilyUserProfileBean> getFamilyUserProfile(@Path("user_id") String userId);

    @GET("/users/profile/{user_id}")
    Observable<UserProfileBean> getUserProfile(@Path("user_id") String userId);

    @GET("/php-service-v1/ktv/room/{roomId}/access")
    Observable<RoomRelationBean> accessRoom(@Path("roomId") long roomId);

    /**
     * The whole request URL comes from the argument: a full URL replaces the base URL, while a
     * relative one resolves against it.
     */
    @GET
    Observable<ArtistSongs> ktvArtlistSongsMore(@Url String url);

    @GET
    Observable<SongList> ktvJukeboxSongLibraryMore(@Url String url);

    @PATCH("/ktv/songs/add")
    Observable<Response<Void>> addRoomSongs(@Body RoomEditSongBean roomEditSongBean);

    @GET("/ktv/recommend/room/leave")
    Observable<RoomExtraBean> getKtvRoomLeaveRecommend();

    /**
     * Same LobbyBean as the fixed-path overload below, but fetched from whatever link the caller
     * passes, for example a further page.
     */
    @GET
    Observable<LobbyBean> getKtvHotRoom(@Url String url);

    @GET("/ktv/recommend/room/hot")
    Observable<LobbyBean> getKtvHotRoom();

    /**
     * The reply is a JSON array, converted into one LobbyBean per element. Page and type are
     * primitives, so both query values are sent on every call.
     */
    @GET("/php-service-v1/ktv/recommend/feed")
    Observable<List<LobbyBean>> getKtvLobby(@Query("page") int page, @Query("type") int type);

    @GET("/php-service-v1/ktv/rooms/{rid}")
    Observable<RoomExtraBean> getKtvRoom(@Path("rid") long roomId);

    @GET("/php-service-v1/ktv/room/{rid}/mission")
    Observable<MissionBean> getKtvRoomMission(@Path("rid") long roomId);

    @GET("/go-service-v1/feed/search-room?")
    Observable<List<RoomBean>> getKtvSearchRoom(@Query("keyword") String keyword, @Query("page") int page);

    /**
     * Same endpoint as the one-argument getKtvRoom plus a sourceType query; the one-argument form
     * sends no sourceType at all.
     */
    @GET("/php-service-v1/ktv/rooms/{rid}")
    Observable<RoomExtraBean> getKtvRoom(@Path("rid") long roomId, @Query("sourceType") int sourceType);


    @GET("/php-service-v1//ktv/user/myroom/{type}")
    Observable<RoomListBean> getKtvMyRoom(@Path("type") String type);

    @GET
    Observable<RoomListBean> getKtvMyRoomAffiliated(@Url String url);

    @GET("/php-service-v1/ktv/user/myroom")
    Observable<MyRoomsBean> getKtvMyRoom();

    @GET("/php-service-v1/ktv/user/{uid}/access-history")
    Observable<RoomListBean> getKtvRoomHistory(@Path("uid") long userId);

    @GET
    Observable<RoomListBean> getKtvRoomHistory(@Url String url);

    @GET("/php-service-v1/ktv/gateway/{roomid}")
    Observable<KTVGatewayBean> getKTVGateway(@Path("roomid") long roomId);

    @GET("/php-service-v1/ktv/room/{rid}/photos")
    Observable<UserAlbum> getKtvRoomAlbum(@Path("rid") long roomId);

    @GET
    Observable<UserAlbum> getKtvRoomAlbum(@Url String url);

    @GET("/php-service-v1/ktv/room/{room_id}/level")
    Observable<RoomLevelBean> getRoomLevelInfo(@Path("room_id") long roomId);

    @GET("/php-service-v1/ktv/room/{room_id}/task-info")
    Observable<TaskInfoBean> getKtvTaskInfo(@Path("room_id") long roomId);

    /**
     * The overload below omits size entirely rather than sending a default, leaving the count to
     * the server.
     */
    @GET("/php-service-v1/ktv/photos/get-upload-urls")
    Observable<PhotoListBean> getKtvRoomPhotoUploadUrls(@Query("room_id") long roomId, @Query("size") int size);

    @GET("/php-service-v1/ktv/photos/get-upload-urls")
    Observable<PhotoListBean> getKtvRoomPhotoUploadUrls(@Query("room_id") long roomId);

    @POST("/php-service-v1/ktv/photos/success/room")
    Observable<EmptyResponse> postKtvRoomPhotoSuccess(@Body PhotoSuccessBean photoSuccessBean);

    /**
     * Creating a room returns a bare RoomExtraBean, whereas patchKtvRoom below wraps the same bean
     * in BaseResponseBean, so callers unwrap the two differently.
     */
    @POST("/php-service-v1/ktv/rooms")
    Observable<RoomExtraBean> postKtvRoom(@Body BaseRoomBean baseRoomBean);

    @POST("/php-service-v1/ktv/room/{rid}/bidding")
    Observable<BiddingResponseBean> postKtvRoomBidding(@Path("rid") long roomId, @Body BiddingBean biddingBean);

    @PATCH("/php-service-v1/ktv/rooms/{rid}")
    Observable<BaseResponseBean<RoomExtraBean>> patchKtvRoom(@Path("rid") long roomId, @Body BaseRoomBean baseRoomBean);

    @POST("/php-service-v1/ktv/room/block-remove")
    Observable<Response<Void>> removeRoomBlocker(@Body RoomDeleteBlockerBean roomDeleteBlockerBean);

    @GET
    Observable<PartyRankingList> rankRoomMore(@Url String url);

    /**
     * All four queries are sent on the first page. rankRoomMore takes the server's next link
     * instead, so these values need not be rebuilt for later pages.
     */
    @GET("/ktv/ranking/room/{roomId}")
    Observable<PartyRankingList> rankRoom(@Path("roomId") long roomId, @Query("type") String type, @Query("time") String
            time, @Query("page") int page);

    /**
     * A POST with no body: the object type travels as a query parameter, and only the status code
     * comes back.
     */
    @POST("/php-service-v1/ktv/room/{roomId}/report")
    Observable<Response<Void>> reportRoom(@Path("roomId") long roomId, @Query("object_type") int objectType);

    /**
     * The user_api value is sent with each search and with the song and artist listings below; the
     * page count for search starts from whatever the caller passes.
     */
    @GET("/php-service-v1/ktv/search/all")
    Observable<SearchAllBean> searchKtvAll(@Query("keyword") String keyword, @Query("page") int page, @Query("user_api") int userApi);

    @GET("/php-service-v1/ktv/search/artists")
    Observable<SearchArtistsBean> searchKtvArtists(@Query("keyword") String keyword, @Query("page") int page, @Query("user_api") int userApi);

    @GET("/php-service-v1/ktv/search/songs")
    Observable<SearchSongsBean> ktvSearchSongs(@Query("keyword") String keyword, @Query("page") int page, @Query("user_api") int userApi);

    @GET("/php-service-v1/ktv/artists/{artist_id}/songs")
    Observable<ArtistSongs> ktvArtlistSongs(@Path("artist_id") String artistId, @Query("user_api") int userApi);

    @GET("/ktv/songs/main/{roomid}")
    Observable<SongList> ktvJukeboxSongLibrary(@Path("roomid") long roomId, @Query("recommend") int recommend, @Query("user_api") int userApi);

    @GET("/php-service-v1/ktv/users/{user_id}/songs")
    Observable<SongList> myKtvSongs(@Path("user_id") String userId);

    @GET
    Observable<KTVBlockerList> getRoomBlockerMore(@Url String url);

    /**
     * First page of the blocklist; getRoomBlockerMore continues from a link returned by the
     * server.
     */
    @GET("/php-service-v1/ktv/room/{roomId}/blocklist")
    Observable<KTVBlockerList> getRoomBlocker(@Path("roomId") long roomId, @Query("page") int page);

    @GET("/php-service-v1/ktv/room/{rid}/guardian")
    Observable<GuardianBean> getKtvRoomGuardian(@Path("rid") long roomId);

    /**
     * The admin, co-owner and lead-singer updates share one pattern: room id in the path, change
     * in the body, and only the status code in the reply.
     */
    @PATCH("/php-service-v1/ktv/rooms/admin/{roomid}")
    Observable<Response<Void>> updateAdmin(@Path("roomid") long roomId, @Body AdminUpdateBean adminUpdateBean);

    @PATCH("/php-service-v1/ktv/rooms/co-owner/{roomid}")
    Observable<Response<Void>> updateCoOwner(@Path("roomid") long roomId, @Body CoOwnerUpdateBean coOwnerUpdateBean);

    @PATCH("/php-service-v1/ktv/rooms/lead-singer/{roomid}")
    Observable<Response<Void>> updateContractSinger(@Path("roomid") long roomId, @Body
            ContractSingerUpdateBean contractSingerUpdateBean);

    /**
     * Go-service replies are wrapped in BaseResponseBean, so subscribers must unwrap the payload
     * before use.
     */
    @GET("/go-service-v1/ktv/get-turntable-config")
    Observable<BaseResponseBean<TurntableConfig>> getTurntableConfig(@Query("room_id") long roomId);

    @GET
    Observable<BaseResponseBean<OnlineUserListResponse>> getOnlineUserList(@Url String url);

    @GET("/go-service-v1/ktv/get-room-label")
    Observable<BaseResponseBean<RoomLabelResponse>> getRoomLabels();

    @GET("/go-service-v1/ktv/get-turntable-display")
    Observable<BaseResponseBean<TurntableSwitch>> getTurntableSwitch(@Query("room_id") long roomId);

    /**
     * Unlike the other room calls, the id is a String here; Retrofit omits a query whose value is
     * null, so a null id sends no room_id.
     */
    @GET("/go-service-v1/ktv/get-family-room-privilege")
    Observable<BaseResponseBean<KtvFamilyRoomPrivilege>> getFamilyRoomPrivilege(@Query("room_id") String roomId);

    @POST("/go-service-v1/ktv/open-family-room-privilege")
    Observable<BaseResponseBean<KtvOpenFamilyPrivilegeResponse>> openFamilyRoomPrivilege(@Body KtvOpenFamilyPrivilegeRequest ktvOpenFamilyPrivilegeRequest);

    @GET("/songs/{song_id}/addition")

    @Headers("OpApiName:songs_addition")
    Observable<GetUserSongResponse> getSongs(@Path("song_id") String songId, @Query("business_type") int businessType, @Query("media_type") String mediaType, @Query("start_recording_id") String startRecordingId, @Query("exclude_song_map") int excludeSongMap);

    @GET("/users/{user_id}/songs")
    Observable<SongList> mySongs2(@Path("user_id") String userId);

    @GET("/php-service-v1/ktv/logs/get-upload-log")
    Observable<UploadFileBean> getUploadLogUrl(@Query("name") String name);

    /**
     * The multi and solo feeds share PartyFeedRoomEntity and differ only by path, both paged by
     * the page query.
     */
    @GET("/go-service-v1/feed/multi")
    Observable<PartyFeedRoomEntity> getPartyFeedMultiEntity(@Query("page") int page);

    @GET("/go-service-v1/feed/solo")
    Observable<PartyFeedRoomEntity> getPartyFeedSoloEntity(@Query("page") int page);

    @GET("/go-service-v1/ktv/quicksolo")
    Observable<PartyQuickSoloEntity> getQuickSoloEnity();

    @GET("/go-service-v1/user/getroomranking")
    Observable<PartyRankTopRoomBean> getPartyRankingTopRoom();

    /**
     * Reports a click through a GET; like every method here, nothing is sent until the Observable
     * is subscribed.
     */
    @GET("/go-service-v1/ktv/click-drawer-icon")
    Observable<BaseResponseBean<EmptyResponse>> clickDrawerIcon(@Query("room_type") String roomType, @Query("icon_id") int iconId);

    @GET("/users/share-room")
    Observable<EmptyResponse> reportShareRoom();

    /**
     * Reads the challenge config for a room and type; pushChallengeConfig below writes it back
     * with a request bean in the body.
     */
    @GET("/go-service-v1/ktv/getchallengeconfig")
    Observable<BaseResponseBean<GiftChallengeConfigBean>> pullChallengeConfig(@Query("room_id") long roomId, @Query("type") int type);

    @POST("/go-service-v1/ktv/updatechallengeconfig")
    Observable<BaseResponseBean<EmptyResponse>> pushChallengeConfig(@Body GiftChallengeConfigReqBean giftChallengeConfigReqBean);

    @GET
    Observable<SongList> SongMore(@Url String url);

    /**
     * Response<RoomModeBean> keeps both status and body; Retrofit leaves body() null for a non-2xx
     * reply and puts the payload in errorBody() instead.
     */
    @POST("/php-service-v1/ktv/room/{roomId}/mode-change")
    Observable<Response<RoomModeBean>> changeRoomMode(@Path("roomId") long roomId, @Body RoomModeBean roomModeBean);

    /**
     * Posts the task-box request for a room and converts the reply into the box result.
     */
    @POST("/ktv/room/{room_id}/lottery")
    Observable<RoomTaskBoxResultBean> postPartyTaskComplete(@Path("room_id") long roomId, @Body RoomTaskBoxRequestBean roomTaskBoxRequestBean);

    @POST("/go-service-v1/user/collab-task-report")
    Observable<CoverPlayResponseBean> reportCoverPlayDuration(@Body CoverPlayReportBean coverPlayReportBean);

    /**
     * First page of the user search; searchUserNextPage reads later pages from the link the server
     * supplies.
     */
    @GET("/social/search")
    Observable<SearchUserDataBean> searchUser(@Query("query") String query);

    @GET
    Observable<SearchUserDataBean> searchUserNextPage(@Url String url);
}
