/*
 * Runs a guided test that steps through recording modes built from the device's sample rate and
 * channel count, so the user can judge each mode by ear through a headset and keep the one they
 * accept. The activity drives a DistortionContract presenter. Each step calls stopMode with an end
 * type, and the presenter's onDebugStarted and onDebugStopped callbacks lead to handlers that
 * start the next mode, save the chosen parameters, report failure or clean up. Shared fields
 * (currentModeIndex, testedModes, debugging, modeRunning, headsetPlugged) tie the button handlers
 * to those callbacks. A headset monitor, registered between onStart and onStop, gates each step,
 * and every exit goes through finishWithResult.
 */
package com.lorrenia.recorder.recorderlib;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.network.NetworkUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.recorder.recorderlib.bean.DistortionResultInfo;
import com.lorrenia.recorder.recorderlib.contract.ActivityContract;
import com.lorrenia.recorder.recorderlib.contract.DistortionContract;
import com.lorrenia.recorder.recorderlib.fragment.DistortionToolTipsFragment;
import com.lorrenia.recorder.recorderlib.helper.HeadsetPlugMonitor;
import com.lorrenia.recorder.recorderlib.presenter.DistortionPresenter;
import com.lorrenia.recorder.recorderlib.stats.RecordStatsReporter;
import com.lorrenia.recorder.recorderlib.ui.DistortionProgressDialog;
import com.lorrenia.recorder.recorderlib.helper.RecordDialogs;
import com.lorrenia.recorderinterfacelib.bean.DistortionModeBean;
import com.lorrenia.quasato.audio.SystemAudioInfo;
import com.lorrenia.quasato.general.bean.LatencyInfo;
import com.lorrenia.quasato.general.bean.LatencyResponse;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.audio.AudioInfoProvider;
import com.lorrenia.quasato.general.audio.LatencyDatabase;
import com.lorrenia.quasato.general.latency.LatencyInfoManager;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;
import com.lorrenia.quasato.general.recorder.ui.PlayButton;
import com.lorrenia.quasato.general.view.transform.AvatarBorderTransform;
import com.lorrenia.quasato.utils.AudioEngineProvider;
import com.lorrenia.quasato.utils.FileDeleter;
import com.lorrenia.quasato.mixrecord.ui.MixRecordActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SMDistortionToolActivity extends BaseActivity implements DistortionContract.View {
    private static final String TAG = "SMDistortionToolActivity";

    /**
     * Set by start() and read by the stats calls and by finishWithResult to choose between
     * relaunching recording and returning a result. Being static, it keeps the value from the most
     * recent launch.
     */
    public static String debugSource = "";
    /**
     * While false, logDebug drops every message.
     */
    private boolean logEnabled = false;
    @BindView(R.id.audio_bg_img)
    ImageView audioBgImg;
    @BindView(R.id.record_btn)
    PlayButton recordBtn;
    @BindView(R.id.tv_distortion_current_debugging)
    TextView tvCurDebugging;
    @BindView(R.id.tv_distortion_debug_progress)
    TextView tvCurDebuggingProgress;
    @BindView(R.id.rl_distortion_evaluation)
    View rlEvaluation;
    @BindView(R.id.rl_distortion_retry)
    View rlRetryDebug;
    @BindView(R.id.img_distortion_good)
    ImageView btnGood;
    @BindView(R.id.img_distortion_not_good)
    ImageView btnNotGood;
    private DistortionContract.Presenter presenter;
    private SMMediaBean mediaBean;
    private DistortionToolTipsFragment tipsFragment;
    private DistortionProgressDialog progressDialog;
    private boolean headsetPlugged;
    private HeadsetPlugMonitor headsetMonitor;
    /**
     * Replaced by the size of modeList in onContentChanged before the presenter is built with it.
     */
    private int modeCount = 1;
    private List<DistortionModeBean> modeList;
    /**
     * Index into modeList. It stays -1 until the first step, and onHeadsetPlugChanged ignores plug
     * events while it is negative.
     */
    private int currentModeIndex = -1;
    /**
     * Indexes of modes the user rejected. Once it holds modeCount distinct entries, the test is
     * reported as failed.
     */
    private HashSet<Integer> testedModes;
    /**
     * Last value reported by onDebugStarted. The "good" button refuses to accept a mode whose
     * start failed.
     */
    private boolean startSuccess = false;
    /**
     * Keeps a second earphone dialog from stacking on the first. It is cleared through
     * dismissListener.
     */
    private boolean dialogShown = false;
    private DialogInterface.OnDismissListener dismissListener;
    private String debugDir;
    /**
     * debugging spans onDebugStarted to onDebugStopped, and modeRunning spans startDebugMode to
     * onDebugStopped. Together they let a headset unplug interrupt a playing mode only when no
     * step is already pending.
     */
    private boolean debugging = false;
    private boolean modeRunning = false;
    private long startTime;
    private CompositeDisposable disposables;

    /**
     * Request code 10001 launches plainly and 10002 launches for a result, so the caller receives
     * the code from finishWithResult. Any other code launches nothing and leaves debugSource
     * unchanged.
     */
    public static void start(Activity activity, SMMediaBean bean, int result_code) {
        Intent intent = new Intent(activity, SMDistortionToolActivity.class);
        intent.putExtra("container data", bean);
        if (result_code == 10001) {
            debugSource = "recording";
            activity.startActivity(intent);
        } else if (result_code == 10002) {
            debugSource = "preview";
            activity.startActivityForResult(intent, result_code);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because onContentChanged, which setContentView triggers,
        // already reads mediaBean and testedModes.
        initData();
        setContentView(R.layout.recorderlib_activity_sm_distortion_tool);
    }

    private void initData() {
        mediaBean = getIntent().getParcelableExtra("container data");
        if (mediaBean == null) {
            throw new RuntimeException("the RecordingBean is null.");
        }
        dismissListener = dialog -> onDialogDismissed(dialog);
        testedModes = new HashSet<>();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        dialogShown = false;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Binding here works because Android calls onContentChanged once setContentView has
        // installed the layout, so the views exist for the setup below.
        ButterKnife.bind(this);
        RecordStatsReporter.recordPageShown(debugSource);
        ImageLoader2
                .with(this)
                .load(mediaBean.getCoverImgUrl())
                .transform(new AvatarBorderTransform(this, 50, 2))
                .into(audioBgImg);
        tipsFragment = new DistortionToolTipsFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_distortion_center_layout, tipsFragment).commit();
        recordBtn.setEnabled(true);
        recordBtn.setStatus(PlayButton.Status.START);
        SystemAudioInfo audioInfo = AudioInfoProvider.getAudioInfo();
        // For example, if three modes come back, the progress text reads mode 1 of 3 and the
        // presenter is told there are 3 modes.
        modeList = DistortionModeBean.buildModeList(audioInfo.getSampleRate(), audioInfo.getChannelCount());
        modeCount = modeList.size();
        logDebug(modeList.toString());
        File file = new File(getCacheDir() + File.separator + "distortion");
        debugDir = file.getAbsolutePath();
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            // Only a SecurityException leads here. The early return leaves presenter null, which
            // onDestroy checks for.
            finishWithResult(10003);
            return;
        }
        progressDialog = new DistortionProgressDialog(this, true);
        updateModeProgress(1);
        disposables = new CompositeDisposable();
        presenter = new DistortionPresenter(this, modeCount, file.getAbsolutePath());
        presenter.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        logDebug("onStart()--->>>");
        // headsetPlugged is seeded from the value registerReceiver returns, then updated by the
        // listener while the page is visible.
        startHeadsetMonitor();
    }

    @Override
    protected void onStop() {
        logDebug("onStop()--->>>");
        stopHeadsetMonitor();
        super.onStop();
    }

    @OnClick
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_img) {
            onBackPressed();
        } else if (id == R.id.record_btn) {
            // With no headset, the click is reported as not started and at most one earphone
            // dialog is shown.
            if (!headsetPlugged) {
                RecordStatsReporter.recordStartClicked(debugSource, false);
                if (!dialogShown) {
                    RecordDialogs.showInsertEarphoneDialog(
                            this,
                            (dialog, which) -> onEarphoneDialogConfirm(dialog, which),
                            dismissListener);
                    dialogShown = true;
                }
            } else {
                startDebugging();
            }
        } else if (id == R.id.img_distortion_good) {
            onGoodClick();
        } else if (id == R.id.img_distortion_not_good) {
            onNotGoodClick();
        } else if (id == R.id.rl_distortion_retry) {
            // Restarts from the first mode but keeps testedModes, unlike onRestartConfirm, which
            // clears it.
            currentModeIndex = 0;
            startDebugModeWithTip(getString(R.string.recorderlib_record_distortion_re_start_debugger));
        }
    }

    private void onEarphoneDialogConfirm(MaterialDialog dialog, DialogAction which) {
        // Confirm re-checks the live headset flag, so the dialog stays open until a headset is
        // detected.
        if (!headsetPlugged) {
            ToastUtilsKt.showLongToastResId(R.string.recorderlib_record_dialog_distortion_msg_prompts_user_insert_earphone);
        } else {
            dialog.dismiss();
            startDebugging();
        }
    }

    private void startDebugging() {
        RecordStatsReporter.recordStartClicked(debugSource, true);
        // show tips
        tipsFragment.showTips(R.string.recorderlib_record_distortion_msg_prompts_user_to_sing);
        // update ui
        recordBtn.setVisibility(View.GONE);
        tvCurDebugging.setVisibility(View.VISIBLE);
        tvCurDebuggingProgress.setVisibility(View.VISIBLE);
        rlEvaluation.setVisibility(View.VISIBLE);
        rlRetryDebug.setVisibility(View.VISIBLE);
        // End type 1 leads, once the presenter reports stop type 1 with a headset in, to
        // handleNextModeCallback starting modeList at index 0.
        currentModeIndex = 0;
        startDebugModeWithTip(null);
    }

    public void onGoodClick() {
        if (!startSuccess) {
            // show dialog: start failed
            showDebugFailedDialog(R.string.recorderlib_record_dialog_distortion_msg_debug_failed_because_start_error);
            return;
        }

        RecordDialogs.showUploadResultDialog(
                this,
                (dialog, which) -> onUploadConfirm(dialog, which));
    }

    private void onUploadConfirm(MaterialDialog dialog, DialogAction which) {
        if (NetworkUtils.isNetworkAvailable()) {
            dialog.dismiss();
            // End type 2 is the stop type that onDebugStopped routes to saving the current mode.
            startDebugMode(null, 2);
        } else {
            ToastUtilsKt.showLongToastResId(R.string.network_error_tips);
        }
    }

    public void onNotGoodClick() {
        // With three modes, rejecting indexes 0, 1 and 2 fills the set and shows the failure
        // dialog. Rejecting an index already in the set does not grow it. If the index is pushed
        // to modeCount, handleNextModeCallback wraps it to 0.
        testedModes.add(currentModeIndex);
        if (testedModes.size() >= modeCount) {
            currentModeIndex = 0;
            showDebugFailedDialog(R.string.recorderlib_record_dialog_distortion_msg_debug_failed);
        } else {
            currentModeIndex++;
            startDebugModeWithTip(getString(R.string.recorderlib_record_distortion_start_next_mode));
        }
    }

    private void showDebugFailedDialog(int stringResId) {
        RecordDialogs.showDebugResultDialog(
                this, stringResId,
                (dialog, which) -> onRetryUploadConfirm(dialog, which),
                (dialog, which) -> onRestartConfirm(dialog, which));
    }

    private void onRetryUploadConfirm(MaterialDialog dialog, DialogAction which) {
        if (NetworkUtils.isNetworkAvailable()) {
            dialog.dismiss();
            // -1 stands in the stats call where no mode was accepted.
            RecordStatsReporter.recordDebugResult(debugSource, false, -1);
            // End type 3 is the stop type handled by the failure path, which uploads results and
            // returns 10002.
            startDebugMode(null, 3);
        } else {
            ToastUtilsKt.showLongToastResId(R.string.network_error_tips);
        }
    }

    private void onRestartConfirm(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        currentModeIndex = 0;
        testedModes.clear();
        startDebugModeWithTip(getString(R.string.recorderlib_record_distortion_re_start_debugger));
    }

    @Override
    public void onDebugStarted(int modeIndex, boolean startSuccess) {
        debugging = true;
        this.startSuccess = startSuccess;
        long spentTime = System.currentTimeMillis() - startTime;
        logDebug("stopCurrentMode()--->>spentTime = " + spentTime + "， curMode = " + modeIndex
                + "， isStartSuccess = " + startSuccess);
        // The callback may arrive off the main thread, so the button reset is posted to the UI
        // thread.
        runOnUiThread(() -> updateAfterModeStopped());
    }

    private void updateAfterModeStopped() {
        // Guards against a callback that arrives after the activity is gone.
        if (!isActivityDestroyed()) {
            resetButtons();
        }
    }

    @Override
    public void onDebugStopped(int stopType) {
        logDebug("onDebugStoped()---->>stopType = " + stopType);
        modeRunning = false;
        debugging = false;
        // Stop type 2 saves the mode, 1 moves to the next mode, 3 reports failure and 4 cleans up.
        // The 0 sent from onDestroy, and any other value, does nothing.
        switch (stopType) {
            case 2:
                onStopTypeSuccess();
                break;
            case 1:
                // If the headset came out, the next mode waits until the dialog is confirmed with
                // a headset plugged in.
                if (headsetPlugged) {
                    onStopTypeNext();
                } else if (!dialogShown && !isActivityDestroyed()) {
                    RecordDialogs.showInsertEarphoneDialog(
                            this,
                            (dialog, which) -> onHeadsetDialogConfirm(dialog, which),
                            dismissListener);
                    dialogShown = true;
                }
                break;
            case 3:
                onStopTypeFailed();
                break;
            case 4:
                onStopTypeCleanup();
                break;
            default:
                break;
        }
    }

    private void onHeadsetDialogConfirm(MaterialDialog dialog, DialogAction which) {
        if (!headsetPlugged) {
            ToastUtilsKt.showLongToastResId(R.string.recorderlib_record_dialog_distortion_msg_prompts_user_insert_earphone);
        } else {
            onStopTypeNext();
            dialog.dismiss();
        }
    }

    private void updateModeProgress(int curProgress) {
        // For curProgress 2 and modeCount 3, the two strings are formatted with "2" and with 2 and
        // 3.
        tvCurDebugging.setText(getString(R.string.recorderlib_record_distortion_title_current_mode, String.valueOf(curProgress)));
        tvCurDebuggingProgress.setText(
                getString(R.string.recorderlib_record_distortion_debug_progress, curProgress, modeCount));
    }

    private void startDebugMode(String tip, int endType) {
        // The buttons stay disabled and pressed while a step is pending. resetButtons undoes this
        // once onDebugStarted or a finishing handler runs.
        modeRunning = true;
        startTime = System.currentTimeMillis();
        showDebugTip(tip);
        btnGood.setClickable(false);
        btnNotGood.setClickable(false);
        btnGood.setPressed(true);
        btnNotGood.setPressed(true);
        presenter.stopMode(endType);
    }

    private void startDebugModeWithTip(String tip) {
        startDebugMode(tip, 1);
    }

    private void showDebugTip(String tipString) {
        // A show that throws, for example once the window is gone, is swallowed so the step still
        // goes ahead.
        try {
            progressDialog.setMessage(tipString);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetButtons() {
        btnGood.setClickable(true);
        btnNotGood.setClickable(true);
        btnGood.setPressed(false);
        btnNotGood.setPressed(false);
        // Ends the wait that showDebugTip began.
        progressDialog.dismiss();
    }

    private void onStopTypeSuccess() {
        runOnUiThread(() -> handleSuccessCallback());
    }

    private void handleSuccessCallback() {
        // When the index is out of range, the activity finishes without saving any parameters.
        if (currentModeIndex >= 0 && currentModeIndex < modeList.size()) {
            DistortionModeBean modeBean = modeList.get(currentModeIndex);
            RecordStatsReporter.recordDebugResult(debugSource, true, modeBean.getMode());
            // The accepted mode is stored and applied to AudioInfoProvider, so the getAudioInfo
            // call below already returns the new sample rate and channel count.
            RecordDataUtils.getInstance().setUserDebuggedGoodRecorderParams(true);
            RecordDataUtils.getInstance().setUserDebuggedRecorderSamplerate(modeBean.getSamplerate());
            RecordDataUtils.getInstance().setUserDebuggedRecorderChannelCount(modeBean.getChannelCount());
            AudioInfoProvider.setSampleRate(modeBean.getSamplerate());
            AudioInfoProvider.setChannelCount(modeBean.getChannelCount());
            // Index 0 finishes straight away. Any other index looks up latency info for the newly
            // applied parameters and uploads the audio info if none is found.
            if (currentModeIndex != 0) {
                // need upload audioinfo
                SystemAudioInfo audioInfo = AudioInfoProvider.getAudioInfo();
                LatencyInfo latencyInfo = LatencyDatabase.getInstance().getLatencyInfo(
                        AudioInfoProvider.getInstance().getDefaultAdaptationType(),
                        audioInfo.getSampleRate(),
                        audioInfo.getChannelCount(),
                        audioInfo.getBufferSize());
                if (latencyInfo != null) {
                    logDebug("handleStopTypeSuccessCallback()--->has fully matched latency info!");
                    RecordDataUtils.getInstance().setLatencyInfo(latencyInfo);
                    finishWithSuccess();
                } else {
                    // The activity finishes only from onFinish. The two error callbacks themselves
                    // only notify LatencyInfoManager.
                    ApiSubscriber<LatencyResponse> callback = new ApiSubscriber<LatencyResponse>() {
                        @Override
                        public void onData(LatencyResponse response) {
                            onSuccess(response);
                        }

                        public void onSuccess(LatencyResponse response) {
                            logDebug("SubscriberCallback()--->onSuccess()-->>");
                        }

                        @Override
                        public void onFinish() {
                            logDebug("SubscriberCallback()--->onFinish()-->>");
                            finishWithSuccess();
                        }

                        @Override
                        public void showError(int code, String errorMsg) {
                            logDebug("SubscriberCallback()--->onApiError()--->>" + errorMsg);
                            LatencyInfoManager.getInstance().handleRequestFailed();
                        }

                        @Override
                        public void onNetworkError() {
                            logDebug("SubscriberCallback()--->onNetError()--->>");
                            LatencyInfoManager.getInstance().handleRequestFailed();
                        }
                    };
                    LatencyInfoManager.getInstance()
                            .uploadAudioInfo()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(callback);
                    // Kept so onDestroy can cancel the upload if the page closes first.
                    disposables.add(callback.getDisposable());
                }
            } else {
                finishWithSuccess();
            }
        } else {
            finishWithSuccess();
        }
    }

    private void finishWithSuccess() {
        // Results are read from the presenter before finish, since onDestroy stops the presenter.
        uploadDebugResults(presenter.getResultInfos(), true);
        resetButtons();
        finishWithResult(10001);
    }

    private void onStopTypeFailed() {
        runOnUiThread(() -> handleFailedCallback());
    }

    private void handleFailedCallback() {
        uploadDebugResults(presenter.getResultInfos(), false);
        testedModes.clear();
        resetButtons();
        finishWithResult(10002);
    }

    private void onStopTypeCleanup() {
        runOnUiThread(() -> handleCleanupCallback());
    }

    private void handleCleanupCallback() {
        // Reached through the exit dialog. It removes the recordings in the cache folder and
        // returns 10003.
        deleteDebugFiles();
        resetButtons();
        finishWithResult(10003);
    }

    private void onStopTypeNext() {
        runOnUiThread(() -> handleNextModeCallback());
    }

    private void handleNextModeCallback() {
        // Wraps an index pushed past the last mode back to the first.
        if (currentModeIndex >= modeCount) {
            currentModeIndex = 0;
        }
        updateModeProgress(currentModeIndex + 1);
        DistortionModeBean modeBean = modeList.get(currentModeIndex);
        // A mode already tested is only logged and is still played again.
        if (testedModes.contains(currentModeIndex)) {
            logDebug("该模式已测试过！");
        }
        logDebug("handle stop callback--->is debugging--->" + debugging);
        // A new mode starts only when the presenter is not already inside one.
        if (!debugging) {
            presenter.startMode(modeBean.getMode());
        }
    }

    private void deleteDebugFiles() {
        if (!TextUtils.isEmpty(debugDir)) {
            File dirFile = new File(debugDir);
            if (dirFile.exists()) {
                FileDeleter.deleteDir(dirFile);
            }
        }
    }

    private void uploadDebugResults(ArrayList<DistortionResultInfo> resultList, boolean isSuccess) {
        logDebug("handleDebugFilesAsync()---->>>resultList = " + resultList);
        Intent intent = new Intent(this, SMDistortionService.class);
        // A failed run sends the defaults 1 and -1. A successful run sends the first built mode
        // and the accepted mode.
        int originalMode = 1;
        int failedMode = -1;
        if (isSuccess && modeList != null && modeList.size() > 0) {
            originalMode = modeList.get(0).getMode();
            failedMode = modeList.get(currentModeIndex).getMode();
        }
        intent.putExtra("key_original_mode", originalMode);
        intent.putExtra("key_not_distortion_mode", failedMode);
        intent.putParcelableArrayListExtra("key_debuged_results", resultList);
        // A failure to start the service is passed to the crash reporter so finishing still goes
        // ahead.
        try {
            startService(intent);
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
    }

    private void startHeadsetMonitor() {
        headsetMonitor = new HeadsetPlugMonitor();
        headsetMonitor.setListener(plugged -> onHeadsetPlugChanged(plugged));
        headsetPlugged = headsetMonitor.registerReceiver(this);
    }

    private void onHeadsetPlugChanged(boolean plugged) {
        headsetPlugged = plugged;
        // An unplug during a playing mode ends it with end type 1. onDebugStopped then asks for
        // the headset before the next mode.
        if (debugging && !modeRunning) {
            if (currentModeIndex < 0) {
                return;
            }
            if (!headsetPlugged) {
                logDebug("registerHeadsetPlugReceiver()--->>>stop()");
                startDebugModeWithTip(null);
            }
        }
    }

    private void stopHeadsetMonitor() {
        if (headsetMonitor != null) {
            headsetMonitor.unregisterReceiver(this);
        }
    }

    private void finishWithResult(int result) {
        if ("recording".equals(debugSource)) {
            // A recording launch used startActivity and has no caller waiting for a result, so
            // recording is reopened instead.
            MixRecordActivity.Launcher.start(this, "1", mediaBean, null);
        } else {
            setResult(result);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        RecordDialogs.showExitDialog(
                this,
                (dialog, which) -> onBackConfirm(dialog, which));
    }

    private void onBackConfirm(MaterialDialog dialog, DialogAction which) {
        // End type 4 is the stop type handled by the cleanup path.
        startDebugMode(null, 4);
    }

    @Override
    protected void onDestroy() {
        logDebug("onDestroy()---->>>");
        if (disposables != null) {
            disposables.dispose();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (presenter != null) {
            // End type 0 matches no case in onDebugStopped, so stopping here starts no further
            // finish.
            presenter.stopMode(0);
            presenter.stop();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(ActivityContract.Presenter presenter) {

    }

    private void logDebug(String msg) {
        if (logEnabled) {
            Log.e(TAG, msg);
        }
    }
}
