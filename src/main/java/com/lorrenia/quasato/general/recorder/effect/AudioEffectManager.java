/*
 * Builds, once per process, a catalogue that maps localized effect display names to
 * AudioEffectItem entries, then lets callers pick an ordered subset of them by name. The subset is
 * stored twice: as a list in the chosen order, and as a map from effect type to its position in
 * that list, which the index lookups read. Both are rebuilt together by each successful update
 * call, so they always describe the same selection. A separate lookup turns enum names or a few
 * alias strings into an AudioEffectType, falling back to PARTY.
 */
package com.lorrenia.quasato.general.recorder.effect;

import android.text.TextUtils;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.audio.AudioEffectItem;
import com.lorrenia.quasato.audio.effect.AudioEffectType;
import com.lorrenia.quasato.general.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AudioEffectManager {
    private static final String TAG = AudioEffectManager.class.getSimpleName();
    /**
     * Keys are the strings ResourceUtils returns when the constructor runs, so names passed to the
     * update methods must match the display text in that locale, not the enum names.
     */
    private HashMap<String, AudioEffectItem> effectMap;
    /**
     * Ordered selection; empty until an update method succeeds.
     */
    private ArrayList<AudioEffectItem> validEffects;
    /**
     * Effect type to its position in validEffects, kept in step with that list by
     * updateValidEffectList.
     */
    private HashMap<AudioEffectType, Integer> effectIndexes;

    /**
     * Holder idiom: the JVM creates INSTANCE on the first getInstance call, and class
     * initialization is thread-safe, so the constructor runs exactly once.
     */
    private static class SingletonHolder {
        private static AudioEffectManager INSTANCE = new AudioEffectManager();
    }

    /**
     * All display names are read here, at first access, so later locale changes do not alter the
     * keys.
     */
    private AudioEffectManager() {
        effectMap = new HashMap<>();
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_none), new AudioEffectItem(AudioEffectType.NONE, ResourceUtils.getString(R.string.sm_audio_effect_none), R.drawable.icon_effect_none));
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_ktv), new AudioEffectItem(AudioEffectType.PARTY, ResourceUtils.getString(R.string.sm_audio_effect_ktv), R.drawable.icon_effect_ktv));
        // When autotune is disabled it has no entry, so a list naming it simply drops that name
        // during the update.
        if (!DeviceUtils.isAutoTuneDisabled()) {
            effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_autotune), new AudioEffectItem(AudioEffectType.AUTOTUNE, ResourceUtils.getString(R.string.sm_audio_effect_autotune), R.drawable.icon_effect_autotune));
        }
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_hall), new AudioEffectItem(AudioEffectType.HALL, ResourceUtils.getString(R.string.sm_audio_effect_hall), R.drawable.icon_effect_hall));
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_old_distant), new AudioEffectItem(AudioEffectType.DISTANT, ResourceUtils.getString(R.string.sm_audio_effect_old_distant), R.drawable.icon_effect_distant));
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_warm), new AudioEffectItem(AudioEffectType.WARM, ResourceUtils.getString(R.string.sm_audio_effect_warm), R.drawable.icon_effect_warm));
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_vinyl), new AudioEffectItem(AudioEffectType.VINYL, ResourceUtils.getString(R.string.sm_audio_effect_vinyl), R.drawable.icon_effect_vinyl));
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_magnetic), new AudioEffectItem(AudioEffectType.FASCINATING, ResourceUtils.getString(R.string.sm_audio_effect_magnetic), R.drawable.icon_effect_magnetic));
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_ethereal), new AudioEffectItem(AudioEffectType.DREAMLIKE, ResourceUtils.getString(R.string.sm_audio_effect_ethereal), R.drawable.icon_effect_ethereal));
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_dizzy), new AudioEffectItem(AudioEffectType.PSY, ResourceUtils.getString(R.string.sm_audio_effect_dizzy), R.drawable.icon_effect_dizzy));
        // CUSTOM is the only entry built with a second drawable, the edit icon.
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_custom), new AudioEffectItem(AudioEffectType.CUSTOM, ResourceUtils.getString(R.string.sm_audio_effect_custom), R.drawable.icon_effect_custom, R.drawable.icon_effect_custom_edit));
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_karaoke), new AudioEffectItem(AudioEffectType.KARAOKE, ResourceUtils.getString(R.string.sm_audio_effect_karaoke), R.drawable.icon_effect_karaoke));
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_pop), new AudioEffectItem(AudioEffectType.SAE_POP, ResourceUtils.getString(R.string.sm_audio_effect_pop), R.drawable.icon_effect_pop));
        effectMap.put(ResourceUtils.getString(R.string.sm_audio_effect_studio), new AudioEffectItem(AudioEffectType.SAE_STUDIO, ResourceUtils.getString(R.string.sm_audio_effect_studio), R.drawable.icon_effect_studio));

        validEffects = new ArrayList<>();
        effectIndexes = new HashMap<>();

        // These lines are fixed text and are not derived from effectMap.
        Logger2.debug(TAG, "effect_list:NONE,CUSTOM,HALL,PARTY,DISTANT,AUTO TUNE,FASCINATING,WARM");
        Logger2.debug(TAG, "record_effect_list:NONE,CUSTOM,STUDIO,PARTY,POP,KARAOKE,HALL,DISTANT,AUTO TUNE,FASCINATING,WARM,VINYL,PSY,DREAMLIKE");
    }

    public static AudioEffectManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Null or empty input returns false and keeps the current selection. Pieces are not trimmed,
     * so in "A, B" the second key is " B" and will not match.
     */
    public boolean updateValidEffectsFromString(String effectListStr) {
        if (TextUtils.isEmpty(effectListStr)) {
            return false;
        }
        String[] effectList = effectListStr.split(",");
        // split drops trailing empty strings, so an input made only of commas, such as ",,", gives
        // length 0 and returns false without clearing anything.
        if (effectList != null && effectList.length > 0) {
            return updateValidEffectList(Arrays.asList(effectList));
        }
        return false;
    }

    /**
     * Clears and rebuilds both structures, skipping names with no catalogue entry. effectIndex
     * counts only matched items, so ["A", "bogus", "B"] puts A at 0 and B at 1. A repeated name
     * adds the item twice and its type keeps the later index. The method returns true even when
     * nothing matched, leaving both empty. Null or empty input returns false and changes nothing.
     */
    public boolean updateValidEffectList(List<String> effectList) {
        if (effectList != null && effectList.size() > 0) {
            validEffects.clear();
            effectIndexes.clear();
            int effectIndex = 0;
            for (int i = 0; i < effectList.size(); i++) {
                AudioEffectItem audioEffectItem = effectMap.get(effectList.get(i));
                if (audioEffectItem != null) {
                    validEffects.add(audioEffectItem);
                    effectIndexes.put(audioEffectItem.getEffectType(), effectIndex++);
                }
            }
            Logger2.debug(TAG, "updateValidEffectList: " + validEffects);
            return true;
        }
        return false;
    }

    /**
     * Returns the internal list itself. Caller changes affect the manager, and a later update
     * clears and refills this same object.
     */
    public ArrayList<AudioEffectItem> getValidEffects() {
        return validEffects;
    }

    public int getEffectIndex(AudioEffectType effectType) {
        return getEffectIndexOrDefault(effectType, AudioEffectType.NONE);
    }

    /**
     * Falls back to the default type's position, then to 0. Example: if HALL is not selected and
     * NONE sits at 2, asking for HALL gives 2. If neither is selected the result is 0, the same as
     * a real first position.
     */
    public int getEffectIndexOrDefault(AudioEffectType effectType, AudioEffectType defaultEffectType) {
        Integer effectIndex = effectIndexes.get(effectType);
        if (effectIndex == null) {//给个默认的
            effectIndex = effectIndexes.get(defaultEffectType);
            return (effectIndex == null) ? 0 : effectIndex;
        }
        return effectIndex;
    }

    /**
     * Starts from PARTY and keeps it whenever no mapping applies, including for unknown names.
     */
    public AudioEffectType getEffectByName2(String effectName) {
        Logger2.debug("Tuner42", "getEffectByName()--->>effectName = " + effectName);

        //有可能是预设的音效
        AudioEffectType audioEffect = AudioEffectType.PARTY;
        // valueOf needs an exact, case-sensitive enum name. The aliases below are compared
        // ignoring case. A null name makes valueOf throw NullPointerException, which the second
        // catch handles, so PARTY is returned.
        try {
            audioEffect = AudioEffectType.valueOf(effectName);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if ("KTV".equalsIgnoreCase(effectName)) {
                audioEffect = AudioEffectType.PARTY;
            } else if ("PHONOGRAPH".equalsIgnoreCase(effectName)) {//留声机
                audioEffect = AudioEffectType.VINYL;
            } else if ("MAGNETIC".equalsIgnoreCase(effectName)) {//电音
                audioEffect = AudioEffectType.FASCINATING;
            } else if ("ETHEREAL".equalsIgnoreCase(effectName)) {//虚幻
                audioEffect = AudioEffectType.DREAMLIKE;
            } else if ("DIZZY".equalsIgnoreCase(effectName)) {//眩晕
                audioEffect = AudioEffectType.PSY;
            } else if ("NEW_DISTANT".equalsIgnoreCase(effectName)) {
                audioEffect = AudioEffectType.HALL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger2.debug("Tuner42", "getEffectByName()--->>final-->>audioEffect = " + audioEffect.name());
        return audioEffect;
    }
}
