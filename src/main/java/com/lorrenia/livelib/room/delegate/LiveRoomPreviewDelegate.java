/*
 * Runs the broadcaster's camera preview screen before going live. It inflates the preview surface,
 * the prepare form and the filter-level bar from view stubs, binds a PreviewScheduler to the
 * preview view, and shows beauty, filter and props panels as back-stacked fragments in
 * bottom_control_lyt. initViews must run first: setupListeners, called at its end, creates
 * liveVideo and dereferences prepareView and filterSeekBar. startLive then marks the room live and
 * starts listening for wired-headset broadcasts. A cover photo from the camera or gallery goes
 * through a square crop, and its path is sent back to the prepare view's handler. destroy tears
 * down the receiver, the preview, the pending handler messages and the popup.
 */
package com.lorrenia.livelib.room.delegate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.theartofdev.edmodo.cropper.CropImage;
import com.lorrenia.common.view.bubbleseekbar.BubbleSeekBar;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.framework.utils.ImagePickUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.live.config.AppConfig;
import com.lorrenia.livelib.R;
import com.lorrenia.livelib.beauty.BeautyFilterFragment;
import com.lorrenia.livelib.bean.LiveFilterBean;
import com.lorrenia.livelib.props.PropsFragment;
import com.lorrenia.livelib.room.LiveBeautyFilterHelper;
import com.lorrenia.livelib.room.pk.LivePkManager;
import com.lorrenia.livelib.room.sdk.LiveEngine;
import com.lorrenia.livelib.room.userpanel.LiveRoomCallback;
import com.lorrenia.livelib.room.view.LiveRoomPrepareView;
import com.lorrenia.log.AppLogger;
import com.lorrenia.quasato.general.publish.ClipImageActivity;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;
import com.lorrenia.quasato.general.view.dialog.HeadphonePopupWindow;
import com.lorrenia.quasato.live.manager.LiveManager;
import com.lorrenia.quasato.live.model.LiveModel;
import com.lorrenia.quasato.live.video.PreviewScheduler;
import com.lorrenia.quasato.live.video.preview.SMRecordingPreviewView;
import com.lorrenia.stvideosdk.core.camera.CameraCallback;
import com.lorrenia.stvideosdk.core.exception.STCameraException;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends LiveRoomPresenter and keeps the presenter's activity, tag and message flow;
 * handleMessage calls super before handling its own codes.
 */
public class LiveRoomPreviewDelegate extends LiveRoomPresenter {

    private SMRecordingPreviewView previewView;

    /**
     * Created in setupListeners and set to null in destroy, so every user checks it for null
     * first.
     */
    private PreviewScheduler liveVideo;

    private LiveRoomPrepareView prepareView;

    private BeautyFilterFragment beautyFragment;

    /**
     * Built once in setupListeners and attached to each new BeautyFilterFragment, so all panels
     * drive the same preview and seek bar.
     */
    private BeautyFilterFragment.FilterChangeListener filterChangeListener;

    /**
     * Last prop id chosen, starting at 0; passed to PropsFragment.newInstance so a reopened panel
     * starts from the current prop.
     */
    private int magicId;

    /**
     * File path returned by ImagePickUtils.takePhoto, read back when the camera result (request
     * code 2) arrives.
     */
    private String imagePath;

    private LinearLayout filterLayout;

    private BubbleSeekBar filterSeekBar;

    private View filterOutsideArea;

    /**
     * Filter-panel state handed back by onPanelClosed for panel type 0; null until that panel has
     * closed once.
     */
    private List<LiveFilterBean> filterList;

    /**
     * Beauty-panel state handed back by onPanelClosed for panel type 1; null until that panel has
     * closed once.
     */
    private List<LiveFilterBean> beautyList;

    /**
     * Handler handed over by the prepare view when a cover option is picked; it later receives the
     * cropped image path as message 3.
     */
    private LiveRoomPrepareView.PrepareHandler prepareHandler;

    private LiveStateListener stateListener;

    private HeadphonePopupWindow headphonePopup;

    /**
     * Set once by startLive. It blocks a second start and stops refreshPreview from notifying the
     * prepare view after going live.
     */
    private boolean liveStarted = false;

    private HeadsetReceiver headsetReceiver;

    /**
     * True once registerHeadsetReceiver has run, so unregisterHeadsetReceiver skips the call when
     * registration never happened.
     */
    private boolean headsetRegistered = false;

    /**
     * Updated from the sticky headset intent, from AudioManager at registration and from each
     * later broadcast.
     */
    private boolean headsetPlugged = false;

    /**
     * Assumes the preview starts on the front camera and flips on each switch request, without
     * confirmation from the camera.
     */
    private boolean frontCamera = true;

    public interface LiveStateListener {
        void onLiveStarted(LiveModel model, String coverUrl);

        void onHeadphoneChanged(boolean isHeadsetPlugged);
    }

    /**
     * Keeps the listener until destroy clears it; the callbacks that use it check for null.
     */
    public LiveRoomPreviewDelegate(Activity activity, LiveRoomCallback callback, LiveStateListener listener) {
        super(activity, callback);
        this.stateListener = listener;
    }

    public PreviewScheduler getLiveVideo() {
        return this.liveVideo;
    }

    @Override
    public void onResume() {
        // Closes any open beauty or props panel before the presenter resumes, so the screen comes
        // back without a panel over the preview.
        dismissBeautyPanel();
        dismissPropsPanel();
        super.onResume();
    }

    @Override
    public void destroy() {
        // The receiver is released first, while activity is still usable. Encoding stops before
        // the preview. Pending handler callbacks are removed so the delayed takePhoto cannot fire
        // after teardown.
        unregisterHeadsetReceiver();
        if (this.liveVideo != null) {
            this.liveVideo.stopEncoding();
            this.liveVideo.stop();
            this.liveVideo = null;
        }
        if (this.prepareHandler != null) {
            this.prepareHandler.removeCallbacksAndMessages(null);
            this.prepareHandler = null;
        }
        if (this.prepareView != null) {
            this.prepareView.release();
            this.prepareView = null;
        }
        if (this.headphonePopup != null && this.headphonePopup.isShowing()) {
            this.headphonePopup.dismiss();
            this.headphonePopup = null;
        }
        this.stateListener = null;
        LiveManager.INSTANCE.setPreviewing(false);
        super.destroy();
    }

    /**
     * Returns true when the press was consumed. With an empty back stack only the prepare view may
     * consume it. A beauty panel that declines the press has its entry popped, flag 1 being
     * POP_BACK_STACK_INCLUSIVE; either way the press counts as handled. A props panel is popped
     * directly.
     */
    public boolean handleBackPressed() {
        FragmentManager fragmentManager = ((FragmentActivity) this.activity).getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() == 0) {
            if (this.prepareView != null && this.prepareView.onBackPressed()) {
                return true;
            }
            return false;
        }
        Fragment beautyFragment = fragmentManager.findFragmentByTag(BeautyFilterFragment.class.getSimpleName());
        if (beautyFragment instanceof BeautyFilterFragment) {
            if (!((BeautyFilterFragment) beautyFragment).onBackPressed()) {
                fragmentManager.popBackStack(BeautyFilterFragment.class.getSimpleName(), 1);
                return true;
            }
            return true;
        }
        Fragment propsFragment = fragmentManager.findFragmentByTag(PropsFragment.class.getSimpleName());
        if (propsFragment instanceof PropsFragment) {
            fragmentManager.popBackStack(PropsFragment.class.getSimpleName(), 1);
            return true;
        }
        if (this.prepareView != null && this.prepareView.onBackPressed()) {
            return true;
        }
        return false;
    }

    public boolean isLiveStarted() {
        return this.liveStarted;
    }

    public boolean isHeadsetPlugged() {
        return this.headsetPlugged;
    }

    public boolean isFrontCamera() {
        return this.frontCamera;
    }

    /**
     * Returns at once for a destroyed activity. A ViewStub leaves the hierarchy after inflate, so
     * a second call finds no stubs and keeps the views found by the first.
     */
    public void initViews() {
        if (ActivityHelper.isActivityDestroyed(this.activity)) {
            return;
        }
        ViewStub surfaceStub = (ViewStub) this.activity.findViewById(R.id.preview_surface_frame);
        if (surfaceStub != null) {
            View previewContainer = surfaceStub.inflate();
            surfaceStub.setVisibility(0);
            if (previewContainer != null) {
                this.previewView = (SMRecordingPreviewView) previewContainer.findViewById(R.id.preview_surface);
                this.previewView.setVisibility(0);
            }
        }
        ViewStub prepareStub = (ViewStub) this.activity.findViewById(R.id.room_live_prepare_frame);
        if (prepareStub != null) {
            View prepareContainer = prepareStub.inflate();
            prepareStub.setVisibility(0);
            if (prepareContainer != null) {
                this.prepareView = (LiveRoomPrepareView) prepareContainer.findViewById(R.id.room_live_prepare_view);
                this.prepareView.setVisibility(0);
            }
        }
        ViewStub filterStub = (ViewStub) this.activity.findViewById(R.id.room_filter_level_frame);
        if (filterStub != null) {
            View filterContainer = filterStub.inflate();
            filterStub.setVisibility(0);
            if (filterContainer != null) {
                this.filterLayout = (LinearLayout) filterContainer.findViewById(R.id.ll_bottom_outside_area_performance);
                this.filterOutsideArea = filterContainer.findViewById(R.id.v_bottom_outside_area_performance);
                this.filterSeekBar = (BubbleSeekBar) filterContainer.findViewById(R.id.bsb_filter_level_performance);
                // Tapping the area outside the level bar closes whichever panel is open.
                this.filterOutsideArea.setOnClickListener(view -> onFilterAreaClick(view));
                // Maps slider progress 0..100 to a level 0.0..1.0, e.g. 75 becomes 0.75. Only user
                // drags are forwarded, so setProgress calls from filterChangeListener do not echo
                // back into the fragment.
                this.filterSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter() {
                    @Override
                    public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                        super.onProgressChanged(bubbleSeekBar, progress, progressFloat, fromUser);
                        if (LiveRoomPreviewDelegate.this.beautyFragment != null && fromUser) {
                            LiveRoomPreviewDelegate.this.beautyFragment.setFilterLevel(progress / 100.0F);
                        }
                    }

                    @Override
                    public void onProgressFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                        super.onProgressFinally(bubbleSeekBar, progress, progressFloat, fromUser);
                        if (LiveRoomPreviewDelegate.this.beautyFragment != null && fromUser) {
                            LiveRoomPreviewDelegate.this.beautyFragment.setFilterLevel(progress / 100.0F);
                        }
                    }
                });
            }
        }
        // Relies on previewView, prepareView and filterSeekBar having been found above.
        setupListeners();
        // The previewing flag stays true until startLive or destroy clears it.
        LiveManager.INSTANCE.setPreviewing(true);
        LiveManager.INSTANCE.setPreviewing(true);
        // Requests the account balance as the preview screen opens.
        AppConfig.INSTANCE.requestBalance();
    }

    private void onFilterAreaClick(View view) {
        dismissBeautyPanel();
        dismissPropsPanel();
    }

    /**
     * Does nothing for a destroyed activity or a room already live. State changes only when the
     * SDK exists, so with a null SDK liveStarted stays false and a later call can still start.
     */
    public void startLive() {
        if (ActivityHelper.isActivityDestroyed(this.activity) || this.liveStarted) {
            return;
        }
        if (getLiveRoomSdk() != null) {
            getLiveRoomSdk().resetPush();
            this.liveStarted = true;
            registerHeadsetReceiver();
            LiveManager.INSTANCE.setPreviewing(false);
        }
    }

    private void setupListeners() {
        // The scheduler renders into previewView and calls onPreviewReady, possibly off the main
        // thread, which is why that method posts its work.
        this.liveVideo = new PreviewScheduler(this.previewView, () -> onPreviewReady());
        this.liveVideo.setErrorListener(new CameraCallback() {
            @Override
            public void onSetPreviewTextureCallback(STCameraException e2) {
                // Preview-texture and camera-open failures are forwarded as presenter message 96
                // with the exception attached.
                LiveRoomPreviewDelegate.this.sendLiveMessage(96, e2);
            }

            @Override
            public void onSwitchCameraFailed(final STCameraException e2) {
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        // The toast is posted to the main thread. It appends the error code with
                        // Locale.ENGLISH so the digits stay ASCII, e.g. "(code: 3)".
                        ToastUtilsKt.showToast(ResourceUtils.getString(R.string.live_preview_camera_switch_failed) + String.format(Locale.ENGLISH, "(code: %d)", Integer.valueOf(e2.getCode())));
                    }
                });
            }

            @Override
            public void onOpenCameraFailed(STCameraException e2) {
                LiveRoomPreviewDelegate.this.sendLiveMessage(96, e2);
            }

            @Override
            public void onToggleFlashlightFailed(final STCameraException e2) {
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtilsKt.showToast(ResourceUtils.getString(R.string.live_preview_flash_open_failed) + String.format(Locale.ENGLISH, "(code: %d)", Integer.valueOf(e2.getCode())));
                    }
                });
            }
        });
        this.prepareView.setPrepareListener(new LiveRoomPrepareView.PrepareListener() {
            @Override
            public void onLiveCreated(LiveModel liveModel, String coverUrl) {
                // Ignored once the activity is gone or finishing.
                if (LiveRoomPreviewDelegate.this.activity == null || LiveRoomPreviewDelegate.this.activity.isFinishing()) {
                    return;
                }
                // Stores the model, hides the form and detaches this listener so no more prepare
                // callbacks arrive, then reports the start with the cover URL.
                LiveRoomPreviewDelegate.this.setLiveModel(liveModel);
                LiveRoomPreviewDelegate.this.prepareView.setVisibility(View.GONE);
                LiveRoomPreviewDelegate.this.prepareView.setPrepareListener(null);
                if (LiveRoomPreviewDelegate.this.stateListener != null) {
                    LiveRoomPreviewDelegate.this.stateListener.onLiveStarted(liveModel, coverUrl);
                }
            }

            @Override
            public void onCoverOptionSelected(int option, LiveRoomPrepareView.PrepareHandler prepareHandler) {
                LiveRoomPreviewDelegate.this.prepareHandler = prepareHandler;
                if (option == 1 && LiveRoomPreviewDelegate.this.liveVideo != null) {
                    LiveRoomPreviewDelegate.this.liveVideo.stopPreview();
                    prepareHandler.postDelayed(() -> updateImagePath(), 500L);
                }
            }

            private void updateImagePath() {
                // With no activity an empty path is stored, which onActivityResult treats as empty
                // and skips the crop.
                LiveRoomPreviewDelegate.this.imagePath = LiveRoomPreviewDelegate.this.activity == null ? "" : ImagePickUtils.takePhoto(LiveRoomPreviewDelegate.this.activity);
            }

            @Override
            public void onEarbackChanged(boolean isHeadsetPlugged) {
            }

            @Override
            public void onLivePrepareCancel() {
                // Cancelling the form finishes the activity unless it is already destroyed.
                if (!ActivityHelper.isActivityDestroyed(LiveRoomPreviewDelegate.this.activity)) {
                    AppLogger.info(LiveRoomPreviewDelegate.this.tag, "activity finish by liveCreateDelegate onLivePrepareCancel");
                    LiveRoomPreviewDelegate.this.activity.finish();
                }
            }

            @Override
            public void onSwitchCamera() {
                if (LiveRoomPreviewDelegate.this.liveVideo != null) {
                    LiveRoomPreviewDelegate.this.liveVideo.toggleFaceBeauty();
                }
                LiveRoomPreviewDelegate.this.frontCamera = !LiveRoomPreviewDelegate.this.frontCamera;
            }

            @Override
            public void onBeautyClick() {
                // Dialog type 1 selects the beauty list in showFilterDialog and 0 the filter list,
                // each with its own filter mode.
                LiveRoomPreviewDelegate.this.showFilterDialog(1, LiveBeautyFilterHelper.getBeautyFilterType());
                EventLogger.getInstance().logClick("open_live", "beauty_btn", LiveRoomPreviewDelegate.this.getSourceName(), null);
            }

            @Override
            public void onFilterClick() {
                LiveRoomPreviewDelegate.this.showFilterDialog(0, LiveBeautyFilterHelper.getStyleFilterType());
                EventLogger.getInstance().logClick("open_live", "filter_btn", LiveRoomPreviewDelegate.this.getSourceName(), null);
            }
        });
        this.filterChangeListener = new BeautyFilterFragment.FilterChangeListener() {
            // Type 1 applies the chosen filter with its sub-filters and type 0 applies it alone;
            // other types skip the apply. The slider follows the level either way, e.g. 0.6 sets
            // progress 60, and because that is not a user change it is not sent back.
            @Override
            public void onFilterChanged(LiveFilterBean filterBean, int filterType) {
                if (filterType == 1) {
                    LiveBeautyFilterHelper.applyFilterWithSubFilters(LiveRoomPreviewDelegate.this.liveVideo, filterBean);
                } else if (filterType == 0) {
                    LiveBeautyFilterHelper.applyFilter(LiveRoomPreviewDelegate.this.liveVideo, filterBean);
                }
                LiveRoomPreviewDelegate.this.filterSeekBar.setProgress(filterBean.level * 100.0F);
            }

            @Override
            public void onSubFilterChanged(LiveFilterBean lastFilter, int filterType, LiveFilterBean filter) {
                if (filterType == 1) {
                    LiveBeautyFilterHelper.applySingleFilter(LiveRoomPreviewDelegate.this.liveVideo, filter);
                }
                LiveRoomPreviewDelegate.this.filterSeekBar.setProgress(filter.level * 100.0F);
            }
        };
    }

    /**
     * Moves the refresh to the main thread because it touches views.
     */
    private void onPreviewReady() {
        AndroidSchedulers.mainThread().scheduleDirect(() -> refreshPreview());
    }

    /**
     * Reapplies the default filters and hands the scheduler to the debug controller each time the
     * preview becomes ready. The prepare view is told only before going live and while the
     * activity is alive.
     */
    private void refreshPreview() {
        if (this.liveVideo != null) {
            LiveBeautyFilterHelper.applyDefaultFilters(this.liveVideo);
            LiveDebugController.instance.setVideoView(this.liveVideo);
        }
        if (!this.liveStarted && ActivityHelper.isActivityAlive(this.activity) && this.prepareView != null) {
            this.prepareView.onPreviewReady();
        }
    }

    /**
     * isBeauty shows the level container, and the seek bar only when isFilter is also true;
     * (false, anything) hides both.
     */
    private void setFilterPanelVisible(boolean isBeauty, boolean isFilter) {
        if (isBeauty) {
            this.filterLayout.setVisibility(View.VISIBLE);
            this.filterSeekBar.setVisibility(isFilter ? View.VISIBLE : View.GONE);
        } else {
            this.filterLayout.setVisibility(View.GONE);
            this.filterSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Crops to a 1:1 aspect ratio at a requested 640 by 640 using ClipImageActivity; the result
     * comes back to onActivityResult as request 203.
     */
    private void startCrop(Uri uri) {
        if (uri != null && this.activity != null) {
            CropImage.activity(uri).setAspectRatio(1, 1).setRequestedSize(640, 640).start(this.activity, ClipImageActivity.class);
        }
    }

    /**
     * Opens the camera only for request code 10 when the first permission result is 0,
     * PERMISSION_GRANTED; later entries in grantResults are not checked.
     */
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (10 == requestCode && grantResults.length > 0 && grantResults[0] == 0) {
            this.imagePath = ImagePickUtils.takePhoto(this.activity);
        }
    }

    /**
     * A result code of -1 is RESULT_OK; cancelled or failed results are ignored for every request.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1) {
            // 1: picked from gallery, 2: captured by camera, 203: crop result
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            startCrop(uri);
                        }
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(this.imagePath)) {
                        // The stored photo path is turned into a Uri and cropped; an empty path
                        // means no photo was started.
                        startCrop(FileUtils.toUri(this.imagePath));
                    }
                    break;
                case 203:
                    // The cropped file path goes to the prepare view's handler as message 3. It is
                    // dropped when no cover option was ever picked.
                    String imagePath = CropImage.getActivityResult(data).getUri().getPath();
                    if (this.prepareHandler != null) {
                        Message msg = new Message();
                        msg.obj = imagePath;
                        msg.what = 3;
                        this.prepareHandler.sendMessage(msg);
                    }
                    break;
            }
        }
    }

    /**
     * Panel-opening codes log their own click events. 3010 closes both panels. 3016 is refused
     * with a toast while a PK punishment is running.
     */
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 3009:
                showFilterDialog(1, LiveBeautyFilterHelper.getBeautyFilterType());
                EventLogger.getInstance().logClick("live_room", "beauty_btn", getSourceName(), null);
                break;
            case 3010:
                dismissBeautyPanel();
                dismissPropsPanel();
                break;
            case 3011:
                showFilterDialog(0, LiveBeautyFilterHelper.getStyleFilterType());
                EventLogger.getInstance().logClick("live_room", "beauty_btn", getSourceName(), null);
                break;
            case 3016:
                if (LivePkManager.Companion.getInstance().isPunishing()) {
                    ToastUtilsKt.showToastResId(R.string.live_pk_punishing_tip);
                    return;
                } else {
                    showPropsPanel();
                    EventLogger.getInstance().logClick("live_room", "props_btn", getSourceName(), null);
                    break;
                }
        }
    }

    /**
     * Unknown dialog types return without a panel. Each call builds a new fragment seeded with the
     * list saved at the last close, null the first time. It is added under its class-name tag and
     * back-stack name, which handleBackPressed and dismissBeautyPanel look up.
     * commitAllowingStateLoss lets the transaction proceed even after state is saved.
     */
    private void showFilterDialog(int dialogType, int filterMode) {
        List<LiveFilterBean> list;
        if (ActivityHelper.isActivityDestroyed(this.activity)) {
            return;
        }
        switch (dialogType) {
            case 0:
                list = this.filterList;
                break;
            case 1:
                list = this.beautyList;
                break;
            default:
                return;
        }
        this.beautyFragment = BeautyFilterFragment.newInstance(list, filterMode, dialogType);
        this.beautyFragment.setCallback(new BeautyFilterFragment.BeautyFilterCallback() {
            @Override
            public void onPanelClosed(List<LiveFilterBean> panelList, int panelType) {
                if (panelType == 0) {
                    LiveRoomPreviewDelegate.this.filterList = panelList;
                } else if (panelType == 1) {
                    LiveRoomPreviewDelegate.this.beautyList = panelList;
                }
                if (LiveRoomPreviewDelegate.this.prepareView != null) {
                    LiveRoomPreviewDelegate.this.prepareView.showControls();
                }
                LiveRoomPreviewDelegate.this.setFilterPanelVisible(false, false);
                if (LiveRoomPreviewDelegate.this.activity != null && LiveRoomPreviewDelegate.this.liveStarted) {
                    LiveBeautyFilterHelper.logFilterRecord(LiveRoomPreviewDelegate.this.getSourceName(), "close_beautify_dialog");
                }
            }

            @Override
            public void onTabChanged(boolean isFilter) {
                LiveRoomPreviewDelegate.this.setFilterPanelVisible(true, isFilter);
            }

            @Override
            public void onPanelShown(boolean isFilter) {
                if (LiveRoomPreviewDelegate.this.prepareView != null) {
                    LiveRoomPreviewDelegate.this.prepareView.hideControls();
                }
                LiveRoomPreviewDelegate.this.setFilterPanelVisible(true, isFilter);
            }
        });
        this.beautyFragment.setFilterChangeListener(this.filterChangeListener);
        ((FragmentActivity) this.activity).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_up_in, R.anim.fade_down_out, R.anim.fade_up_in, R.anim.fade_down_out).add(R.id.bottom_control_lyt, this.beautyFragment, BeautyFilterFragment.class.getSimpleName()).addToBackStack(BeautyFilterFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Asks an attached beauty fragment to close itself; with none attached nothing happens.
     */
    private void dismissBeautyPanel() {
        Fragment beautyFragment = ((FragmentActivity) this.activity).getSupportFragmentManager().findFragmentByTag(BeautyFilterFragment.class.getSimpleName());
        if (beautyFragment instanceof BeautyFilterFragment) {
            ((BeautyFilterFragment) beautyFragment).closePanel();
        }
    }

    /**
     * Returns for a destroyed activity. A new fragment starts from the last chosen prop. While
     * shown it keeps the level container visible but the seek bar hidden.
     */
    private void showPropsPanel() {
        if (ActivityHelper.isActivityDestroyed(this.activity)) {
            return;
        }
        PropsFragment propsFragment = PropsFragment.newInstance(this.magicId);
        propsFragment.setPanelListener(new PropsFragment.PropsListener() {
            @Override
            public void onPanelShown() {
                if (LiveRoomPreviewDelegate.this.prepareView != null) {
                    LiveRoomPreviewDelegate.this.prepareView.hideControls();
                }
                LiveRoomPreviewDelegate.this.setFilterPanelVisible(true, false);
            }

            @Override
            public void onPanelClosed() {
                if (LiveRoomPreviewDelegate.this.prepareView != null) {
                    LiveRoomPreviewDelegate.this.prepareView.showControls();
                }
                LiveRoomPreviewDelegate.this.setFilterPanelVisible(false, false);
            }
        });
        propsFragment.setOnPropSelectedListener((i, str) -> applyMagicMask(i, str));
        ((FragmentActivity) this.activity).getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_up_in, R.anim.fade_down_out, R.anim.fade_up_in, R.anim.fade_down_out).add(R.id.bottom_control_lyt, propsFragment, PropsFragment.class.getSimpleName()).addToBackStack(PropsFragment.class.getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Refused during a PK punishment, in which case magicId is unchanged. Otherwise it records the
     * id, sets the scheduler's filter path to the prop's path and tracks a magic_mask event
     * carrying magic_id.
     */
    private void applyMagicMask(int id, String magicPath) {
        if (LivePkManager.Companion.getInstance().isPunishing()) {
            ToastUtilsKt.showToastResId(R.string.live_pk_punishing_tip);
            return;
        }
        this.magicId = id;
        if (this.liveVideo != null) {
            this.liveVideo.setFilterPath(magicPath);
        }
        Map<String, Object> param = new HashMap<>();
        param.put("magic_id", Integer.valueOf(id));
        trackEvent("live_room", "magic_mask", param);
    }

    /**
     * Asks an attached props fragment to close itself; with none attached nothing happens.
     */
    private void dismissPropsPanel() {
        Fragment propsFragment = ((FragmentActivity) this.activity).getSupportFragmentManager().findFragmentByTag(PropsFragment.class.getSimpleName());
        if (propsFragment instanceof PropsFragment) {
            ((PropsFragment) propsFragment).closePanel();
        }
    }

    /**
     * HEADSET_PLUG is a sticky broadcast, so registerReceiver returns the last one and the current
     * state is known at once, a state extra above 0 meaning plugged. AudioManager.isWiredHeadsetOn
     * can only raise the flag to true, never clear it. Registration errors are printed and
     * swallowed.
     */
    private void registerHeadsetReceiver() {
        if (this.activity == null) {
            return;
        }
        this.headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.setPriority(Integer.MAX_VALUE);
        Intent intent = null;
        try {
            intent = this.activity.registerReceiver(this.headsetReceiver, filter);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (intent != null && intent.hasExtra("state")) {
            this.headsetPlugged = intent.getIntExtra("state", 0) > 0;
        }
        AudioManager audioManager = (AudioManager) this.activity.getSystemService("audio");
        if (this.headsetPlugged || audioManager.isWiredHeadsetOn()) {
            this.headsetPlugged = true;
        }
        this.headsetRegistered = true;
    }

    /**
     * Exceptions from unregistering are printed and swallowed, and the receiver reference is
     * cleared either way.
     */
    private void unregisterHeadsetReceiver() {
        try {
            if (this.headsetRegistered) {
                this.activity.unregisterReceiver(this.headsetReceiver);
                this.headsetRegistered = false;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.headsetReceiver = null;
    }

    /**
     * Created lazily on first use with its monitor listener attached once. Showing is skipped
     * while it is already visible.
     */
    public void showHeadphonePopup(View anchorView) {
        if (this.headphonePopup == null) {
            this.headphonePopup = new HeadphonePopupWindow(this.activity);
            this.headphonePopup.setOnMonitorChangedListener(checked -> updateHeadphoneMonitor(checked));
        }
        if (!this.headphonePopup.isShowing()) {
            this.headphonePopup.showAt(anchorView);
        }
    }

    /**
     * Records that the user set the earback choice and saves it. The SDK gets true only when a
     * headset is plugged and the box is checked, e.g. checked but unplugged gives false.
     */
    private void updateHeadphoneMonitor(boolean isChecked) {
        RecordDataUtils.getInstance().markEarbackSetByUser();
        RecordDataUtils.getInstance().setNeedEarback(isChecked);
        if (getLiveRoomSdk() != null) {
            boolean flag = this.headsetPlugged && isChecked;
            getLiveRoomSdk().setCameraEnabled(flag);
        }
    }

    /**
     * Updates plug state from each HEADSET_PLUG broadcast after startLive, and ignores broadcasts
     * once the activity is destroyed.
     */
    private class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean toEnableMonitor;
            if (ActivityHelper.isActivityDestroyed(LiveRoomPreviewDelegate.this.activity)) {
                return;
            }
            if ("android.intent.action.HEADSET_PLUG".equals(intent.getAction())) {
                LiveRoomPreviewDelegate.this.headsetPlugged = intent.getIntExtra("state", 0) > 0;
                // Orientation is 1 only when a room proxy exists and reports landscape; otherwise
                // it is 0.
                int orientation = (LiveRoomPreviewDelegate.this.getRoomProxy() == null || !LiveRoomPreviewDelegate.this.getRoomProxy().isLandscape()) ? 0 : 1;
                // Monitoring is offered only when plugged in, in portrait, and when the earback
                // feature is on.
                toEnableMonitor = LiveRoomPreviewDelegate.this.headsetPlugged && RecordDataUtils.getInstance().isFeatureEarback() && orientation == 0;
                if (LiveRoomPreviewDelegate.this.stateListener != null) {
                    LiveRoomPreviewDelegate.this.stateListener.onHeadphoneChanged(toEnableMonitor);
                }
                // The popup is closed when monitoring is no longer offered, such as after
                // unplugging.
                if (!toEnableMonitor && LiveRoomPreviewDelegate.this.headphonePopup != null && LiveRoomPreviewDelegate.this.headphonePopup.isShowing()) {
                    LiveRoomPreviewDelegate.this.headphonePopup.dismiss();
                }
                LiveEngine sdk = LiveRoomPreviewDelegate.this.getLiveRoomSdk();
                if (sdk != null) {
                    // Mute follows plug state. Enabling also needs the feature flag and the saved
                    // earback choice, so unplugging always passes false.
                    sdk.setCameraMuted(LiveRoomPreviewDelegate.this.headsetPlugged);
                    boolean flag = LiveRoomPreviewDelegate.this.headsetPlugged && RecordDataUtils.getInstance().isFeatureEarback() && RecordDataUtils.getInstance().isNeedEarback();
                    sdk.setCameraEnabled(flag);
                }
            }
        }
    }
}
