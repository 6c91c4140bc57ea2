/*
 * Shows one playlist, with a header (cover, title, listen count, song count) placed inside an
 * XRecyclerView above the rows of recordings. The data arrives by one of two paths. If the intent
 * carries a "playlistId", a RecordContainerPresenter loads it and calls back showRecords or
 * showRecordError. Otherwise the container is taken from RecordContainerHolder. Either path ends
 * in setupAdapter, which fills the header, builds the adapter and may start playback of the list.
 * RxBus events for likes and follows edit the shared recordContainer data, and player events
 * redraw the list so the playing row stays marked.
 */
package com.lorrenia.quasato.playlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.common.view.LoadingDialog;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.PlayListRecord;
import com.lorrenia.quasato.bean.RecordContainerBean;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView;
import com.lorrenia.quasato.player.PlayerConfig;
import com.lorrenia.quasato.player.PlayerFacade;
import com.lorrenia.quasato.player.event.PlayPair;
import com.lorrenia.quasato.player.event.PlayerStatusEvent;
import com.lorrenia.quasato.player.playlist.MediaItem;
import com.lorrenia.quasato.recording.RecordingLikeEvent;
import com.lorrenia.quasato.settings.RecordContract;
import com.lorrenia.quasato.user.model.FollowEvent;
import com.lorrenia.quasato.util.NumberFormatter;
import com.lorrenia.quasato.view.ErrorLoadingView;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class PlayListDetailActivity extends BaseActivity implements RecordContract.RecordView {

    @BindView(R.id.back_iv)
    ImageView backIv;
    @BindView(R.id.play_list_cover_iv)
    ImageView playListCoverIv;
    @BindView(R.id.play_list_title_tv)
    TextView playListTitleTv;
    @BindView(R.id.play_list_listen_num_tv)
    TextView playListListenTv;
    @BindView(R.id.play_list_song_num_tv)
    TextView playListSongNumTv;

    /**
     * Found with findViewById in onCreate, because ButterKnife is bound to the header view only,
     * and these views live in the activity layout.
     */
    XRecyclerView recyclerView;
    ErrorLoadingView errorLoadingView;

    /**
     * Comes from the intent extra and is reused by the retry click in showRecordError; when empty,
     * the holder path is taken instead.
     */
    private String playListId;
    /**
     * Created only when a playlist id is present; the presenter callbacks dismiss it.
     */
    private LoadingDialog loadingView;
    private RecordContainerPresenter presenter;
    /**
     * Holds the data for both the header and the adapter; it is set from the holder or from
     * showRecords, and the like and follow handlers change its recording list in place.
     */
    private RecordContainerBean recordContainer;
    private PlayListDetailAdapter adapter;

    @Override
    public void setPresenter(RecordContract.RecordPresenter presenter) {
        attachPresenter(presenter);
    }

    public void attachPresenter(RecordContract.RecordPresenter presenter) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list_detail);

        recyclerView = findViewById(R.id.play_list_recycler);
        errorLoadingView = findViewById(R.id.error_loading_view);

        // Pull-to-refresh and load-more are both off, so the list is filled once per load.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Inflated with the recycler as parent so layout params resolve, but not attached, because
        // addHeaderView adds it below.
        View headerView = getLayoutInflater().inflate(R.layout.play_list_header, recyclerView, false);
        // Binds the @BindView fields and the back button click against the header, where those
        // views actually live.
        ButterKnife.bind(this, headerView);
        recyclerView.addHeaderView(headerView);

        playListId = getIntent().getStringExtra("playlistId");
        if (!TextUtils.isEmpty(playListId)) {
            loadingView = new LoadingDialog(this);
            presenter = new RecordContainerPresenter();
            presenter.attachView(this);
            presenter.loadRecords(playListId);
        } else {
            // Returns the container once; null means nothing was put, it was already taken, or it
            // was garbage collected, so the screen closes.
            recordContainer = RecordContainerHolder.takeRecordContainer();
            if (recordContainer == null) {
                finish();
                return;
            }
            setupAdapter();
        }

        // Runs on both paths; the early return after finish skips it.
        bindRxEvents();
    }

    private void bindRxEvents() {
        // This subscription has no observeOn, so onLikeChanged runs on whatever thread posts the
        // event; it only edits list data and touches no views.
        addDisposable(RxBus.getInstance().toObservable(RecordingLikeEvent.class)
                .subscribe(this::onLikeChanged));
        addDisposable(RxBus.getInstance().toObservable(PlayerStatusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlayerStateChanged));
        addDisposable(RxBus.getInstance().toObservable(PlayPair.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPlayListChanged));
        addDisposable(RxBus.getInstance().toObservable(FollowEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFollowChanged));
    }

    /**
     * Redraws the whole list so the pause icon and wave bar follow the current recording.
     */
    private void onPlayerStateChanged(PlayerStatusEvent event) throws Exception {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onPlayListChanged(PlayPair event) throws Exception {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only updates the follow state in the data; no redraw is requested here.
     */
    private void onFollowChanged(FollowEvent followEvent) throws Exception {
        if (recordContainer != null && recordContainer.isPlayList()) {
            PlayListRecord recordList = recordContainer.playlist;
            if (recordList != null) {
                Recordings.updateListFollow(followEvent.userID, recordList.recording_list, followEvent.isFollow);
            }
        }
    }

    /**
     * Called from the holder path in onCreate and from showRecords; the header is filled first,
     * then a new adapter replaces any old one, then autoplay is checked.
     */
    private boolean setupAdapter() {
        updateHeaderViews();
        // A container without a playlist gives the adapter null, and it then reports zero items.
        adapter = new PlayListDetailAdapter(this, recordContainer != null ? recordContainer.playlist : null);
        recyclerView.setAdapter(adapter);

        autoPlayList();
        return false;
    }

    private void updateHeaderViews() {
        if (recordContainer != null && recordContainer.playlist != null) {
            playListTitleTv.setText(recordContainer.playlist.name);
            playListListenTv.setText(NumberFormatter.format((double) recordContainer.playlist.total_view));
            playListSongNumTv.setText(NumberFormatter.format(recordContainer.playlist.recording_num));

            // Skips the cover load once the activity is destroyed, since the presenter path can
            // reach here late.
            if (!isActivityDestroyed()) {
                ImageLoader2.with(this)
                        .load(recordContainer.playlist.cover_image)
                        .placeholder(R.color.play_list_background_color)
                        .into(playListCoverIv);
            }
        }
    }

    // Starts the list unless the current record already belongs to it.
    private void autoPlayList() {
        if (recordContainer == null || recordContainer.playlist == null || recordContainer.playlist.recording_list == null) {
            return;
        }
        // A single matching recording id is enough to treat the current playback as this list, so
        // nothing is restarted.
        MediaItem currentRecord = PlayerFacade.getCurrentRecord();
        boolean isSameList = false;
        if (currentRecord != null) {
            for (Recordings recordings : recordContainer.playlist.recording_list) {
                if (recordings.recording != null
                        && currentRecord.matchesRecordingId(recordings.recording.id)) {
                    isSameList = true;
                    break;
                }
            }
        }
        if (!isSameList) {
            // Starts from index 0, with a server-playlist config built from the playlist id and
            // name.
            PlayerConfig playerConfig = PlayerConfig.create(
                    recordContainer.playlist.playlist_id,
                    recordContainer.playlist.name,
                    PlayerConfig.PlaybackType.SERVER_PLAY_LIST);
            PlayerFacade.playListDeferred(recordContainer.playlist.recording_list, 0, playerConfig, "source_free_songs_list_detail");
        }
    }

    public void onLikeChanged(RecordingLikeEvent likeEvent) {
        // Events with completed set are ignored; only the others change the liked flag in this
        // list.
        if (likeEvent.completed) {
            return;
        }
        String recordingId = likeEvent.recordingId;
        boolean isLiked = likeEvent.liked;
        // Only a container that is a playlist and has a playlist object is updated.
        if (recordContainer != null && recordContainer.isPlayList() && recordContainer.playlist != null) {
            Recordings.updateListLike(recordingId, recordContainer.playlist.recording_list, isLiked);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.back_iv)
    void onClick() {
        finish();
    }

    @Override
    public void showRecordError() {
        loadingView.dismissLoading();
        errorLoadingView.setVisibility(View.VISIBLE);
        // The retry click reloads with the same playListId; the error view stays until hideLoading
        // hides it.
        errorLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadRecords(playListId);
            }
        });
    }

    @Override
    public void hideLoading() {
        // Hiding the error view here clears it after a retry succeeds.
        errorLoadingView.setVisibility(View.GONE);
        loadingView.dismissLoading();
    }

    @Override
    public void showRecords(RecordContainerBean recordContainer) {
        loadingView.dismissLoading();
        // A null result falls through to showRecordError, which shows the error view with a retry.
        if (recordContainer != null) {
            // Replaces any earlier container, so a later successful load rebuilds the adapter and
            // checks autoplay again.
            this.recordContainer = recordContainer;
            this.setupAdapter();
        } else {
            showRecordError();
        }
    }

    @Override
    public String getPageName() {
        // Fixed name reported for this screen.
        return "playdetail";
    }
}
