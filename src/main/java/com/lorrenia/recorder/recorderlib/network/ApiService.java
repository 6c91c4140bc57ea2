/*
 * Retrofit interface for the recorder's HTTP endpoints; each method returns an RxJava Observable,
 * so an Rx call adapter must be registered and a request is made when the Observable is
 * subscribed. Paths that begin with a slash are resolved against the host root of the base URL.
 * Methods typed Response<Void> deliver status and headers without reading a body, while the others
 * emit the parsed body and signal an HttpException on a non-2xx status.
 */
package com.lorrenia.recorder.recorderlib.network;

import com.quasato.app.model.GetUserSongResponse;
import com.lorrenia.baserecord.bean.BaseRecordPostRewardRes;
import com.lorrenia.common.view.dialog.ReportReason;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.recorder.recorderlib.bean.DistortionRequestBean;
import com.lorrenia.recorder.recorderlib.bean.DistortionUploadMediaResponse;
import com.lorrenia.recorder.recorderlib.bean.MicrophoneAdaptiveModel;
import com.lorrenia.recorder.recorderlib.bean.RecordFeedbackRequest;
import com.lorrenia.recorder.recorderlib.bean.ReportLatencyRequest;
import com.lorrenia.recorder.recorderlib.picksong.bean.PickSongMainRes;
import com.lorrenia.recorder.recorderlib.picksong.bean.PickSongRes;
import com.lorrenia.quasato.general.bean.SongBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import retrofit2.Response;

public interface ApiService {
    /* DISTORTION */
    @GET("/songs/upload-distortion-media")
    Observable<DistortionUploadMediaResponse> getDistortionUploadMedia();

    /**
     * Response<Void> lets the caller check the status code, since the body is discarded.
     */
    @POST("/songs/report-distortion")
    Observable<Response<Void>> reportDistortion(@Body DistortionRequestBean data);

    /**
     * The request object is serialized by the configured converter as the POST body.
     */
    @POST("/android/report/latency")
    Observable<Response<Void>> reportLatency(@Body ReportLatencyRequest data);


    /* FEEDBACK REPORT */
    @GET("/record-questions")
    Observable<List<ReportReason>> getRecordFeedbackReason();

    /**
     * EmptyResponse is the framework converter's type for a call whose body carries no data.
     */
    @POST("/record-question")
    Observable<EmptyResponse> recordFeedback(@Body RecordFeedbackRequest request);


    @GET("/app/config/microphone")
    Observable<MicrophoneAdaptiveModel> getMicrophoneConfig();

    /* MISSION */
    @POST("/mission/award/post")
    Observable<BaseRecordPostRewardRes> getPostReward();


    /**
     * Fixed path with no parameters; the result is the tab layout for song picking.
     */
    @GET("/sm/select-music/tab-config")
    Observable<PickSongMainRes> pickSongMainData();

    /**
     * The full URL given by the caller replaces the base URL for this call, as the paging data for
     * a tab arrives as a link.
     */
    @GET
    Observable<PickSongRes> getRecordSongBean(@Url() String url);


    /**
     * 获取 song 详情的新接口 songs/:song_id
     *
     * @param language     当前客户端语言
     * @param density      当前设备分辨率
     * @param songId       歌曲id
     */
    @Headers("OpApiName:song_basic_info")
    @GET("/songs/{song_id}")
    Observable<SongBean> songDetail(
            @Query("language") String language,
            @Query("density") String density,
            @Path("song_id") String songId);

    /**
     * song_id fills the path segment, and the int parameters are sent as decimal text in the query
     * string.
     */
    @Headers("OpApiName:songs_addition")
    @GET("/songs/{song_id}/addition")
    Observable<GetUserSongResponse> getSongs(
            @Path("song_id") String songId,
            @Query("business_type") int businessType,
            @Query("media_type") String mediasType,
            @Query("start_recording_id") String startRecordId,
            @Query("exclude_song_map") int excludeSongMap);


    /**
     * 搜索本地歌曲接口
     *
     * @param keyWord 用户搜索的关键词
     * @return search response
     */
    @GET("/sm/select-music/search-songs")
    Observable<PickSongRes> searchSong(@Query("keyword") String keyWord);

    /**
     * headInfo
     */
    @HEAD
    Observable<Response<Void>> getHeadInfo(@Url String url);
}
