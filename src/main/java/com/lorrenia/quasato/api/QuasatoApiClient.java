/*
 * Wraps the Retrofit service proxy held in apiService in one method per endpoint, so callers never
 * build requests themselves. Most methods add CommonUtils.getAppVersion() and
 * CommonUtils.getClientInfo() to the request, and some first fill a request bean from plain
 * arguments. Results come back in one of four ways: an Observable or Single the caller subscribes
 * to and schedules; a subscription started here through the inherited subscribeIoMain, or through
 * subscribeOnIo or subscribeWithOperators, to an observer the caller passes in; a Retrofit Call
 * enqueued with a callback; or a blocking execute() that returns the Response. apiService is the
 * only state the methods share, and initialize must have assigned it before any request method
 * runs. Paged lists usually fetch the first page by id and later pages by a full next-page URL,
 * and many of those URL-based calls are wrapped in a try/catch that only logs.
 */
package com.lorrenia.quasato.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorrenia.framework.App;
import com.lorrenia.framework.network.BaseApi;
import com.lorrenia.framework.network.RetrofitFactory;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.network.model.MedalResponseBean;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.rx.BaseObserver;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.bean.AddProfileInfoBean;
import com.lorrenia.quasato.bean.ArtistList;
import com.lorrenia.quasato.bean.ConfigBean;
import com.lorrenia.quasato.bean.ContentConfigBean;
import com.lorrenia.quasato.bean.CosCredentialBean;
import com.lorrenia.quasato.bean.CreateARecordingBean;
import com.lorrenia.quasato.bean.FavoriteBean;
import com.lorrenia.quasato.bean.Media;
import com.lorrenia.quasato.bean.MediaRequest;
import com.lorrenia.quasato.bean.MuiltiPartFileUploadRequest;
import com.lorrenia.quasato.bean.PlayListSongs;
import com.lorrenia.quasato.bean.PlayLists;
import com.lorrenia.quasato.bean.PurchaseBean;
import com.lorrenia.quasato.bean.RecordContainerBean;
import com.lorrenia.quasato.bean.RecordingAvailable;
import com.lorrenia.quasato.bean.RecordingIsPublic;
import com.lorrenia.quasato.bean.RecordingRelated;
import com.lorrenia.quasato.bean.RegionsBean;
import com.lorrenia.quasato.bean.RequestBean.ContestCanvassRequest;
import com.lorrenia.quasato.bean.RequestBean.CreateRecordingRequest;
import com.lorrenia.quasato.bean.RequestBean.DeleteVocalRequest;
import com.lorrenia.quasato.bean.RequestBean.DislikeRequest;
import com.lorrenia.quasato.bean.RequestBean.PictureDetailRequest;
import com.lorrenia.quasato.bean.RequestBean.PostCommentRequest;
import com.lorrenia.quasato.bean.RequestBean.PostReplyCommentRequest;
import com.lorrenia.quasato.bean.RequestBean.PurchaseBeanRequest;
import com.lorrenia.quasato.bean.RequestBean.RecordingInviteBean;
import com.lorrenia.quasato.bean.RequestBean.SMViewRequest;
import com.lorrenia.quasato.bean.RequestBean.TweetDetailRequest;
import com.lorrenia.quasato.bean.RequestBean.ViewRequest;
import com.lorrenia.quasato.bean.SayHelloRequest;
import com.lorrenia.quasato.bean.SingArtistBean;
import com.lorrenia.quasato.bean.SongChart;
import com.lorrenia.quasato.bean.SongLiveRecommendResponse;
import com.lorrenia.quasato.bean.SongPartyRecommendBean;
import com.lorrenia.quasato.bean.UpLoadImage;
import com.lorrenia.quasato.bean.UploadMedia4CosBean;
import com.lorrenia.quasato.comment.bean.CommentItemBean;
import com.lorrenia.quasato.country.CountryCodeModel;
import com.lorrenia.quasato.country.CountryCodeRequest;
import com.lorrenia.quasato.detail.bean.CommentBean;
import com.lorrenia.quasato.detail.bean.CommentDetailBean;
import com.lorrenia.quasato.detail.bean.FamilyMomentUpdateBean;
import com.lorrenia.quasato.detail.bean.StickyBean;
import com.lorrenia.quasato.discover.bean.ContestBean;
import com.lorrenia.quasato.discover.bean.CountriesBean;
import com.lorrenia.quasato.discover.bean.DiscoverBean;
import com.lorrenia.quasato.discover.chart.ChartItem;
import com.lorrenia.quasato.trend.banner.BannerDelegate.BannerModel;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.general.bean.ArtistSingerBannerBean;
import com.lorrenia.quasato.general.bean.ArtistSongs;
import com.lorrenia.quasato.general.bean.MedalEditRequest;
import com.lorrenia.quasato.general.bean.ProfileMedalBean;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.bean.SearTopicResponse;
import com.lorrenia.quasato.general.bean.SearchArtistsBean;
import com.lorrenia.quasato.general.bean.SearchOptions;
import com.lorrenia.quasato.general.bean.SearchSongsBean;
import com.lorrenia.quasato.general.bean.SearchTagBean;
import com.lorrenia.quasato.general.bean.SearchUser;
import com.lorrenia.quasato.general.bean.SongList;
import com.lorrenia.quasato.locker.domain.model.LockSuggest;
import com.lorrenia.quasato.lofter.detail.model.PictureDetailModel;
import com.lorrenia.quasato.message.UnReadNumManager;
import com.lorrenia.quasato.message.bean.MessageResponseBean;
import com.lorrenia.quasato.general.bean.UnReadNumModel;
import com.lorrenia.quasato.message.mapper.MessageResponseMapper;
import com.lorrenia.quasato.profile.bean.GiftInfoBean;
import com.lorrenia.quasato.profile.bean.ProductsBean;
import com.lorrenia.quasato.profile.bean.RecordingRankDetailRspBean;
import com.lorrenia.quasato.profile.bean.UserProfileFamilyBean;
import com.lorrenia.quasato.profile.bean.UserRankRspBean;
import com.lorrenia.quasato.recommendnotification.model.RecommendNotificationModel;
import com.lorrenia.quasato.reported.ReasonList;
import com.lorrenia.quasato.search.bean.SearchAllBeanM;
import com.lorrenia.quasato.search.bean.SearchHotKeywords;
import com.lorrenia.quasato.share.model.FriendModel;
import com.lorrenia.quasato.share.model.SoloJumpInfoModel;
import com.lorrenia.quasato.share.model.SubFollowersModel;
import com.lorrenia.quasato.sing.bean.CollabTabBean;
import com.lorrenia.quasato.sing.bean.LibraryBean;
import com.lorrenia.quasato.sing.bean.LibrarySingRes;
import com.lorrenia.quasato.sing.bean.SongBean;
import com.lorrenia.quasato.task.bean.AwardsDataBean;
import com.lorrenia.quasato.task.bean.DataBean;
import com.lorrenia.quasato.trend.bean.TrendResponseModel;
import com.lorrenia.quasato.trend.tabchannel.TrendTabChannel;
import com.lorrenia.quasato.user.connect.bean.ContactsConnectModel;
import com.lorrenia.quasato.user.connect.bean.ContactsDataModel;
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
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.UserPreferences;
import com.lorrenia.quasato.user.model.DeviceModel;
import com.lorrenia.quasato.user.model.DeviceRequest;
import com.lorrenia.quasato.user.model.NobleUserVisiableModel;
import com.lorrenia.quasato.user.model.RecommendFriendModel;
import com.lorrenia.quasato.user.model.UserIsPublic;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.user.model.VisitorHide;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Overrides initialize and subscribeWithOperators from BaseApi, and takes subscribeIoMain from it
 * unchanged; every public method is a thin adapter over one ApiService call.
 */
public class QuasatoApiClient extends BaseApi {

    /**
     * The Retrofit proxy behind every request method; it is null until initialize assigns it, so
     * any call made earlier throws NullPointerException, and getApiService and api both hand out
     * this same instance.
     */
    private ApiService apiService;

    private static final String TAG = QuasatoApiClient.class.getSimpleName();

    /**
     * Passes the Context to BaseApi and writes one info log line; this constructor does not assign
     * apiService itself.
     */
    public QuasatoApiClient(Context context) {
        super(context);
        Logger2.info("httpclient initial ......");
    }

    @Override
    public void initialize(Context context) {
        // Builds the proxy through an anonymous ServiceBuilder subclass bound to the given
        // context, and createService(ApiService.class) turns the interface into the object stored
        // in apiService; running initialize again replaces that instance for all later calls.
        apiService = new RetrofitFactory.ServiceBuilder(context) {

            @Override
            public okhttp3.OkHttpClient.Builder configureOkHttp(okhttp3.OkHttpClient.Builder builder) {
                // Returns the builder exactly as received, so every call made by this client uses
                // the OkHttp setup the ServiceBuilder provides by default; an interceptor or
                // timeout added here would apply to every endpoint below.
                return builder;
            }
        }.createService(ApiService.class);
    }

    /**
     * Both scheduler calls receive the same `Schedulers.io()` argument, and
     * `AndroidSchedulers.mainThread()` is never passed here, unlike in `subscribeWithOperators`.
     * Observers handed to this method should not assume they are called on the main thread.
     */
    private <T> void subscribeOnIo(final Observable<T> observable, Observer<T> observer) {
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(observer);
    }

    /**
     * Subscribes on Schedulers.io(), moves emissions to the Android main thread, then applies the
     * given mapping functions. Because the maps come after observeOn, they run on the main thread,
     * so heavy mapping work belongs elsewhere. The types are raw, so a Function whose input type
     * does not match the previous output fails at runtime with a ClassCastException rather than at
     * compile time.
     */
    @Override
    protected void subscribeWithOperators(final Observable observable, Observer observer, Function... operators) {
        Observable result = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // Chains the operators in array order, so with operators [a, b] the observer gets
        // b(a(response)); with no operators the loop is skipped and the observer gets the raw
        // response.
        for (Function op : operators) {
            result = result.map(op);
        }
        result.subscribe(observer);
    }

    /**
     * Returns the error-report observable with RxCache.passThroughTransformer composed on, and
     * sets no scheduler, so the caller decides where it subscribes and observes.
     */
    public Observable<EmptyResponse> reportError(SMReportEntity reportEntity) {
        return apiService.errorReport(reportEntity)
                .compose(RxCache.passThroughTransformer());
    }

    /**
     * Methods that take an Observer start the request at once through the inherited
     * subscribeIoMain and return nothing, so the only way to cancel is the Disposable that RxJava
     * hands to the observer's onSubscribe.
     */
    public void fetchRecommendNotifications(Observer<RecommendNotificationModel> observer) {
        subscribeIoMain(apiService.getRecommendNotificationData(), observer);
    }

    /**
     * Methods that return an Observable apply no scheduler here, so callers must add subscribeOn
     * and observeOn themselves before touching UI.
     */
    public Observable<List<LibraryBean>> fetchLibraryIndex() {
        return apiService.getLibraryIndex(CommonUtils.getAppVersion(), CommonUtils.getClientInfo());
    }

    /**
     * The section name is forwarded unchanged as the only argument, with no version or client info
     * added.
     */
    public Observable<LibraryBean> fetchSingSubpage(String sectionName) {
        return apiService.getSingSubpage(sectionName);
    }

    public Observable<LibrarySingRes> fetchLibrarySingV2() {
        return apiService.getLibrarySingV2();
    }

    /**
     * Hands both coordinates to getSingSubpageNew together with the section name, and passes no
     * version or client info.
     */
    public Observable<TrendResponseModel> fetchSingSubpageNew(String sectionName, double latitude, double longitude) {
        return apiService.getSingSubpageNew(sectionName, longitude, latitude);
    }

    /**
     * Adds the app version and client info, then subscribes the observer at once through
     * subscribeIoMain.
     */
    public void fetchSingArtists(Observer<List<SingArtistBean>> observer) {
        subscribeIoMain(apiService.singArtist(CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    public void fetchArtistList(String artistId, Observer<ArtistList> observer) {
        // The try/catch only covers exceptions thrown synchronously while the call is built or
        // subscribed. Those are logged by message and this method sends nothing to the observer,
        // so a caller waiting on onError will not hear about such a failure. Errors raised later
        // during the request reach the observer in the usual way.
        try {
            subscribeIoMain(apiService.artistList(artistId), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Fetches the banner for an artist by id alone, with no version or client info, separately
     * from the artist's song list.
     */
    public void fetchArtistSongsBanner(String artistId, Observer<ArtistSingerBannerBean> observer) {
        subscribeIoMain(apiService.artlistSongsBanner(artistId), observer);
    }

    /**
     * The first page of playlists; the songs of one playlist come from fetchPlayListSongs or
     * fetchPlayListSongsById.
     */
    public void fetchPlayLists(Observer<PlayLists> observer) {
        subscribeIoMain(apiService.playlist2(CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    public void fetchPlayListSongs(String playListId, Observer<PlayListSongs> observer) {
        try {
            subscribeIoMain(apiService.playlistsong(playListId), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Unlike fetchPlayListSongs, this variant sends the app version and client info with the id
     * and has no try/catch, so build-time exceptions reach the caller.
     */
    public void fetchPlayListSongsById(String songId, Observer<PlayListSongs> observer) {
        subscribeIoMain(apiService.playlistsongFromId(songId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    /**
     * The VIP and free song lists below each come in a new and a hot variant; all four send only
     * version and client info and deliver a SongList to the observer.
     */
    public void fetchVipSongsNew(Observer<SongList> observer) {
        subscribeIoMain(apiService.VIPSongNew(CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    public void fetchVipSongsHot(Observer<SongList> observer) {
        subscribeIoMain(apiService.VIPSongHot(CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    public void fetchFreeSongsNew(Observer<SongList> observer) {
        subscribeIoMain(apiService.FreeSongNew(CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    public void fetchFreeSongsHot(Observer<SongList> observer) {
        subscribeIoMain(apiService.FreeSongHot(CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    /**
     * Takes a whole next-page URL rather than an id, so the caller passes back whatever URL the
     * previous page gave it; a null or malformed URL is the kind of synchronous failure the catch
     * logs.
     */
    public void fetchSongMore(String nextPageUrl, Observer<SongList> observer) {
        try {
            subscribeIoMain(apiService.SongMore(nextPageUrl), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Same URL paging as fetchSongMore, but for recordings related to a collab, and it delivers
     * RecordingRelated to the observer.
     */
    public void fetchCollabRelatedMore(String nextPageUrl, Observer<RecordingRelated> observer) {
        try {
            subscribeIoMain(apiService.getCollabRelatedMore(nextPageUrl), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Sends the song id by itself and subscribes immediately, with no version or client info
     * added.
     */
    public void fetchSongDetail(String songId, Observer<SongBean> observer) {
        subscribeIoMain(apiService.songDetail(songId), observer);
    }

    /**
     * The four chart fetches below take the same song id plus version and client info and differ
     * only in which ApiService endpoint they call; all return an unscheduled Observable of
     * SongChart.
     */
    public Observable<SongChart> fetchSongChartHot(String songId) {
        return apiService.songChartHot(songId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo());
    }

    public Observable<SongChart> fetchSongChartCollab(String songId) {
        return apiService.songChartCollab(songId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo());
    }

    public Observable<SongChart> fetchSongChartFriends(String songId) {
        return apiService.songChartFirends(songId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo());
    }

    public Observable<SongChart> fetchSongChartDaily(String songId) {
        return apiService.songChartDaily(songId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo());
    }

    /**
     * Observer form of chart paging; fetchSongChartMoreRx calls the same songChartMore endpoint
     * but returns the Observable and has no try/catch, so build-time exceptions go to its caller.
     */
    public void fetchSongChartMore(String url, Observer<SongChart> observer) {
        try {
            subscribeIoMain(apiService.songChartMore(url), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    public Observable<SongChart> fetchSongChartMoreRx(String url) {
        return apiService.songChartMore(url);
    }

    /**
     * fetchArtistSongs and fetchArtistSongs2 call different endpoints and pass their arguments in
     * a different order (id first versus id last); each has its own URL-based "More" companion.
     */
    public void fetchArtistSongs(String artistId, Observer<ArtistSongs> observer) {
        subscribeIoMain(apiService.artlistSongs(artistId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    public void fetchArtistSongsMore(String url, Observer<ArtistSongs> observer) {
        try {
            subscribeIoMain(apiService.artlistSongsMore(url), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    public void fetchArtistSongs2(String artistId, Observer<ArtistSongs> observer) {
        subscribeIoMain(apiService.artlistSongs2(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), artistId), observer);
    }

    public void fetchArtistSongsMore2(String url, Observer<ArtistSongs> observer) {
        try {
            subscribeIoMain(apiService.artlistSongsMore2(url), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Tag song lists reuse the ArtistSongs response type, so the same list handling serves artist
     * and tag pages.
     */
    public void fetchTagSongs(String tagId, Observer<ArtistSongs> observer) {
        subscribeIoMain(apiService.tagListSongs(tagId), observer);
    }

    public void fetchTagSongsMore(String url, Observer<ArtistSongs> observer) {
        try {
            subscribeIoMain(apiService.tagListSongsMore(url), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Sends only the image bean to the Observable upload endpoint; the user id is carried in the
     * call only by the Callback variant below.
     */
    public void uploadUserImageRx(String id, UpLoadImage image, Observer<EmptyResponse> observer) {
        try {
            subscribeIoMain(apiService.upLoadUserImageByObservable(image), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Callback form: the user id and image both go into the call, and enqueue runs it
     * asynchronously, delivering the result through the ApiCallbackBase passed in.
     */
    public void uploadUserImage(String id, UpLoadImage image, ApiCallbackBase<EmptyResponse> callback) {
        apiService.upLoadUserImage(id, image).enqueue(callback);
    }

    /**
     * Returns the content-config Observable unscheduled; fetchConfig below is the separate
     * Call-based config request.
     */
    public Observable<ContentConfigBean> fetchContentConfig() {
        return apiService.contentConfig();
    }

    /**
     * Picks the endpoint by chatInfo: true calls configHasChatInfo with an extra fixed argument of
     * 1, false calls config with only version and id. The call is enqueued before it is returned,
     * so the returned Call is for cancelling or checking state, not for executing again.
     */
    public Call<ConfigBean> fetchConfig(String version, String configId, boolean chatInfo, ApiCallbackBase<ConfigBean> callback) {
        Call<ConfigBean> call;
        if (chatInfo) {
            call = apiService.configHasChatInfo(version, configId, 1);
        } else {
            call = apiService.config(version, configId);
        }
        call.enqueue(callback);
        return call;
    }

    /**
     * The search methods take a query and an integer page; searchAll, searchSongs and
     * searchArtists also send version and client info, while people, tags and topics send only
     * query and page.
     */
    public Observable<SearchAllBeanM> searchAll(String query, int nextPage) {
        return apiService.searchall(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), query, nextPage);
    }

    public Observable<SearchSongsBean> searchSongs(String query, int nextPage) {
        return apiService.searchsong(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), query, nextPage);
    }

    public Observable<SearchArtistsBean> searchArtists(String query, int nextPage) {
        return apiService.searchartists(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), query, nextPage);
    }

    public Observable<List<SearchUser>> searchPeople(String query, int nextPage) {
        return apiService.searchPeople(query, nextPage);
    }

    public Observable<SearchTagBean> searchTags(String query, int nextPage) {
        return apiService.searchTags(query, nextPage);
    }


    public Observable<SearTopicResponse> searchTopics (String query, int nextPage) {
        return apiService.searchTopics(query, nextPage);
    }

    /**
     * Returns a Single, so the caller gets exactly one SearchOptions result or an error, which
     * suits type-ahead suggestions; searchProfileInstant has the same shape against the profile
     * endpoint.
     */
    public io.reactivex.Single<SearchOptions> searchInstant(String query) {
        return apiService.searchInstant(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), query);
    }

    public io.reactivex.Single<SearchOptions> searchProfileInstant(String query) {
        return apiService.searchProfileInstant(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), query);
    }

    /**
     * Pages the profile feed with a string cursor named next rather than an integer page.
     */
    public Observable<TrendResponseModel> searchProfileFeed(String query, String next) {
        return apiService.searchProfileFeed(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), query, next);
    }

    public void fetchSearchKeywords(Observer<SearchHotKeywords> observer) {
        subscribeIoMain(apiService.searchKeywords(CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    /**
     * Unlike most Observable-returning methods here, this one already subscribes on
     * Schedulers.io() and observes on the Android main thread, so callers must not add their own
     * observeOn expecting a background thread.
     */
    public Observable<Recordings.StarBean> fetchStarRankingInfo(final String recordingId) {
        return apiService.getStarRankingInfo(recordingId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the like flag exactly as given, so true and false both go to the same endpoint, and a
     * null Boolean is stored on the request as null.
     */
    public Observable<EmptyResponse> unlikePicture(final Boolean like, final String imageId) {
        PictureDetailRequest request = new PictureDetailRequest();
        request.setImage_id(imageId);
        request.set_like(like);
        return apiService.unlikeWithPictureResponse(request);
    }

    /**
     * Tweet counterpart of unlikePicture: the flag is sent as given, and the result passes through
     * RxCache.passThroughTransformer.
     */
    public Observable<EmptyResponse> unlikeTweet(String tweetId, final Boolean like) {
        TweetDetailRequest request = new TweetDetailRequest();
        request.setTweetId(tweetId);
        request.setLike(like);
        return apiService.unlikeWithTweetResponse(request).compose(RxCache.passThroughTransformer());
    }

    /**
     * One endpoint serves both pin and unpin; the top flag on the request chooses which.
     */
    public Observable<EmptyResponse> pinOrUnpinTweet(String tweetId, Boolean top) {
        TweetDetailRequest request = new TweetDetailRequest();
        request.setTweetId(tweetId);
        request.setTop(top);
        return apiService.pinOrUnpinWithTweetResponse(request).compose(RxCache.passThroughTransformer());
    }

    /**
     * Reads the pin state for a tweet by id; pinOrUnpinTweet above changes it.
     */
    public Observable<StickyBean> fetchTweetSticky(String tweetId) {
        return apiService.getTweetSticky(tweetId).compose(RxCache.passThroughTransformer());
    }

    /**
     * Wraps the single id in a TweetDetailRequest, since the delete endpoint takes the request
     * bean rather than a bare id.
     */
    public Observable<EmptyResponse> deleteTweet(String tweetId) {
        TweetDetailRequest request = new TweetDetailRequest();
        request.setTweetId(tweetId);
        return apiService.deleteTweet(request).compose(RxCache.passThroughTransformer());
    }

    /**
     * Sends every id in one request, so a list of n tweets costs one call rather than n; the list
     * is stored on the request as passed.
     */
    public Observable<EmptyResponse> deleteVocalTweets(List<String> tweetIdList) {
        DeleteVocalRequest request = new DeleteVocalRequest();
        request.setTweetIdList(tweetIdList);
        return apiService.deleteVocalTweet(request).compose(RxCache.passThroughTransformer());
    }

    /**
     * 这里封装的是一个批量接口
     * 使用方式：
     * 把想要上报的话封装到这类进行上报
     */
    public void reportViews(List<ViewRequest> list, ApiCallbackBase<ResponseBody> callback) {
        // Sends the whole batch in one enqueued call, with version and client info added, and
        // reports completion only through the callback.
        apiService.view(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), list).enqueue(callback);
    }


    /**
     * 上报播放记录
     */
    public void reportSmView(String recodingId, ApiCallbackBase<ResponseBody> callback) {
        // Wraps the recording id in an SMViewRequest and enqueues it; success or failure is
        // visible only through the callback.
        apiService.smView(new SMViewRequest(recodingId)).enqueue(callback);
    }

    /**
     * The caller must build the RequestBody; it is sent as-is, and the user id is not put into
     * this call.
     */
    public Observable<EmptyResponse> updateProfile(String userId, RequestBody body) {
        return apiService.updateProfileRx(body);
    }

    /**
     * Forwards a caller-built RequestBody unchanged, like updateProfile.
     */
    public Observable<EmptyResponse> updateBirthdayState(RequestBody body) {
        return apiService.updateBirthdayState(body);
    }

    /**
     * Fills a DislikeRequest with the item id and its type string, so one endpoint covers every
     * item kind.
     */
    public Observable<EmptyResponse> dislikeItem(String type, String uuid) {

        DislikeRequest request = new DislikeRequest();
        request.setId(uuid);
        request.setType(type);
        return apiService.dislike(request);

    }

    /**
     * Sends the tweet id together with an integer grade in a TweetDetailRequest; this call goes to
     * the tweet dislike endpoint, not the generic dislike used by dislikeItem.
     */
    public Observable<EmptyResponse> dislikeTweet(String tweetId, int grade) {
        TweetDetailRequest request = new TweetDetailRequest();
        request.setTweetId(tweetId);
        request.setGrade(grade);
        return apiService.dislikeTweet(request).compose(RxCache.passThroughTransformer());
    }

    /**
     * The account-connect uploads below each pass their connect model through unchanged and
     * subscribe at once; none add version or client info.
     */
    public void uploadTwitterToken(TwitterConnectModel twitterModel, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.uploadTwitterToken(twitterModel), observer);
    }

    public void uploadInstagramToken(InstagramConnectModel instagramModel, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.uploadInstagramToken(instagramModel), observer);
    }

    public void uploadGoogleToken(GoogleConnectModel googleModel, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.uploadGoogleToken(googleModel), observer);
    }

    public void uploadFacebookToken(FacebookConnectModel facebookConnectModel, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.uploadFacebookToken(facebookConnectModel), observer);
    }

    public void uploadPhoneToken(ContactsConnectModel contactsConnectModel, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.uploadPhoneToken(contactsConnectModel), observer);
    }


    /**
     * Serializes the contacts with toTypedByteArray on the calling thread before anything is
     * subscribed, so a large address book costs time on whichever thread calls this.
     */
    public void uploadContacts(ContactsDataModel contactsDataModel, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.uploadContacts(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), contactsDataModel.toTypedByteArray()), observer);
    }

    /**
     * Takes the observer before the token, the reverse of most methods here; the token goes out
     * with version and client info.
     */
    public void fetchThirdPartyData(Observer<ThirdPartyDataModel> observer, String token) {
        subscribeIoMain(apiService.getThirdPartyData(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), token), observer);
    }

    /**
     * Disconnects the account kind named by the type string, with version and client info added.
     */
    public void disconnectThirdPartyAccount(String type, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.disconnectThirdPartyAccount(type, CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    public void fetchInsideFriendList(String token, Observer<InsideDataModel> observer) {
        subscribeIoMain(apiService.getInsideFriendList(token), observer);
    }

    /**
     * Pages inside-friend results by URL, but without the try/catch the other URL-paged methods
     * use, so build-time exceptions reach the caller.
     */
    public void fetchMoreInsideFriendList(String url, Observer<InsideDataModel> observer) {
        subscribeIoMain(apiService.getMoreInsideFriendList(url), observer);
    }

    public void sendTwitterInvite(List<String> tweetIds, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.sendTwitterInvite(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), tweetIds), observer);
    }

    /**
     * Follows all inside friends in one request, keyed by the same token used for
     * fetchInsideFriendList.
     */
    public void followAllInsideFriends(String token, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.followAllInsideFriend(token), observer);
    }

    /**
     * getGoogleInviteFriendList is overloaded: this version sends version and client info for the
     * first page, and fetchGoogleInviteListById sends a next-page URL instead; the contacts and
     * Twitter invite lists follow the same pair pattern.
     */
    public void fetchGoogleInviteList(Observer<InviteDataModel<GoogleInviteModel>> observer) {
        subscribeIoMain(apiService.getGoogleInviteFriendList(CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    public void fetchGoogleInviteListById(String url, Observer<InviteDataModel<GoogleInviteModel>> observer) {
        try {
            subscribeIoMain(apiService.getGoogleInviteFriendList(url), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    public void fetchContactsInviteList(Observer<InviteDataModel<ContactsInviteModel>> observer) {
        subscribeIoMain(apiService.getContactsInviteFriendList(CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    public void fetchContactsInviteListById(String url, Observer<InviteDataModel<ContactsInviteModel>> observer) {
        try {
            subscribeIoMain(apiService.getContactsInviteFriendList(url), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    public void fetchTwitterInviteList(Observer<InviteDataModel<TwitterInviteModel>> observer) {
        subscribeIoMain(apiService.getTwitterInviteFriendList(CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    public void fetchTwitterInviteListById(String url, Observer<InviteDataModel<TwitterInviteModel>> observer) {
        try {
            subscribeIoMain(apiService.getTwitterInviteFriendList(url), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Passes the caller-built CreateRecordingRequest unchanged, with version and client info.
     */
    public Observable<CreateARecordingBean> createRecording(CreateRecordingRequest request) {
        return apiService.createARecoding(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), request);
    }


    /**
     * Wraps the image id in a PictureDetailRequest for the delete endpoint, with version and
     * client info added.
     */
    public Observable<EmptyResponse> deletePicture(String imageId) {
        PictureDetailRequest request = new PictureDetailRequest();
        request.setImage_id(imageId);
        return apiService.deleteAPicture(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), request);
    }

    /**
     * Callback form of the recording fetch, sending version and client info; fetchRecordingRx
     * below calls a different Observable endpoint with only the id.
     */
    public void fetchRecording(String recordingId, ApiCallbackBase<Recordings> callbackBase) {
        apiService.getARecording(recordingId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo()).enqueue(callbackBase);
    }

    public Observable<Recordings> fetchRecordingRx(String recordingId) {
        return apiService.getARecordingRx(recordingId).compose(RxCache.passThroughTransformer());
    }

    /**
     * Sends the recording id and a caller-built RecordingIsPublic bean; this class adds no fields.
     */
    public Observable<EmptyResponse> setRecordingPublic(String recordingId, RecordingIsPublic recordingIsPublic) {
        return apiService.publicRecording(recordingId, recordingIsPublic);
    }

    /**
     * Returns the raw ResponseBody, so the caller must read or close it; the visibility flag goes
     * on the request as given, null included.
     */
    public Observable<ResponseBody> patchPicture(String imageId, Boolean isPublic) {
        PictureDetailRequest request = new PictureDetailRequest();
        request.setImage_id(imageId);
        request.set_public(isPublic);
        return apiService.patchAPicture(request);
    }

    /**
     * Maps the boolean to the string "comment_enable" or "comment_disable"; everything else in the
     * two calls is the same.
     */
    public void setRecordingCommentStatus(String recordingId, boolean isOpen, Observer<EmptyResponse> observer) {
        if (isOpen)
            subscribeIoMain(apiService.setRecodingCommentStatus(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), recordingId, "comment_enable").compose(RxCache.passThroughTransformer()), observer);
        else {
            subscribeIoMain(apiService.setRecodingCommentStatus(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), recordingId, "comment_disable").compose(RxCache.passThroughTransformer()), observer);
        }
    }

    /**
     * Maps the boolean to an integer status, true to 1 and false to 0; both branches build the
     * same request apart from that value.
     */
    public Observable<EmptyResponse> setPictureCommentStatus(String imageId, boolean isOpen) {
        if (isOpen) {
            PictureDetailRequest request = new PictureDetailRequest();
            request.setImage_id(imageId);
            request.setComment_status(1);
            return apiService.setPictureCommentStatus(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), request)
                    .compose(RxCache.passThroughTransformer());
        } else {
            PictureDetailRequest request = new PictureDetailRequest();
            request.setImage_id(imageId);
            request.setComment_status(0);
            return apiService.setPictureCommentStatus(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), request).compose(RxCache.passThroughTransformer());
        }
    }

    /**
     * setTweetCommentStatus and setCommentStatus build identical requests (tweet id plus open
     * flag) and differ only in which endpoint they call.
     */
    public Observable<EmptyResponse> setTweetCommentStatus(String tweetId, boolean status) {
        TweetDetailRequest request = new TweetDetailRequest();
        request.setTweetId(tweetId);
        request.setOpen(status);
        return apiService.setTweetCommentStatus(request).compose(RxCache.passThroughTransformer());
    }

    public Observable<EmptyResponse> setCommentStatus(String tweetId, boolean status) {
        TweetDetailRequest request = new TweetDetailRequest();
        request.setTweetId(tweetId);
        request.setOpen(status);
        return apiService.setCommentStatus(request).compose(RxCache.passThroughTransformer());
    }

    /**
     * First page of comments for a tweet; fetchTweetCommentMore calls the load-more endpoint with
     * the same tweet id.
     */
    public Observable<CommentDetailBean> fetchTweetCommentData(String tweetId) {
        return apiService.getTweetCommentData(tweetId).compose(RxCache.passThroughTransformer());
    }

    /**
     * Pages family moment updates by an integer page number.
     */
    public Observable<FamilyMomentUpdateBean> fetchFamilyMomentUpdate(final int page) {
        return apiService.getFamilyMomentUpdateNew(page).compose(RxCache.passThroughTransformer());
    }

    public Observable<CommentDetailBean> fetchTweetCommentMore(String tweetId) {
        return apiService.getTweetCommentLoadMoreData(tweetId).compose(RxCache.passThroughTransformer());
    }

    /**
     * Likes or unlikes one comment under a tweet, depending on the flag, which is sent as given.
     */
    public Observable<EmptyResponse> setCommentLikeStatus(String tweetId, String commentId, Boolean like) {
        TweetDetailRequest request = new TweetDetailRequest();
        request.setTweetId(tweetId);
        request.setCommentId(commentId);
        request.setLike(like);
        return apiService.setCommentLikeStatus(request).compose(RxCache.passThroughTransformer());
    }

    public Observable<EmptyResponse> deleteTweetComment(String tweetId, String commentId) {
        TweetDetailRequest request = new TweetDetailRequest();
        request.setTweetId(tweetId);
        request.setCommentId(commentId);
        return apiService.deleteComment(request).compose(RxCache.passThroughTransformer());
    }

    /**
     * Treats replyId and replyUserId as optional: null and "" both leave the field unset, so
     * passing two empty strings sends a plain comment, while a non-empty replyId makes it a reply.
     */
    public Observable<CommentBean> sendComment(String tweetId, String comment, String replyId, String replyUserId) {
        TweetDetailRequest request = new TweetDetailRequest();
        request.setTweetId(tweetId);
        request.setCommentText(comment);
        if (!TextUtils.isEmpty(replyId))
            request.setReplyId(replyId);
        if (!TextUtils.isEmpty(replyUserId))
            request.setReplyUserId(replyUserId);
        return apiService.sendComment(request).compose(RxCache.passThroughTransformer());
    }

    public Observable<EmptyResponse> setTweetPublic(String tweetId, boolean isPublic) {
        TweetDetailRequest request = new TweetDetailRequest();
        request.setTweetId(tweetId);
        // Encodes visibility as an integer: isPublic true sends 2 and false sends 1, so a public
        // tweet goes out as setPrivate(2).
        if (isPublic) request
                .setPrivate(2);
        else request
                .setPrivate(1);
        return apiService.setPublicWithTweet(request).compose(RxCache.passThroughTransformer());
    }

    /**
     * Stamps the requested id onto the response after the fact, so each emitted RecordingAvailable
     * carries the id it was asked for even when several checks run at once.
     */
    public Observable<RecordingAvailable> fetchRecordingAvailable(final String recordingId) {
        return apiService.getARecodingAvailable(recordingId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo())
                .compose(RxCache.passThroughTransformer())
                .map(new Function<RecordingAvailable, RecordingAvailable>() {

                    @Override
                    public RecordingAvailable apply(RecordingAvailable recordingAvailable) throws Exception {
                        // Overwrites whatever recordingId the response carried with the id this
                        // method was called with.
                        recordingAvailable.recordingId = recordingId;
                        return recordingAvailable;
                    }
                });
    }

    /**
     * Passes the same three fixed leading arguments (true, 3000, 6) as fetchUploadMedia4Cos and
     * fetchCosCredential, then the caller's MediaRequest; the result arrives through the
     * ApiResultCallback.
     */
    public void uploadMedia(MediaRequest request, ApiResultCallback<Media> callback) {
        apiService.media(true, 3000, 6, request).enqueue(callback);
    }

    /**
     * Asks for COS upload details for one file type, with version and client info, asynchronously.
     */
    public void fetchUploadMedia4Cos(String fileType, ApiResultCallback<UploadMedia4CosBean> callback) {
        apiService.getUploadMedia4Cos(true, 3000, 6, CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), fileType).enqueue(callback);
    }

    /**
     * Blocks the calling thread until the response arrives, so it must not run on the main thread,
     * and an IOException goes to the caller; a returned Response may still carry an HTTP error
     * code.
     */
    public Response<CosCredentialBean> fetchCosCredential() throws IOException {
        return apiService.getCosCredential(true, 3000, 6, CommonUtils.getAppVersion(), CommonUtils.getClientInfo()).execute();
    }

    /**
     * Sends the caller's completion request for a multipart upload, with version and client info.
     */
    public void completeMultiPartUpload(MuiltiPartFileUploadRequest request, ApiResultCallback<ResponseBody> callback) {
        apiService.uploadMuiltiPartFileComplete(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), request).enqueue(callback);
    }

    /**
     * Enqueues a purchase built by the caller, with version and client info; the result comes only
     * through the callback.
     */
    public void purchase(PurchaseBeanRequest purchaseBeanRequest, ApiCallbackBase<PurchaseBean> callback) {
        apiService.purchase(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), purchaseBeanRequest).enqueue(callback);
    }

    /**
     * Synchronous device registration: the device request alone is sent and the call blocks the
     * current thread.
     */
    public Response<DeviceModel> registerDevice(String version, DeviceRequest device) {
        Call<DeviceModel> call = apiService.registerDevice(device);
        try {
            return call.execute();
        } catch (IOException e) {
            // A network IOException comes back as null rather than as an exception, so callers
            // must check for null as well as for an unsuccessful Response.
            return null;
        }
    }

    /**
     * Unlike registerDevice, this variant passes the version string into the call along with the
     * request.
     */
    public void registerXiaoMiDevice(String version, DeviceRequest deviceRequest, ApiCallbackBase<EmptyResponse> apiCallbackBase) {
        apiService.registerXiaoMiDevice(version, deviceRequest).enqueue(apiCallbackBase);
    }

    /**
     * Asynchronous version of registerDevice, against the same endpoint and request.
     */
    public void registerDeviceAsync(String version, DeviceRequest device, ApiCallbackBase<DeviceModel> callback) {
        apiService.registerDevice(device).enqueue(callback);
    }

    /**
     * Sends a prepared event batch to a full URL chosen at call time and blocks until the response
     * arrives, so it belongs on a background thread. On IOException it logs and returns null.
     */
    public Response<ResponseBody> uploadRecord(RequestBody requestBody, String vesion) {
        String urlPath = null;
        // Uses the test URL only when the debug flag is on and a test URL is stored; if either
        // check fails the fixed production URL is used.
        if (AppPreferences.instance.getEventTrackDebug() && !TextUtils.isEmpty(AppPreferences.instance.getEventTestTrackUrl())) {
            urlPath = AppPreferences.instance.getEventTestTrackUrl() + "/events/";
            if (!urlPath.contains("http")) {
                urlPath = "http://" + urlPath;
            }
        } else {
            urlPath = "https://track.example/events/";
        }

        // A fresh header map is built on every call, so these headers never leak into other
        // requests.
        Map<String, String> headerMap = new ArrayMap<>();
        // The header declares the body gzip-encoded, and nothing here compresses it, so the caller
        // must pass an already gzip-compressed RequestBody.
        headerMap.put("Content-Encoding", "gzip");
        headerMap.put("OpAutoRetry", "false");

        // The URL is passed as an argument, which lets the computed URL replace the service's base
        // address for this one call.
        Call<ResponseBody> call = apiService.uploadRecord(headerMap, urlPath, vesion, requestBody);
        try {
            return call.execute();
        } catch (IOException e) {
            Logger2.error(e.getMessage());
            return null;
        }
    }


    /**
     * New and most-popular song lists each come in a first-page method and a URL-paged "More"
     * method, all delivering ArtistSongs.
     */
    public void fetchNewSongs(Observer<ArtistSongs> observer) {
        subscribeIoMain(apiService.newSongs(CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    public void fetchNewSongsMore(String nextPageUrl, Observer<ArtistSongs> observer) {
        try {
            subscribeIoMain(apiService.newSongsMore(nextPageUrl), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    public void fetchMostSongs(Observer<ArtistSongs> observer) {
        subscribeIoMain(apiService.mostSongs(CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    public void fetchMostSongsMore(String nextPageUrl, Observer<ArtistSongs> observer) {
        try {
            subscribeIoMain(apiService.mostSongsMore(nextPageUrl), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Enqueues the playlist detail request with version and client info; the result arrives as a
     * RecordContainerBean through the callback.
     */
    public void fetchPlayListDetail(String playListId, ApiCallbackBase<RecordContainerBean> recordContainerBeanApiCallbackBase) {
        apiService.playListDetail(playListId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo())
                .enqueue(recordContainerBeanApiCallbackBase);
    }

    /**
     * Each message fetch maps the raw reply through a new MessageResponseMapper, so callers always
     * get a MessageResponseBean; isRefresh is forwarded unchanged.
     */
    public Observable<MessageResponseBean> fetchFollowingMessage(boolean isRefresh) {
        return apiService.getFollowingMessage(isRefresh)
                .map(new MessageResponseMapper());
    }

    public Observable<MessageResponseBean> fetchMessageMore(String nextPageUrl) {
        try {
            return apiService.getMessageMore(nextPageUrl)
                    .map(new MessageResponseMapper());
        } catch (Exception e) {
            Logger2.error(e.getMessage());
            // Returns null instead of an Observable when building the call throws, so callers must
            // check for null before subscribing.
            return null;
        }
    }

    /**
     * Unread count for following messages only; fetchUnreadMessageNum below calls a different
     * endpoint and returns an UnReadNumModel.
     */
    public Observable<UnReadNumManager.UnreadCount> fetchUnreadFollowingMessageNum() {
        return apiService.getUnreadFollowingMessageNum().compose(RxCache.passThroughTransformer());
    }

    public Observable<UnReadNumModel> fetchUnreadMessageNum() {
        return apiService.messageNewRx().compose(RxCache.passThroughTransformer());
    }

    /**
     * The aggregated message types below (collaboration, system, visitor, gift, mention, comment,
     * fan, like) share one shape: an endpoint per type, isRefresh forwarded, and the reply mapped
     * through MessageResponseMapper.
     */
    public Observable<MessageResponseBean> fetchCollaborationMessages(boolean isRefresh) {
        return apiService.getAggregateCollaborationMessage(isRefresh).map(new MessageResponseMapper());
    }

    public Observable<MessageResponseBean> fetchSystemMessages(boolean isRefresh) {
        return apiService.getAggregateSystemMessage(isRefresh).map(new MessageResponseMapper());
    }

    public Observable<MessageResponseBean> fetchVisitorMessages(boolean isRefresh) {
        return apiService.getAggregateVisitorMessage(isRefresh).map(new MessageResponseMapper());
    }

    public Observable<MessageResponseBean> fetchGiftMessages(boolean isRefresh) {
        return apiService.getAggregateGiftMessage(isRefresh).map(new MessageResponseMapper());
    }

    public Observable<MessageResponseBean> fetchMentionMessages(boolean isRefresh) {
        return apiService.getAggregateMentionsMessage(isRefresh).map(new MessageResponseMapper());
    }

    public Observable<MessageResponseBean> fetchCommentMessages(boolean isRefresh) {
        return apiService.getAggregateCommentsMessage(isRefresh).map(new MessageResponseMapper());
    }

    public Observable<MessageResponseBean> fetchFanMessages(boolean isRefresh) {
        return apiService.getAggregateFansMessage(isRefresh).map(new MessageResponseMapper());
    }

    public Observable<MessageResponseBean> fetchLikeMessages(boolean isRefresh) {
        return apiService.getAggregateLikesMessage(isRefresh).map(new MessageResponseMapper());
    }

    /**
     * Clears unread counts with no arguments, and returns the Observable unscheduled and without
     * the pass-through transformer.
     */
    public Observable<EmptyResponse> clearUnreadNum() {
        return apiService.clearUnreadNum();
    }

    /**
     * Recording comments send the ref id, version, client info and a fixed 30, while picture
     * comments send version and client info before the ref id; both share the CommentBean response
     * type.
     */
    public void fetchRecordingComments(String refId, Observer<com.lorrenia.quasato.comment.bean.CommentBean> observer) {
        subscribeIoMain(apiService.getRecordingCommentList(refId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), 30), observer);
    }

    public void fetchPictureComments(String refId, Observer<com.lorrenia.quasato.comment.bean.CommentBean> observer) {
        subscribeIoMain(apiService.getPictureCommentList(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), refId), observer);
    }

    public void fetchRecordingCommentsMore(String nextPageUrl, Observer<com.lorrenia.quasato.comment.bean.CommentBean> observer) {
        try {
            subscribeIoMain(apiService.getRecordingCommentListMore(nextPageUrl), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    public void fetchPictureCommentsMore(String nextPageUrl, Observer<com.lorrenia.quasato.comment.bean.CommentBean> observer) {
        try {
            subscribeIoMain(apiService.getPictureCommentListMore(nextPageUrl), observer);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * likeComment and unlikeComment use separate endpoints but send a direction value too, 1 for
     * like and -1 for unlike.
     */
    public void likeComment(String commentId, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.likeComment(commentId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), 1), observer);
    }

    /**
     * The argument order here is image id then comment id, the reverse of unlikePictureComment, so
     * callers switching between the two must swap their arguments.
     */
    public void likePictureComment(String imageId, String commentId, Observer<EmptyResponse> v) {
        PictureDetailRequest request = new PictureDetailRequest();
        request.setComment_id(commentId);
        request.setImage_id(imageId);
        request.set_like(true);
        subscribeIoMain(apiService.likeOrUnlikePictureComment(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), request), v);
    }

    public void unlikeComment(String commentId, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.unlikeComment(commentId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), -1), observer);
    }

    /**
     * Takes comment id then image id and sends the same endpoint as likePictureComment with the
     * like flag set to false.
     */
    public void unlikePictureComment(String commentId, String imageId, Observer<EmptyResponse> observer) {
        PictureDetailRequest request = new PictureDetailRequest();
        request.setComment_id(commentId);
        request.set_like(false);
        request.setImage_id(imageId);
        subscribeIoMain(apiService.likeOrUnlikePictureComment(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), request), observer);
    }

    /**
     * Recording comment delete passes the ids as separate arguments, while the picture version
     * below wraps them in a PictureDetailRequest.
     */
    public void deleteComment(String commentId, String refId, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.deleteComment(commentId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), refId), observer);
    }

    public void deletePictureComment(String commentId, String imageId, Observer<EmptyResponse> observer) {
        PictureDetailRequest request = new PictureDetailRequest();
        request.setImage_id(imageId);
        request.setComment_id(commentId);
        subscribeIoMain(apiService.deletePictureComment(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), request), observer);
    }

    /**
     * Wraps the text in a PostCommentRequest for a top-level comment on the ref; replies go
     * through replyComment.
     */
    public void postComment(String refId, String comment, Observer<CommentItemBean> observer) {
        subscribeIoMain(apiService.postComment(refId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), new PostCommentRequest(comment)), observer);
    }

    /**
     * parentId is set even when null, so one method covers both top-level picture comments and
     * replies.
     */
    public void postPictureComment(String imageId, String comment, String parentId, Observer<CommentItemBean> v) {

        PictureDetailRequest request = new PictureDetailRequest();
        request.setParent_id(parentId);
        request.setImage_id(imageId);
        request.setComment(comment);
        subscribeIoMain(apiService.postPictureComment(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), request), v);


    }

    /**
     * Reorders the arguments for the request: PostReplyCommentRequest takes ref id, content, owner
     * id, while this method takes comment id, owner id, content, ref id, and the comment id goes
     * into the call separately.
     */
    public void replyComment(String commentId, String ownerId, String content, String refId, Observer<CommentItemBean> observer) {
        subscribeIoMain(apiService.replyComment(commentId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), new PostReplyCommentRequest(refId, content, ownerId)), observer);
    }

    /**
     * Records a picture share, with the WhatsApp flag stored on the request as given.
     */
    public void reportShare(String imageId, Boolean is_whatsapp, Observer<EmptyResponse> v) {
        PictureDetailRequest request = new PictureDetailRequest();
        request.setImage_id(imageId);
        request.set_whatsapp(is_whatsapp);
        subscribeIoMain(apiService.reportShare(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), request), v);
    }


    /**
     * The integer platform type becomes the channel and the tag string becomes the tweet type on
     * the request.
     */
    public void reportTweetShare(String tweetId, int platformType, String tag, Observer<EmptyResponse> v) {
        TweetDetailRequest request = new TweetDetailRequest();
        request.setTweetId(tweetId);
        request.setTweetType(tag);
        request.setChannel(platformType);
        subscribeIoMain(apiService.reportTweetShare(request), v);
    }

    /**
     * The profile fetches below forward a user id or path unchanged and return unscheduled
     * Observables.
     */
    public Observable<GiftInfoBean> fetchGiftInfo() {
        return apiService.getGiftInfo(CommonUtils.getAppVersion(), CommonUtils.getClientInfo());
    }

    public Observable<UserProfileFamilyBean> fetchUserProfile(String userId) {
        return apiService.getUserProfile(userId);
    }

    /**
     * Sends the list of medal edits as the request body; as the parameter name says, no user id
     * goes with them.
     */
    public Observable<MedalResponseBean> saveMedalEdit(List<MedalEditRequest> bodyWithoutUserId) {
        return apiService.saveMedalEdit(bodyWithoutUserId);
    }

    public Observable<ProfileMedalBean> fetchUserMedalInfo(String userId) {
        return apiService.getUserMedalInfo(userId);
    }

    public Observable<UserRankRspBean> fetchUserRankRecords(String userId) {
        return apiService.getUserRankRecords(userId);
    }

    public Observable<UserRankRspBean> fetchUserRankMoreRecordings(String path) {
        return apiService.getUserRankMoreRecordings(path);
    }

    /**
     * Fetches rank detail for a recording path and an integer slot, both passed unchanged.
     */
    public Observable<RecordingRankDetailRspBean> fetchUserRecordingRankDetail(String path, int slot) {
        return apiService.getUserRecordingRankDetail(path, slot);
    }

    /**
     * Rank records for the signed-in user; no user id is passed from here, unlike
     * fetchUserRankRecords.
     */
    public Observable<UserRankRspBean> fetchCurrentUserRankRecords() {
        return apiService.getCurrentUserRankRecords();
    }

    public Observable<ProductsBean> fetchUserProfileRecords(String userId) {
        return apiService.getUserProfileRecords(userId);
    }

    public Observable<ProductsBean> fetchUserProfileSongs(String userId) {
        return apiService.getUserProfileSongs(userId);
    }

    /**
     * postFavorite adds and deleteFavorite removes the favorite for the same id, and both return a
     * FavoriteBean.
     */
    public Observable<FavoriteBean> postFavorite(String id) {
        return apiService.postFavorite(id);
    }

    public Observable<FavoriteBean> deleteFavorite(String id) {
        return apiService.deleteFavorite(id);
    }

    /**
     * One endpoint both favorites and unfavorites a picture, depending on the flag sent.
     */
    public Observable<EmptyResponse> favoritePicture(final Boolean is_favorite, final String imageId) {
        PictureDetailRequest request = new PictureDetailRequest();
        request.setImage_id(imageId);
        request.set_favorite(is_favorite);
        return apiService.favoritePicture(request);
    }

    /**
     * Tweet favorite toggle: the flag is sent as given, and the pass-through transformer is
     * composed on.
     */
    public Observable<EmptyResponse> favoriteTweet(String tweetId, final Boolean favorite) {
        TweetDetailRequest request = new TweetDetailRequest();
        request.setTweetId(tweetId);
        request.setFavorite(favorite);
        return apiService.favoriteTweet(request).compose(RxCache.passThroughTransformer());
    }

    public void fetchRecordingsRelated(String recordingId, Observer<RecordingRelated> observer) {
        subscribeIoMain(apiService.getRecordingsRelated(recordingId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo()), observer);
    }

    /**
     * The region goes out unchanged next to the upper-cased tab type, with version and client
     * info.
     */
    public Observable<List<DiscoverBean>> fetchDiscover(String tabType, String region) {
        // `toUpperCase(Locale.ROOT)` ignores the device default locale, so the value sent is the
        // same under every locale. A null `tabType` throws
        // NullPointerException here, before any request is built.
        return apiService.getDiscover(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), tabType.toUpperCase(Locale.ROOT), region);
    }

    public Observable<RegionsBean> fetchRegions() {
        return apiService.getRegions();
    }

    /**
     * getContest is overloaded by argument: none, an int id or a String name, and the three
     * fetchContest methods call each overload in turn.
     */
    public void fetchContest(Observer<ContestBean> observer) {
        subscribeIoMain(apiService.getContest(), observer);
    }

    public void fetchContestById(int contestId, Observer<ContestBean> observer) {
        subscribeIoMain(apiService.getContest(contestId), observer);
    }

    /**
     * The only method in this class routed through subscribeOnIo, so this observer is not called
     * on the main thread.
     */
    public void fetchActiveBanner(int postion, Observer<BannerModel> observer) {
        subscribeOnIo(apiService.showActiveBanner(postion), observer);
    }

    public void fetchContestByName(String name, Observer<ContestBean> observer) {
        subscribeIoMain(apiService.getContest(name), observer);
    }

    /**
     * Chart methods go through subscribeWithOperators, so any mapping Functions passed in run in
     * order on the main thread before the observer sees the result.
     */
    public void fetchChart(String chartName, String region, String songId, int currentPage, Observer<? extends ChartItem> observer, Function... operators) {
        subscribeWithOperators(apiService.getChart(chartName, CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), region, songId, currentPage), observer, operators);
    }

    /**
     * Sends a fixed leading argument of 9 with the chart name; callers choose only the name.
     */
    public void fetchRegionsChart(String chartName, Observer<? extends ChartItem> observer, Function... operators) {
        subscribeWithOperators(apiService.getRegionsChart(9, chartName), observer, operators);
    }

    /**
     * URL-paged chart fetch that uses the single-argument getChart overload; build-time exceptions
     * are logged rather than passed on.
     */
    public void fetchChartByUrl(String nextPageUrl, Observer<? extends ChartItem> observer, Function... operators) {
        try {
            subscribeWithOperators(apiService.getChart(nextPageUrl), observer, operators);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }


    /**
     * Country list for charts, with version and client info.
     */
    public Observable<List<CountriesBean>> fetchChartCountries() {
        return apiService.getChartCountries(CommonUtils.getAppVersion(), CommonUtils.getClientInfo());
    }

    /**
     * The trend-more argument is forwarded unchanged as the only parameter.
     */
    public Observable<TrendResponseModel> fetchTrendMore(String trendMore) {
        return apiService.getTrendMoreData(trendMore);
    }

    public Observable<PictureDetailModel> fetchPictureDetail(String imageId) {
        return apiService.getPictureDetail(imageId);
    }

    /**
     * Shares one tweet with many users in one request: token, tweet id and the id list are passed
     * unchanged.
     */
    public Observable<EmptyResponse> shareToFriends(String token, String tweetId, List<String> userIds) {
        return apiService.shareToFriends(token, tweetId, userIds);
    }

    public Observable<EmptyResponse> inviteToRecording(RecordingInviteBean bean) {
        return apiService.recordingInvite(bean);
    }

    /**
     * Takes an array rather than a List, unlike shareToFriends.
     */
    public Observable<EmptyResponse> shareVipFriends(String[] userIds) {
        return apiService.shareVipFriends(userIds);
    }

    public Observable<List<FriendModel>> fetchAllFriends() {
        return apiService.getAllFriends();
    }

    /**
     * Reads the current user id from UserManager at call time, so the result follows whoever is
     * signed in when this runs.
     */
    public Observable<SubFollowersModel> fetchSubFollowers() {
        return apiService.getSubFollowers(UserManager.instance.getCurrentUserId());
    }

    /**
     * Sends the canvass request with the pass-through transformer composed on.
     */
    public Observable<EmptyResponse> notifyFriendsContest(ContestCanvassRequest request) {
        return apiService.notifyMyFriend(request).compose(RxCache.passThroughTransformer());
    }

    /**
     * The single-entry map becomes the body, keyed "photo_id"; the subscriber gets a
     * Response<Void>, so success has to be read from its status code.
     */
    public void changeCover(String userId, String photoId, ApiSubscriber<Response<Void>> subscriber) {
        Map<String, String> map = new HashMap<>(1);
        map.put("photo_id", photoId);
        subscribeIoMain(apiService.changeCover(userId, CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), map), subscriber);
    }

    /**
     * Exposes the proxy so callers can reach endpoints this class has no wrapper for.
     */
    public ApiService getApiService() {
        return apiService;
    }

    /** The API service, as the Kotlin callers name it (the same as getApiService). */
    public ApiService api() {
        return apiService;
    }

    /**
     * The channel and tweet id are forwarded with version and client info, with the pass-through
     * transformer applied.
     */
    public Observable<SoloJumpInfoModel> fetchSoloJumpInfo(String channel, String tweetId) {
        return apiService.getSoloJumpInfo(CommonUtils.getAppVersion(), CommonUtils.getClientInfo(), channel, tweetId).compose(RxCache.passThroughTransformer());
    }

    /**
     * Sets only subscribeOn(Schedulers.io()), so emissions stay on a background thread unless the
     * caller adds observeOn.
     */
    public Observable<List<UserModel>> fetchBatchUserInfo(List<Long> idList) {
        return apiService.getBatchUserInfo(idList).subscribeOn(Schedulers.io());
    }

    /**
     * Returns a Single for the lock-screen suggestions, passing the count and recorded-locker
     * string unchanged.
     */
    public io.reactivex.Single<List<LockSuggest>> fetchLockScreenRecommend(int count, String recordedLocker) {
        return apiService.getLockScreenRecommend(count, recordedLocker);
    }

    /**
     * Like fetchBatchUserInfo, it schedules only the subscription side on IO and leaves the
     * observe side to the caller.
     */
    public Observable<SongList> fetchSongRecommend() {
        return apiService.getSongRecommend().subscribeOn(Schedulers.io());
    }

    /**
     * The three privacy settings below each send a caller-built bean unchanged and subscribe at
     * once.
     */
    public void setAccountPrivate(final UserIsPublic userPrivate, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.setAccountIsPrivate(userPrivate), observer);
    }

    public void setVisitorHide(final VisitorHide visitorHide, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.setVisitorHide(visitorHide), observer);
    }

    public void setNobleUserVisible(final NobleUserVisiableModel nobleUserVisiableModel, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.setNobleUserAccountIsVisiable(nobleUserVisiableModel), observer);
    }

    /**
     * The parameter map is forwarded untouched, so the caller controls every key and value sent.
     */
    public void fetchTaskInfo(Map<String, Object> map, Observer<DataBean> observer) {
        subscribeIoMain(apiService.getTaskInfo(map), observer);
    }

    public void receiveAward(Map<String, Object> map, Observer<AwardsDataBean> observer) {
        subscribeIoMain(apiService.receiveAward(map), observer);
    }

    /**
     * Looks up a country for a location string; updateCountry below stores the chosen code.
     */
    public void fetchCountryOfLocation(String location, Observer<CountryCodeModel> observer) {
        subscribeIoMain(apiService.getCountryOfLoction(location), observer);
    }

    public void updateCountry(CountryCodeRequest countryCode, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.updateCountry(countryCode), observer);
    }

    /**
     * The integer tag chooses which type of report reasons is fetched.
     */
    public void fetchReportReasons(int tag, Observer<ReasonList> observer) {
        subscribeIoMain(apiService.getReportReasonsByType(tag), observer);
    }

    /**
     * The caller builds each RequestBody part; keys and bodies go to the report endpoint as given.
     */
    public void postReport(Map<String, RequestBody> map, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.postReport(map), observer);
    }

    /**
     * The education and career methods all take the same AddProfileInfoBean, and only the endpoint
     * chosen tells add, edit and delete apart.
     */
    public void addEducation(AddProfileInfoBean addProfileInfoBean, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.addEducation(addProfileInfoBean), observer);
    }

    public void editEducation(AddProfileInfoBean addProfileInfoBean, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.editEducation(addProfileInfoBean), observer);
    }

    public void deleteEducation(AddProfileInfoBean addProfileInfoBean, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.deleteEducation(addProfileInfoBean), observer);
    }

    public void addCareer(AddProfileInfoBean addProfileInfoBean, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.addCareer(addProfileInfoBean), observer);
    }

    public void editCareer(AddProfileInfoBean addProfileInfoBean, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.editCareer(addProfileInfoBean), observer);
    }

    public void deleteCareer(AddProfileInfoBean addProfileInfoBean, Observer<EmptyResponse> observer) {
        subscribeIoMain(apiService.deleteCareer(addProfileInfoBean), observer);
    }

    public Observable<TrendTabChannel> fetchTrendTabs(String regionId) {
        String id;
        // A null or empty `regionId` falls back to the stored country code. For example, null and
        // "" both send `getCountryCode()`, while "xx" is sent as "xx".
        if (TextUtils.isEmpty(regionId)) {
            id = UserPreferences.instance.getCountryCode();
        } else {
            id = regionId;
        }
        return apiService.getTrendTabs(id);
    }

    /**
     * The channel id is forwarded unchanged; the tab list itself comes from fetchTrendTabs.
     */
    public Observable<TrendResponseModel> fetchTrendFeed(String channelId) {
        return apiService.getTrendFeed(channelId);
    }

    /**
     * Searches post tweets by keyword with an integer page number.
     */
    public Observable<TrendResponseModel> fetchSearchPostTweet(String keyWord, int nextPage) {
        return apiService.getSearchPostTweet(keyWord, nextPage);
    }

    /**
     * The source string and page number are passed unchanged to the find-friends endpoint.
     */
    public void fetchFindFriendList(String source, int page, Observer<RecommendFriendModel> observer) {
        subscribeIoMain(apiService.getFindFriendList(source, page), observer);
    }

    /**
     * getNearbyUsesr is overloaded: this form sends only coordinates for the first page, and the
     * next method adds a cursor for later pages.
     */
    public Observable<TrendResponseModel> fetchNearbyUsers(Double latitude, Double longitude) {
        return apiService.getNearbyUsesr(latitude, longitude);
    }

    public Observable<TrendResponseModel> fetchNearbyUsersWithCursor(Double latitude, Double longitude, String cursor) {
        return apiService.getNearbyUsesr(latitude, longitude, cursor);
    }

    /**
     * All five filters are boxed types, so null can be passed for any of them and is forwarded as
     * null.
     */
    public Observable<TrendResponseModel> fetchMomentPopular(final Integer gender, final String channel,
                                                    final String cursor, final String tweetId, final Boolean next) {
        return apiService.getMomentPopular(gender, channel, cursor, tweetId, next);
    }

    /**
     * Explore feed with gender, channel, ordering and cursor, each forwarded unchanged.
     */
    public Observable<TrendResponseModel> fetchMomentExplore(final Integer gender, final String channel, final String orderBy, final String cursor) {
        return apiService.getMomentExplore(gender, channel, orderBy, cursor);
    }

    /**
     * Hashtag summary feed, fetched with no arguments and returned unscheduled.
     */
    public Observable<TrendResponseModel> fetchHashtagSummary() {
        return apiService.getHashtagSummary();
    }

    /**
     * Collab content for the sing page, while fetchSingCollabTab below returns the collab tab
     * layout as a CollabTabBean.
     */
    public Observable<LibraryBean> fetchSingCollab() {
        return apiService.getSingCollab();
    }

    public Observable<CollabTabBean> fetchSingCollabTab() {
        return apiService.getSingCollabTab();
    }

    /**
     * Returns the user's own songs for the named section as a LibraryBean.
     */
    public Observable<LibraryBean> fetchSingMySongs(String sectionName) {
        return apiService.getSingMySongs(sectionName);
    }

    /**
     * Both live methods take a BaseObserver and start at once through subscribeIoMain.
     */
    public void fetchSongLivePeople(String params, String filter, BaseObserver<SongPartyRecommendBean> observer) {
        subscribeIoMain(apiService.songLivePeople(params, filter), observer);
    }

    public void fetchRecordRecommendLive(BaseObserver<SongLiveRecommendResponse> observer) {
        subscribeIoMain(apiService.getRecordRecommendLive(), observer);
    }

    /**
     * Records the analytics event when this method is called, before any request exists, so the
     * event is counted even if the returned Observable fails or is never subscribed.
     */
    public Observable<EmptyResponse> sayHello(SayHelloRequest request) {
        // Logs the event "say_hi" with no parameters against the application instance from
        // App.INSTANCE.
        FirebaseAnalytics.getInstance(App.INSTANCE).logEvent("say_hi", null);
        return apiService.sayHello(request);
    }
}
