/*
 * Static helpers for the recording screens, with no shared state. Most of them build
 * MaterialDialog prompts from string resources and hand button clicks to the caller's callbacks.
 * The rest check a filter name against the VIP filter array, ask AudioEffectManager whether an
 * effect type is offered, do integer frame-step and offset arithmetic, compose a feedback text
 * with device and app version, decide from remote config whether hardware acceleration may be
 * used, and map rotation codes to degrees.
 */
package com.lorrenia.recorder.recorderlib.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.GsonUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.date.DateFormatType;
import com.lorrenia.framework.utils.date.DateUtils2;
import com.lorrenia.framework.preferences.RemoteConfigManager;
import com.lorrenia.recorder.recorderlib.R;
import com.lorrenia.quasato.audio.AudioEffectItem;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.recorder.effect.AudioEffectManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecordDialogs {
    private static final String TAG = RecordDialogs.class.getSimpleName();

    public static boolean isRecordVipFilter(String filterName) {
        // This is an exact, case-sensitive match against the recorderlib_record_vip_filters array,
        // so a null name matches nothing.
        String[] filters = ResourceUtils.getStringArray(R.array.recorderlib_record_vip_filters);
        for (String f : filters) {
            if (f.equals(filterName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any offered (enabled) effect has this type.
     */
    public static boolean isEffectEnabled(AudioEffectType effectType) {
        // This scans the effects AudioEffectManager holds at call time, so the answer follows any
        // later change to that list.
        for (AudioEffectItem effect : AudioEffectManager.getInstance().getValidEffects()) {
            if (effect.getEffectType() == effectType) {
                return true;
            }
        }
        return false;
    }

    /**
     * This uses integer division throughout. For example, numFrameUnit 100, oldFrameUnit 10 and
     * stepWidthWeight 26 give (16/8)+1 = 3 and a result of 33. A difference
     * stepWidthWeight-oldFrameUnit between -15 and -8 makes the divisor 0 and throws
     * ArithmeticException.
     */
    public static int computeFrameStep(int numFrameUnit, int oldFrameUnit, int stepWidthWeight) {
        return numFrameUnit / ((stepWidthWeight - oldFrameUnit) / 8 + 1);
    }

    /**
     * The multiplication comes before the division, so the rounding happens only once. For
     * example, maxOffset 40, stepWidthWeight 26, oldFrameUnit 10 and numFrameUnit 100 give
     * 60*26/98 = 15. Large inputs can overflow int in the product.
     */
    public static int computeOffset(int maxOffset, int stepWidthWeight, int oldFrameUnit, int numFrameUnit) {
        return (numFrameUnit - maxOffset) * stepWidthWeight / (numFrameUnit - oldFrameUnit + 8);
    }

    public static void showNetworkErrorDialog(Activity act, MaterialDialog.SingleButtonCallback callBack){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
        builder.content(ResourceUtils.getString(R.string.recorderlib_publish_network_error_tips));
        builder.negativeText(R.string.Cancel);
        builder.negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.positiveText(ResourceUtils.getString(R.string.recorderlib_dialog_ok));
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        // Only OK reaches the callback; Cancel and tapping outside just close the dialog.
        builder.onPositive(callBack);
        builder.cancelable(true);
        builder.show();
    }


    /**
     * 显示退出选择歌词弹窗
     */
    public static void showExitLyricDialog(Activity act, MaterialDialog.SingleButtonCallback callback) {
        // Only "yes" reaches the callback, and cancel closes the dialog without telling the
        // caller.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
        builder.content(R.string.recorderlib_record_dialog_select_lyric_exit_text);
        builder.positiveText(R.string.recorderlib_recording_dialog_yes);
        builder.negativeText(R.string.recorderlib_dialog_cancel);
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.onPositive(callback);
        builder.show();
    }

    /**
     * 录制被打断弹窗: every button hands on to the callback.
     */
    public static void showInterruptedDialog(Activity act, MaterialDialog.SingleButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
        builder.content(R.string.recorder_record_interrupted_text);
        builder.positiveText(R.string.recorder_ok);
        builder.onAny(callback);
        // The dialog is not cancelable, so back or an outside tap cannot close it without the
        // callback running.
        builder.cancelable(false);
        builder.show();
    }

    /**
     * 提前完成弹窗
     */
    public static void showFinishEarlyDialog(Activity act, MaterialDialog.SingleButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
        builder.content(R.string.recorderlib_record_dialog_finish_early_text);
        builder.positiveText(R.string.recorderlib_recording_dialog_yes);
        builder.negativeText(R.string.recorderlib_recording_dialog_no);
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        // onAny passes both yes and no to the callback, which must check the DialogAction to tell
        // them apart.
        builder.onAny(callback);
        builder.show();
    }

    /**
     * 录制时间过短弹窗
     */
    public static void showTooShortDialog(Activity act, int minDurationS, MaterialDialog.SingleButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
        // The minimum duration in seconds fills the format argument of the too-short text.
        builder.content(ResourceUtils.getString(R.string.recorderlib_record_dialog_too_short_text, new Object[]{minDurationS}));
        builder.positiveText(R.string.recorderlib_recording_dialog_yes);
        builder.negativeText(R.string.recorderlib_recording_dialog_no);
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.onAny(callback);
        builder.show();
    }

    public static void showCollabInviteShortDialog(Activity act, MaterialDialog.SingleButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
        builder.content(R.string.recorderlib_record_dialog_collab_invite_too_short_text);
        builder.positiveText(R.string.recorderlib_recording_dialog_exit);
        builder.negativeText(R.string.recording_dialog_continue);
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        // Both exit and continue go to the callback, which tells them apart by the DialogAction it
        // receives.
        builder.onAny(callback);
        builder.show();
    }

    /**
     * The edit page's playback failed: asks whether to try again (onRetry hears the retry).
     */
    public static MaterialDialog createRetryDialog(Context context, MaterialDialog.SingleButtonCallback onRetry) {
        // This returns null for a null context, so callers must check the result before showing
        // it.
        if (context == null) {
            return null;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.content(R.string.recorderlib_preview_play_failed);
        builder.positiveText(R.string.recorderlib_retry);
        builder.negativeText(R.string.recorderlib_dialog_cancel);
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.onPositive(onRetry);
        // The dialog is built but not shown, so the caller decides when to show it and can keep it
        // to reuse.
        return builder.build();
    }

    /**
     * 显示只用于提示用户的弹窗
     */
    public static void showMessageDialog(Activity act, String messageText) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
        builder.content(messageText);
        builder.positiveText(ResourceUtils.getString(R.string.recorderlib_ok));
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        // This dismisses explicitly, which the library's default auto-dismiss would also do.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    private static String buildFeedbackHeader() {
        // Produces the feedback prefix string followed by model-versionName-appNameversionCode,
        // with no separator between the app name and the version code.
        return new StringBuilder(ResourceUtils.getString(R.string.recorderlib_sm_song_no_lyrics_feedback))
                .append(DeviceUtils.getDeviceModel())
                .append("-")
                .append(ScreenUtils2.getVersionName())
                .append("-")
                .append(ResourceUtils.getString(R.string.app_name))
                .append(ScreenUtils2.getVersionCode()).toString();
    }

    /**
     * Returns a song line, a singer line, the header line, a blank line, and an indented UTC
     * timestamp. A null mediaBean drops the first two lines. An exception stops the appending,
     * keeps what was already built, and is printed.
     */
    public static String buildFeedbackMessage(SMMediaBean mediaBean) {
        StringBuilder builder = new StringBuilder();
        try {
            if (null != mediaBean) {
                builder.append("- " + mediaBean.getSong().title + "\n");//song
                builder.append("- ").append(mediaBean.getSongerName()).append("\n");//singer
            }
            builder.append("- ").append(buildFeedbackHeader()).append("\n").append("\n");
            builder.append("        ").append(DateUtils2.formatUtc(System.currentTimeMillis(), DateFormatType.YYYY_MM_DD_HH_MM));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If nothing was appended before a failure, the bare header is returned, so the result is
        // never empty.
        if (TextUtils.isEmpty(builder)) {
            builder.append(buildFeedbackHeader());
        }
        return builder.toString();
    }

    /**
     * Below Android 8.1 the answer is always true. From 8.1 on it is false only when the
     * record_hw_acc_strategy flag is on and the lowercased device model appears in the JSON string
     * list record_hw_acc_disable_devices.
     */
    public static boolean isHardwareAccEnabled() {
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.O_MR1){
            return true;
        }
        try {
            if (RemoteConfigManager.INSTANCE.getFlag("record_hw_acc_strategy")) {
                String disableJson = RemoteConfigManager.INSTANCE.getString("record_hw_acc_disable_devices");
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                List<String> disableDevices = GsonUtils.getInstance().fromJson(disableJson, type);
                // Because the model is lowercased before the lookup, the remote list must hold
                // lowercase names.
                if (disableDevices != null && disableDevices.contains(Build.MODEL.toLowerCase())) {
                    Logger2.debug(TAG, "disable hw acc device: " + Build.MODEL);
                    return false;
                }
            }
        } catch (Exception e2) {
            // Any failure to read or parse the config falls through to true.
            Logger2.error(TAG, "get Config error: " + e2.getMessage());
        }
        return true;
    }

    public static int getRotationDegrees(int sessionRotation) {
        // Code 1 maps to 0, 2 to 90, and 3 to -90. Code 4 and any other value map to 0.
        switch (sessionRotation) {
            case 1:
                return 0;
            case 2:
                return 90;
            case 3:
                return -90;
            default:
                return 0;
        }
    }
    public static boolean isVerticalRotation(int sessionRotation) {
        // Only codes 1 and 4 count as vertical.
        return sessionRotation == 1 || sessionRotation == 4;
    }


    /**
     * The distortion tool's earphone prompt: OK goes to the callback, which dismisses the dialog
     * once earphones are in; the dismiss listener hears when it goes.
     */
    public static void showInsertEarphoneDialog(Activity act, MaterialDialog.SingleButtonCallback callback,
                                                DialogInterface.OnDismissListener dismissListener) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
        builder.content(R.string.recorderlib_record_dialog_distortion_msg_prompts_user_insert_earphone);
        builder.positiveText(R.string.recorderlib_dialog_ok);
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.onPositive(callback);
        // With auto-dismiss off, OK leaves the dialog up until the callback dismisses it. The
        // dismiss listener fires only when the dialog actually goes away.
        builder.autoDismiss(false);
        builder.dismissListener(dismissListener);
        builder.show();
    }

    /** The distortion tool's "this mode sounds good": OK goes to the callback, which dismisses it. */
    public static void showUploadResultDialog(Activity act, MaterialDialog.SingleButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
        builder.content(R.string.recorderlib_record_dialog_distortion_msg_upload_result);
        builder.positiveText(R.string.recorderlib_dialog_ok);
        builder.negativeText(R.string.recorderlib_dialog_cancel);
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.onPositive(callback);
        // Auto-dismiss is off, so Cancel needs its own handler to close the dialog.
        builder.onNegative((dialog, which) -> dialog.dismiss());
        builder.autoDismiss(false);
        builder.show();
    }

    /**
     * The distortion tool's failure: the message, then send the results (onUpload) or try again
     * (onRestart); each callback dismisses the dialog.
     */
    public static void showDebugResultDialog(Activity act, int messageResId, MaterialDialog.SingleButtonCallback onUpload,
                                             MaterialDialog.SingleButtonCallback onRestart) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
        builder.content(messageResId);
        builder.positiveText(R.string.recorderlib_record_dialog_distortion_upload);
        builder.negativeText(R.string.recorderlib_record_dialog_distortion_restart);
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.onPositive(onUpload);
        builder.onNegative(onRestart);
        builder.autoDismiss(false);
        // The dialog is not cancelable and auto-dismiss is off, so only the two callbacks can
        // close it.
        builder.cancelable(false);
        builder.show();
    }

    /** The distortion tool's leave prompt: Yes goes to the callback. */
    public static void showExitDialog(Activity act, MaterialDialog.SingleButtonCallback callback) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(act);
        builder.content(R.string.recorderlib_record_dialog_distortion_exit);
        builder.positiveText(R.string.recorderlib_recording_dialog_yes);
        builder.negativeText(R.string.recorderlib_dialog_cancel);
        builder.positiveColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        builder.negativeColor(ResourceUtils.getColor(R.color.follow_bt_pink));
        // Only "yes" reaches the callback, and cancel simply closes the dialog.
        builder.onPositive(callback);
        builder.show();
    }
}
