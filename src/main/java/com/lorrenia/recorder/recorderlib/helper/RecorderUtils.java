/*
 * Static helpers for the recording screen, with no shared state. They show, re-show and pop the
 * lyric-selection fragment, fill RecordVars from the song's SMMediaBean and the current user,
 * report recording events to EventTracker, and prepare the output WAV path. They also feed note
 * data to the intonation view and guide state to the control tray. The lyric-selection methods all
 * find the fragment by LyricSelectFragment.TAG, so showing and dismissing act on the same
 * instance.
 */
package com.lorrenia.recorder.recorderlib.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.lorrenia.framework.App;
import com.lorrenia.framework.analytics.EventTracker;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.FileUtils;
import com.lorrenia.recorder.recorderlib.ui.intonation.IntonationBlock;
import com.lorrenia.recorder.recorderlib.ui.intonation.IntonationData;
import com.lorrenia.recorder.recorderlib.ui.intonation.IntonationSurfaceView;
import com.lorrenia.quasato.audio.SMMidiNote;
import com.lorrenia.quasato.audio.SMNoteInfo;
import com.lorrenia.quasato.audio.parms.RecordVars;
import com.lorrenia.quasato.general.GeneralUtils;
import com.lorrenia.quasato.general.bean.SMMediaBean;
import com.lorrenia.quasato.general.fragment.CollabRecommendGuideFragment;
import com.lorrenia.quasato.general.recorder.LyricSelectFragment;
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils;
import com.lorrenia.quasato.general.recorder.performance.LyricInfo;
import com.lorrenia.quasato.general.recorder.ui.SMControlTrayView;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.utils.FileDeleter;
import com.lorrenia.quasato.utils.AudioEngineProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 录音使用简易工具类
 */
public final class RecorderUtils {


    /**
     * 显示选择歌词的页面
     */
    public static void showLyricSelect(@NonNull FragmentManager fm, int contentId, @NonNull LyricInfo lyricInfo,
                                       @NonNull String songId, @NonNull String songName, int media_type) {
        // Looks the fragment up by tag first, so a second call re-shows the existing page instead
        // of stacking a new one.
        LyricSelectFragment lyricSelectFragment = (LyricSelectFragment) fm.findFragmentByTag(LyricSelectFragment.TAG);
        try {
            if (null == lyricSelectFragment) {
                lyricSelectFragment = LyricSelectFragment.newInstance(songId, songName, media_type);
                lyricSelectFragment.setLyricInfo(lyricInfo);
                // Adding to the back stack lets dismissLyricSelect or the back key undo this with
                // popBackStack.
                fm.beginTransaction().add(contentId, lyricSelectFragment, LyricSelectFragment.TAG).addToBackStack(null).commit();
            } else {//重新显示选择歌词页面
                fm.beginTransaction().addToBackStack(null).show(lyricSelectFragment).commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示选择歌词的页面
     */
    public static void showLyricSelectWithListener(@NonNull FragmentManager fm, int contentId, @NonNull LyricInfo lyricInfo,
                                                   @NonNull String songId, @NonNull String songName, int media_type, CollabRecommendGuideFragment.Listener listener) {
        LyricSelectFragment lyricSelectFragment = (LyricSelectFragment) fm.findFragmentByTag(LyricSelectFragment.TAG);
        try {
            if (null == lyricSelectFragment) {
                // The listener is only handed to a newly created fragment, so a fragment being
                // re-shown keeps whatever listener it was built with.
                lyricSelectFragment = LyricSelectFragment.newInstance(songId, songName, media_type, listener);
                lyricSelectFragment.setLyricInfo(lyricInfo);
                fm.beginTransaction().add(contentId, lyricSelectFragment, LyricSelectFragment.TAG).addToBackStack(null).commit();
            } else {//重新显示选择歌词页面
                fm.beginTransaction().addToBackStack(null).show(lyricSelectFragment).commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏选择歌词的页面
     */
    public static boolean dismissLyricSelect(@NonNull FragmentManager fm) {
        LyricSelectFragment lyricSelectFragment = (LyricSelectFragment) fm.findFragmentByTag(LyricSelectFragment.TAG);
        // This pops the top back-stack entry only while the page is visible. The return value says
        // whether a pop happened.
        if (null != lyricSelectFragment && lyricSelectFragment.isVisible()) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    public static boolean isLyricSelectVisible(@NonNull FragmentManager fm) {
        LyricSelectFragment lyricSelectFragment = (LyricSelectFragment) fm.findFragmentByTag(LyricSelectFragment.TAG);
        return null != lyricSelectFragment && lyricSelectFragment.isVisible();
    }

    /**
     * 根据输入的物料参数[media_type]等设置录音参数
     */
    public static void fillRecordParams(SMMediaBean mediaBean, RecordVars vars) {
        // If either argument is null, nothing is changed.
        if (null != mediaBean && null != vars) {
            vars.setMediaType(mediaBean.getMedia_type());
            vars.setSongId(mediaBean.song.id);

            // A chorus join requires getUser to be non-null, and throws IllegalArgumentException
            // otherwise.
            if (mediaBean.isChorusJoin()) {//合唱
                //邀请用户
                if (null == mediaBean.getUser()) {
                    throw new IllegalArgumentException("the invite user is null exception!");
                }

                // If the start player is 1, the invited user's avatar (or getUser's if none) is
                // first, the current user is second, and player type is 2. Player 2 mirrors this
                // with type 1. Any other value leaves the avatars and player type unset.
                if (1 == mediaBean.getStartRecordingPlayer()) {//用户A先开始录制
                    if (null != mediaBean.getUserInvite()) {
                        vars.setFirstAvatar(mediaBean.getUserInvite().avatar);
                    } else {
                        vars.setFirstAvatar(mediaBean.getUser().avatar);
                    }

                    UserModel userModel = UserManager.UserManager.getCurrentUser();
                    if (null != userModel) {
                        vars.setSecondAvatar(userModel.avatar);
                    }
                    vars.setPlayerType(2);
                } else if (2 == mediaBean.getStartRecordingPlayer()) {//用户B先开始录制
                    if (null != mediaBean.getUserInvite()) {
                        vars.setSecondAvatar(mediaBean.getUserInvite().avatar);
                    } else {
                        vars.setSecondAvatar(mediaBean.getUser().avatar);
                    }

                    UserModel userModel = UserManager.UserManager.getCurrentUser();
                    if (null != userModel) {
                        vars.setFirstAvatar(userModel.avatar);
                    }
                    vars.setPlayerType(1);
                }

                vars.setStartRecordingUserName(mediaBean.getStartRecordingUserName());
                vars.setStartRecordingUserAvatar(mediaBean.getStartRecordingUserAvatar());
            } else {
                UserModel userModel = UserManager.UserManager.getCurrentUser();
                if (null != userModel) {
                    vars.setFirstAvatar(userModel.avatar);
                }
                vars.setPlayerType(1);
            }

            // This checks the flag on vars itself, as set by the caller, not isChorusJoin from the
            // bean.
            if (vars.isChorus()) {

                // Sets entries 2 and 3 of RecordDataUtils' control volume to 50.
                RecordDataUtils.getInstance().setControlVolumePrefix(2,50);
                RecordDataUtils.getInstance().setControlVolumePrefix(3,50);

            }
        }
    }

    /**
     * 获取用户头像
     */
    @Nullable
    public static String getCurrentUserAvatar() {
        UserModel userModel = UserManager.UserManager.getCurrentUser();
        if (null != userModel) {
            return userModel.avatar;
        }
        return null;
    }

    /**
     * 上报录制事件
     */
    public static void reportRecordingEvent(String eventType, long eventValue,
                                            boolean stop, SMMediaBean mediaBean) {
        // No event is sent when the bean is null or its song is not valid.
        if (null == mediaBean) {
            return;
        }

        if (!GeneralUtils.isValidSong(mediaBean.song)) {
            return;
        }

        // Key 3 holds the song info and key 5 holds the stopped flag. Key 1 (VIP) is added only
        // when a current user exists.
        Map<Integer, String> params = new HashMap<>(3);
        //1. SONG_INFO
        params.put(3,
                GeneralUtils.buildSongInfo(mediaBean.getSongName(), mediaBean.getSongerName(), mediaBean.getSongId()));
        //2. 录音是否停止
        params.put(5, GeneralUtils.buildRecordingFlag(stop));
        //3, vip filter
        UserModel userModel = UserManager.UserManager.getCurrentUser();
        if (null != userModel) {
            params.put(1, GeneralUtils.formatVip(userModel.isVip));
        }
        EventTracker.track(App.INSTANCE, "Recording", eventType, eventValue, params);
    }

    /**
     * 处理输出路径，确保数据能够正常录制生成
     */
    public static String resolveRecordPath(Context context, String outputWavFile) {
        // An empty path gets a new generated file name in the record directory. A given path has
        // any old file deleted, so the recording starts from an empty file.
        String recordDir = FileDeleter.getRecordDir(context.getApplicationContext());
        if (TextUtils.isEmpty(outputWavFile)) {
            outputWavFile = recordDir + File.separator + AudioEngineProvider.createFileName();
        } else {
            FileUtils.deleteFile(new File(outputWavFile));
        }
        return outputWavFile;
    }

    /**
     * 音准
     */
    public static void updateIntonationView(boolean intonation, SMNoteInfo noteInfo, IntonationSurfaceView intonationView) {
        // The view is hidden when intonation is off or there is no note data. It is never made
        // visible here, so a shown view depends on the caller.
        if (intonation) {
            if (null != noteInfo) {
                IntonationData intonationData = new IntonationData();
                List<IntonationBlock> blocks = new ArrayList<>();
                for (SMMidiNote midiNote : noteInfo.getNoteList()) {
                    IntonationBlock intonationBlock = new IntonationBlock();
                    // Start time and duration are divided by 1000 into the seconds the blocks use;
                    // for example, 2500 becomes 2.5.
                    intonationBlock.setStartTime(midiNote.getStartTime() / 1000f);//s
                    intonationBlock.setDuration(midiNote.getDuration() / 1000f);//s
                    intonationBlock.setCents(midiNote.getCents());
                    blocks.add(intonationBlock);
                }
                intonationData.setMaxNote(noteInfo.getMaxNote());
                intonationData.setMinNote(noteInfo.getMinNote());
                intonationData.setBlocks(blocks);
                intonationView.setSMIntonationData(intonationData);
            } else {
                intonationView.setVisibility(View.GONE);
            }
        } else {
            intonationView.setVisibility(View.GONE);
        }
    }

    /**
     * 伴奏
     */
    public static void updateGuideVisibility(SMControlTrayView controlTrayView, TextView resourceManagerTextView, @Nullable String guideFileCPath) {
        // An empty or null path means no guide track. The resource text is then dimmed to half
        // opacity instead of being hidden.
        boolean hasMusic = !TextUtils.isEmpty(guideFileCPath);
        Logger2.info("SMChorusHelper", "SMChorusHelper setdGuideVisiable fileCPath:" + guideFileCPath + ", hasGuide:" + hasMusic);
        controlTrayView.setHasGuide(hasMusic);
        if (hasMusic) {
            resourceManagerTextView.setAlpha(1f);
        } else {
            resourceManagerTextView.setAlpha(0.5f);
        }
    }

}
