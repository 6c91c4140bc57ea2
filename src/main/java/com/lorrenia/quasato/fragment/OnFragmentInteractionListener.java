package com.lorrenia.quasato.fragment;

import com.lorrenia.quasato.bean.RankDetail;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.player.PlayerConfig;

import java.util.List;

/**
 * Callbacks to the host activity. SongDetailNewRecordingFragment requires its host to implement
 * this and fails on attach otherwise.
 */
public interface OnFragmentInteractionListener {
    void onRefreshRequested();

    /**
     * 录音播放按键
     */
    void onRecordingPlay(List<Recordings> recordingList, Recordings recordings, PlayerConfig playerConfig, int position, String tab);

    void onError(String erroeMessage);

    void onNoRecordings();

    /**
     * Receives a tab index; SongDetailNewRecordingFragment sends 2.
     */
    void onPageSelected(int tab);

    void onRankDetailClick(RankDetail rankDetail, int type);
}
