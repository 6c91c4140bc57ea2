package com.lorrenia.quasato.general.network;

import com.lorrenia.framework.App;
import com.lorrenia.framework.network.RetrofitFactory;
import com.lorrenia.quasato.general.abtest.ABTestConfigModel;
import com.lorrenia.quasato.general.bean.CollabGuideRecommendRes;
import com.lorrenia.quasato.general.bean.UserAlbum;
import com.lorrenia.quasato.general.bean.UserHorseBean;
import com.lorrenia.quasato.general.contentlanguage.LanguageConfig;
import com.lorrenia.quasato.general.network.multicdn.model.CdnConfig;
import com.lorrenia.quasato.general.props.model.PropsList;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The server calls of the general package: the photo album, props, content languages, A/B test
 * configs, the CDN and connection configs and plain downloads.
 */
public interface AlbumApi {

    @GET("photo/album")
    Observable<UserAlbum> photoUserAlbum(@Query("user_id") String userId);

    @GET("photo/recording_album")
    Observable<UserAlbum> photoRecordingAlbum(@Query("device_id") String deviceId,
                                              @Query("device_model") String deviceModel,
                                              @Query("recording_id") String recordingId);

    /** The next page: the cursor is the page's address. */
    @GET
    Observable<UserAlbum> photoUserAlbumMore(@Url String callback);

    @POST("photo/delete")
    Observable<Response<Void>> photoDelete(@Query("photo_ids") String photoIds);

    @GET("props/list")
    Observable<PropsList> getProps(@Query("version") int version, @Query("behavior") String behavior);

    @POST("user/display_language")
    Observable<Response<Void>> updateDisplayLanguage();

    @GET("config/content_language")
    Observable<LanguageConfig> getContentLanguage(@Query("type") String type);

    @GET("ktv/config/content_language")
    Observable<LanguageConfig> getKTVContentLanguage(@Query("type") String type);

    @GET("abtest/config")
    Observable<ABTestConfigModel> getABTestConfig(@Query("user_id") String userId, @Query("test_id") String testId);

    @GET("collab/guide_recommend")
    Observable<CollabGuideRecommendRes> collabGuideRecommend();

    @GET("config/cdn")
    Observable<List<CdnConfig>> cdnConfig();

    /** Host name to the address to connect it through. */
    @GET("config/connection_policy")
    Observable<Map<String, String>> connectionPolicy();

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

    /** The mount of the signed-in user that its rooms show as it enters. */
    @GET("user/horse")
    Observable<UserHorseBean> getUserHorse();

    static AlbumApi getApi() {
        return ApiHolder.getApi();
    }

    /**
     * The one service, built on first use (App.INSTANCE must be set by then).
     */
    class ApiHolder {

        private static volatile AlbumApi api;

        public static AlbumApi getApi() {
            if (api == null) {
                synchronized (ApiHolder.class) {
                    if (api == null) {
                        api = new RetrofitFactory.ServiceBuilder(App.INSTANCE).createService(AlbumApi.class);
                    }
                }
            }
            return api;
        }

        public static AlbumApi getApiService() {
            return getApi();
        }

        public static AlbumApi getInstance() {
            return getApi();
        }
    }
}
