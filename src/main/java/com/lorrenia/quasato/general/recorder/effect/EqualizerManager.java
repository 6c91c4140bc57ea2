/*
 * Holds twelve equalizer presets in a static map filled once when the class initializes, each with
 * a key, a localized name, an icon and ten band gains, and answers name and gain lookups by key.
 * The singleton's methods all work on that static state, so every caller sees the same presets and
 * the same offered list. loadCustomEqFromPrefs reads the custom preset's gains back from the
 * string RecordDataUtils saved, and setCustomGains replaces them. The list of effects offered
 * starts empty and is filled only by setValidEffects or setValidEffectsFromString.
 */
package com.lorrenia.quasato.general.recorder.effect;

import android.text.TextUtils;

import com.lorrenia.framework.utils.LogUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.general.R;
import com.lorrenia.quasato.general.recorder.ui.model.EqualizerEffect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class EqualizerManager {
    private static final String TAG = EqualizerManager.class.getSimpleName();
    /**
     * Keyed by effect type string. getEffectGains, getEffectName, setCustomGains and
     * getCustomEqParams call a method on the entry they look up here, so they need a key
     * registered in the static block below.
     */
    private static final HashMap<String, EqualizerEffect> effectMap = new HashMap<>();
    /**
     * Refilled in place by setValidEffects rather than replaced, and getValidEffects hands out
     * this same list, so a caller holding it sees later updates.
     */
    private static ArrayList<EqualizerEffect> validEffects;

    static {
        // Every preset carries exactly ten gains, one per band, which matches the ten values
        // loadCustomEqFromPrefs parses. Display names are read from string resources once, when
        // the class initializes.
        effectMap.put("EQ_NONE", new EqualizerEffect("EQ_NONE", ResourceUtils.getString(R.string.sm_eq_effect_none),
                R.drawable.icon_effect_none, new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}));
        effectMap.put("EQ_CUSTOM", new EqualizerEffect("EQ_CUSTOM", ResourceUtils.getString(R.string.sm_eq_effect_eq_custom),
                R.drawable.icon_eq_custom, new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}));
        effectMap.put("EQ_POP", new EqualizerEffect("EQ_POP", ResourceUtils.getString(R.string.sm_eq_effect_eq_pop),
                R.drawable.icon_eq_pop, new float[]{4f, 2f, 0f, -3f, -6f, -6f, -3f, 0f, 1f, 3f}));
        effectMap.put("EQ_BLUES", new EqualizerEffect("EQ_BLUES", ResourceUtils.getString(R.string.sm_eq_effect_eq_blues),
                R.drawable.icon_eq_blues, new float[]{3f, 6f, 8f, 3f, -2f, 0f, 4f, 7f, 9f, 10f}));
        effectMap.put("EQ_CLASSIC", new EqualizerEffect("EQ_CLASSIC", ResourceUtils.getString(R.string.sm_eq_effect_eq_classic),
                R.drawable.icon_eq_classic, new float[]{0f, 0f, 0f, 0f, 0f, 0f, -6f, -6f, -6f, -8f}));
        effectMap.put("EQ_JAZZ", new EqualizerEffect("EQ_JAZZ", ResourceUtils.getString(R.string.sm_eq_effect_eq_jazz),
                R.drawable.icon_eq_jazz, new float[]{0f, 0f, 1f, 4f, 4f, 4f, 0f, 1f, 3f, 3f}));
        effectMap.put("EQ_ROCK", new EqualizerEffect("EQ_ROCK", ResourceUtils.getString(R.string.sm_eq_effect_eq_rock),
                R.drawable.icon_eq_rock, new float[]{7f, 4f, -4f, 7f, -2f, 1f, 5f, 7f, 9f, 9f}));
        effectMap.put("EQ_COUNTRY", new EqualizerEffect("EQ_COUNTRY", ResourceUtils.getString(R.string.sm_eq_effect_eq_country),
                R.drawable.icon_eq_country, new float[]{5f, 6f, 2f, -5f, 1f, 1f, -5f, 3f, 8f, 5f}));
        effectMap.put("EQ_BASS", new EqualizerEffect("EQ_BASS", ResourceUtils.getString(R.string.sm_eq_effect_eq_bass),
                R.drawable.icon_eq_bass, new float[]{5.8f, 5.8f, 3f, 0f, -1.5f, -1.5f, 0f, 0f, 0f, 0f}));
        effectMap.put("EQ_TREBLE", new EqualizerEffect("EQ_TREBLE", ResourceUtils.getString(R.string.sm_eq_effect_eq_treble),
                R.drawable.icon_eq_treble, new float[]{-3f, -3f, -3f, -3f, -1.5f, -1.5f, 0f, 6.3f, 9.6f, 12.3f}));
        effectMap.put("EQ_ELECTRONIC", new EqualizerEffect("EQ_ELECTRONIC", ResourceUtils.getString(R.string.sm_eq_effect_eq_electronic),
                R.drawable.icon_eq_electronic, new float[]{5.8f, 5.8f, 0f, -2.9f, -2.1f, 0f, 3.6f, 7.4f, 7.7f, 7.5f}));
        effectMap.put("EQ_SOFT", new EqualizerEffect("EQ_SOFT", ResourceUtils.getString(R.string.sm_eq_effect_eq_soft),
                R.drawable.icon_eq_soft, new float[]{5.5f, 2.5f, 0.9f, -2.6f, -5f, -10.6f, -12.4f, -13.3f, -10.6f, -6.7f}));
        validEffects = new ArrayList<>();
    }

    public static EqualizerManager getInstance() {
        return EqualizerManager.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        /**
         * Built the first time getInstance touches this holder class, which the JVM initializes
         * lazily and only once.
         */
        private static EqualizerManager INSTANCE = new EqualizerManager();
    }

    /**
     * 加载已保存的自定义Eq参数
     */
    public void loadCustomEqFromPrefs() {
        // An empty saved string means no custom gains were stored, and the EQ_CUSTOM gains are
        // left as they are.
        String params = RecordDataUtils.getInstance().getCustomEqParams();
        if (!params.isEmpty()) {
            // Only the first ten comma-separated values are used. A string with fewer than ten
            // values, or with one that Float.valueOf cannot parse, throws from the loop before
            // setCustomGains runs.
            String[] segs = params.split(",");
            float[] gains = new float[10];
            for (int i = 0; i < 10; i++) {
                gains[i] = Float.valueOf(segs[i]);
            }
            setCustomGains(gains);
        }
    }

    /**
     * 获取指定效果的增益参数
     */
    public float[] getEffectGains(String type) {
        // type must be one of the keys from the static block. For example, EQ_ROCK returns gains
        // that start 7, 4, -4.
        EqualizerEffect effect = effectMap.get(type);
        return effect.getGains();
    }

    /**
     * 根据效果类型获取效果名称
     */
    public String getEffectName(String type) {
        EqualizerEffect effect = effectMap.get(type);
        return effect.getName();
    }

    /**
     * 设置自定义Eq参数
     *
     * @param customGains 10段增益参数组成的数组
     */
    public void setCustomGains(float[] customGains) {
        EqualizerEffect effect = effectMap.get("EQ_CUSTOM");
        effect.setGains(customGains);
    }

    /**
     * 获取自定义Eq参数
     */
    public String getCustomEqParams() {
        EqualizerEffect effect = effectMap.get("EQ_CUSTOM");
        return effect.getGainsString();
    }

    public ArrayList<EqualizerEffect> getValidEffects() {
        return validEffects;
    }

    /**
     * Splitting the string "," gives no items, so it returns false and keeps the current list.
     * "EQ_POP,EQ_JAZZ" becomes a list of those two presets.
     */
    public boolean setValidEffectsFromString(String eqList) {
        if (TextUtils.isEmpty(eqList)) {
            return false;
        }
        String[] array = eqList.split(",");
        if (array != null && array.length > 0) {
            return setValidEffects(Arrays.asList(array));
        }
        return false;
    }

    public boolean setValidEffects(List<String> eqlist) {
        if (eqlist != null && eqlist.size() > 0) {
            // The old list is cleared before matching, so a non-empty input with no known names
            // still returns true and leaves the list empty. Example: [EQ_POP, FOO] leaves only the
            // pop preset, because unknown names are skipped; a repeated name is added again.
            validEffects.clear();
            for (int i = 0; i < eqlist.size(); i++) {
                EqualizerEffect effect = effectMap.get(eqlist.get(i));
                if (effect != null) {
                    validEffects.add(effect);
                }
            }
            LogUtils.debug(TAG, "updateValidEQList: " + validEffects);
            return true;
        }
        return false;
    }
}
