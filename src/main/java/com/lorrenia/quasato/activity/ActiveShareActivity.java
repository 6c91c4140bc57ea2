/*
 * Shows a contest recording and lets the user share it through a grid of channels or notify
 * friends to vote. onCreate builds a four-column channel grid, then reads the recording id, voting
 * time and activity id from a validated intent, closing the screen when either id is missing. The
 * recording is then fetched. On success the views are filled, a share bean is built, and the
 * activity's share content is requested; that response sets shareParams and only then fills the
 * channel grid. Channel taps pass shareParams to ShareHelper, and the notify button posts a
 * request and logs whether it succeeded.
 */
package com.lorrenia.quasato.activity;

import com.lorrenia.quasato.share.ShareHelper2;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.LogRecorder;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.network.converter.EmptyResponse;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.Recording;
import com.lorrenia.quasato.QuasaToApplication;
import com.lorrenia.quasato.api.ApiCallbackBase;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.RequestBean.ContestCanvassRequest;
import com.lorrenia.quasato.bean.WebActivityBean;
import com.lorrenia.quasato.general.bean.Recordings;
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform;
import com.lorrenia.quasato.share.ActiveShareAdapter;
import com.lorrenia.quasato.share.ShareHelper;
import com.lorrenia.config.AppConfig;
import com.lorrenia.quasato.share.ShareTracker;
import com.lorrenia.quasato.share.model.ShareParams;
import com.lorrenia.quasato.share.ui.ShareItemModel;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.utils.MediaTypeUtils;

import java.util.HashMap;
import java.util.Map;

public class ActiveShareActivity extends BaseActivity implements ActiveShareAdapter.OnItemClickListener {

    @BindView(R.id.active_share_act_share_iv_blur)
    ImageView activeShareActShareIvBlur;
    @BindView(R.id.active_share_act_share_cover)
    ImageView activeShareActShareCover;
    @BindView(R.id.active_share_act_share_song_name)
    TextView activeShareActShareSongName;
    @BindView(R.id.active_share_act_share_artist)
    TextView activeShareActShareArtist;
    @BindView(R.id.active_share_act_share_btn)
    FrameLayout activeShareActShareBtn;
    @BindView(R.id.active_share_act_share_date)
    TextView activeShareActShareDate;
    @BindView(R.id.active_share_act_share_tv)
    TextView activeShareActShareTv;


    /**
     * Taken from the app component in the constructor, so it is ready before onCreate issues any
     * request.
     */
    private QuasatoApiClient apiService;
    private String recordingId;
    private String votingTime;
    private String activityId;
    private ActiveShareAdapter adapter;
    /**
     * Number of grid columns for the share channels.
     */
    private int spanCount = 4;
    /**
     * Built from the fetched recording in loadShareActivity before the share-content request is
     * sent.
     */
    private Recording shareBean;
    /**
     * Set in the share-content response just before the adapter receives items, so it is already
     * assigned when an item click reads it.
     */
    private ShareParams shareParams;

    @BindView(R.id.active_share_act_share_rv)
    RecyclerView activeShareActShareRv;

    public ActiveShareActivity() {
        apiService = QuasaToApplication.getAppComponent().getApiClient();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_share_act);
        ButterKnife.bind(this);
        initRecyclerView();
        // Runs after the adapter exists, since the loads it starts end by filling that adapter.
        handleIntent(getIntent());
    }

    private void initRecyclerView() {
        adapter = new ActiveShareAdapter();
        adapter.setOnItemClickListener(this);
        activeShareActShareRv.setLayoutManager(new GridLayoutManager(this, spanCount));
        activeShareActShareRv.setAdapter(adapter);
    }

    private void handleIntent(Intent intent) {
        // A null intent leaves the screen open and empty, without finishing it.
        if (intent == null) {
            return;
        }
        // An intent that fails the check is ignored the same way: nothing loads and the screen
        // stays open.
        if (com.quavarex.router.IntentChecker.getInstance().isValid(intent)) {
            recordingId = getIntent().getStringExtra("recording_id");
            votingTime = getIntent().getStringExtra("votingTime");
            // The voting date is shown before the id checks, so it is set even when the screen
            // then finishes.
            activeShareActShareDate.setText(ResourceUtils.getString(R.string.active_share_act_share_voting_date, votingTime));
            activityId = getIntent().getStringExtra("activity_id");
            // fall back to a fixed activity id when the debug flag is on
            if (TextUtils.isEmpty(activityId) && AppConfig.INSTANCE.isDebugMode()) {
                activityId = "92";
            }
            // No request is sent without both ids. Outside debug mode an absent activity id always
            // closes the screen here.
            if (TextUtils.isEmpty(recordingId) || TextUtils.isEmpty(activityId)) {
                finish();
            } else {
                loadRecording(recordingId);
            }
        }
    }

    private void loadRecording(String recordingId) {
        apiService.fetchRecording(recordingId, new ApiCallbackBase<Recordings>() {
            @Override
            public void onSuccess(Recordings data) {
                // A null body is ignored silently, and the screen stays as it is.
                if (data != null) {
                    // A response arriving after the activity is destroyed is dropped, so no views
                    // are touched. Errors show a message and close the screen.
                    if (!isActivityDestroyed()) {
                        showRecording(data);
                    }
                }
            }

            @Override
            public void onError(String message) {
                if (!isActivityDestroyed()) {
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtilsKt.showToast(message);
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Copies fields from the response with null-safe defaults. When recording or song is missing,
     * the ids become null and the text fields become "". For example, with no recording the media
     * type comes from MediaTypeUtils.getMediaType(""). The user id is the signed-in user's, not
     * the one in data.user.
     */
    private Recording buildShareBean(Recordings data) {
        if (data == null) {
            return null;
        }
        Recording shareable = new Recording();
        shareable.setRecordingId(data.recording != null ? data.recording.id : null);
        shareable.setSmId(data.recording != null ? data.recording.smId : null);
        shareable.setSongId(data.song != null ? data.song.id : null);
        shareable.setMediaType(MediaTypeUtils.getMediaType(data.recording != null ? data.recording.media_type : ""));
        shareable.setRecordingUserId(UserManager.INSTANCE.getCurrentUserId());
        // 注意封面鞥你做是歌曲封面
        shareable.setCoverImage(data.song != null ? data.song.cover_image : "");
        shareable.setWebUrl(data.recording != null ? data.recording.web_url : "");
        shareable.setSongName(data.song != null ? data.song.title : "");
        return shareable;
    }

    private void showRecording(Recordings data) {
        if (data == null) {
            return;
        }
        if (data.song != null) {
            activeShareActShareSongName.setText(data.song.title);
        }
        if (data.user != null) {
            activeShareActShareArtist.setText(data.user.stageName);
            // The drawables set in the layout are kept only for blue-verified users; all others
            // have them removed.
            if (!data.user.isBlueVerify()) {
                activeShareActShareArtist.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            activeShareActShareArtist.setVisibility(View.VISIBLE);
        }
        if (data.recording != null) {
            ImageLoader2.with(this).load(data.recording.cover_image).into(activeShareActShareCover);
            // The same cover image is loaded a second time with an AvatarBorderTransform for the
            // background view.
            ImageLoader2.with(this).load(data.recording.cover_image).transform(new AvatarBorderTransform(this, 50, 4)).into(activeShareActShareIvBlur);
        }
        // The share content is only requested after a recording has loaded, so the channel grid
        // stays empty if the recording fetch fails.
        loadShareActivity(data);
    }

    private void loadShareActivity(Recordings data) {
        shareBean = buildShareBean(data);
        if (shareBean == null) {
            return;
        }

        // Errors and network failures here are ignored, which leaves the grid without channels and
        // shareParams null.
        ShareHelper.INSTANCE.getShareContentByActivityId2(activityId).subscribe(new ApiSubscriber<WebActivityBean>() {
            @Override
            public void onData(WebActivityBean model) {
                shareParams = ShareHelper2.INSTANCE.buildWebShareParams(model);
                adapter.setItems(ShareHelper2.INSTANCE.getShareChannels(), shareBean);
            }

            @Override
            public void showError(int code, String errorMessage) {}

            @Override
            public void onNetworkError() {}

            @Override
            public void onFinish() {}


        });
    }

    @OnClick(R.id.active_share_act_share_btn)
    public void onViewClicked() {
        // Each tap sends a new request for the intent's recording id; only near-simultaneous
        // double taps are debounced by the binding.
        ContestCanvassRequest contestCanvassRequest = new ContestCanvassRequest(recordingId);
        QuasaToApplication.getAppComponent()
                .getApiClient()
                .notifyFriendsContest(contestCanvassRequest)
                .subscribe(new ApiSubscriber<EmptyResponse>() {
                    @Override
                    public void onData(EmptyResponse model) {
                        ToastUtilsKt.showToastResId(R.string.active_share_act_share_notify_success);
                        logNotifyResult(true, recordingId);
                    }

                    @Override
                    public void showError(int code, String errorMessage) {
                        ToastUtilsKt.showToastResId(R.string.active_share_act_share_notify_fail);
                        logNotifyResult(false, recordingId);
                    }

                    @Override
                    public void onNetworkError() {
                        ToastUtilsKt.showToastResId(R.string.active_share_act_share_notify_fail);
                        logNotifyResult(false, recordingId);
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Records a "notify" click against the current and source pages from StateManager, with the
     * recording id and the boolean result as extras.
     */
    private void logNotifyResult(boolean result, String recordingId) {
        Map<String, Object> preMap = new HashMap<>();
        preMap.put("recording_id", recordingId);
        preMap.put("result", result);
        LogRecorder.getInstance().logClick(StateManager.getInstance().getCurrentPage(), "notify", StateManager.getInstance().getSourcePage(), preMap);
    }

    @OnClick(R.id.active_share_act_close)
    public void onCloseClicked() {
        finish();
    }

    @Override
    public String getCurrentPageName() {
        return "contest_share";
    }

    @Override
    public void onItemClick(ActiveShareAdapter.ViewHolder holder, int postion, ShareItemModel model) {
        ShareHelper.INSTANCE.shareTo(false, this, model.typeId, shareParams);
        // The id here comes from the fetched data, not the intent, so it is null when the response
        // had no recording.
        ShareTracker.logWebShareContest(model.shareTypeName, shareBean.getRecordingId(), 1);
    }
}
