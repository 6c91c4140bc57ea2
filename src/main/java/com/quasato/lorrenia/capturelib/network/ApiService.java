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

import io.reactivex.q;

import java.util.List;

import retrofit2.b.o;
import retrofit2.b.t;

/**
 * Endpoints used by the capture screens: background music tabs, songs, recordings, topics and
 * history, group video templates, and the ditto list.
 */
public interface ApiService {

	
    @retrofit2.b.f(a = "/sm/bgm/tabs")
    io.reactivex.q<BgmMainRes> getBgmMainTabs(@t(a = "cur_sm_id") String smId, @t(a = "cur_topic_id") String topicId);

    @retrofit2.b.f(a = "/bgm/main")
    io.reactivex.q<BgmMainRes> getBgmMainData();

    /**
     * Shares the /bgm/main path with the overload above. latestBgmId is bound to cur_recording_id,
     * hotTab to cur_topic_id and mstabId to cur_sm_id; go by the annotation values, not the
     * parameter names.
     */
    @retrofit2.b.f(a = "/bgm/main")
    io.reactivex.q<BgmMainRes> getBgmMainData(@t(a = "cur_recording_id") String latestBgmId, @t(a = "cur_topic_id") String hotTab, @t(a = "cur_sm_id") String mstabId);

    /**
     * Unlike the fixed-path calls, this one and the other url overloads name no path in their
     * annotation and take the url argument instead.
     */
    @retrofit2.b.f
    io.reactivex.q<BgmSongRes> getCategoryBgm(@retrofit2.b.x String url);

    @retrofit2.b.f(a = "/bgm/recordings")
    io.reactivex.q<BgmRecordingRes> getBgmRecording();

    @retrofit2.b.f(a = "/bgm/search-recordings")
    io.reactivex.q<BgmRecordingRes> searchBgm(@t(a = "keyword") String keyword);

    @retrofit2.b.f(a = "/bgm/topics")
    io.reactivex.q<PageResponse<TopicModel>> getBgmTopics();

    @retrofit2.b.f
    io.reactivex.q<PageResponse<TopicModel>> getBgmTopics(@retrofit2.b.x String url);

    @retrofit2.b.f
    io.reactivex.q<List<ChaosBean>> getBgmSongs(@retrofit2.b.x String url);

    @retrofit2.b.f
    io.reactivex.q<BgmRecordingRes> getBgmRecording(@retrofit2.b.x String url);

    @o(a = "/sm/bgm/history/add")
    io.reactivex.q<EmptyResponse> addBgmHistory(@retrofit2.b.a_2 BgmHistoryReq req);

    @retrofit2.b.f(a = "/sm/video/tpl/config")
    q<GroupTplRes> getGroupTemplates();

    @retrofit2.b.f(a = "/sm/video/tpl/detail")
    q<GroupDownloadBean> getGroupTemplateDetail(@t(a = "tpl_id") String id);

    @retrofit2.b.f(a = "/sm/shoot/follow")
    io.reactivex.q<List<DittoBean>> ditto();
}
