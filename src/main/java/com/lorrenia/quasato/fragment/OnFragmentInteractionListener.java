package com.lorrenia.quasato.fragment;

import com.lorrenia.quasato.bean.RankDetail;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.player.PlayerConfig;

import java.util.List;

/**
 * Callbacks to the host activity (the song page). The song page's chart fragments require their
 * host to implement this and fail on attach otherwise.
 */
public interface OnFragmentInteractionListener {
    /**
     * 录音播放按键
     */
    void onPlayListRequested(List<Recordings> recordingList, Recordings recordings, PlayerConfig playerConfig, int position, String type);

    void onRecordingSelected(String recordingId);

    void onError(String erroeMessage);

    /**
     * Receives a tab index; SongDetailNewRecordingFragment sends 2.
     */
    void onPageSelected(int tab);

    /**
     * The user's own place in the chart (the rank bar at the bottom of the page).
     */
    void showRankDetail(RankDetail rankDetail, int currentRankPosition);

    /**
     * 1 and 2 show the rank bar and keep room for it below the list, 3 hides it.
     */
    void updateBottomPadding(int offsetPadding);

    void hideBottomBar();

    void hideLoading();

    String getTabPageName();

    String getPageSource();
}
