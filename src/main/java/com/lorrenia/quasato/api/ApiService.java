/*
 * Declares the app's backend as one Retrofit interface. Each abstract method maps to a single HTTP
 * request through its annotations, and Retrofit generates the implementation at runtime. Most
 * methods return RxJava Observable or Single streams. The Call-returning ones must be run by the
 * caller with execute() or enqueue(), and a Call runs only once unless it is cloned. Many
 * first-page methods have a twin that takes a whole URL through @Url in place of the fixed path
 * and query. Many requests carry language and density as query values, and some carry headers
 * named with an Op prefix, either fixed in annotations or passed per call.
 */
package com.lorrenia.quasato.api;

import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.converter.RawBody;
import com.lorrenia.framework.network.kit.ProgressRequestBody;
import com.lorrenia.framework.network.model.MedalResponseBean;
import com.lorrenia.quasato.activity.duet.DuetListResponse;
import com.lorrenia.quasato.trend.banner.BannerDelegate.BannerModel;
import com.lorrenia.quasato.bean.AddProfileInfoBean;
import com.lorrenia.quasato.bean.ArtistList;
import com.lorrenia.quasato.bean.CategorySongListResponse;
import com.lorrenia.quasato.bean.ConetntLanguageConfigResponse;
import com.lorrenia.quasato.bean.ConfigBean;
import com.lorrenia.quasato.bean.ContentConfigBean;
import com.lorrenia.quasato.bean.CosCredentialBean;
import com.lorrenia.quasato.bean.CreateARecordingBean;
import com.lorrenia.quasato.bean.FavoriteBean;
import com.lorrenia.quasato.bean.ImageGuideResponseBean;
import com.lorrenia.quasato.bean.IncomeConfigBean;
import com.lorrenia.quasato.bean.LakhInvitedResponse;
import com.lorrenia.quasato.bean.LocationBean;
import com.lorrenia.quasato.bean.Media;
import com.lorrenia.quasato.bean.MediaRequest;
import com.lorrenia.quasato.bean.ModifyPasswordBean;
import com.lorrenia.quasato.bean.MuiltiPartFileUploadRequest;
import com.lorrenia.quasato.bean.MusicPlayListBean;
import com.lorrenia.quasato.bean.NotificationSetBean;
import com.lorrenia.quasato.bean.PinResult;
import com.lorrenia.quasato.bean.PlayListSongs;
import com.lorrenia.quasato.bean.PlayLists;
import com.lorrenia.quasato.bean.ProfileGiftRankBean;
import com.lorrenia.quasato.bean.PurchaseBean;
import com.lorrenia.quasato.bean.PurchaseSongResponse;
import com.lorrenia.quasato.bean.RechargeInfoBean;
import com.lorrenia.quasato.bean.RecordContainerBean;
import com.lorrenia.quasato.bean.RecordingActivityBean;
import com.lorrenia.quasato.bean.RecordingAvailable;
import com.lorrenia.quasato.bean.RecordingIsPublic;
import com.lorrenia.quasato.bean.RecordingJoined;
import com.lorrenia.quasato.bean.RecordingRelated;
import com.lorrenia.quasato.bean.RecordingUserStatus;
import com.lorrenia.quasato.bean.RegionsBean;
import com.lorrenia.quasato.bean.RequestBean.ContentLanguageRequest;
import com.lorrenia.quasato.bean.RequestBean.ContestCanvassRequest;
import com.lorrenia.quasato.bean.RequestBean.CreateRecordingRequest;
import com.lorrenia.quasato.bean.RequestBean.DeleteVocalRequest;
import com.lorrenia.quasato.bean.RequestBean.DislikeRequest;
import com.lorrenia.quasato.bean.RequestBean.FreeVipBean;
import com.lorrenia.quasato.bean.RequestBean.LiveReportBean;
import com.lorrenia.quasato.bean.RequestBean.NotificationReadRequest;
import com.lorrenia.quasato.bean.RequestBean.NotificationSetRequest;
import com.lorrenia.quasato.bean.RequestBean.OpenPromotionDialogBean;
import com.lorrenia.quasato.bean.RequestBean.OpenPromotionResponse;
import com.lorrenia.quasato.bean.RequestBean.PictureDetailRequest;
import com.lorrenia.quasato.bean.RequestBean.PostCommentRequest;
import com.lorrenia.quasato.bean.RequestBean.PostReplyCommentRequest;
import com.lorrenia.quasato.bean.RequestBean.PurchaseBeanRequest;
import com.lorrenia.quasato.bean.RequestBean.PurchaseSongModeRequest;
import com.lorrenia.quasato.bean.RequestBean.RecordingInviteBean;
import com.lorrenia.quasato.bean.RequestBean.RecordingThumbnailRequest;
import com.lorrenia.quasato.bean.RequestBean.ReportBean;
import com.lorrenia.quasato.bean.RequestBean.SMViewRequest;
import com.lorrenia.quasato.bean.RequestBean.ShareBean;
import com.lorrenia.quasato.bean.RequestBean.TipsBean;
import com.lorrenia.quasato.bean.RequestBean.TweetDetailRequest;
import com.lorrenia.quasato.bean.RequestBean.UpdateRecordingDescRequest;
import com.lorrenia.quasato.bean.RequestBean.ViewRequest;
import com.lorrenia.quasato.bean.SayHelloRequest;
import com.lorrenia.quasato.bean.SingArtistBean;
import com.lorrenia.quasato.bean.SongCategoriesResponse;
import com.lorrenia.quasato.bean.SongChart;
import com.lorrenia.quasato.bean.SongLiveRecommendResponse;
import com.lorrenia.quasato.bean.SongPartyRecommendBean;
import com.lorrenia.quasato.bean.SongRecommendBean;
import com.lorrenia.quasato.bean.StoreListBean;
import com.lorrenia.quasato.bean.UpLoadImage;
import com.lorrenia.quasato.bean.UploadMedia4CosBean;
import com.lorrenia.quasato.bean.UserNotifications;
import com.lorrenia.quasato.bean.VoteAlertResponse;
import com.lorrenia.quasato.bean.WebActivityBean;
import com.lorrenia.quasato.comment.bean.CommentBean;
import com.lorrenia.quasato.comment.bean.CommentItemBean;
import com.lorrenia.quasato.contentclassify.atuser.data.AtUserListModel;
import com.lorrenia.quasato.contentclassify.bgm.bean.RecordingVideoDetailResponseModel;
import com.lorrenia.quasato.contentclassify.bgm.bean.VideoGroupDetailResponseModel;
import com.lorrenia.quasato.contentclassify.category.model.CreateEntranceModel;
import com.lorrenia.quasato.contentclassify.category.model.TagDetailModel;
import com.lorrenia.quasato.contentclassify.topic.detail.TopicDetailResponseModel;
import com.lorrenia.quasato.contentclassify.topic.rank.TopicRankResponseModel;
import com.lorrenia.quasato.country.CountryCodeModel;
import com.lorrenia.quasato.country.CountryCodeRequest;
import com.lorrenia.quasato.detail.bean.CommentDetailBean;
import com.lorrenia.quasato.detail.bean.ContentDetailRecommendList;
import com.lorrenia.quasato.detail.bean.FamilyMomentUpdateBean;
import com.lorrenia.quasato.detail.bean.RepostDetailBean;
import com.lorrenia.quasato.detail.bean.StickyBean;
import com.lorrenia.quasato.discover.bean.ContestBean;
import com.lorrenia.quasato.discover.bean.CountriesBean;
import com.lorrenia.quasato.discover.bean.DiscoverBean;
import com.lorrenia.quasato.general.bean.ArtistSingerBannerBean;
import com.lorrenia.quasato.general.bean.ArtistSongs;
import com.lorrenia.quasato.general.bean.Category;
import com.lorrenia.quasato.general.bean.MedalEditRequest;
import com.lorrenia.quasato.general.bean.PhotoCreateBean;
import com.lorrenia.quasato.general.bean.PhotoCreateRequest;
import com.lorrenia.quasato.general.bean.PictureModel;
import com.lorrenia.quasato.general.bean.ProfileMedalBean;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.bean.RoomEditSongBean;
import com.lorrenia.quasato.general.bean.SearTopicResponse;
import com.lorrenia.quasato.general.bean.SearchAllBean;
import com.lorrenia.quasato.general.bean.SearchArtistsBean;
import com.lorrenia.quasato.general.bean.SearchOptions;
import com.lorrenia.quasato.general.bean.SearchSongsBean;
import com.lorrenia.quasato.general.bean.SearchTagBean;
import com.lorrenia.quasato.general.bean.SearchUser;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.general.bean.TopicModel;
import com.lorrenia.quasato.general.bean.UserAlbum;
import com.lorrenia.quasato.general.bean.UserProfileBean;
import com.lorrenia.quasato.user.model.UsherUserBean;
import com.lorrenia.quasato.general.bean.tweet.TweetBean;
import com.lorrenia.quasato.general.list.PageResponse;
import com.lorrenia.quasato.guide.family.bean.JoinFamilyGuideModel;
import com.lorrenia.quasato.guide.newuser.bean.GuideFloatWindowBean;
import com.lorrenia.quasato.guide.newuser.bean.GuideVideoBean;
import com.lorrenia.quasato.growth.purse.AntiCheatRequest;
import com.lorrenia.quasato.growth.purse.PurseGuideConfig;
import com.lorrenia.quasato.growth.purse.TaskMsgWrapper;
import com.lorrenia.quasato.live.bean.RankResp;
import com.lorrenia.quasato.live.bean.UserRankInfo;
import com.lorrenia.quasato.locker.domain.model.LockSuggest;
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel;
import com.lorrenia.quasato.lofter.post.model.GuideTopicModel;
import com.lorrenia.quasato.lofter.post.model.ImageTemplateModel;
import com.lorrenia.quasato.lofter.post.model.PublishImagePostModel;
import com.lorrenia.quasato.message.UnReadNumManager;
import com.lorrenia.quasato.message.bean.AcceptFamilyRequestBean;
import com.lorrenia.quasato.message.bean.MessageAggregationResponseBean;
import com.lorrenia.quasato.message.bean.MessageLiveStatusResponseBean;
import com.lorrenia.quasato.message.bean.MessageNotificationBean;
import com.lorrenia.quasato.message.bean.MessageResponseBean;
import com.lorrenia.quasato.general.bean.UnReadNumModel;
import com.lorrenia.quasato.message.model.system.MessageFamilyApplicationModel;
import com.lorrenia.quasato.message.model.system.SystemFamilyModel;
import com.lorrenia.quasato.newdetail.model.AddCommentRequest;
import com.lorrenia.quasato.newdetail.model.ContentCommentListResp;
import com.lorrenia.quasato.newdetail.model.LikeCommentRequest;
import com.lorrenia.quasato.newdetail.model.UniComment;
import com.lorrenia.quasato.online.bean.BaseResponseBean;
import com.lorrenia.quasato.online.bean.PhotoListBean;
import com.lorrenia.quasato.online.bean.PhotoSuccessBean;
import com.lorrenia.quasato.pay.bean.VipLevelInfoBean;
import com.lorrenia.quasato.playdetail.bean.RecordingVoteBean;
import com.lorrenia.quasato.playdetail.bean.VoteResultBean;
import com.lorrenia.quasato.profile.bean.BlockedUserResponseBean;
import com.lorrenia.quasato.profile.bean.FamilyInviteReq;
import com.lorrenia.quasato.profile.bean.FamilyInviteResp;
import com.lorrenia.quasato.profile.bean.GiftInfoBean;
import com.lorrenia.quasato.profile.bean.ProductsBean;
import com.lorrenia.quasato.profile.bean.ProfileAnimShowBeans;
import com.lorrenia.quasato.profile.bean.ProfileAnimationBeans;
import com.lorrenia.quasato.profile.bean.RecordingRankDetailRspBean;
import com.lorrenia.quasato.profile.bean.UserProfileFamilyBean;
import com.lorrenia.quasato.profile.bean.UserRankRspBean;
import com.lorrenia.quasato.push.ReportPushReceiveBean;
import com.lorrenia.quasato.publish.edit.cover.CollabCoverResponseBean;
import com.lorrenia.quasato.recommendnotification.model.RecommendNotificationModel;
import com.lorrenia.quasato.reported.ReasonList;
import com.lorrenia.quasato.search.bean.SearchAllBeanM;
import com.lorrenia.quasato.search.bean.SearchHotKeywords;
import com.lorrenia.quasato.share.MissionDownload;
import com.lorrenia.quasato.share.content.ShareInfo;
import com.lorrenia.quasato.share.model.FriendModel;
import com.lorrenia.quasato.share.model.ShareDataModel;
import com.lorrenia.quasato.share.model.ShareInfoModel;
import com.lorrenia.quasato.share.model.ShareLongLink;
import com.lorrenia.quasato.share.model.ShareRecommendFamilyModel;
import com.lorrenia.quasato.share.model.ShareRecordingResultModel;
import com.lorrenia.quasato.share.model.ShareSMModel;
import com.lorrenia.quasato.share.model.ShareShortLink;
import com.lorrenia.quasato.share.model.SoloJumpInfoModel;
import com.lorrenia.quasato.share.model.SubFollowersModel;
import com.lorrenia.quasato.share.model.TweetShareInfoModel;
import com.lorrenia.quasato.sing.bean.CollabTabBean;
import com.lorrenia.quasato.sing.bean.LibraryBean;
import com.lorrenia.quasato.sing.bean.LibrarySingRes;
import com.lorrenia.quasato.sing.bean.SongBean;
import com.lorrenia.quasato.task.bean.AwardsDataBean;
import com.lorrenia.quasato.task.bean.DataBean;
import com.lorrenia.quasato.trend.bean.FamilyMomentTopRequest;
import com.lorrenia.quasato.trend.bean.TrendResponseModel;
import com.lorrenia.quasato.trend.tabchannel.TrendTabChannel;
import com.lorrenia.quasato.tweet.model.TweetContainerBean;
import com.lorrenia.quasato.tweet.model.request.PostTweetReqBean;
import com.lorrenia.quasato.tweet.model.request.RepostTweetReqBean;
import com.lorrenia.quasato.user.connect.bean.ContactsConnectModel;
import com.lorrenia.quasato.user.connect.bean.ContactsInviteModel;
import com.lorrenia.quasato.user.connect.bean.FacebookConnectModel;
import com.lorrenia.quasato.user.connect.bean.GoogleConnectModel;
import com.lorrenia.quasato.user.connect.bean.GoogleInviteModel;
import com.lorrenia.quasato.user.connect.bean.InsideDataModel;
import com.lorrenia.quasato.user.connect.bean.InstagramConnectModel;
import com.lorrenia.quasato.user.connect.bean.InviteDataModel;
import com.lorrenia.quasato.user.connect.bean.ThirdPartyDataModel;
import com.lorrenia.quasato.user.connect.bean.TwitterConnectModel;
import com.lorrenia.quasato.user.connect.bean.TwitterInviteModel;
import com.lorrenia.quasato.user.model.BaseUserModel;
import com.lorrenia.quasato.user.model.DeviceModel;
import com.lorrenia.quasato.user.model.DeviceRequest;
import com.lorrenia.quasato.user.model.EighteenPlusSettingConfigModel;
import com.lorrenia.quasato.user.model.EmailModel;
import com.lorrenia.quasato.user.model.NobleUserVisiableModel;
import com.lorrenia.quasato.user.model.NuxStep;
import com.lorrenia.quasato.user.model.NvTypeRequestModel;
import com.lorrenia.quasato.user.model.RecommendFriendModel;
import com.lorrenia.quasato.user.model.UserIsPublic;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.user.model.VisitorHide;
import com.lorrenia.quasato.vocal.bean.SingIndexResponseModel;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {
    @GET("/sm/publish/guide/collab")
    Observable<GuideFloatWindowBean> guideFloatWindow();

    @POST("/language/change")
    Observable<ConetntLanguageConfigResponse> getContentLanguageConfig();

    /**
     * Wrapping Void in Response keeps the status code and headers, and Retrofit's Void converter
     * closes and drops the body. With Retrofit's RxJava 2 adapter, a Response-wrapped result is
     * emitted for any HTTP status, so the caller checks isSuccessful() itself instead of waiting
     * for an error.
     */
    @POST("/language/feed-back")
    Observable<Response<Void>> postContentLanguageConfig(@Body ContentLanguageRequest bean);

    @GET("/contest")
    Observable<ContestBean> getContest();

    /**
     * Same model as the no-argument getContest, but the whole request URL comes from the caller. A
     * relative value resolves against the base URL's host.
     */
    @GET
    Observable<ContestBean> getContest(@Url String url);

    /**
     * Shares the getContest name but reads the banner endpoint. The literal page=1 in the path
     * stays, and channel is appended after it, so channel 2 gives /banner/active?page=1&channel=2.
     */
    @GET("/banner/active?page=1")
    Observable<ContestBean> getContest(@Query("channel") int channel);

    /**
     * The channel int is primitive, so it is always sent, 0 included.
     */
    @GET("/banner/active/show")
    Observable<BannerModel> showActiveBanner(@Query("channel") int channel);

    /**
     * The map is handed whole to the Retrofit converter, so its keys become the field names of the
     * body. No key is checked or required here.
     */
    @POST("/contest/vote-alert")
    Observable<VoteAlertResponse> voteAlert(@Body Map<String, Object> query);

    /**
     * Like receiveAward below, this takes an untyped map body, so the fields the server expects
     * are set entirely by the caller.
     */
    @POST("/money/platform-task/task-info")
    Observable<DataBean> getTaskInfo(@Body Map<String, Object> map);

    @POST("/money/platform-task/receive-award")
    Observable<AwardsDataBean> receiveAward(@Body Map<String, Object> map);

    /**
     * Each of the three query values is left out when null. For example, a null filter sends only
     * language and density.
     */
    @GET("/connect")
    Observable<ThirdPartyDataModel> getThirdPartyData(@Query("language") String language, @Query("density") String density, @Query("filter") String filter);

    @GET("/money/finance/usermoney")
    Observable<IncomeConfigBean> incomeConfig();

    @POST("/contacts")
    Observable<EmptyResponse> uploadContacts(@Body RawBody body);

    /**
     * Same endpoint and body type as the overload above, with language and density added to the
     * query. Java picks the overload by argument count.
     */
    @POST("/contacts")
    Observable<EmptyResponse> uploadContacts(@Query("language") String language, @Query("density") String density, @Body RawBody body);

    @GET("/invite/contacts")
    Observable<InviteDataModel<ContactsInviteModel>> getContactsInviteFriendList(@Query("language") String language, @Query("density") String density);

    /**
     * Takes a whole URL in place of the fixed path and query. A URL without its own query string
     * carries no language or density, since nothing is appended here.
     */
    @GET
    Observable<InviteDataModel<ContactsInviteModel>> getContactsInviteFriendList(@Url String url);

    @GET("/invite/google")
    Observable<InviteDataModel<GoogleInviteModel>> getGoogleInviteFriendList(@Query("language") String language, @Query("density") String density);

    @GET
    Observable<InviteDataModel<GoogleInviteModel>> getGoogleInviteFriendList(@Url String url);

    /**
     * The invite lists for contacts, Google and Twitter share one shape, each typed by its own
     * invite model inside InviteDataModel.
     */
    @GET("/invite/twitter")
    Observable<InviteDataModel<TwitterInviteModel>> getTwitterInviteFriendList(@Query("language") String language,
                                                                      @Query("density") String density);

    @GET
    Observable<InviteDataModel<TwitterInviteModel>> getTwitterInviteFriendList(@Url String url);

    /**
     * type fills a single path segment. Retrofit percent-encodes any slash in it, so it can't add
     * segments, and a null type fails when the request is built.
     */
    @POST("/disconnect/{type}")
    Observable<EmptyResponse> disconnectThirdPartyAccount(@Path("type") String type, @Query("language") String language, @Query("density") String density);

    /**
     * Each connect call posts its own model type to its own path. Only the body class differs
     * between providers.
     */
    @POST("/connect/google")
    Observable<EmptyResponse> uploadGoogleToken(@Body GoogleConnectModel body);

    @POST("/connect/facebook")
    Observable<EmptyResponse> uploadFacebookToken(@Body FacebookConnectModel body);

    @POST("/connect/twitter")
    Observable<EmptyResponse> uploadTwitterToken(@Body TwitterConnectModel body);

    @POST("/connect/phone")
    Observable<EmptyResponse> uploadPhoneToken(@Body ContactsConnectModel body);

    @POST("/connect/instagram")
    Observable<EmptyResponse> uploadInstagramToken(@Body InstagramConnectModel body);

    /**
     * The user list is converted as one collection. An empty list still sends a request, with an
     * empty collection as the body.
     */
    @POST("/send_invite/twitter")
    Observable<EmptyResponse> sendTwitterInvite(@Query("language") String language, @Query("density") String density, @Body List<String> userList);

    /**
     * A bodiless POST, so Retrofit sends an empty body, and type alone selects the path.
     */
    @POST("/friending/follow_all/{type}")
    Observable<EmptyResponse> followAllInsideFriend(@Path("type") String type);

    @GET("/friending/{type}")
    Observable<InsideDataModel> getInsideFriendList(@Path("type") String type);

    /**
     * Returns the same model as getInsideFriendList, but from whatever URL the caller supplies.
     */
    @GET
    Observable<InsideDataModel> getMoreInsideFriendList(@Url String url);

    @GET
    Observable<PageResponse<TweetContainerBean>> getExhibit(@Url String url);

    /**
     * Three-argument form of the roll feed. The primitive page is always sent, while a null source
     * or sm_id is left out.
     */
    @GET("/sm/feeds/roll")
    Observable<PageResponse<TweetContainerBean>> getExhibit(@Query("source") String source, @Query("sm_id") String smId,
                                                   @Query("page") int page);

    /**
     * Same path as the overload above, with channel_id added. Because three arguments are Strings,
     * argument order matters: they go source, channel_id, sm_id, then page.
     */
    @GET("/sm/feeds/roll")
    Observable<PageResponse<TweetContainerBean>> getExhibit(@Query("source") String source,
                                                   @Query("channel_id") String channelId,
                                                   @Query("sm_id") String smId,
                                                   @Query("page") int page);

    @GET("/friends/all")
    Observable<List<FriendModel>> getAllFriends();

    /**
     * The OpApiName header is fixed at compile time here, unlike putFile, which takes that header
     * per call. The request is a POST even though it only returns data.
     */
    @Headers("OpApiName:playlists")
    @POST("/playlists")
    Observable<PlayLists> playlist2(@Query("language") String language, @Query("density") String density);

    /**
     * id is path-encoded, so a slash in it becomes %2F instead of a new segment.
     */
    @GET("/playlists/{id}/songs")
    Observable<PlayListSongs> playlistsongFromId(@Path("id") String id, @Query("language") String language, @Query("density") String density);

    @GET
    Observable<PlayListSongs> playlistsong(@Url String url);

    @GET("/sing/index")
    Observable<SingIndexResponseModel> getSingIndexData();

    @GET("/library/index")
    Observable<List<LibraryBean>> getLibraryIndex(@Query("language") String language, @Query("density") String density);

    /**
     * categoryId goes out under the query name info_id and is always present, since an int can't
     * be null.
     */
    @GET("/sing/classification-list/info")
    Observable<CategorySongListResponse> getCategorySongList(@Query("info_id") int categoryId);

    @GET("/library/recommend/collab/tab-config")
    Observable<CollabTabBean> getSingCollabTab();

    /**
     * page=1 is written into the path, so this method alone can only fetch the first page.
     */
    @GET("/library/recommend/collab?page=1")
    Observable<LibraryBean> getSingCollab();

    @GET
    Observable<LibraryBean> getSingSubpage(@Url String url);

    /**
     * Longitude and latitude are primitives, so they are always appended, zeros included. They
     * follow any query the URL already has; for example, a URL ending in ?page=2 becomes
     * ?page=2&longitude=…&latitude=….
     */
    @GET
    Observable<TrendResponseModel> getSingSubpageNew(@Url String url, @Query("longitude") double longitude, @Query("latitude") double latitude);

    /**
     * The boolean is primitive, so is_new_user is always sent as true or false.
     */
    @GET("/library/main")
    Observable<List<LibraryBean>> getLibraryMain(@Query("language") String language, @Query("density") String density, @Query("is_new_user") boolean isNewUser);

    @GET("/sing/classification-list")
    Observable<SongCategoriesResponse> getSongCategories();

    @GET("/songs/recommend")
    Observable<SongList> getSongRecommend();

    /** The songs to recommend when a take ends (SMSongsRecommendManager keeps them). */
    @GET("/songs/recommend/exit")
    Observable<SongList> getRecommendSongs();

    @GET("/category-detail/{id}")
    Observable<TagDetailModel> getTagDetail(@Path("id") long id);

    /**
     * The argument is named channelId but goes out as the query value type.
     */
    @GET("/category/{id}")
    Observable<TrendResponseModel> getTagFeedList(@Path("id") long id, @Query("type") String channelId);

    /**
     * Returns a Call that the caller runs and may clone to run again. Retrofit sends the fixed
     * OpAutoRetry:true header, and also the autoRetry argument under the same name when it is not
     * null. The two int headers can't be null, so they always go out.
     */
    @Headers({"OpApiName:upload_get_upload_recording_url", "OpAutoRetry:true"})
    @POST("/media")
    Call<Media> media(@Header("OpAutoRetry") Boolean autoRetry,
                      @Header("OpAutoRetry_backoffMult") int autoRetryBackoffMult, @Header("OpAutoRetry_maxRetries") int autoRetryMaxRetries, @Body MediaRequest bean);

    @GET("/recordings/{recording_id}/availability")
    Observable<RecordingAvailable> getARecodingAvailable(@Path("recording_id") String recordingId, @Query("language") String language, @Query("density") String density);

    /**
     * The two fixed headers set OpApiName and OpAutoRetry:true but no retry counts, unlike media,
     * which also takes backoff and maximum values per call.
     */
    @Headers({"OpApiName:upload_create_record_id", "OpAutoRetry:true"})
    @POST("/recordings")
    Observable<CreateARecordingBean> createARecoding(@Query("language") String language, @Query("density") String density, @Body CreateRecordingRequest request);

    /**
     * Both config variants return a synchronous Call of ConfigBean. haveFB and firstStartUp are
     * Strings and are left out when null.
     */
    @GET("/config")
    @Headers("OpApiName:config")
    Call<ConfigBean> config(@Query("haveFB") String haveFB, @Query("firstStartUp") String firstStartUp);

    /**
     * The same /config request with need_huanxin_user added. The int is always present, so 0 still
     * appears in the URL.
     */
    @GET("/config")
    @Headers("OpApiName:config")
    Call<ConfigBean> configHasChatInfo(@Query("haveFB") String haveFB, @Query("firstStartUp") String firstStartUp, @Query("need_huanxin_user") int haveHuanxinUser);

    @GET("/app/province-list")
    Observable<RegionsBean> getRegions();

    /**
     * /store is also read by getProductList, into a different model and with different query
     * values.
     */
    @GET("/store")
    Call<StoreListBean> getStoreList(@Query("language") String language, @Query("density") String density);

    /**
     * postComment and replyComment post to the same URL and differ only in the body type they
     * send.
     */
    @POST("/recordings/{recording_id}/comment")
    Observable<CommentItemBean> postComment(@Path("recording_id") String recordingId, @Query("language") String language, @Query("density") String density, @Body PostCommentRequest request);

    @POST("/recordings/{recording_id}/comment")
    Observable<CommentItemBean> replyComment(@Path("recording_id") String recordingId, @Query("language") String language, @Query("density") String density, @Body PostReplyCommentRequest request);

    @GET("/report/reasons")
    Observable<ReasonList> getReportReasonsByType(@Query("type") int type);

    /**
     * Same path as getARecordingRx, but with language and density added and returned as a Call
     * instead of an Observable.
     */
    @GET("/recordings/{recording_id}")
    Call<Recordings> getARecording(@Path("recording_id") String recordingId, @Query("language") String language, @Query("density") String density);

    @GET("/recordings/{recording_id}/related")
    Observable<RecordingRelated> getRecordingsRelated(@Path("recording_id") String recordingId, @Query("language") String language, @Query("density") String density);

    @GET("/recordings/{recording_id}")
    Observable<Recordings> getARecordingRx(@Path("recording_id") String recordingId);

    /**
     * Reads into the nested StarBean type of Recordings rather than a top-level model.
     */
    @GET("/recordings/{recording_id}/user-ranking-list")
    Observable<Recordings.StarBean> getStarRankingInfo(@Path("recording_id") String recordingId, @Query("language") String language, @Query("density") String density);

    /**
     * The credential and media-url calls both take the three retry headers per call. A null
     * autoRetry leaves that header out, while the two ints are always sent.
     */
    @GET("/credential")
    Call<CosCredentialBean> getCosCredential(@Header("OpAutoRetry") Boolean autoRetry,
                                             @Header("OpAutoRetry_backoffMult") int autoRetryBackoffMult, @Header("OpAutoRetry_maxRetries") int autoRetryMaxRetries,
                                             @Query("language") String language, @Query("density") String density);

    @GET("/uploading/media-url")
    Call<UploadMedia4CosBean> getUploadMedia4Cos(@Header("OpAutoRetry") Boolean autoRetry,
                                                 @Header("OpAutoRetry_backoffMult") int autoRetryBackoffMult, @Header("OpAutoRetry_maxRetries") int autoRetryMaxRetries,
                                                 @Query("language") String language, @Query("density") String density, @Query("recording_id") String recordingId);

    /**
     * Like and unlike share one path and differ only by method: POST here, DELETE below. The POST
     * has no body, so an empty one is sent.
     */
    @POST("/likes/{recording_id}")
    Observable<Response<Void>> likeWithResponse(@Path("recording_id") String recordingId);

    @DELETE("/likes/{recording_id}")
    Observable<Response<Void>> unlikeWithResponse(@Path("recording_id") String recordingId);

    @POST("/purchases")
    Call<PurchaseBean> purchase(@Query("language") String language, @Query("density") String density, @Body PurchaseBeanRequest request);

    /**
     * The purchase overload with retry headers. Argument order puts the body before the headers,
     * and Java separates it from the three-argument form by argument count.
     */
    @POST("/purchases")
    Call<PurchaseBean> purchase(@Query("language") String language, @Query("density") String density, @Body PurchaseBeanRequest request,
                                @Header("OpAutoRetry") Boolean autoRetry,
                                @Header("OpAutoRetry_backoffMult") int autoRetryBackoffMult, @Header("OpAutoRetry_maxRetries") int autoRetryMaxRetries);

    /**
     * Despite its name, this returns an Observable, which with Retrofit's RxJava adapter sends
     * nothing until subscribed. It also omits language and density.
     */
    @POST("/purchases")
    Observable<PurchaseBean> purchaseSync(@Body PurchaseBeanRequest request);


    /**
     * Same /store path as getStoreList, read into RechargeInfoBean with type and
     * vip_invite_user_id in place of language and density.
     */
    @GET("/store")
    Observable<RechargeInfoBean> getProductList(@Query("type") String type, @Query("vip_invite_user_id") String vip_invite_user_id);

    /**
     * Takes a raw OkHttp RequestBody, which Retrofit passes through unconverted, so the caller
     * sets both the content and its media type.
     */
    @POST("/users/profile/edit")
    Observable<EmptyResponse> updateProfileRx(@Body RequestBody body);

    @POST("/user/age_invisible")
    Observable<EmptyResponse> updateBirthdayState(@Body RequestBody body);

    @POST("/user/visitor/hide")
    Observable<EmptyResponse> setVisitorHide(@Body VisitorHide bean);

    /**
     * A synchronous Call that posts the email model to the lost-password endpoint.
     */
    @POST("/password/lost")
    Call<EmptyResponse> password(@Query("language") String language, @Query("density") String density, @Body EmailModel body);

    /**
     * This form names the user in the path. upLoadUserImageByObservable sends the same body type
     * to /users/images without an id.
     */
    @PUT("/users/{user_id}/images")
    Call<EmptyResponse> upLoadUserImage(@Path("user_id") String userId, @Body UpLoadImage body);

    @POST("/sm/favor")
    Observable<EmptyResponse> favoriteTweet(@Body TweetDetailRequest bean);

    @PUT("/users/images")
    Observable<EmptyResponse> upLoadUserImageByObservable(@Body UpLoadImage body);

    @GET("/users/block-list")
    Observable<BlockedUserResponseBean> getBlockUserList();

    @GET
    Observable<BlockedUserResponseBean> getBlockUserList(@Url String url);

    /**
     * Two credentials travel as headers named accessToken and oauthTokenSecret, and a null value
     * drops that header. A null userId fails at build time, because path values are required.
     */
    @POST("/logout/{user_id}")
    Observable<EmptyResponse> logout(@Header("accessToken") String accessToken, @Header("oauthTokenSecret") String oauthToken, @Path("user_id") String userId, @Body DeviceRequest deviceRequest);

    /**
     * All three retry headers are fixed here, with maxRetries at 3, so callers can't change them
     * per call the way they can for media.
     */
    @Headers({"OpApiName:user_device", "OpAutoRetry:true", "OpAutoRetry_maxRetries:3"})
    @POST("/users/device")
    Call<DeviceModel> registerDevice(@Body DeviceRequest deviceRequest);

    @POST("/users/{user_id}/device/xiaomi")
    Call<EmptyResponse> registerXiaoMiDevice(@Path("user_id") String userId, @Body DeviceRequest deviceRequest);

    /**
     * Deletes a recording comment. The recording id goes in the query while the comment id fills
     * the path.
     */
    @DELETE("/recordings/comment/{comment_id}")
    Observable<EmptyResponse> deleteComment(@Path("comment_id") String commentId, @Query("language") String language, @Query("density") String density, @Query("recording_id") String recordingId);

    /**
     * likeComment and unlikeComment send identical requests to the same URL. The only thing that
     * tells them apart is the delta value the caller passes.
     */
    @POST("/recordings/comment/{comment_id}/like")
    Observable<EmptyResponse> likeComment(@Path("comment_id") String commentId, @Query("language") String language, @Query("density") String density, @Query("delta") int delta);

    @POST("/recordings/comment/{comment_id}/like")
    Observable<EmptyResponse> unlikeComment(@Path("comment_id") String commentId, @Query("language") String language, @Query("density") String density, @Query("delta") int delta);

    /**
     * The raw ResponseBody comes back undecoded. The subscriber must read or close it so OkHttp
     * can release the connection.
     */
    @POST("/image/public")
    Observable<ResponseBody> patchAPicture(@Body PictureDetailRequest body);

    @POST("/report/{recording_id}")
    Observable<EmptyResponse> report2(@Path("recording_id") String recordingId, @Query("language") String language, @Query("density") String density, @Body ReportBean bean);

    /**
     * reportUser and reportChatUser take a string map as the body, so the report fields are
     * whatever keys the caller puts in.
     */
    @POST("/users/{user_id}/report")
    Observable<EmptyResponse> reportUser(@Path("user_id") String uid, @Body Map<String, String> bean);

    @POST("/chat/report")
    Observable<EmptyResponse> reportChatUser(@Body Map<String, String> bean);

    @GET("/users/me")
    Observable<UserProfileBean> getMeTabFollowData();

    @GET("/user/vip-level")
    Observable<VipLevelInfoBean> getVipLevelInfo();

    @GET("/messages/new")
    Observable<UnReadNumModel> messageNewRx();

    @GET("/sm/unread_count")
    Observable<UnReadNumManager.UnreadCount> getUnreadFollowingMessageNum();

    /**
     * The GPS value is sent in the X-Country-GPS header rather than the query. A null key sends
     * the request without that header.
     */
    @GET("/users/country")
    Observable<CountryCodeModel> getCountryOfLoction(@Header("X-Country-GPS") String key);

    @POST("/users/country/update")
    Observable<EmptyResponse> updateCountry(@Body CountryCodeRequest bean);

    @GET("/app/create-tab-list")
    Observable<List<CreateEntranceModel>> getCreateEntranceList();

    /**
     * One of two routes to an artist's songs. This one passes artist_id as a query value on
     * /sing/artists/songs, while artlistSongs puts it in the path of /artists/{artist_id}/songs.
     * Each route has its own More twin.
     */
    @GET("/sing/artists/songs")
    Observable<ArtistSongs> artlistSongs2(@Query("language") String language, @Query("density") String density, @Query("artist_id") String artist_id);

    @GET
    Observable<ArtistSongs> artlistSongsMore2(@Url String url);

    @GET("/artists/{artist_id}/songs")
    Observable<ArtistSongs> artlistSongs(@Path("artist_id") String artist_id, @Query("language") String language, @Query("density") String density);

    @GET
    Observable<ArtistSongs> artlistSongsMore(@Url String url);

    @GET("/artist/banner")
    Observable<ArtistSingerBannerBean> artlistSongsBanner(@Query("artist_id") String artist_id);

    @GET("/sing/tags")
    Observable<List<SingArtistBean>> getSingerTags();

    @GET("/songs/most-sung")
    Observable<ArtistSongs> mostSongs(@Query("language") String language, @Query("density") String density);

    @GET
    Observable<ArtistSongs> mostSongsMore(@Url String url);

    /**
     * Reads a whole URL into SongList, the model the song recommend methods also return.
     */
    @GET
    Observable<SongList> SongMore(@Url String url);

    @GET("/songs/new")
    Observable<ArtistSongs> newSongs(@Query("language") String language, @Query("density") String density);

    @GET
    Observable<ArtistSongs> newSongsMore(@Url String url);

    @GET("/tag/{tag_id}/songs")
    Observable<ArtistSongs> tagListSongs(@Path("tag_id") String tag_id);

    @GET
    Observable<ArtistSongs> tagListSongsMore(@Url String url);

    /**
     * The four free and VIP lists share one signature and differ only in path segments.
     */
    @GET("/songs/free/hot")
    Observable<SongList> FreeSongHot(@Query("language") String language, @Query("density") String density);

    @GET("/songs/free/new")
    Observable<SongList> FreeSongNew(@Query("language") String language, @Query("density") String density);

    @GET("/songs/vip/hot")
    Observable<SongList> VIPSongHot(@Query("language") String language, @Query("density") String density);

    @GET("/songs/vip/new")
    Observable<SongList> VIPSongNew(@Query("language") String language, @Query("density") String density);

    /**
     * The union, artist and song searches all carry a fixed OpApiName. The primitive page is
     * always sent, while a null keyword is left out.
     */
    @GET("/search/songs")
    @Headers("OpApiName:search_songs")
    Observable<SearchSongsBean> searchsong(@Query("language") String language, @Query("density") String density,
                                  @Query("keyword") String keyword,
                                  @Query("page") int page);

    @GET("/search/union")
    @Headers("OpApiName:search_all")
    Observable<SearchAllBeanM> searchall(@Query("language") String language, @Query("density") String density,
                                @Query("keyword") String keyword,
                                @Query("page") int page);

    /**
     * Returns a bare list rather than a page wrapper, and sends no language or density.
     */
    @GET("/search/people")
    Observable<List<BaseUserModel>> searchAllUser(@Query("keyword") String keyword,
                                         @Query("page") int page);

    @GET("/search/artists")
    @Headers("OpApiName:search_artists")
    Observable<SearchArtistsBean> searchartists(@Query("language") String language, @Query("density") String density, @Query("keyword") String keyword,
                                       @Query("page") int page);

    @GET("/sm/search/posts")
    Observable<TrendResponseModel> getSearchPostTweet(@Query("keyword") String keyword,
                                             @Query("page") int page);

    /**
     * Returns a Single, which emits one parsed result or one error and then ends, unlike the
     * Observables used elsewhere.
     */
    @Headers("OpApiName:search_keyword_suggest")
    @GET("/search/instant")
    io.reactivex.Single<SearchOptions> searchInstant(@Query("language") String language, @Query("density") String density,
                                                @Query("keyword") String keyword);

    @Headers("OpApiName:search_hot_words")
    @GET("/search/hot_keywords")
    Observable<SearchHotKeywords> searchKeywords(@Query("language") String language, @Query("density") String density);

    /**
     * Each map entry becomes one part, named by its key, with its RequestBody as content. Retrofit
     * rejects a null key or value with an IllegalArgumentException, and an empty map fails to
     * build because OkHttp needs at least one part.
     */
    @Multipart
    @POST("/newreport")
    Observable<EmptyResponse> postReport(@PartMap Map<String, RequestBody> parts);

    /**
     * Call<Void> sends the request for its status alone. Retrofit's Void converter closes the body
     * and yields null.
     */
    @GET("/empty")
    Call<Void> empty(@Query("language") String language, @Query("density") String density);

    @GET
    Call<Void> emptyResource(@Url String url);

    /**
     * Retrofit allows only Void as the body type of a HEAD request, so this returns the status and
     * headers, such as Content-Length, with no body.
     */
    @HEAD
    Observable<Response<Void>> getHeadInfo(@Url String url);

    @GET
    @Streaming
    Observable<ResponseBody> download(@Url String url);

    @POST
    @Streaming
    Call<ResponseBody> postFile(@Url String url, @Body ProgressRequestBody bodyFile);

    /**
     * OpApiName and OpResSize are passed per call, so one method can serve several named uploads.
     * A null value drops that header.
     */
    @PUT
    @Streaming
    Call<ResponseBody> putFile(@Url String url, @Header("OpApiName") String opName, @Header("OpResSize") String opResSize, @Body ProgressRequestBody bodyFile);

    /**
     * Headers come from the map and from the sign argument. Retrofit rejects a null map, or a null
     * key or value inside it, while a null sign just leaves that header out. The body is sent as
     * given.
     */
    @POST
    Call<ResponseBody> uploadRecord(@HeaderMap Map<String, String> headers, @Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST("/nux")
    Observable<NuxStep> postNextStepRequest(@Body NuxStep.SupportSteps bean);

    @POST("/short-link")
    Observable<ShareShortLink> getShareShortLinkByLongLink(@Body ShareLongLink bean);

    @POST("/recording/invite/message")
    Observable<EmptyResponse> recordingInvite(@Body RecordingInviteBean bean);

    /**
     * type and update are primitives and always sent. A null record_id is left out.
     */
    @GET("/recording/coverimage")
    Observable<CollabCoverResponseBean> getCollabRecordingDefaultCover(@Query("record_id") String record_id, @Query("type") int type, @Query("update") int update);

    @GET("/recording/recommendcollab")
    Observable<RecordingRelated> getCollabRecommend(@Query("song_id") String songId);

    /**
     * Both parts go through Retrofit's part handling. The int is converted into a part named
     * cover_img_type, and the image RequestBody is used as it is. A null image is skipped, leaving
     * only the type part.
     */
    @Multipart
    @POST("/recording/image/{recording_id}")
    Observable<EmptyResponse> uploadRecordingCover(
            @Path("recording_id") String recording_id,
            @Part("cover_img_type") int cover_img_type,
            @Part("cover_image") RequestBody image
    );

    /**
     * getArtistList and artistList have identical signatures and send the same request for the
     * same URL.
     */
    @GET
    Observable<ArtistList> getArtistList(@Url String url);

    @GET
    Observable<ArtistList> artistList(@Url String url);

    /**
     * The user id argument is named zero. The same path is read as a LibraryBean by
     * getSingMySongs.
     */
    @GET("/users/{user_id}/songs")
    Observable<SongList> mySongs2(@Path("user_id") String zero);

    /**
     * Combines a path value with six query values. A null start_recording_id or codecType is left
     * out, while the int business_type and exclude_song_map are always sent, 0 included.
     */
    @GET("/songs/{song_id}/addition")
    @Headers("OpApiName:songs_addition")
    Observable<GetUserSongResponse> getSongs(@Query("language") String language, @Query("density") String density,
                                    @Path("song_id") String song_id,
                                    @Query("business_type") int businessType,
                                    @Query("media_type") String codecType,
                                    @Query("start_recording_id") String start_recording_id,
                                    @Query("exclude_song_map") int exclude_song_map);

    @GET("/songs/{song_id}")
    @Headers("OpApiName:song_basic_info")
    Observable<SongBean> songDetail(@Path("song_id") String songId);

    /**
     * This path starts with a service prefix, but it still resolves against the same base host as
     * every other method.
     */
    @GET("/live-go-service-v1/ktv/singuserinfos")
    Observable<SongPartyRecommendBean> songLivePeople(@Query("song_id") String songId, @Query("scene_type") String scene_type);

    @GET("/solo/ad")
    Observable<SoloJumpInfoModel> getSoloJumpInfo(@Query("language") String language, @Query("density") String density, @Query("song_id") String songId, @Query("place") String place);

    /**
     * Both user_id and song_id fill path segments, so a null for either fails at build time. The
     * purchase mode travels in the body.
     */
    @POST("/users/{user_id}/songs/{song_id}")
    Call<PurchaseSongResponse> purchaseSong(@Query("language") String language, @Query("density") String density,
                                            @Path("user_id") String userid,
                                            @Path("song_id") String song_id,
                                            @Body PurchaseSongModeRequest request);

    @GET("/guide/recordings")
    Observable<GuideVideoBean> videoUserGuide(@Query("sm_id") String smId);

    @GET("/users/{user_id}/notifications")
    Call<UserNotifications> getUserNotification(@Path("user_id") String userId, @Query("language") String language, @Query("density") String density);

    @GET
    Call<UserNotifications> getNotificationsMoreList(@Url String url);

    /**
     * The notification id is bound from a parameter named notireficationId. The raw ResponseBody
     * is returned and must be closed by the caller.
     */
    @PATCH("/users/{user_id}/notification/{notification_id}")
    Call<ResponseBody> patchUserNotification(@Path("user_id") String userId, @Path("notification_id") String notireficationId, @Body NotificationReadRequest request);

    /**
     * POST adds a favorite and DELETE on the same path removes it. Both return FavoriteBean, and
     * the POST sends an empty body.
     */
    @POST("/recordings/{recording_id}/favorite")
    Observable<FavoriteBean> postFavorite(@Path("recording_id") String recordingId);

    @DELETE("/recordings/{recording_id}/favorite")
    Observable<FavoriteBean> deleteFavorite(@Path("recording_id") String recordingId);

    @DELETE("/recordings/{recording_id}")
    Observable<Response<Void>> deleteRecording(@Path("recording_id") String recordingId);

    @GET
    Observable<LibraryBean> getSelectionSongs(@Url String url);


    /**
     * type picks the publish path segment, for example type "x" posts to /sm/publish/x. The result
     * comes back as a Call.
     */
    @POST("/sm/publish/{type}")
    Call<TweetBean> postTweet(@Path("type") String type, @Body PostTweetReqBean bean);

    /**
     * repostTweet and repostTweetCall send the same request. They differ only in whether the
     * result is an Observable or a Call.
     */
    @POST("/sm/publish/repost")
    Observable<TweetBean> repostTweet(@Body RepostTweetReqBean bean);

    @POST("/sm/publish/repost")
    Call<TweetBean> repostTweetCall(@Body RepostTweetReqBean bean);


    @POST("/sm/user/feeds/top")
    Observable<EmptyResponse> pinOrUnpinWithTweetResponse(@Body TweetDetailRequest bean);

    /**
     * getTweet and getTweetByRecordingId read the same detail path, keyed by sm_id here and by
     * record_id below.
     */
    @GET("/sm/detail")
    Observable<TweetContainerBean> getTweet(@Query("sm_id") String smId);

    @GET("/sm/detail/sticky")
    Observable<StickyBean> getTweetSticky(@Query("sm_id") String smId);

    @GET("/sm/detail/recommend")
    Observable<ContentDetailRecommendList> getRecommendContent(@Query("sm_id") String smId);

    @GET("/sm/detail/related")
    Observable<ContentDetailRecommendList> getRelatedContent(@Query("sm_id") String smId);

    @GET("/sm/detail")
    Observable<TweetContainerBean> getTweetByRecordingId(@Query("record_id") String recordId);

    /**
     * Returns the raw body through a Call. Whoever executes it must close the body.
     */
    @POST("/sm/view")
    Call<ResponseBody> smView(@Body SMViewRequest bean);


    @GET("/sm/recordings/joins")
    Observable<RecordingJoined> getCollabJoined(@Query("record_id") String recordId);

    @GET
    Observable<RecordingJoined> getCollabJoinedMore(@Url String url);

    @GET("/sm/comments")
    Observable<CommentDetailBean> getTweetCommentData(@Query("sm_id") String smId);

    @GET
    Observable<CommentDetailBean> getTweetCommentLoadMoreData(@Url String url);

    @GET("/sm/repost/list")
    Observable<RepostDetailBean> getTweetRepostData(@Query("sm_id") String smId);

    @GET
    Observable<RepostDetailBean> getTweetRepostLoadMoreData(@Url String url);

    @GET("/recordings/{recording_id}/share")
    Observable<ShareInfoModel> getShareContentRx(@Path("recording_id") String recordingId);

    /**
     * Posts an untyped map to the share path, the same path shareRx uses with a ShareBean body.
     * The raw ResponseBody must be closed.
     */
    @POST("/share/{recording_id}")
    Observable<ResponseBody> repost(@Path("recording_id") String recordingId, @Body Map<String, Object> bean);

    @GET("/promotions/{activity_id}/share")
    Observable<WebActivityBean> getShareContentByActivityId(@Path("activity_id") String activityId);

    @GET("/push/control-panel")
    Observable<NotificationSetBean> pullNotificationData();

    @GET("/passport/pwd/entry")
    Observable<ModifyPasswordBean> getReset();

    /**
     * Writes the settings that pullNotificationData reads, though with a separate request type.
     */
    @POST("/push/control-panel/update")
    Observable<EmptyResponse> pushNotificationSetData(@Body NotificationSetRequest request);

    @GET("/app/contents")
    Observable<ShareDataModel> getShareData();

    @GET("/categories")
    Observable<List<Category>> getCategoriesInfo();

    /**
     * Four String query values, each left out when null. For example, a null province sends only
     * language, density and location.
     */
    @GET("/discover")
    Observable<List<DiscoverBean>> getDiscover(@Query("language") String language, @Query("density") String density, @Query("location") String location, @Query("province") String province);

    @GET("/discover/countries")
    Observable<List<CountriesBean>> getChartCountries(@Query("language") String language, @Query("density") String density);

    /**
     * Same path as getRankList, with rank_id as a String here and an int there, and read into
     * DiscoverBean instead of RankResp.
     */
    @GET("/discover/{rank_id}")
    Observable<DiscoverBean> getChart(@Path("rank_id") String rank_id, @Query("language") String language, @Query("density") String density,
                             @Query("location") String location,
                             @Query("period") String period,
                             @Query("page") int page);

    @GET
    Observable<DiscoverBean> getChart(@Url String url);

    @GET("/songs/{song_id}/hashtag")
    Observable<SongRecommendBean> getSongRecommend(@Path("song_id") String song_id);

    /**
     * chart_id is an int turned into the path segment, so 12 gives /discover/12.
     */
    @GET("/discover/{chart_id}")
    Observable<DiscoverBean> getRegionsChart(@Path("chart_id") int chart_id, @Query("province") String province);

    @GET("/sm/search/sm-list")
    Observable<TrendResponseModel> searchProfileFeed(@Query("language") String language, @Query("density") String density, @Query("keyword") String keyword, @Query("uid") String uid);

    /**
     * Reuses the search_keyword_suggest header value that searchInstant also sends, on a different
     * path.
     */
    @Headers("OpApiName:search_keyword_suggest")
    @GET("/sm/search/suggest")
    io.reactivex.Single<SearchOptions> searchProfileInstant(@Query("language") String language, @Query("density") String density, @Query("keyword") String keyword);

    @Headers("OpApiName:search_people")
    @GET("/search/users")
    Observable<List<SearchUser>> searchPeople(@Query("keyword") String keyword, @Query("page") int page);

    @GET("/users/profile/{user_id}")
    Observable<UserProfileFamilyBean> getUserProfile(@Path("user_id") String userId);

    @GET("/users/photos/{user_id}")
    Observable<UserAlbum> photoUserAlbum(@Path("user_id") String userId, @Query("language") String language, @Query("density") String density);

    @GET
    Observable<UserAlbum> photoUserAlbumMore(@Url String url);

    /**
     * getUserProfileSongs and getUserProfileRecords are identical apart from their names and both
     * read ProductsBean from the given URL.
     */
    @GET
    Observable<ProductsBean> getUserProfileSongs(@Url String url);

    @GET
    Observable<ProductsBean> getUserProfileRecords(@Url String url);

    /**
     * Returns the same Media type as media, but without retry headers.
     */
    @POST("/recording-thumbnail")
    @Headers("OpApiName:upload_get_upload_record_thumbnail_url")
    Call<Media> recordingThumbnail(@Query("language") String language,
                                   @Query("density") String density,
                                   @Body RecordingThumbnailRequest request);

    @GET("/play-list")
    Observable<MusicPlayListBean> getMusicPlayList();

    @GET("/diamond")
    Observable<GiftInfoBean> getGiftInfo(@Query("language") String language, @Query("density") String density);

    @GET("/lakh/ad")
    Observable<LakhInvitedResponse> getLakhAd();

    /**
     * Five song charts follow one shape, differing only in path suffix and OpApiName value.
     * songChartMore is the only one that takes a whole URL instead.
     */
    @GET("/songs/{song_id}/chart/new")
    @Headers("OpApiName:song_chart_new")
    Observable<SongChart> songChartNew(@Path("song_id") String song_id, @Query("language") String language, @Query("density") String density);

    @GET
    Observable<SongChart> songChartMore(@Url String url);

    @GET("/songs/{song_id}/chart/new-friends")
    @Headers("OpApiName:song_chart_friends")
    Observable<SongChart> songChartFirends(@Path("song_id") String song_id, @Query("language") String language, @Query("density") String density);

    @GET("/songs/{song_id}/chart/new-hot")
    @Headers("OpApiName:song_chart_hot")
    Observable<SongChart> songChartHot(@Path("song_id") String song_id, @Query("language") String language, @Query("density") String density);

    @GET("/songs/{song_id}/chart/new-daily")
    @Headers("OpApiName:song_chart_daily")
    Observable<SongChart> songChartDaily(@Path("song_id") String song_id, @Query("language") String language, @Query("density") String density);

    @GET("/songs/{song_id}/chart/collab")
    @Headers("OpApiName:song_chart_collab")
    Observable<SongChart> songChartCollab(@Path("song_id") String song_id, @Query("language") String language, @Query("density") String density);

    @GET("/image/templates")
    Observable<List<ImageTemplateModel>> getPicassoImageTemplates();

    @POST("/image/upload")
    Observable<PictureModel> uploadImage(@Body PublishImagePostModel bean);

    @GET
    Observable<CommentBean> getPictureCommentListMore(@Url String url);

    @GET
    Observable<CommentBean> getRecordingCommentListMore(@Url String url);

    @GET("/image/comment")
    Observable<CommentBean> getPictureCommentList(@Query("language") String language, @Query("density") String density, @Query("image_id") String image_id);

    /**
     * page_size is primitive and always sent.
     */
    @GET("/recordings/{recording_id}/comment_list")
    Observable<CommentBean> getRecordingCommentList(@Path("recording_id") String recording_id, @Query("language") String language, @Query("density") String density, @Query("page_size") int page_size);

    @GET("/image")
    Observable<PictureDetailModel> getPictureDetail(@Query("image_id") String imageId);

    @GET("/image/share")
    Observable<ShareInfo> getPicShareContent(@Query("image_id") String imageId);

    @POST("/image/share-sm")
    Observable<EmptyResponse> shareToQuasaTo(@Body ShareSMModel bean);

    @POST("/image/favorite")
    Observable<EmptyResponse> favoritePicture(@Body PictureDetailRequest bean);

    @POST("/image/reportshare")
    Observable<EmptyResponse> reportShare(@Query("language") String language, @Query("density") String density, @Body PictureDetailRequest bean);

    @POST("/image/delete")
    Observable<EmptyResponse> deleteAPicture(@Query("language") String language, @Query("density") String density, @Body PictureDetailRequest bean);

    @POST("/image/comment")
    Observable<CommentItemBean> postPictureComment(@Query("language") String language, @Query("density") String density, @Body PictureDetailRequest bean);

    /**
     * Uses the detail package's CommentBean, written in full because the imported CommentBean
     * comes from the comment package.
     */
    @POST("/sm/comment/add")
    Observable<com.lorrenia.quasato.detail.bean.CommentBean> sendComment(@Body TweetDetailRequest bean);

    /**
     * The /comment endpoints here take their own request types, separate from the /sm/comment
     * endpoints that take TweetDetailRequest.
     */
    @POST("/comment/add")
    Observable<UniComment> addComment(@Body AddCommentRequest bean);

    @POST("/sm/comment/like")
    Observable<EmptyResponse> setCommentLikeStatus(@Body TweetDetailRequest bean);

    @POST("/sm/comment/open")
    Observable<EmptyResponse> setTweetCommentStatus(@Body TweetDetailRequest bean);

    @POST("/sm/set_private")
    Observable<EmptyResponse> setPublicWithTweet(@Body TweetDetailRequest bean);

    /**
     * Goes to /sm/like despite its name. The path carries no direction, so any choice between
     * liking and unliking is left to the body.
     */
    @POST("/sm/like")
    Observable<EmptyResponse> unlikeWithTweetResponse(@Body TweetDetailRequest bean);

    @POST("/comment/like")
    Observable<EmptyResponse> likeComment(@Body LikeCommentRequest bean);

    /**
     * Three deleteComment overloads reach three different endpoints: the recording comment path,
     * this DELETE with sm_id and comment_id queries, and the /sm/comment/del POST below.
     */
    @DELETE("/comment/comment")
    Observable<EmptyResponse> deleteComment(@Query("sm_id") String sm_id, @Query("comment_id") String comment_id);

    @POST("/sm/comment/del")
    Observable<EmptyResponse> deleteComment(@Body TweetDetailRequest bean);

    /**
     * A form-encoded DELETE made possible by hasBody. Each list element is sent as its own
     * comment_ids field, so ["a","b"] becomes comment_ids=a&comment_ids=b, and null elements are
     * skipped.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "/recordings/comments", hasBody = true)
    Observable<EmptyResponse> deleteComments(@Query("language") String language, @Query("density") String density, @Field("comment_ids") List<String> commentIds);

    @POST("/sm/delete")
    Observable<EmptyResponse> deleteTweet(@Body TweetDetailRequest bean);

    @POST("/sm/vocal/delete")
    Observable<EmptyResponse> deleteVocalTweet(@Body DeleteVocalRequest bean);

    @POST("/sm/share")
    Observable<EmptyResponse> reportTweetShare(@Body TweetDetailRequest bean);

    /**
     * Both video detail requests read the same model. A null sm_id or record_id is left out.
     */
    @GET("/sm/bgm/sm")
    Observable<RecordingVideoDetailResponseModel> getBgmVideos(@Query("sm_id") String smId, @Query("record_id") String record_id);

    @GET("/sm/props/detail")
    Observable<RecordingVideoDetailResponseModel> getPropsVideos(@Query("props_id") String propsId);

    @GET("/promotion/duet")
    Observable<DuetListResponse> getDuetList();

    @GET
    Observable<DuetListResponse> getDuetList(@Url String url);

    @GET("/sm/video/tpl/detail")
    Observable<VideoGroupDetailResponseModel> getVideoGroupTabs(@Query("tpl_id") String tplId);

    /**
     * SMReportEntity is used without an import, so it resolves within this package.
     */
    @POST("/error/report")
    Observable<EmptyResponse> errorReport(@Body SMReportEntity bean);

    /**
     * A GET that reports a share channel. The primitive channel is always sent.
     */
    @GET("/share/{recording_id}/to-channel")
    Observable<ShareRecordingResultModel> reportShareChannel(@Path("recording_id") String recordingId, @Query("channel") int channel);

    @GET("/recordings/{recording_id}/photos")
    Observable<UserAlbum> photoRecordingAlbum(@Path("recording_id") String recording_id, @Query("language") String language, @Query("density") String density);

    @POST("/photos")
    Observable<PhotoCreateBean> photoCreate(@Query("language") String language, @Query("density") String density, @Body PhotoCreateRequest bean);

    /**
     * All photo ids go in a single path segment. Retrofit percent-encodes any slash in
     * photo_id_list but leaves commas as they are.
     */
    @DELETE("/photos/{photo_id_list}")
    Observable<Response<Void>> photoDelete(@Path("photo_id_list") String id_list, @Query("language") String language, @Query("density") String density);

    /**
     * The long id fills the path. As a bodiless POST, it sends an empty body.
     */
    @POST("/photos/success/{id}")
    Observable<Response<Void>> photoUploadSuccess(@Path("id") long id, @Query("language") String language, @Query("density") String density);

    /**
     * Typed as Object, so the converter returns whatever untyped structure it builds, and the
     * caller must cast.
     */
    @GET("/users/data")
    Observable<Object> getProfileRankNum();

    @GET("/mission/download")
    Observable<MissionDownload> missionDownloadApk();

    /**
     * Each mission call from here to missionShare posts an AntiCheatRequest to its own /mission
     * path and reads back a TaskMsgWrapper. The only exception is missionInvite, a GET without a
     * body.
     */
    @POST("/mission/register")
    Observable<TaskMsgWrapper> missionRegister(@Body AntiCheatRequest request);

    @GET("/mission/pull-new")
    Observable<TaskMsgWrapper> missionInvite();

    @POST("/mission/level-up")
    Observable<TaskMsgWrapper> missionLevelUp(@Body AntiCheatRequest request);

    @POST("/mission/sing")
    Observable<TaskMsgWrapper> missionSing(@Body AntiCheatRequest request);

    @POST("/mission/ktv")
    Observable<TaskMsgWrapper> missionKtv(@Body AntiCheatRequest request);

    @POST("/mission/listen")
    Observable<TaskMsgWrapper> missionListen(@Body AntiCheatRequest request);

    @POST("/mission/comment")
    Observable<TaskMsgWrapper> missionComment(@Body AntiCheatRequest request);

    @POST("/mission/view")
    Observable<TaskMsgWrapper> missionView(@Body AntiCheatRequest request);

    @POST("/mission/push")
    Observable<TaskMsgWrapper> missionPush(@Body AntiCheatRequest request);

    @POST("/mission/task-share")
    Observable<TaskMsgWrapper> missionShare(@Body AntiCheatRequest request);

    @GET("/mission/award-guide")
    Observable<PurseGuideConfig> missionAwardGuide();

    /**
     * A synchronous Call on the /playlist/{id} path, which differs from the /playlists paths used
     * above.
     */
    @GET("/playlist/{id}")
    Call<RecordContainerBean> playListDetail(@Path("id") String id, @Query("language") String language, @Query("density") String density);

    @GET
    Observable<UserRankRspBean> getUserRankMoreRecordings(@Url String url);

    @GET("/users/rank")
    Observable<UserRankRspBean> getCurrentUserRankRecords();

    @GET("/users/rank/{user_id}")
    Observable<UserRankRspBean> getUserRankRecords(@Path("user_id") String user_id);

    /**
     * rank_type is primitive and always sent.
     */
    @GET("/users/rank/recording/{recording_id}")
    Observable<RecordingRankDetailRspBean> getUserRecordingRankDetail(@Path("recording_id") String recording_id, @Query("rank_type") int rank_type);

    /**
     * limit is always sent, so 0 asks for zero topics rather than leaving the limit out.
     */
    @GET("/sm/topic/guide")
    Observable<GuideTopicModel> getGuideTopic(@Query("limit") int limit);

    @GET("/sm/topic/hottest")
    Observable<List<TopicModel>> getHottestTopic();

    @GET("/sm/topic/suggest")
    Observable<List<TopicModel>> getSuggestTopic(@Query("text") String text);

    @GET("/family/join-messages")
    Observable<PageResponse<MessageFamilyApplicationModel>> getFamilyMessage();

    @GET
    Observable<PageResponse<MessageFamilyApplicationModel>> getFamilyMessageNext(@Url String url);

    @GET("/messages/family")
    Observable<SystemFamilyModel> getSystemFamily();

    @GET
    Observable<SystemFamilyModel> getSystemFamilyNext(@Url String url);

    @GET("/user/sub-followers")
    Observable<SubFollowersModel> getSubFollowers(@Query("user_id") String user_id);

    @GET("/user/popup")
    Observable<OpenPromotionResponse> getOpenPromotionDialogConfig();

    @GET("/user/popup-test")
    Observable<OpenPromotionDialogBean> getOpenPromotionDialogConfigTest(@Query("id") String id, @Query("language") String language);

    /**
     * Each aggregate message method sends has_cache as true or false on every call, since the
     * boolean is primitive. getAggregateVisitorMessage reads /user/visitors instead of a /messages
     * path.
     */
    @GET("/messages/gift")
    Observable<MessageResponseBean> getAggregateGiftMessage(@Query("has_cache") boolean has_cache);

    @GET("/messages/comments")
    Observable<MessageResponseBean> getAggregateCommentsMessage(@Query("has_cache") boolean has_cache);

    @GET("/messages/mentions")
    Observable<MessageResponseBean> getAggregateMentionsMessage(@Query("has_cache") boolean has_cache);

    @GET("/messages/fans")
    Observable<MessageResponseBean> getAggregateFansMessage(@Query("has_cache") boolean has_cache);

    @GET("/messages/likes")
    Observable<MessageResponseBean> getAggregateLikesMessage(@Query("has_cache") boolean has_cache);

    @GET("/messages/collab")
    Observable<MessageResponseBean> getAggregateCollaborationMessage(@Query("has_cache") boolean has_cache);

    @GET("/user/visitors")
    Observable<MessageResponseBean> getAggregateVisitorMessage(@Query("has_cache") boolean has_cache);

    @GET("/messages/system")
    Observable<MessageResponseBean> getAggregateSystemMessage(@Query("has_cache") boolean has_cache);

    @GET("/messages/rank")
    Observable<MessageResponseBean> getRankingMessage(@Query("has_cache") boolean has_cache);

    @GET("/messages/notification")
    Observable<MessageNotificationBean> getNotificationMessage();

    @GET("/messages/following")
    Observable<MessageResponseBean> getFollowingMessage(@Query("has_cache") boolean has_cache);

    @GET("/messages/newme")
    Observable<MessageResponseBean> getYouMessageNew(@Query("has_cache") boolean has_cache);

    @GET
    Observable<MessageResponseBean> getMessageMore(@Url String url);

    @GET("/messages/last")
    Observable<MessageAggregationResponseBean> getMessageLast();

    /**
     * stageName goes out as stage_name. A null value drops it, leaving a bare search request.
     */
    @GET("/sm/search/followuser")
    Observable<AtUserListModel> searchAtUser(@Query("stage_name") String stageName);

    @GET
    Observable<AtUserListModel> loadMoreSearchAtData(@Url String url);

    @GET("/sm/search/suggestuser")
    Observable<AtUserListModel> getAtUserList();

    @GET("/app/config/vip-profile-anim")
    Observable<ProfileAnimationBeans> getProfileVipAnim();

    @POST("/app/config/vip-profile-anim/set")
    Observable<EmptyResponse> setProfileVipAnim(@Body ProfileAnimShowBeans bean);

    @GET("/library/index/v2")
    Observable<LibrarySingRes> getLibrarySingV2();

    @POST("/comment/open")
    Observable<EmptyResponse> setCommentStatus(@Body TweetDetailRequest bean);

    @GET("/user/popup/family")
    Observable<JoinFamilyGuideModel> loadJoinFamilyGuide();

    /**
     * feed_type is primitive and always sent. getFamilyMomentFeed sends it the same way.
     */
    @GET("/family/moment/new")
    Observable<FamilyMomentUpdateBean> getFamilyMomentUpdateNew(@Query("feed_type") int feedType);

    @POST("/family/moment/top")
    Observable<EmptyResponse> setFamilyMomentTop(@Body FamilyMomentTopRequest request);

    @GET("/family/moment/feed")
    Observable<TrendResponseModel> getFamilyMomentFeed(@Query("family_id") String familyId, @Query("feed_type") int feedType);

    @GET("/sm/topic/square")
    Observable<TrendResponseModel> getHashtagSummary();

    /**
     * The boxed Integer and Boolean let the caller leave values out. For example, a null labelId
     * and isFirst send only label_type, sm_id and ad_type.
     */
    @GET("/moment/popular")
    Observable<TrendResponseModel> getMomentPopular(@Query("label_id") Integer labelId, @Query("label_type") String labelType, @Query("sm_id") String smId, @Query("ad_type") String adType, @Query("is_first") Boolean isFirst);

    @GET("/moment/explore")
    Observable<TrendResponseModel> getMomentExplore(@Query("label_id") Integer labelId, @Query("label_type") String labelType, @Query("sm_id") String smId, @Query("ad_type") String adType);

    @GET("/moment/tab-config")
    Observable<TrendTabChannel> getTrendTabs(@Query("billboard_country") String billboardCountry);

    /**
     * The body type is the nested UnusedBean of TrendTabChannel, bound from a parameter named
     * fixedTabs.
     */
    @POST("/sm/channel")
    Observable<EmptyResponse> postEditedChannel(@Body TrendTabChannel.UnusedBean fixedTabs);

    /**
     * Returns a Single list. page_size is always sent.
     */
    @GET("/lockscreen/recommend")
    io.reactivex.Single<List<LockSuggest>> getLockScreenRecommend(@Query("page_size") int pageSize, @Query("kind") String kind);

    /**
     * The featured, image, follow and collab feeds share three auth query values, each left out
     * when null, and each feed sets its own OpApiName.
     */
    @GET("/feeds/trending")
    @Headers("OpApiName:feeds_home_trending")
    Observable<TrendResponseModel> getTrendFeatured(
            @Query("push_auth") String push_auth,
            @Query("contact_auth") String contact_auth,
            @Query("gps_auth") String gps_auth
    );

    @GET
    Observable<TrendResponseModel> getTrendFeed(@Url String url);

    @GET
    Observable<TrendResponseModel> getTrendMoreData(@Url String nextPageUrl);

    @GET
    Observable<TrendResponseModel> getTrendMomentLoadMore(@Url String nextPageUrl);

    @GET("/feeds/image")
    @Headers("OpApiName:feeds_home_image")
    Observable<TrendResponseModel> getTrendPhotos(
            @Query("push_auth") String push_auth,
            @Query("contact_auth") String contact_auth,
            @Query("gps_auth") String gps_auth
    );

    @GET("/feeds/newfollow")
    @Headers("OpApiName:feeds_home_following")
    Observable<TrendResponseModel> getTrendFollow(
            @Query("push_auth") String push_auth,
            @Query("contact_auth") String contact_auth,
            @Query("gps_auth") String gps_auth
    );

    /**
     * Longitude and latitude are boxed Doubles, so passing null for both drops location from the
     * query while the auth values still go.
     */
    @GET("/feeds/nearby")
    @Headers("OpApiName:feeds_home_nearby")
    Observable<TrendResponseModel> getTrendNearBy(
            @Query("push_auth") String push_auth,
            @Query("contact_auth") String contact_auth,
            @Query("gps_auth") String gps_auth,
            @Query("longitude") Double longitude,
            @Query("latitude") Double latitude
    );

    /**
     * This follow-up uses the query names lon and lat, not the longitude and latitude that
     * getTrendNearBy sends.
     */
    @GET
    Observable<TrendResponseModel> getTrendNearByFeed(@Url String url, @Query("lon") Double lon, @Query("lat") Double lat);

    @GET("/feeds/collab")
    @Headers("OpApiName:feeds_home_collab")
    Observable<TrendResponseModel> getTrendCollab(
            @Query("push_auth") String push_auth,
            @Query("contact_auth") String contact_auth,
            @Query("gps_auth") String gps_auth
    );

    @GET("/sm/user/feeds")
    Observable<TrendResponseModel> getTrendMoment(@Query("user_id") String user_id);

    @GET("/money/medal/medal-info/{user_id}")
    Observable<ProfileMedalBean> getUserMedalInfo(@Path("user_id") String user_id);

    /**
     * The career and education add, delete and edit calls all post the same AddProfileInfoBean.
     * Only the path tells the server which action to take.
     */
    @POST("/users/profile/career/add")
    Observable<EmptyResponse> addCareer(@Body AddProfileInfoBean bean);

    @POST("/users/profile/career/del")
    Observable<EmptyResponse> deleteCareer(@Body AddProfileInfoBean bean);

    @POST("/users/profile/career/edit")
    Observable<EmptyResponse> editCareer(@Body AddProfileInfoBean bean);

    @POST("/users/profile/edu/add")
    Observable<EmptyResponse> addEducation(@Body AddProfileInfoBean bean);

    @POST("/users/profile/edu/del")
    Observable<EmptyResponse> deleteEducation(@Body AddProfileInfoBean bean);

    @POST("/users/profile/edu/edit")
    Observable<EmptyResponse> editEducation(@Body AddProfileInfoBean bean);

    /**
     * Posts the whole list as the body. An empty list still sends a request.
     */
    @POST("/money/medal/update-sort")
    Observable<MedalResponseBean> saveMedalEdit(@Body List<MedalEditRequest> request);

    @POST("/money/medal/noble-stealth")
    Observable<EmptyResponse> setNobleUserAccountIsVisiable(@Body NobleUserVisiableModel bean);

    @GET("/feeds/sing/library/artist")
    @Headers("OpApiName:feeds_sing_library_artist")
    Observable<List<SingArtistBean>> singArtist(@Query("language") String language, @Query("density") String density);

    /**
     * page and page_size are always sent, and billboard_country is left out when null.
     */
    @GET("/moment/billboard/top-trending")
    Observable<TrendResponseModel> getFeedForShare(@Query("page") int page, @Query("page_size") int pageSize, @Query("billboard_country") String billboardCountry);

    /**
     * Pinning POSTs to /pin, while unpinning sends a DELETE to a separate /unpin path. Both return
     * PinResult.
     */
    @POST("/recordings/{recording_id}/pin")
    Observable<PinResult> pinRecording(@Path("recording_id") String recordingId);

    @DELETE("/recordings/{recording_id}/unpin")
    Observable<PinResult> unPinRecording(@Path("recording_id") String recordingId);

    @POST("/user/nv/edit")
    Observable<EmptyResponse> setEighteenPlusContentState(@Body NvTypeRequestModel bean);

    @GET("/app/setting/config")
    Observable<EighteenPlusSettingConfigModel> getEighteenPlusSettingConfig();

    @GET("/image/guide")
    Observable<ImageGuideResponseBean> getImageGuide();

    @POST("/family/join-apply")
    Observable<EmptyResponse> acceptFamily(@Body AcceptFamilyRequestBean request);

    /**
     * Adding and removing room songs both PATCH with a RoomEditSongBean. Only the path suffix
     * differs.
     */
    @PATCH("/ktv/songs/add")
    Observable<Response<Void>> addRoomSongs(@Body RoomEditSongBean bean);

    /**
     * The map body sets the new cover fields. The Response<Void> result exposes the status and
     * drops the body.
     */
    @POST("/recordings/{recording_id}/cover")
    Observable<Response<Void>> changeCover(@Path("recording_id") String recordingId, @Query("language") String language, @Query("density") String density,
                                  @Body Map<String, String> body);

    /**
     * A GET that the path marks as clearing the unread count.
     */
    @GET("/messages/clear-unread-num")
    Observable<EmptyResponse> clearUnreadNum();

    @GET("/app/content/config")
    Observable<ContentConfigBean> contentConfig();

    /**
     * Two path values: the long room id and a photos string that fills one segment, with any slash
     * in it percent-encoded.
     */
    @DELETE("/ktv/photos/room/{rid}/{photos}")
    Observable<Response<Void>> delKtvRoomAlbum(@Path("rid") long roomId, @Path("photos") String photos);

    @POST("/image/comment/delete")
    Observable<EmptyResponse> deletePictureComment(@Query("language") String language, @Query("density") String density, @Body PictureDetailRequest bean);

    @PATCH("/ktv/songs/delete")
    Observable<Response<Void>> deleteRoomSongs(@Body RoomEditSongBean bean);

    @POST("/feeds/dislike")
    Observable<EmptyResponse> dislike(@Body DislikeRequest request);

    @POST("/sm/dislike")
    Observable<EmptyResponse> dislikeTweet(@Body TweetDetailRequest bean);

    @POST("/family/invite")
    Observable<FamilyInviteResp> familyInvite(@Body FamilyInviteReq request);

    /**
     * The token is sent as a query value, so it appears in the request URL.
     */
    @GET("/internal/users/{user_id}/free-vip")
    Call<FreeVipBean> freevip(@Query("language") String language, @Query("density") String density,
                              @Path("user_id") String userId, @Query("token") String token);

    /**
     * Sends the user ids as a list body and returns one UserModel per entry the server includes.
     */
    @POST("/app/user-info")
    Observable<List<UserModel>> getBatchUserInfo(@Body List<Long> userIds);

    @GET
    Observable<RecordingRelated> getCollabRelatedMore(@Url String url);

    @GET("/comment/comments")
    Observable<ContentCommentListResp> getContentCommentList(@Query("sm_id") String smId);

    @GET
    Observable<ContentCommentListResp> getContentCommentListNext(@Url String url);

    @GET("/friends/recommend")
    Observable<RecommendFriendModel> getFindFriendList(@Query("source") String source, @Query("page") int page);

    @GET("/friends/page")
    Observable<PageResponse<FriendModel>> getFriendList();

    @GET
    Observable<PageResponse<FriendModel>> getFriendList(@Url String url);

    @GET("/live-go-service-v1/live/get-friend-live-status")
    Observable<MessageLiveStatusResponseBean> getFriendLiveStatus();

    /**
     * The two overloads differ only in the size query value, which is always present in the
     * second.
     */
    @GET("/ktv/photos/get-upload-urls")
    Observable<PhotoListBean> getKtvRoomPhotoUploadUrls(@Query("room_id") long roomId);

    @GET("/ktv/photos/get-upload-urls")
    Observable<PhotoListBean> getKtvRoomPhotoUploadUrls(@Query("room_id") long roomId, @Query("size") int size);

    @GET("/sm/users/nearby")
    Observable<TrendResponseModel> getNearbyUsesr(@Query("longitude") Double longitude, @Query("latitude") Double latitude);

    /**
     * Same path as the two-argument form, with ad_uid appended. A null adUid makes the request
     * identical to the other overload.
     */
    @GET("/sm/users/nearby")
    Observable<TrendResponseModel> getNearbyUsesr(@Query("longitude") Double longitude, @Query("latitude") Double latitude,
                                         @Query("ad_uid") String adUid);

    /**
     * The three long ids are primitives and always sent, 0 included, while category, rank and time
     * are left out when null.
     */
    @GET("/promotions/{promotion_id}/pendant")
    Observable<Object> getPendantActivityInfo(@Path("promotion_id") int promotionId, @Query("category") String category,
                                     @Query("rank") String rank, @Query("time") String time, @Query("recording_id") long recordingId,
                                     @Query("room_id") long roomId, @Query("user_id") long userId);

    /**
     * rank_id is an int here, so 5 gives /discover/5, and both paging values are always present.
     */
    @GET("/discover/{rank_id}")
    Observable<RankResp> getRankList(@Path("rank_id") int rankId, @Query("period") String period, @Query("page") int page,
                            @Query("page_size") int pageSize);

    /**
     * The no-argument overload reaches cancel-publish, while the recordId overload reaches
     * after-publish. The chosen overload decides the endpoint, not just the query.
     */
    @GET("/family/recommend/cancel-publish")
    Observable<ShareRecommendFamilyModel> getRecommendFamily();

    @GET("/family/recommend/after-publish")
    Observable<ShareRecommendFamilyModel> getRecommendFamily(@Query("record_id") String recordId);

    @GET("/family/recommend/after-follow")
    Observable<ShareRecommendFamilyModel> getRecommendFamilyAfterFollow(@Query("user_id") String userId);

    @GET("/sm/resident_notification")
    Observable<RecommendNotificationModel> getRecommendNotificationData();

    @GET("/live-go-service-v1/live/get-recording-recommend-live")
    Observable<SongLiveRecommendResponse> getRecordRecommendLive();

    @GET("/h5/recording/activity")
    Observable<RecordingActivityBean> getRecordingActivity(@Query("recording_id") String recordingId);

    /**
     * Four String query values, each left out when null, read into a PageResponse of
     * RecordingUserStatus.
     */
    @GET("/live-go-service-v1/ktv/recording_user_ktv_status")
    Observable<PageResponse<RecordingUserStatus>> getRecordingUserStatus(@Query("uid") String uid, @Query("invite_uid") String inviteUid,
                                                                @Query("recording_id") String recordingId, @Query("song_id") String songId);

    @GET("/h5/recordings/promotion-card")
    Observable<RecordingVoteBean> getRecordingVoteInfo(@Query("recording_id") String recordingId, @Query("sm_id") String smId);

    @GET("/users/{user_id}/songs")
    Observable<LibraryBean> getSingMySongs(@Path("user_id") String userId);

    @GET("/tips")
    Observable<TipsBean> getTipsInfo();

    @GET("/sm/topic")
    Observable<TopicDetailResponseModel> getTopicDetail(@Query("topic_id") String topicId,
                                               @Query("container_id") String containerId);

    @GET("/sm/topic/rank")
    Observable<TopicRankResponseModel> getTopicRank();

    @GET("/sm/hot_comments")
    Observable<CommentDetailBean> getTweetHotCommentData(@Query("sm_id") String smId);

    @GET("/sm/share-info")
    Observable<TweetShareInfoModel> getTweetShareContent(@Query("sm_id") String smId, @Query("sm_type") String smType);

    @GET("/tagging/user_list")
    Observable<List<UserModel>> getUserList();

    /**
     * Same path as the no-argument getUserList. A null recordingId sends exactly the same request
     * as that overload.
     */
    @GET("/tagging/user_list")
    Observable<List<UserModel>> getUserList(@Query("recording_id") String recordingId);

    /**
     * Both rank_id and user_id fill path segments, so a null userId fails at build time.
     */
    @GET("/discover/user_rank/{rank_id}/{user_id}")
    Observable<UserRankInfo> getUserRankInfo(@Path("rank_id") int rankId, @Path("user_id") String userId);

    @GET
    Observable<ProfileGiftRankBean> getUserReceiveGiftRankByCallback(@Url String url);

    @GET("/gift/user/{userId}/receive")
    Observable<ProfileGiftRankBean> getUserReceiveGiftRankByUserId(@Path("userId") String userId);

    @GET
    Observable<ProfileGiftRankBean> getUserSendGiftRankByCallback(@Url String url);

    @GET("/gift/user/{userId}/send")
    Observable<ProfileGiftRankBean> getUserSendGiftRankByUserId(@Path("userId") String userId);

    /**
     * Wraps UsherUserBean in the generic BaseResponseBean rather than reading it directly.
     */
    @GET("/live-go-service-v1/live/get-user-live-ktv-status")
    Observable<BaseResponseBean<UsherUserBean>> getUsher(@Query("user_id") String userId);

    /**
     * The ktv song and search methods all send user_api as a primitive int, so it is never left
     * out.
     */
    @GET("/ktv/artists/{artist_id}/songs")
    Observable<ArtistSongs> ktvArtlistSongs(@Path("artist_id") String artistId, @Query("user_api") int userApi);

    @GET
    Observable<ArtistSongs> ktvArtlistSongsMore(@Url String url);

    @GET("/ktv/songs/main/{roomid}")
    Observable<SongList> ktvJukeboxSongLibrary(@Path("roomid") long roomId, @Query("recommend") int recommend, @Query("user_api") int userApi);

    @GET
    Observable<SongList> ktvJukeboxSongLibraryMore(@Url String url);

    @GET("/ktv/search/songs")
    Observable<SearchSongsBean> ktvSearchSongs(@Query("keyword") String keyword, @Query("page") int page, @Query("user_api") int userApi);

    @POST("/image/comment/like")
    Observable<EmptyResponse> likeOrUnlikePictureComment(@Query("language") String language, @Query("density") String density, @Body PictureDetailRequest bean);

    @GET
    Observable<TopicRankResponseModel> loadMoreTopicRank(@Url String url);

    @POST("/contest/canvass")
    Observable<EmptyResponse> notifyMyFriend(@Body ContestCanvassRequest request);

    @POST("/push/receive")
    Observable<EmptyResponse> onPushReceive(@Body ReportPushReceiveBean bean);

    @POST("/ktv/photos/success/room")
    Observable<EmptyResponse> postKtvRoomPhotoSuccess(@Body PhotoSuccessBean bean);

    /**
     * PATCH to the recording path, with the RecordingIsPublic bean as the body.
     */
    @PATCH("/recordings/{recording_id}")
    Observable<EmptyResponse> publicRecording(@Path("recording_id") String recordingId, @Body RecordingIsPublic bean);

    @GET("/h5/recordings/promotion-vote")
    Observable<VoteResultBean> recordingVote(@Query("recording_id") String recordingId, @Query("sm_id") String smId,
                                    @Query("promotion_id") String promotionId);

    /**
     * A report sent as a POST with no body, so Retrofit sends an empty one. The tip int is always
     * in the query.
     */
    @POST("/recordings/comment/{comment_id}/report")
    Observable<EmptyResponse> reportComment(@Query("language") String language, @Query("density") String density,
                                   @Path("comment_id") String commentId, @Query("tip") int tip);

    @POST("/ktv/room/{room_id}/report")
    Observable<EmptyResponse> reportLive(@Query("language") String language, @Query("density") String density,
                                @Path("room_id") String roomId, @Body LiveReportBean bean);

    @POST("/say-hello")
    Observable<EmptyResponse> sayHello(@Body SayHelloRequest request);

    @GET("/ktv/search/all")
    Observable<SearchAllBean> searchKtvAll(@Query("keyword") String keyword, @Query("page") int page, @Query("user_api") int userApi);

    @GET("/ktv/search/artists")
    Observable<SearchArtistsBean> searchKtvArtists(@Query("keyword") String keyword, @Query("page") int page, @Query("user_api") int userApi);

    @GET("/search/classification-infos")
    Observable<SearchTagBean> searchTags(@Query("keyword") String keyword, @Query("page") int page);

    @GET("/sm/search/topics")
    Observable<SearTopicResponse> searchTopics(@Query("keyword") String keyword, @Query("page") int page);

    @POST("/users/public")
    Observable<EmptyResponse> setAccountIsPrivate(@Body UserIsPublic bean);

    @POST("/image/comment_status")
    Observable<EmptyResponse> setPictureCommentStatus(@Query("language") String language, @Query("density") String density, @Body PictureDetailRequest bean);

    /**
     * The status string becomes the last path segment, so it selects the endpoint; for example,
     * status "x" posts to /recordings/{id}/x. A slash in it is encoded instead of adding a
     * segment.
     */
    @POST("/recordings/{recording_id}/{status}")
    Observable<EmptyResponse> setRecodingCommentStatus(@Query("language") String language, @Query("density") String density,
                                              @Path("recording_id") String recordingId, @Path("status") String status);

    /**
     * Same path as repost, but with a ShareBean body and an EmptyResponse result.
     */
    @Deprecated
    @POST("/share/{recording_id}")
    Observable<EmptyResponse> shareRx(@Path("recording_id") String recordingId, @Body ShareBean bean);

    /**
     * type goes in the query while the user ids form a list body, and an empty list still sends a
     * request.
     */
    @POST("/share/{recording_id}/to-friends")
    Observable<EmptyResponse> shareToFriends(@Path("recording_id") String recordingId, @Query("type") String type,
                                    @Body List<String> userIds);

    /**
     * The ids are sent as an array body, converted the same way a list would be.
     */
    @POST("/vip/share-friends")
    Observable<EmptyResponse> shareVipFriends(@Body String[] userIds);

    @POST("/image/like")
    Observable<EmptyResponse> unlikeWithPictureResponse(@Body PictureDetailRequest bean);

    @POST("/sm/update-desc")
    Observable<EmptyResponse> updateRecordingDesc(@Body UpdateRecordingDescRequest request);

    /**
     * The multipart-completion call has a fixed OpApiName and OpAutoRetry:true and returns a raw
     * body through a Call, which the caller must close.
     */
    @Headers({"OpApiName:upload_muiltipart_complete", "OpAutoRetry:true"})
    @POST("/multipart-uploading")
    Call<ResponseBody> uploadMuiltiPartFileComplete(@Query("language") String language, @Query("density") String density,
                                                    @Body MuiltiPartFileUploadRequest request);

    @POST("/users/geolocation")
    Observable<EmptyResponse> uploadUserLocation(@Body LocationBean bean);

    /**
     * Same path as the Observable overload, but returned as a Call and with language and density
     * added.
     */
    @POST("/users/geolocation")
    Call<EmptyResponse> uploadUserLocation(@Query("language") String language, @Query("density") String density, @Body LocationBean bean);

    /**
     * Sends every view in one list body and returns a raw body through a Call, which the caller
     * must close.
     */
    @POST("/views")
    Call<ResponseBody> view(@Query("language") String language, @Query("density") String density,
                            @Body List<ViewRequest> requests);
}
