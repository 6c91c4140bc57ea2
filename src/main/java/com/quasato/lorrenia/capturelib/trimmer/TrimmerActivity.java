/*
 * Hosts a VideoTrimmerView that trims one video and hands the result to CaptureEditActivity.
 * start() launches it only for a non-empty path whose codec FfmpegRunner reports as "h264",
 * passing the path and VIP flag as extras. initData creates a fresh CaptureInfo; its output paths
 * become the trim targets, and the VIP flag sets the maximum duration. Results come back through
 * TrimListener: start shows a loading dialog, finish records output size and duration before
 * opening the editor, and error shows a failure toast.
 */
package com.quasato.lorrenia.capturelib.trimmer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrenia.config.AppConfig;
import com.quasato.lorrenia.capturefacade.bean.CaptureInfo;
import com.quasato.lorrenia.capturelib.R;
import com.quasato.lorrenia.capturelib.storage.CaptureLimits;
import com.quasato.lorrenia.capturelib.storage.CaptureUtils;
import com.quasato.lorrenia.capturelib.previewandedit.ui.CaptureEditActivity;
import com.lorrenia.common.view.dialog.LoadingDialog;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.executor.AsyncExecutor;
import com.lorrenia.quasato.ffmpeg.FfmpegRunner;

import kotlin.Pair;

public class TrimmerActivity extends BaseActivity implements TrimListener {
    private LoadingDialog loadingDialog;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.btn_next)
    TextView btnNext;
    @BindView(R.id.trimmer_view)
    VideoTrimmerView trimmerView;
    boolean isVip = false;
    boolean isForResult = false;
    private CaptureInfo captureInfo;


    /**
     * Opens the trimmer for an H.264 video; returns false if the path is empty or not H.264.
     */
    public static boolean start(Activity activity, String inputPath, boolean isVip) {
        // Returns false without launching anything, leaving an unsupported file to the caller.
        if (TextUtils.isEmpty(inputPath) || !isH264(inputPath)) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("path", inputPath);
        bundle.putBoolean("isVip", isVip);
        bundle.putBoolean("isForResult", false);
        Intent intent = new Intent(activity, TrimmerActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        return true;
    }

    private static boolean isH264(String source) {
        FfmpegRunner ffmpegRunner = FfmpegRunner.getInstance();
        String videoCodec = ffmpegRunner.getVideoCodec(source);
        Logger.debug("trimVideo videoCodec:" + videoCodec);
        // Comparing from the literal means a null codec, or any other spelling, counts as not
        // H.264.
        return "h264".equals(videoCodec);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capturelib_activity_trimmer);
        ButterKnife.bind(this);
        initData();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        com.quavarex.swipeback.SwipeBackManager.getInstance().attach(this, false);
    }

    private void initData() {
        // Each visit builds a new CaptureInfo with a new capture id; its video output path and
        // vocal audio path are the files the trimmer writes.
        captureInfo = new CaptureInfo(CaptureUtils.INSTANCE.createCaptureId(), 1, 2);

        if (captureInfo.getVideoInfo().getOriginVideoOutputFilePath() == null
                || captureInfo.getVideoInfo().getAudioVocal() == null
                || captureInfo.getVideoInfo().getAudioVocal().getPath() == null) {

            Logger2.error("trimmer_log", "trimmer_log outputPath the params is null.");
            finish();

        }
        // Marks the vocal track selected in the CaptureInfo that the edit page later receives.
        captureInfo.getVideoInfo().getAudioVocal().setSelected(true);

        String path = "";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("path");
            isVip = extras.getBoolean("isVip");
            isForResult = extras.getBoolean("isForResult");
            captureInfo.getVideoInfo().setSourceVideoPath(path);
        }

        // In debug builds a missing view or empty path throws at once; otherwise it is logged and
        // finish() is called.
        if (trimmerView == null || TextUtils.isEmpty(path)) {
            if (AppConfig.INSTANCE.isDebugMode()) {
                throw new RuntimeException("trimmer_log init the params is null.");
            }

            Logger2.error("trimmer_log", "trimmer_log init the params is null.");
            finish();
        }
        toolbar.setNavigationOnClickListener(this::onBackClick);
        btnNext.setOnClickListener(this::onNextClick);
        if (trimmerView != null) {
            // The length limit comes from CaptureLimits and depends on the VIP flag read from the
            // extras.
            int maxDuration = CaptureLimits.getMaxDuration(isVip);

            trimmerView.setOutputPaths(captureInfo.getVideoInfo().getOriginVideoOutputFilePath(),
                    captureInfo.getVideoInfo().getAudioVocal().getPath());
            trimmerView.setMaxDuration(maxDuration);
            trimmerView.setOnTrimVideoListener(this);
            trimmerView.setVideoURI(path);
        }
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onNextClick(View v) {
        if (trimmerView != null) {
            // The view starts trimming; the outcome arrives later through the TrimListener
            // callbacks below.
            trimmerView.startTrim(isVip);
            EventLogger.getInstance().logClick(getPageName(), "next", getSourceName(), null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the loading dialog shows, and the dialog is not cancelable, so a
        // running trim cannot be left by pressing back.
        if (!isLoading())
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trimmerView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        trimmerView.onPause();
        trimmerView.setRestoreState(true);
    }

    @Override
    public void onTrimStart() {
        AsyncExecutor.postToBackground(this::showLoading);
    }

    @Override
    public void onTrimFinished(String outputVideoPath, String outputAudioPath) {
        // Size and duration are read from the output file before posting, so the CaptureInfo is
        // complete when the edit page opens.
        Pair<Integer, Integer> size = CaptureUtils.INSTANCE.getVideoSize(outputVideoPath);
        captureInfo.getVideoInfo().setOutputVideoWidth(size.getFirst());
        captureInfo.getVideoInfo().setOutputVideoHeight(size.getSecond());
        long duration = CaptureUtils.INSTANCE.getVideoDuration(outputVideoPath);
        captureInfo.getVideoInfo().setDuration(duration);
        AsyncExecutor.postToBackground(() -> onTrimSuccess(outputVideoPath, outputAudioPath));
    }

    /**
     * Success is logged before the paths are checked; an empty video or audio path shows the
     * unsupported-format toast and keeps the user on this page.
     */
    private void onTrimSuccess(String outputVideoPath, String outputAudioPath) {
        logTrimResult(true);
        hideLoading();
        if (TextUtils.isEmpty(outputVideoPath) || TextUtils.isEmpty(outputAudioPath)) {
            Logger2.error("trimmer_log onFinishTrim method, the output is null.");
            ToastUtilsKt.showToast(ResourceUtils.getString(R.string.capturelib_not_support_media_format));
            return;
        }

        openEditPage();
    }


    /**
     * 跳转到编辑页
     */
    private void openEditPage() {
        Intent i = new Intent(this, CaptureEditActivity.class);
        i.putExtra("extra_capture_info", captureInfo);
        startActivity(i);
    }

    @Override
    public void onTrimError() {
        AsyncExecutor.postToBackground(this::onTrimFailed);
    }

    private void onTrimFailed() {
        logTrimResult(false);
        hideLoading();
        ToastUtilsKt.showToast(ResourceUtils.getString(R.string.capturelib_trim_failed));
    }

    private void logTrimResult(boolean isSuccess) {
        String result = isSuccess ? "success" : "failed";
        EventLogger.getInstance().logClick(getPageName(), "trim_btn", getSourceName(), CollectionUtils.mapOf("result", result));
    }


    /**
     * The dialog is created once and reused; its message and non-cancelable state are set only on
     * creation.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(ResourceUtils.getString(R.string.capturelib_trimming));
        }

        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    public String getPageName() {
        return "video_cut";
    }
}
