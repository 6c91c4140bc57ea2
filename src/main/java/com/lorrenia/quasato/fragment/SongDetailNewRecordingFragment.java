/*
 * Shows a song's newest recordings as a list inside the song page, whose host activity must
 * implement OnFragmentInteractionListener. Tapping a recording hands the list, the tapped item and
 * a PlayerConfig logged under song_detail:new to the host to start playback. Adapter errors go to
 * the host as well. The presenter arrives through setPresenter. On each visibility change the
 * fragment asks it for more and tells the host that tab 2 is selected.
 */
package com.lorrenia.quasato.fragment;

import android.content.Context;
import android.view.View;

import butterknife.BindDimen;

import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.adapter.RecordingAdapter;
import com.lorrenia.quasato.general.adapter.SongRecyclerAdapter;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.collab.ListContract;
import com.lorrenia.framework.fragment.BasePresenter;
import com.lorrenia.quasato.player.PlayerConfig;

import java.util.List;

public class SongDetailNewRecordingFragment extends BasePullRecyclerViewFragment {

    /**
     * Filled by ButterKnife from dimen margin_normal_80 and used as bottom padding under the
     * empty-state message.
     */
    @BindDimen(R.dimen.margin_normal_80)
    int              margin100;
    private RecordingAdapter             recordingAdapter;
    private ListContract.ListPresenter presenter;
    private OnFragmentInteractionListener listener;

    public SongDetailNewRecordingFragment() {
    }

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((ListContract.ListPresenter) presenter);
    }

    @Override
    protected SongRecyclerAdapter getAdapter() {
        return recordingAdapter;
    }

    @Override
    protected ListContract.ListPresenter getPresenter() {
        return presenter;
    }

    @Override
    public BasePresenter getBasePresenter() {
        return presenter;
    }

    @Override
    protected void initData() {
        // The empty state keeps only the second message line, padded by margin100, and hides the
        // star icon and the refresh button.
        ivStarIcon.setVisibility(View.GONE);
        tvMessage1.setVisibility(View.GONE);
        tvMessage2.setPadding(0, 0, 0, margin100);
        tvMessage2.setText(R.string.song_detail_empty_tips);
        layoutRefresh.setVisibility(View.GONE);
        recordingAdapter = new RecordingAdapter(getContext());
        recordingAdapter.setOnItemActionListener(new RecordingAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(List<Recordings> list, Recordings recordings, int position) {
                if (listener != null) {
                    // The same position goes into both the log record and the playback request;
                    // the record's page and source are both song_detail:new, and the type is an
                    // empty string.
                    listener.onPlayListRequested(list, recordings, PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getLogPage(), getLogPage(), position)), position, "");
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (listener != null) {
                    listener.onError(errorMessage);
                }
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean hint) {
        super.onVisibilityChanged(hint);
        if (hint && getPresenter() != null) {
            getPresenter().loadMore();
        }
        // Runs on both show and hide and reads listener without a null check, so it must only be
        // called while the fragment is attached.
        listener.onPageSelected(2);
    }

    public void attachPresenter(ListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching throws RuntimeException naming
        // the context.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Cleared so a detached fragment stops calling the host; the item callbacks check for null
        // before using it.
        listener = null;
        super.onDetach();
    }

    private String getLogPage() {
        return "song_detail:new";
    }

}
