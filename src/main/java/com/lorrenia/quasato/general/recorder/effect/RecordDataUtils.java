/*
 * Persists recorder settings as typed get/set pairs over one private preferences file, each pair
 * bound to a fixed key and a default that is returned when nothing is saved. Lists are stored as
 * comma-joined strings, and the video filter, the beauty bean and the latency info are stored as
 * JSON. Several getters reshape the saved value: audio effects fall back to PARTY and report
 * AUTOTUNE as NONE where the device disables it, and latency adjustments are clamped to zero or
 * below. Every write commits synchronously before the setter returns.
 */
package com.lorrenia.quasato.general.recorder.effect;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.GsonUtils;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.framework.utils.Logger;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.general.bean.LatencyInfo;
import com.lorrenia.quasato.video.model.RecordFilterBean;

import java.util.List;

/**
 * Singleton over the "quasato" preferences file. The key strings are stored on the device, so
 * renaming one loses the values saved under the old key.
 */
public class RecordDataUtils {
    private static RecordDataUtils instance;

    /**
     * Captured once, when the singleton is created. Every read and write resolves the preferences
     * file through this context.
     */
    public Context context = App.INSTANCE;

    private RecordDataUtils() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Every later call
     * returns that same object.
     */
    public static synchronized RecordDataUtils getInstance() {
        if (instance == null) {
            instance = new RecordDataUtils();
        }
        return instance;
    }

    public SharedPreferences getPrefs() {
        // Looked up on each call. Android caches the SharedPreferences object per file name, so
        // the file is not reread each time.
        return context.getSharedPreferences("quasato", Context.MODE_PRIVATE);
    }

    public void setString(String key, String value) {
        // commit() writes to disk on the calling thread before returning, and its success flag is
        // dropped. The int and boolean setters below do the same.
        getPrefs().edit().putString(key, value).commit();
    }

    public void setInt(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public void setBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public boolean isSoloBeautyFaceOpenFirst() {
        return getBoolean("solo_beauty_face_open_first_sp", false);
    }

    public void setPitchOpenFirst(boolean isFirst) {
        setBoolean("pitch_open_first_sp", isFirst);
    }

    public boolean isPitchOpenFirst() {
        // Returns true until setPitchOpenFirst saves another value.
        return getBoolean("pitch_open_first_sp", true);
    }

    public void setControlVideoFilter(int type) {
        setInt("control_video_filter", type);
    }

    public int getControlVideoFilter() {
        return getInt("control_video_filter", 0);
    }

    public void setRecordVideoFilter(RecordFilterBean filter) {
        try {
            // Any exception from serialization is logged and nothing is written, so the previously
            // saved filter stays in place.
            setString("key_record_video_filter", GsonUtils.getInstance().toJson(filter));
        } catch (Exception e) {
            Logger.logException("setRecordVideoFilter failed!!!", e);
        }
    }

    public RecordFilterBean getRecordVideoFilter() {
        try {
            // Only JsonSyntaxException is caught and turned into null. Any other exception from
            // parsing reaches the caller.
            return GsonUtils.getInstance().fromJson(getString("key_record_video_filter", ""), RecordFilterBean.class);
        } catch (JsonSyntaxException e) {
            Logger.logException("getRecordVideoFilter failed!!!", e);
        }
        return null;
    }

    public void setRecordVideoBeauty(RecordFilterBean beauty) {
        try {
            setString("key_record_video_beauty", GsonUtils.getInstance().toJson(beauty));
        } catch (Exception e) {
            Logger.logException("setRecordVideoBeauty failed!!!", e);
        }
    }

    public RecordFilterBean getRecordVideoBeauty() {
        try {
            // Handled the same way as getRecordVideoFilter, but under the beauty key.
            return GsonUtils.getInstance().fromJson(getString("key_record_video_beauty", ""), RecordFilterBean.class);
        } catch (JsonSyntaxException e) {
            Logger.logException("getRecordVideoBeauty failed!!!", e);
        }
        return null;
    }

    public void setSoloAudioOpenFirst(boolean isFirstSolo) {
        setBoolean("solo_audio_open_first_sp", isFirstSolo);
    }

    public boolean isSoloAudioOpenFirst() {
        return getBoolean("solo_audio_open_first_sp", false);
    }

    public void setControlVideoCamera(int cameraId) {
        setInt("control_video_camera", cameraId);
    }

    public int getControlVideoCamera() {
        return getInt("control_video_camera", 0);
    }

    public void setControlVolumePrefix(int id, int position) {
        // Keeps one entry per id: id 3 is stored under control_volume_prefix_3. The getter returns
        // -1 when nothing was saved for that id.
        setInt("control_volume_prefix_" + id, position);
    }

    public int getControlVolumePrefix(int id) {
        return getInt("control_volume_prefix_" + id, -1);
    }

    /**
     * Uses the same per-id scheme with its own prefix. The preview, KTV and live keys never share
     * values with the plain volume key.
     */
    public void setControlVolumePreviewPrefix(int id, int position) {
        setInt("control_volume_preview_prefix_" + id, position);
    }

    public int getControlVolumePreviewPrefix(int id) {
        return getInt("control_volume_preview_prefix_" + id, -1);
    }

    public void setControlKtvVolumePrefix(int id, int position) {
        setInt("control_ktv_volume_prefix_" + id, position);
    }

    public int getControlKtvVolumePrefix(int id) {
        return getInt("control_ktv_volume_prefix_" + id, -1);
    }

    public void setControlLiveVolumePrefix(int id, int position) {
        setInt("control_live_volume_prefix_" + id, position);
    }

    public int getControlLiveVolumePrefix(int id) {
        return getInt("control_live_volume_prefix_" + id, -1);
    }

    public void setControlAudioEffect(String audioEffect) {
        setString("control_audio_effect", audioEffect);
    }

    public String getControlAudioEffect() {
        // A missing or empty saved value falls back to getDefaultEffect, which itself yields PARTY
        // when unset.
        String lastEffect = getString("control_audio_effect", "");
        if (TextUtils.isEmpty(lastEffect)) {
            lastEffect = getDefaultEffect();
        }
        // When the device disables auto-tune, a saved AUTOTUNE is reported as NONE. The stored
        // value is not changed.
        return DeviceUtils.isAutoTuneDisabled() && lastEffect.equals(AudioEffectType.AUTOTUNE.name()) ? AudioEffectType.NONE.name() : lastEffect;
    }

    public void setKtvAudioEffect(String ktvEffect) {
        setString("ktv_audio_effect", ktvEffect);
    }

    public String getKtvAudioEffect() {
        // Unlike getControlAudioEffect, a missing value defaults straight to PARTY, and a saved
        // empty string is returned as it is.
        String lastEffect = getString("ktv_audio_effect", AudioEffectType.PARTY.name());
        return DeviceUtils.isAutoTuneDisabled() && lastEffect.equals(AudioEffectType.AUTOTUNE.name()) ? AudioEffectType.NONE.name() : lastEffect;
    }

    public void setLiveAudioEffect(String liveEffect) {
        setString("live_audio_effect", liveEffect);
    }

    public String getLiveAudioEffect() {
        String lastEffect = getString("live_audio_effect", AudioEffectType.PARTY.name());
        return DeviceUtils.isAutoTuneDisabled() && lastEffect.equals(AudioEffectType.AUTOTUNE.name()) ? AudioEffectType.NONE.name() : lastEffect;
    }

    public void setControlLatencyAdjust(int latencyAdjust) {
        setInt("control_latency_adjust", latencyAdjust);
    }

    public int getControlLatencyAdjust() {
        // Returns -9999 when nothing is saved. A positive saved value is clamped to 0, so the
        // result is never above 0. Example: 35 gives 0, and -120 gives -120.
        int value = getInt("control_latency_adjust", -9999);
        if (value > 0) {
            return 0;
        }
        return value;
    }

    public void setNeedEarback(boolean needEarback) {
        setBoolean("is_need_earback", needEarback);
    }

    public boolean isNeedEarback() {
        return getBoolean("is_need_earback", false);
    }

    public void setFeatureEarback(boolean isShow) {
        setBoolean("feature_earback", isShow);
    }

    public boolean isFeatureEarback() {
        return getBoolean("feature_earback", true);
    }

    public void markEarbackSetByUser() {
        setBoolean("set_earback_by_user", true);
    }

    public boolean isEarbackSetByUser() {
        return getBoolean("set_earback_by_user", false);
    }

    public void setLatencyInfo(LatencyInfo value) {
        setString("key_latency_info", JsonUtils.toJson(value));
    }

    public LatencyInfo getLatencyInfo() {
        String json = getString("key_latency_info", "");
        // Returns null when nothing is saved; otherwise JsonUtils parses the stored JSON into a
        // LatencyInfo.
        if (!TextUtils.isEmpty(json)) {
            return JsonUtils.fromJson(json, LatencyInfo.class);
        }
        return null;
    }

    public long getDefaultLatency() {
        // Returns 0 when no latency info has been saved.
        LatencyInfo latencyInfo = getLatencyInfo();
        if (latencyInfo != null) {
            return latencyInfo.getLatencyDefault();
        }
        return 0;
    }

    public void setSampleRateFromServer(int value) {
        setInt("key_samplerate_from_server", value);
    }

    public int getSampleRateFromServer() {
        // Returns -1 until a value is saved.
        return getInt("key_samplerate_from_server", -1);
    }

    public void setAudioStreamType(int value) {
        setInt("key_audio_stream_type", value);
    }

    public int getAudioStreamType() {
        // Falls back to AudioManager.STREAM_MUSIC when nothing is saved.
        return getInt("key_audio_stream_type", AudioManager.STREAM_MUSIC);
    }

    public void setAudioRecorderChannelCount(int value) {
        setInt("key_audio_recorder_channel_count", value);
    }

    public int getAudioRecorderChannelCount() {
        // Defaults to one channel. The user-debugged channel count below has the same default.
        return getInt("key_audio_recorder_channel_count", 1);
    }

    public void setUserAdjustedLatency(boolean isUserAdjustedLatency) {
        setBoolean("key_user_adjusted_latency", isUserAdjustedLatency);
    }

    public boolean isUserAdjustedLatency() {
        return getBoolean("key_user_adjusted_latency", false);
    }

    public void setUserDebuggedRecorderChannelCount(int value) {
        setInt("key_user_debuged_recorder_channel_count", value);
    }

    public int getUserDebuggedRecorderChannelCount() {
        return getInt("key_user_debuged_recorder_channel_count", 1);
    }

    public void setUserDebuggedGoodRecorderParams(boolean value) {
        setBoolean("key_have_user_debuged_good_recorder_params", value);
    }

    public boolean hasUserDebuggedGoodRecorderParams() {
        return getBoolean("key_have_user_debuged_good_recorder_params", false);
    }

    public void setUserDebuggedRecorderSamplerate(int value) {
        setInt("key_user_debuged_recorder_samplerate", value);
    }

    public int getUserDebuggedRecorderSamplerate() {
        return getInt("key_user_debuged_recorder_samplerate", -1);
    }

    public void setValidAudioEffects(List<String> effectList) {
        // A null or empty list leaves the saved list untouched. Items are joined with commas and
        // no trailing comma, so [NONE, POP] becomes NONE,POP. A list whose only item is empty
        // joins to an empty string, which is not saved.
        if (effectList != null && effectList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int size = effectList.size();
            if (size >= 1) {
                for (int i = 0; i < size - 1; i++) {
                    sb.append(effectList.get(i));
                    sb.append(",");
                }
                sb.append(effectList.get(size - 1));
                String joined = sb.toString();
                if (!TextUtils.isEmpty(joined)) {
                    setString("key_valid_audio_effect_list_str", joined);
                }
            }
        }
    }

    public String getValidAudioEffectsStr() {
        // This default is returned whenever no list has been saved.
        return getString("key_valid_audio_effect_list_str", "NONE,CUSTOM,STUDIO,PARTY,POP,KARAOKE,HALL,DISTANT,AUTO TUNE,FASCINATING,WARM,VINYL,PSY,DREAMLIKE");
    }

    public void setCustomEffectParamOfReverb(int value) {
        setInt("key_custom_effect_param_of_reverb", value);
    }

    public int getCustomEffectParamOfReverb() {
        return getInt("key_custom_effect_param_of_reverb", 0x4B);
    }

    public void setCustomEffectParamOfRoomsize(int value) {
        setInt("key_custom_effect_param_of_roomsize", value);
    }

    public int getCustomEffectParamOfRoomsize() {
        return getInt("key_custom_effect_param_of_roomsize", 64);
    }

    public boolean isFirstShowCustomEffectGuide() {
        return getBoolean("key_is_first_show_custom_effect_guide", true);
    }

    public void setFirstShowCustomEffectGuide(boolean value) {
        setBoolean("key_is_first_show_custom_effect_guide", value);
    }

    public String getDefaultEffect() {
        return getString("key_default_effect", AudioEffectType.PARTY.name());
    }

    public void setDefaultEffect(String name) {
        // A null or empty name is ignored and the previous default is kept. setSelectMicrophoneId
        // and setDefaultEq guard their values the same way.
        if (!TextUtils.isEmpty(name)) {
            setString("key_default_effect", name);
        }
    }

    public void setSelectMicrophoneId(String id) {
        if (!TextUtils.isEmpty(id)) {
            setString("key_select_microphone_id", id);
        }
    }

    public String getSelectMicrophoneId() {
        // Returns null, not an empty string, when no microphone has been selected.
        return getString("key_select_microphone_id", null);
    }

    public boolean isStMicrophone() {
        return getBoolean("key_is_st_microphone", false);
    }

    public void setStMicrophone(boolean isStMicrophone) {
        setBoolean("key_is_st_microphone", isStMicrophone);
    }

    public void setSelectEqType(String type) {
        setString("key_select_eq_type", type);
    }

    public String getSelectEqType() {
        // Uses a two-level default: with no saved type it asks getDefaultEq, which yields EQ_POP
        // when unset.
        return getString("key_select_eq_type", getDefaultEq());
    }

    public void setCustomEqParams(String params) {
        setString("key_custom_eq_params", params);
    }

    public String getCustomEqParams() {
        // Returns an empty string when unset, which EqualizerManager.loadCustomEqFromPrefs treats
        // as having no custom gains to load.
        return getString("key_custom_eq_params", "");
    }

    public boolean isFirstShowEqEffectGuide() {
        return getBoolean("key_is_first_show_eq_effect_guide", true);
    }

    public void setFirstShowEqEffectGuide(boolean value) {
        setBoolean("key_is_first_show_eq_effect_guide", value);
    }

    public int getAudioAdaptationTypeFromServer() {
        return getInt("key_audio_adaptation_type_from_server", -1);
    }

    public void setValidEqList(List<String> eqlist) {
        // Follows the same joining rules as setValidAudioEffects, under the key that
        // getValidEqListStr reads.
        if (eqlist != null && eqlist.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int size = eqlist.size();
            if (size >= 1) {
                for (int i = 0; i < size - 1; i++) {
                    sb.append(eqlist.get(i));
                    sb.append(",");
                }
                sb.append(eqlist.get(size - 1));
                String joined = sb.toString();
                if (!TextUtils.isEmpty(joined)) {
                    setString("key_valid_eq_list_str", joined);
                }
            }
        }
    }

    public String getValidEqListStr() {
        // The default names the twelve keys EqualizerManager registers, in the order it registers
        // them.
        return getString("key_valid_eq_list_str", "EQ_NONE,EQ_CUSTOM,EQ_POP,EQ_BLUES,EQ_CLASSIC,EQ_JAZZ,EQ_ROCK,EQ_COUNTRY,EQ_BASS,EQ_TREBLE,EQ_ELECTRONIC,EQ_SOFT");
    }

    public String getDefaultEq() {
        return getString("key_default_eq", "EQ_POP");
    }

    public void setDefaultEq(String name) {
        if (!TextUtils.isEmpty(name)) {
            setString("key_default_eq", name);
        }
    }

    public String getUnusedNewAudioEffects() {
        // Every name in the saved string is followed by a comma, as the default shows.
        // addUnusedNewAudioEffect depends on that form to cut a name out.
        return getString("key_unused_new_audio_effects", "STUDIO,POP,");
    }

    public void addUnusedNewAudioEffect(String effect) {
        String unusedEffects = getUnusedNewAudioEffects();
        // Removes every occurrence of the effect name plus a comma. With the default STUDIO,POP,
        // and effect POP, the saved value becomes STUDIO,. The result is written even when nothing
        // was removed, so from then on the default no longer applies.
        unusedEffects = unusedEffects.replace(effect + ",", "");
        setString("key_unused_new_audio_effects", unusedEffects);
    }

    public boolean containsUnusedNewAudioEffect(String effect) {
        // Runs a substring test on the whole saved string rather than comparing comma-separated
        // items.
        return getUnusedNewAudioEffects().contains(effect);
    }

    public void setMicrophoneItemComponentData(String data) {
        setString("key_micorphone_item_component_data", data);
    }

    public String getMicrophoneItemComponentData() {
        return getString("key_micorphone_item_component_data", "");
    }

    public int getRecordTempPitch() {
        return getInt("key_record_temp_pith", 0);
    }

    public void setRecordTempPitch(int data) {
        setInt("key_record_temp_pith", data);
    }

    public int getRecordTempGuide() {
        return getInt("key_record_temp_guide", 0);
    }

    public void setRecordTempGuide(int data) {
        setInt("key_record_temp_guide", data);
    }

    public void setValidAudioAdaptationTypes(List<Integer> typeList) {
        // Each Integer is appended as its decimal text, so [0, 2] becomes 0,2. A null or empty
        // list keeps the saved value, whose default is 0.
        if (typeList != null && typeList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            int size = typeList.size();
            if (size >= 1) {
                for (int i = 0; i < size - 1; i++) {
                    sb.append(typeList.get(i));
                    sb.append(",");
                }
                sb.append(typeList.get(size - 1));
                String joined = sb.toString();
                if (!TextUtils.isEmpty(joined)) {
                    setString("key_valid_audio_adaptation_type_list_str", joined);
                }
            }
        }
    }

    public String getValidAudioAdaptationTypesStr() {
        return getString("key_valid_audio_adaptation_type_list_str", "0");
    }

    public void setLatencyByUserAdjustWithType(int pageType, int value) {
        setInt("key_latency_by_user_adjust_with_type_" + pageType, value);
    }

    public int getLatencyByUserAdjustWithType(int pageType) {
        // Applies the same -9999 default and clamp to 0 as getControlLatencyAdjust, stored per
        // page type under a key ending in that type number.
        int value = getInt("key_latency_by_user_adjust_with_type_" + pageType, -9999);
        if (value > 0) {
            return 0;
        }
        return value;
    }

    /**
     * The sing mode of the recording last made, which the edit page reports; the record page sets
     * it back to 0 (none) when it closes.
     */
    public void setLastMode(int mode) {
        setInt("key_record_last_mode", mode);
    }

    public int getLastMode() {
        return getInt("key_record_last_mode", 0);
    }

    /** How many times the song was recorded (takes), for the edit page's report; 0 when none. */
    public void setLastCount(int count) {
        setInt("key_record_last_count", count);
    }

    public int getLastCount() {
        return getInt("key_record_last_count", 0);
    }

    /** The record page's count-down stage. */
    public void setCountDown(int stage) {
        setInt("key_record_count_down", stage);
    }

    /** Whether the record page's ear-back check box (the corrected voice in the headphones) is on. */
    public void setCorrectAudioOn(boolean on) {
        setBoolean("key_record_correct_audio_on", on);
    }

    public boolean isCorrectAudioOn() {
        return getBoolean("key_record_correct_audio_on", false);
    }
}
