/*
 * Shows the screen reached when leaving a recording, logged as the "record_exit" visit. It holds a
 * header built from the song passed in the intent, a list of either hot songs or collab
 * recordings, party and live recommendation blocks, a solo jump card, a family recommendation and
 * a native ad. onCreate sets window flags, inflates and binds the views, and then setupViews
 * starts every load. setupViews also decides the list type once, from
 * AppPreferences.getCollabRecommend, and stores collabMode, songMedia and adConfig for the click
 * handlers, the solo jump card and the ad cleanup to read later. Ad units loaded for the
 * record-exit page are released when the ad is closed, or in onDestroy if the ad is still shown.
 */
package com.lorrenia.quasato.recommend;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.model.LogRecordBean;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.DeepLinks;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.NetworkUtils;
import com.lorrenia.framework.utils.RandomUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.bean.AdConfigBean;
import com.lorrenia.quasato.bean.AdItemBean;
import com.lorrenia.quasato.bean.RecordingRelated;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.event.IntWrapper;
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform;
import com.lorrenia.quasato.nativead.NativeAdCallback;
import com.lorrenia.quasato.nativead.NativeAdHolder;
import com.lorrenia.quasato.nativead.NativeAdManager;
import com.lorrenia.quasato.nativead.NativeAdPage;
import com.lorrenia.quasato.nativead.NativeAdTracker;
import com.lorrenia.quasato.nativead.bean.NativeAdBean;
import com.lorrenia.quasato.nativead.view.PlayDetailAdView;
import com.lorrenia.quasato.player.PlayerConfig;
import com.lorrenia.quasato.player.PlayerFacade;
import com.lorrenia.quasato.recommend.presenter.RecommendPresenterImpl;
import com.lorrenia.quasato.recommend.adapter.CollabRecommendAdapter;
import com.lorrenia.quasato.recommend.adapter.SongsRecommendAdapter;
import com.lorrenia.quasato.share.SoloJumpHelper;
import com.lorrenia.quasato.share.model.ShareRecommendFamilyModel;
import com.lorrenia.quasato.share.model.SoloJumpInfoModel;
import com.lorrenia.quasato.share.ui.ShareRecommendFamilyFragment;
import com.lorrenia.quasato.songcache.CollabJoiner;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.util.ProfileNavigator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSongsRecommendActivity extends BaseMvpActivity implements
        CollabRecommendAdapter.CollabItemListener,
        SongsRecommendAdapter.SongItemListener,
        FamilyRecommendView {
    /**
     * A single page key is used to find the ad config, load the ad and remove its units, so
     * closeAdUnits targets the units loaded for this page.
     */
    private static final String recordExitPageKey = NativeAdPage.RECORD_EXIT_PAGE.getKey();
    protected SongsRecommendAdapter songsAdapter;
    protected CollabRecommendAdapter collabAdapter;
    /**
     * Set once in setupViews. false means the hot songs list backed by songsAdapter, true means
     * the collab list backed by collabAdapter, and only the matching adapter is ever created.
     */
    private boolean collabMode = false;
    @BindView(R.id.rcc_sublist)
    protected RecyclerView mRecyclerView;

    @BindView(R.id.iv_cover_view_original_song_share)
    protected ImageView mIvOrginalSongCover;
    @BindView(R.id.tv_operation_view_original_song_share)
    protected TextView mTvOrginalSongOperation;
    @BindView(R.id.tv_recommend_reason_view_original_song_share)
    protected TextView mTvOrginalSongReason;
    @BindView(R.id.v_orginal_song_card_activity_song_recommend)
    protected View mVOrginalSongCard;

    @BindView(R.id.share_bg_img)
    protected ImageView mBackgroundImg;

    @BindView(R.id.lyt_songs_recommend_title)
    protected TextView mTitle;

    @BindView(R.id.txt_list_title)
    protected TextView mListTitle;

    @BindView(R.id.txt_more)
    protected View mTxtMore;

    @BindView(R.id.lyt_songs_recommend)
    protected View mRecommendView;

    @BindView(R.id.imb_close)
    protected View mCloseView;

    @BindView(R.id.lyt_party_recommend)
    protected SMPartyRecommendView mLytRecommendParty;

    @BindView(R.id.lyt_live_recommend)
    protected SMLiveRecommendView mLytRecommendLive;

    @BindView(R.id.lyt_recommend_family)
    protected View mLytRecommendFamily;

    @BindView(R.id.songs_recommend_ad_view)
    protected PlayDetailAdView mAdView;

    @BindView(R.id.fl_container_item_ads)
    protected FrameLayout mAdsFrameLayout;

    private SMMediaBean songMedia;
    private AdConfigBean adConfig;

    @Override
    public RecommendPresenter createPresenter() {
        return new RecommendPresenterImpl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowFlags();
        setContentView(R.layout.activity_songs_recommend);
        // Binding has to follow setContentView so the @BindView fields can be found, and must come
        // before setupViews, which uses them immediately.
        ButterKnife.bind(this);
        setupViews();
        EventLogger.getInstance().logVisit("record_exit", "", getSourceName(), null);
    }

    public void initWindowFlags() {
        // Fullscreen hides the status bar, and FLAG_KEEP_SCREEN_ON keeps the display awake while
        // this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @OnClick({R.id.imb_close})
    public void closeClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // closeAdUnits runs here only while the ad view is visible. When the user closed the ad,
        // hideAdView already hid it and released the units, so they are not released twice.
        if (mAdView.getVisibility() == View.VISIBLE) {
            closeAdUnits();
        }
        super.onDestroy();
    }

    @Override
    public void showRecommend(ShareRecommendFamilyModel familyModel) {
        // A model without a family hides the section instead of showing an empty fragment.
        if (familyModel != null && familyModel.getFamily() != null) {
            mLytRecommendFamily.setVisibility(View.VISIBLE);
            Fragment fragment = ShareRecommendFamilyFragment.Companion.newInstance(familyModel, false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            // commitAllowingStateLoss lets the transaction run even after the activity state was
            // saved. replace keeps at most one family fragment in the container if this callback
            // runs again.
            fragmentManager.beginTransaction()
                    .replace(R.id.lyt_recommend_family, fragment)
                    .commitAllowingStateLoss();
        } else {
            mLytRecommendFamily.setVisibility(View.GONE);
        }
    }

    private void setupViews() {
        // collabMode is only switched on here; getCurrentPageName reads the same preference again
        // on each call instead of this field.
        if (AppPreferences.INSTANCE.getCollabRecommend()) {
            collabMode = true;
            mTitle.setText(R.string.recommend_with_collab);
            mListTitle.setText(R.string.hot_collab);
        }
        // songMedia is null when the extra is missing. Each later use checks it first or runs only
        // after such a check.
        songMedia = getIntent().getParcelableExtra("container data");
        if (this.songMedia != null && !TextUtils.isEmpty(this.songMedia.getCoverImgUrl())) {
            ImageLoader2.with(this)
                    .load(this.songMedia.getCoverImgUrl())
                    .error(R.drawable.song_place_holder)
                    .transform(new AvatarBorderTransform(this, 50, 2))
                    .into(mBackgroundImg);
        }
        // Both branches log the same "seemore" click and differ only in the library tab they open,
        // "Collab" or "Hot", following collabMode.
        mTxtMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collabMode) {
                    UrlRouter.INSTANCE.openUrl(SMSongsRecommendActivity.this, DeepLinks.getLibraryTabUrl("Collab"));
                    EventLogger.getInstance().logClick(getCurrentPageName(), "seemore", getSourceName(), null);
                } else {
                    UrlRouter.INSTANCE.openUrl(SMSongsRecommendActivity.this, DeepLinks.getLibraryTabUrl("Hot"));
                    EventLogger.getInstance().logClick(getCurrentPageName(), "seemore", getSourceName(), null);
                }
            }
        });
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets 18dp of space below it, converted to pixels for the screen
                // density.
                outRect.bottom = DensityUtils.dpToPx(18.0F);
            }
        });
        // Each adapter is created before its load method runs. loadHotRecommend fills songsAdapter
        // synchronously, and the collab subscriber writes to collabAdapter when data arrives, so
        // creating the adapter later would leave the field null at that point.
        if (collabMode) {
            collabAdapter = new CollabRecommendAdapter(this, getCurrentPageName(), getSourceName(), this);
            loadCollabRecommend();
            mRecyclerView.setAdapter(collabAdapter);
        } else {
            songsAdapter = new SongsRecommendAdapter(this, getCurrentPageName(), getSourceName(), this);
            loadHotRecommend();
            mRecyclerView.setAdapter(songsAdapter);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mLytRecommendParty.setTip(R.string.singer_songs_recommend_party);
        // Party recommendations need a song id, so without songMedia the party view only gets its
        // tip text.
        if (songMedia != null) {
            mLytRecommendParty.loadRecommend(songMedia.song.id, "3", songMedia.song.title);
        }

        mLytRecommendLive.setPage("recording_result_failure");
        mLytRecommendLive.loadRecommend();

        loadSoloJumpInfo();
        setupPlaceholder();

        ((RecommendPresenter) this.getPresenter()).loadData();

        // When the page has no ad config, or the config yields no random unit, no ad is requested
        // and mAdView keeps the state the layout gave it.
        adConfig = NativeAdManager.INSTANCE.findAdConfig(recordExitPageKey);
        if (adConfig != null) {
            AdItemBean adItemBean = adConfig.getRandomAdUnit();
            if (adItemBean != null) {
                NativeAdManager.INSTANCE.loadAd(adItemBean, recordExitPageKey, NativeAdManager.INSTANCE.resolveAdType(adConfig), new NativeAdCallback() {

                    @Override
                    public void onLoaded(NativeAdHolder adHolder) {
                        // Nothing is bound when the holder carries no ad bean. Otherwise the close
                        // and mute listeners are set before bindAd, and the impression is tracked
                        // only after the ad is bound.
                        NativeAdBean adBean = adHolder.getAdBean();
                        if (adBean != null) {
                            // Closing the ad goes through hideAdView, which hides mAdView and
                            // releases every unit of adConfig.
                            mAdView.setOnCloseListener(() -> hideAd());
                            mAdView.setMMuteListener(mute -> sendMuteEvent(mute));
                            mAdView.bindAd(adBean);
                            NativeAdTracker.INSTANCE.trackImpression(NativeAdPage.RECORD_EXIT_PAGE.getKey(), adBean.getAdUnitId(), adBean.getShowIndex());
                        }
                    }

                    private void hideAd() {
                        hideAdView();
                    }

                    private static void sendMuteEvent(boolean mute) {
                        // Only unmuting posts an event, an IntWrapper holding 0 on RxBus; muting
                        // posts nothing.
                        if (!mute) {
                            RxBus.getInstance().post(new IntWrapper(0));
                        }
                    }

                }, 1, UserManager::isVip);
            }
        }
    }

    private void setupPlaceholder() {

    }

    private void loadSoloJumpInfo() {
        // Without a song there is no id to ask about, so no request is made and the solo jump card
        // is never filled.
        if (songMedia == null) {
            return;
        }
        // The subscription is handed to addDisposable. Errors go to ignoreError, which does
        // nothing, so a failed request leaves the card as it was.
        addDisposable(QuasaToApplication.getAppComponent()
                .getHttpClient()
                .fetchSoloJumpInfo(songMedia.getSongId(), "record_exit")
                .subscribe(this::showSoloJumpCard, SMSongsRecommendActivity::ignoreError));
    }

    private static void ignoreError(Throwable ignore) throws Exception {
    }

    private void showSoloJumpCard(SoloJumpInfoModel infoModel) throws Exception {
        // The card is filled only when the response sets isShow. songMedia is non-null here
        // because loadSoloJumpInfo returns before requesting when it is null.
        if (infoModel.isShow) {

            mVOrginalSongCard.setVisibility(View.VISIBLE);

            ImageLoader2.with(this)
                    .load(songMedia.getCoverImgUrl())
                    .transform(new RoundedCorners(DensityUtils.dpToPx(2.0F)))
                    .placeholder(R.drawable.song_place_holder)
                    .error(R.drawable.song_place_holder)
                    .dontAnimate()
                    .into(mIvOrginalSongCover);

            mTvOrginalSongReason.setText(getString(R.string.jump_solo_reason_recommend, songMedia.getSongName()));

            // The lambda keeps the received infoModel, so a click opens its h5Link or deepLink
            // through SoloJumpHelper.
            mTvOrginalSongOperation.setOnClickListener(v -> {
                onSoloJumpClick(infoModel, v);
            });
        }
    }


    private void onSoloJumpClick(SoloJumpInfoModel infoModel, View v) {
        SoloJumpHelper.openSoloOrWeb(this, infoModel.h5Link, infoModel.deepLink);
    }

    private void loadCollabRecommend() {
        // The subscriber is built before the null check; when songMedia is null it is never
        // subscribed and the section is hidden.
        ApiSubscriber subscriber = new ApiSubscriber() {
            @Override
            public void onData(Object data) {
                bindRecommend((RecordingRelated) data);
            }

            @Override
            public void showError(int code, String error) {
                ToastUtilsKt.showToastResId(R.string.network_error);
                mRecommendView.setVisibility(View.GONE);
            }

            @Override
            public void onNetworkError() {
                ToastUtilsKt.showToastResId(R.string.network_error);
                mRecommendView.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
            }

            public void bindRecommend(RecordingRelated recommend) {
                // A null response, a null list or an empty list all hide the section, so it shows
                // only with at least one collab recording.
                if (recommend != null && (recommend.recording_list != null) && !recommend.recording_list.isEmpty()) {
                    collabAdapter.setItems(recommend.recording_list);
                    mRecommendView.setVisibility(View.VISIBLE);
                } else {
                    mRecommendView.setVisibility(View.GONE);
                }
            }
        };
        if (songMedia == null) {
            mRecommendView.setVisibility(View.GONE);
            return;
        }
        // The request runs on the io scheduler and results come back on the main thread, where the
        // subscriber touches collabAdapter and mRecommendView.
        QuasaToApplication.getAppComponent()
                .getHttpClient()
                .getApiService()
                .getCollabRecommend(songMedia.song.id)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(subscriber);
    }

    private void loadHotRecommend() {
        // A null song list hides the section, while a non-null but empty list still shows it with
        // no rows. With more than three songs, randomSelect picks three, e.g. from six songs each
        // visit shows a random three.
        if (SMSongsRecommendManager.getInstance().getSongs() != null) {
            // with three songs or fewer all of them are shown
            List selected = SMSongsRecommendManager.getInstance().getSongs().size() > 3
                    ? new RandomUtils().randomSelect(SMSongsRecommendManager.getInstance().getSongs(), 3) : SMSongsRecommendManager.getInstance().getSongs();
            songsAdapter.setSongs(selected);
            mRecommendView.setVisibility(View.VISIBLE);
        } else {
            mRecommendView.setVisibility(View.GONE);
        }
    }

    /******************************************** CollabRecommendItem Callback *************************************/
    @Override
    public void onJoinClick(Recordings collabRecord, int index) {
        // A null recording does nothing and logs nothing. Otherwise the "sing" click is logged
        // whether the join starts or the no-network dialog is shown.
        if (collabRecord != null) {
            if (!NetworkUtils.isNetworkAvailable(CommonUtils.getContext())) {
                showNetworkErrorDialog();
            } else {
                CollabJoiner.joinCollab(this, collabRecord, index, this);
            }
            EventLogger.getInstance().logClick(getCurrentPageName(), "sing", getSourceName(), null);
        }
    }

    /**
     * Same join flow as onJoinClick, but it logs "join" with the item index and the recording's
     * media_type as extra fields.
     */
    public void onJoinClick2(Recordings collabRecord, int index) {
        if (collabRecord != null) {
            if (!NetworkUtils.isNetworkAvailable(CommonUtils.getContext())) {
                showNetworkErrorDialog();
            } else {
                CollabJoiner.joinCollab(this, collabRecord, index, this);
            }
            Map<String, Object> source = new HashMap<>();
            source.put("index", index);
            source.put("media_type", collabRecord.recording.media_type);
            EventLogger.getInstance().logClick(getCurrentPageName(), "join", getSourceName(), source);
        }
    }

    /******************************************** Song Item Callback *************************************/
    @Override
    public void onSongClick(String url, String style) {
        // An empty or null url is ignored. Otherwise the song is opened and this screen finishes,
        // so back does not return here.
        if (!TextUtils.isEmpty(url)) {
            ProfileNavigator.INSTANCE.openSong(this, style, url, 0);
            finish();
        }
    }

    @Override
    public void onItemClick(Recordings collabRecord, int index) {
        if (collabRecord != null) {
            // Unlike onSongClick, playing a recording keeps this screen open; the click log adds
            // index and media_type.
            PlayerFacade.playRecording(collabRecord, PlayerConfig.createFromLogRecord(LogRecordBean.obtain(getCurrentPageName(), getCurrentPageName())), getCurrentPageName());
            Map<String, Object> source = new HashMap<>();
            source.put("index", index);
            source.put("media_type", collabRecord.recording.media_type);
            EventLogger.getInstance().logClick(getCurrentPageName(), "playdetail", getSourceName(), source);
        }
    }

    private void showNetworkErrorDialog() {
        // Both buttons end this screen: OK opens the sing-my-song link and then finishes, Cancel
        // finishes straight away.
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.content(ResourceUtils.getString(R.string.sing_network_error_tips));
        dialog.negativeText(ResourceUtils.getString(R.string.Cancel));
        dialog.positiveText(ResourceUtils.getString(R.string.OK));
        dialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
                UrlRouter.INSTANCE.openUrl(SMSongsRecommendActivity.this, DeepLinks.getSingMySongUrl());
                finish();
            }
        });
        dialog.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                finish();
            }
        });
        // When the activity is no longer alive the dialog is skipped, so neither button callback
        // can run.
        if (ActivityHelper.isActivityAlive(this)) {
            dialog.show();
        }
    }

    /**
     * Reads the collab preference on each call rather than collabMode: "record_collab_exit" in
     * collab mode, "record_exit" otherwise. The adapters and every click log use this name.
     */
    public String getCurrentPageName() {
        if (AppPreferences.INSTANCE.getCollabRecommend()) {
            return "record_collab_exit";
        }
        return "record_exit";
    }

    private void hideAdView() {
        // Hiding first makes the visibility check in onDestroy false, so closeAdUnits is not
        // repeated there.
        mAdView.setVisibility(View.GONE);
        closeAdUnits();
    }

    private void closeAdUnits() {
        // Every ad unit listed in adConfig is removed for this page, not just the one picked by
        // getRandomAdUnit; a null unit id is passed as "".
        if (adConfig != null && adConfig.getAdUnitIds() != null) {
            for (AdItemBean id : adConfig.getAdUnitIds()) {
                NativeAdManager.INSTANCE.removeAd(id.getId() == null ? "" : id.getId(), recordExitPageKey);
            }
        }
    }
}
