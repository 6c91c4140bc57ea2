/*
 * Declares Retrofit endpoints, each returning an RxJava Observable, for background-music tabs,
 * recordings, search, topics and songs, for posting a history entry, and for group video templates
 * and a follow list. Retrofit builds the implementation, and the relative paths resolve against
 * the base URL of the Retrofit instance that creates it.
 */
package com.quasato.lorrenia.capturelib.network;

import com.quasato.lorrenia.capturelib.ditto.DittoBean;
import com.quasato.lorrenia.capturelib.group.bean.GroupDownloadBean;
import com.quasato.lorrenia.capturelib.group.bean.GroupTplRes;
import com.quasato.lorrenia.capturelib.pickbgm.model.BgmHistoryReq;
import com.quasato.lorrenia.capturelib.pickbgm.model.BgmMainRes;
import com.quasato.lorrenia.capturelib.pickbgm.model.BgmRecordingRes;
import com.quasato.lorrenia.capturelib.pickbgm.model.BgmSongRes;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.quasato.general.bean.ChaosBean;
import com.lorrenia.quasato.general.bean.TopicModel;
import com.lorrenia.quasato.general.list.PageResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiService {

	
    @GET("/sm/bgm/tabs")
    Observable<BgmMainRes> getBgmMainTabs(@Query("cur_sm_id") String smId, @Query("cur_topic_id") String topicId);

    @GET("/bgm/main")
    Observable<BgmMainRes> getBgmMainData();

    @GET("/bgm/main")
    Observable<BgmMainRes> getBgmMainData(@Query("cur_recording_id") String latestBgmId, @Query("cur_topic_id") String hotTab, @Query("cur_sm_id") String mstabId);

    @GET
    Observable<BgmSongRes> getCategoryBgm(@Url String url);

    @GET("/bgm/recordings")
    Observable<BgmRecordingRes> getBgmRecording();

    @GET("/bgm/search-recordings")
    Observable<BgmRecordingRes> searchBgm(@Query("keyword") String keyword);

    @GET("/bgm/topics")
    Observable<PageResponse<TopicModel>> getBgmTopics();

    @GET
    Observable<PageResponse<TopicModel>> getBgmTopics(@Url String url);

    @GET
    Observable<List<ChaosBean>> getBgmSongs(@Url String url);

    @GET
    Observable<BgmRecordingRes> getBgmRecording(@Url String url);

    /**
     * The request object is serialized as the body by the Retrofit instance's converter, and the
     * reply is mapped to EmptyResponse.
     */
    @POST("/sm/bgm/history/add")
    Observable<EmptyResponse> addBgmHistory(@Body BgmHistoryReq req);

    @GET("/sm/video/tpl/config")
    Observable<GroupTplRes> getGroupTemplates();

    @GET("/sm/video/tpl/detail")
    Observable<GroupDownloadBean> getGroupTemplateDetail(@Query("tpl_id") String id);

    @GET("/sm/shoot/follow")
    Observable<List<DittoBean>> ditto();
}
