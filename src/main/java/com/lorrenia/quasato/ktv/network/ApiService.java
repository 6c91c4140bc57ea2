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

import io.reactivex.q;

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

public interface ApiService {
    /**
     * The userId is percent-encoded as one path segment, so a "/" inside it stays in that segment.
     */
    @GET("/users/check_follow/{userId}")
    q<FollowRelationBean> checkFollow(@Path("userId") String userId);

    /**
     * The photo ids travel as a single path segment. Any separator the caller puts between them is
     * percent-encoded along with the rest.
     */
    @DELETE("/php-service-v1/ktv/photos/room/{rid}/{photos}")
    q<Response<Void>> delKtvRoomAlbum(@Path("rid") long roomId, @Path("photos") String photos);

    /**
     * Response<Void> gives the caller the HTTP status, and no body is parsed.
     */
    @PATCH("/php-service-v1/ktv/songs/delete")
    q<Response<Void>> deleteRoomSongs(@Body RoomEditSongBean roomEditSongBean);

    /**
     * This is the same endpoint as getUserProfile. Only the type the JSON is read into differs.
     */
    @GET("/users/profile/{user_id}")
    q<FamilyUserProfileBean> getFamilyUserProfile(@Path("user_id") String userId);

    @GET("/users/profile/{user_id}")
    q<UserProfileBean> getUserProfile(@Path("user_id") String userId);

    @GET("/php-service-v1/ktv/room/{roomId}/access")
    q<RoomRelationBean> accessRoom(@Path("roomId") long roomId);

    @GET
    q<ArtistSongs> ktvArtlistSongsMore(@Url String url);

    @GET
    q<SongList> ktvJukeboxSongLibraryMore(@Url String url);

    /**
     * Unlike deleteRoomSongs, this path has no "/php-service-v1" prefix.
     */
    @PATCH("/ktv/songs/add")
    q<Response<Void>> addRoomSongs(@Body RoomEditSongBean roomEditSongBean);

    @GET("/ktv/recommend/room/leave")
    q<RoomExtraBean> getKtvRoomLeaveRecommend();

    /**
     * This overload follows a paging link. The no-argument version fetches the first page from a
     * fixed path.
     */
    @GET
    q<LobbyBean> getKtvHotRoom(@Url String url);

    @GET("/ktv/recommend/room/hot")
    q<LobbyBean> getKtvHotRoom();

    /**
     * The server answers with a JSON array here, not a single wrapper object.
     */
    @GET("/php-service-v1/ktv/recommend/feed")
    q<List<LobbyBean>> getKtvLobby(@Query("page") int page, @Query("type") int type);

    @GET("/php-service-v1/ktv/rooms/{rid}")
    q<RoomExtraBean> getKtvRoom(@Path("rid") long roomId);

    @GET("/php-service-v1/ktv/room/{rid}/mission")
    q<MissionBean> getKtvRoomMission(@Path("rid") long roomId);

    @GET("/go-service-v1/feed/search-room?")
    q<List<RoomBean>> getKtvSearchRoom(@Query("keyword") String keyword, @Query("page") int page);

    /**
     * This is the same path as getKtvRoom(long) but adds sourceType. The one-argument overload
     * sends no sourceType at all.
     */
    @GET("/php-service-v1/ktv/rooms/{rid}")
    q<RoomExtraBean> getKtvRoom(@Path("rid") long roomId, @Query("sourceType") int sourceType);


    /**
     * type fills a path segment, so it must not be null.
     */
    @GET("/php-service-v1//ktv/user/myroom/{type}")
    q<RoomListBean> getKtvMyRoom(@Path("type") String type);

    @GET
    q<RoomListBean> getKtvMyRoomAffiliated(@Url String url);

    @GET("/php-service-v1/ktv/user/myroom")
    q<MyRoomsBean> getKtvMyRoom();

    @GET("/php-service-v1/ktv/user/{uid}/access-history")
    q<RoomListBean> getKtvRoomHistory(@Path("uid") long userId);

    @GET
    q<RoomListBean> getKtvRoomHistory(@Url String url);

    @GET("/php-service-v1/ktv/gateway/{roomid}")
    q<KTVGatewayBean> getKTVGateway(@Path("roomid") long roomId);

    @GET("/php-service-v1/ktv/room/{rid}/photos")
    q<UserAlbum> getKtvRoomAlbum(@Path("rid") long roomId);

    @GET
    q<UserAlbum> getKtvRoomAlbum(@Url String url);

    @GET("/php-service-v1/ktv/room/{room_id}/level")
    q<RoomLevelBean> getRoomLevelInfo(@Path("room_id") long roomId);

    @GET("/php-service-v1/ktv/room/{room_id}/task-info")
    q<TaskInfoBean> getKtvTaskInfo(@Path("room_id") long roomId);

    /**
     * size is always sent. Use the one-argument overload to leave it out of the query entirely.
     */
    @GET("/php-service-v1/ktv/photos/get-upload-urls")
    q<PhotoListBean> getKtvRoomPhotoUploadUrls(@Query("room_id") long roomId, @Query("size") int size);

    @GET("/php-service-v1/ktv/photos/get-upload-urls")
    q<PhotoListBean> getKtvRoomPhotoUploadUrls(@Query("room_id") long roomId);

    @POST("/php-service-v1/ktv/photos/success/room")
    q<EmptyResponse> postKtvRoomPhotoSuccess(@Body PhotoSuccessBean photoSuccessBean);

    @POST("/php-service-v1/ktv/rooms")
    q<RoomExtraBean> postKtvRoom(@Body BaseRoomBean baseRoomBean);

    @POST("/php-service-v1/ktv/room/{rid}/bidding")
    q<BiddingResponseBean> postKtvRoomBidding(@Path("rid") long roomId, @Body BiddingBean biddingBean);

    /**
     * Unlike getKtvRoom, the updated room comes back inside the BaseResponseBean wrapper.
     */
    @PATCH("/php-service-v1/ktv/rooms/{rid}")
    q<BaseResponseBean<RoomExtraBean>> patchKtvRoom(@Path("rid") long roomId, @Body BaseRoomBean baseRoomBean);

    @POST("/php-service-v1/ktv/room/block-remove")
    q<Response<Void>> removeRoomBlocker(@Body RoomDeleteBlockerBean roomDeleteBlockerBean);

    @GET
    q<PartyRankingList> rankRoomMore(@Url String url);

    /**
     * type and time are Strings, so passing null drops them from the query. page is always sent.
     */
    @GET("/ktv/ranking/room/{roomId}")
    q<PartyRankingList> rankRoom(@Path("roomId") long roomId, @Query("type") String type, @Query("time") String
            time, @Query("page") int page);

    @POST("/php-service-v1/ktv/room/{roomId}/report")
    q<Response<Void>> reportRoom(@Path("roomId") long roomId, @Query("object_type") int objectType);

    /**
     * user_api is sent as a plain int with every search call, together with keyword and page.
     */
    @GET("/php-service-v1/ktv/search/all")
    q<SearchAllBean> searchKtvAll(@Query("keyword") String keyword, @Query("page") int page, @Query("user_api") int userApi);

    @GET("/php-service-v1/ktv/search/artists")
    q<SearchArtistsBean> searchKtvArtists(@Query("keyword") String keyword, @Query("page") int page, @Query("user_api") int userApi);

    @GET("/php-service-v1/ktv/search/songs")
    q<SearchSongsBean> ktvSearchSongs(@Query("keyword") String keyword, @Query("page") int page, @Query("user_api") int userApi);

    @GET("/php-service-v1/ktv/artists/{artist_id}/songs")
    q<ArtistSongs> ktvArtlistSongs(@Path("artist_id") String artistId, @Query("user_api") int userApi);

    /**
     * recommend and user_api are ints, so both are always part of the query.
     */
    @GET("/ktv/songs/main/{roomid}")
    q<SongList> ktvJukeboxSongLibrary(@Path("roomid") long roomId, @Query("recommend") int recommend, @Query("user_api") int userApi);

    @GET("/php-service-v1/ktv/users/{user_id}/songs")
    q<SongList> myKtvSongs(@Path("user_id") String userId);

    @GET
    q<KTVBlockerList> getRoomBlockerMore(@Url String url);

    @GET("/php-service-v1/ktv/room/{roomId}/blocklist")
    q<KTVBlockerList> getRoomBlocker(@Path("roomId") long roomId, @Query("page") int page);

    @GET("/php-service-v1/ktv/room/{rid}/guardian")
    q<GuardianBean> getKtvRoomGuardian(@Path("rid") long roomId);

    /**
     * The body holds the admin changes. Success is read only from the HTTP status.
     */
    @PATCH("/php-service-v1/ktv/rooms/admin/{roomid}")
    q<Response<Void>> updateAdmin(@Path("roomid") long roomId, @Body AdminUpdateBean adminUpdateBean);

    @PATCH("/php-service-v1/ktv/rooms/co-owner/{roomid}")
    q<Response<Void>> updateCoOwner(@Path("roomid") long roomId, @Body CoOwnerUpdateBean coOwnerUpdateBean);

    @PATCH("/php-service-v1/ktv/rooms/lead-singer/{roomid}")
    q<Response<Void>> updateContractSinger(@Path("roomid") long roomId, @Body
            ContractSingerUpdateBean contractSingerUpdateBean);

    @GET("/go-service-v1/ktv/get-turntable-config")
    q<BaseResponseBean<TurntableConfig>> getTurntableConfig(@Query("room_id") long roomId);

    @GET
    q<BaseResponseBean<OnlineUserListResponse>> getOnlineUserList(@Url String url);

    @GET("/go-service-v1/ktv/get-room-label")
    q<BaseResponseBean<RoomLabelResponse>> getRoomLabels();

    @GET("/go-service-v1/ktv/get-turntable-display")
    q<BaseResponseBean<TurntableSwitch>> getTurntableSwitch(@Query("room_id") long roomId);

    /**
     * Unlike the other go-service calls, room_id is taken as a String here, so a null value is
     * dropped from the query.
     */
    @GET("/go-service-v1/ktv/get-family-room-privilege")
    q<BaseResponseBean<KtvFamilyRoomPrivilege>> getFamilyRoomPrivilege(@Query("room_id") String roomId);

    @POST("/go-service-v1/ktv/open-family-room-privilege")
    q<BaseResponseBean<KtvOpenFamilyPrivilegeResponse>> openFamilyRoomPrivilege(@Body KtvOpenFamilyPrivilegeRequest ktvOpenFamilyPrivilegeRequest);

    /**
     * The OpApiName header is fixed and added to every call of this method. The Strings mediaType
     * and startRecordingId are left out of the query when null.
     */
    @GET("/songs/{song_id}/addition")

    @Headers("OpApiName:songs_addition")
    q<GetUserSongResponse> getSongs(@Path("song_id") String songId, @Query("business_type") int businessType, @Query("media_type") String mediaType, @Query("start_recording_id") String startRecordingId, @Query("exclude_song_map") int excludeSongMap);

    @GET("/users/{user_id}/songs")
    q<SongList> mySongs2(@Path("user_id") String userId);

    @GET("/php-service-v1/ktv/logs/get-upload-log")
    q<UploadFileBean> getUploadLogUrl(@Query("name") String name);

    @GET("/go-service-v1/feed/multi")
    q<PartyFeedRoomEntity> getPartyFeedMultiEntity(@Query("page") int page);

    @GET("/go-service-v1/feed/solo")
    q<PartyFeedRoomEntity> getPartyFeedSoloEntity(@Query("page") int page);

    @GET("/go-service-v1/ktv/quicksolo")
    q<PartyQuickSoloEntity> getQuickSoloEnity();

    @GET("/go-service-v1/user/getroomranking")
    q<PartyRankTopRoomBean> getPartyRankingTopRoom();

    /**
     * A GET with two query values that reports an icon click. The wrapper holds no data.
     */
    @GET("/go-service-v1/ktv/click-drawer-icon")
    q<BaseResponseBean<EmptyResponse>> clickDrawerIcon(@Query("room_type") String roomType, @Query("icon_id") int iconId);

    @GET("/users/share-room")
    q<EmptyResponse> reportShareRoom();

    @GET("/go-service-v1/ktv/getchallengeconfig")
    q<BaseResponseBean<GiftChallengeConfigBean>> pullChallengeConfig(@Query("room_id") long roomId, @Query("type") int type);

    @POST("/go-service-v1/ktv/updatechallengeconfig")
    q<BaseResponseBean<EmptyResponse>> pushChallengeConfig(@Body GiftChallengeConfigReqBean giftChallengeConfigReqBean);

    @GET
    q<SongList> SongMore(@Url String url);

    /**
     * Wrapping in Response keeps the HTTP status next to the parsed RoomModeBean.
     */
    @POST("/php-service-v1/ktv/room/{roomId}/mode-change")
    q<Response<RoomModeBean>> changeRoomMode(@Path("roomId") long roomId, @Body RoomModeBean roomModeBean);

    /**
     * This path lacks the "/php-service-v1" prefix used by most room endpoints.
     */
    @POST("/ktv/room/{room_id}/lottery")
    q<RoomTaskBoxResultBean> postPartyTaskComplete(@Path("room_id") long roomId, @Body RoomTaskBoxRequestBean roomTaskBoxRequestBean);

    @POST("/go-service-v1/user/collab-task-report")
    q<CoverPlayResponseBean> reportCoverPlayDuration(@Body CoverPlayReportBean coverPlayReportBean);

    /**
     * A null query is left out of the URL, not sent empty. searchUserNextPage follows the paging
     * link.
     */
    @GET("/social/search")
    q<SearchUserDataBean> searchUser(@Query("query") String query);

    @GET
    q<SearchUserDataBean> searchUserNextPage(@Url String url);
}
