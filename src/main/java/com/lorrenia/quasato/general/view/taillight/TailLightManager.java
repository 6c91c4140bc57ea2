/*
 * A lazily created singleton that keeps the tail light config in the app's shared preferences. It
 * also offers static helpers that build, filter, sort, cap and search lists of TailLightItem.
 * getConfig parses the stored JSON once and then returns the cached object; saveConfig writes only
 * to preferences and leaves that cache as it is. The list helpers change the list they are given
 * in place, and TailLightView uses removeExcludedTypes and sortByValue before creating views.
 */
package com.lorrenia.quasato.general.view.taillight;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.JsonUtils;
import com.lorrenia.live.module.effect.EffectManager;
import com.lorrenia.quasato.general.view.taillight.item.TailLightItem;
import com.lorrenia.quasato.general.view.taillight.item.TailLightItemImpl;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.user.model.EffectModel;
import com.lorrenia.quasato.user.model.Family;
import com.lorrenia.quasato.user.model.TailLightEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TailLightManager {

    private static TailLightManager instance;

    private static Comparator<TailLightItem> valueComparator = (o1, o2) -> compareDescending(o1, o2);
    private TailLightConfig cachedConfig;

    /**
     * Descending order: with priorities 3 and 7, 7 - 3 = 4 is positive, so the item with 7 sorts
     * first.
     */
    private static int compareDescending(TailLightItem item1, TailLightItem item2) {
        return item2.getPriority() - item1.getPriority();
    }

    private TailLightManager() {
    }

    public static TailLightManager getInstance() {
        if (instance == null) {
            synchronized (TailLightManager.class) {
                if (instance == null) {
                    instance = new TailLightManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null config is saved as an empty string, which getConfig treats as no saved data; it then
     * returns the defaults if nothing is cached yet.
     */
    public void saveConfig(TailLightConfig config) {
        putString("native_tail_light_config", config != null ? JsonUtils.toJson(config) : "");
    }

    public TailLightConfig getConfig() {
        if (cachedConfig != null) {
            return cachedConfig;
        }
        String data = getString("native_tail_light_config", "");
        // TextUtils.isEmpty is true for both null and "", so either falls through to
        // defaultConfig.
        if (!TextUtils.isEmpty(data)) {
            cachedConfig = JsonUtils.fromJson(data, TailLightConfig.class);
        } else {
            cachedConfig = defaultConfig();
        }
        return cachedConfig;
    }

    /**
     * Used when nothing is saved; the result is cached but not written back to preferences.
     */
    private TailLightConfig defaultConfig() {
        TailLightConfig config = new TailLightConfig();
        config.nobleLevel = 90;
        config.identityLevel = 100;
        config.vipLevel = 70;
        config.userLevel = 80;
        config.anchorLevel = 60;
        config.familySlogan = 65;
        config.familyRole = 120;
        config.familyTitle = 110;
        return config;
    }

    public SharedPreferences getPreferences() {
        // Mode 0 is Context.MODE_PRIVATE; every read and write goes through the "quasato"
        // preferences file.
        return App.INSTANCE.getSharedPreferences("quasato", 0);
    }

    private void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void sortByValue(List<TailLightItem> tailLights) {
        // Sorts in place, and a null list is a no-op. Collections.sort is stable, so equal
        // priorities keep their relative order.
        if (tailLights == null) return;
        Collections.sort(tailLights, valueComparator);
    }

    @Nullable
    public static TailLightItemImpl createTailLight(int level) {
        // A level of 0 or below gives no tail light, and the null tells callers to skip it.
        if (level <= 0) {
            return null;
        }
        TailLightItemImpl tailLight = new TailLightItemImpl();
        tailLight.setLevel(level);
        return tailLight;
    }

    public static List<TailLightItem> buildTailLights(int vipLevel, int userLevel, String notbleImage, String anchorLevel, Family family,
                                                      TailLightEntry tailLightEntry) {
        // Returns a new mutable list with one item for a positive userLevel, or an empty list
        // otherwise.
        List<TailLightItem> list = new ArrayList<>();

        TailLightItemImpl item = createTailLight(userLevel);
        if (item != null) {
            list.add(item);
        }
        return list;
    }

    public static List<TailLightItem> buildTailLights(UserModel model) {
        return buildTailLights(model, new int[0]);
    }

    /**
     * @param excludeTypes     需要排除的标签类型
     */
    public static List<TailLightItem> buildTailLights(UserModel advanceUserModel, int... excludeTypes) {
        // A null model gives null rather than an empty list.
        if (advanceUserModel == null) return null;
        List<TailLightItem> tailLights =
                buildTailLights(advanceUserModel.vipLevel, advanceUserModel.userLevel, nobleImageUrl(advanceUserModel),
                        anchorLevelIconUrl(advanceUserModel), advanceUserModel.family, advanceUserModel.tailLightEntry
                );
        removeExcludedTypes(tailLights, excludeTypes);
        return tailLights;
    }

    /**
     * There are three outcomes. It returns "" when the user is not a visible noble. It returns an
     * image URL, taken from the EffectManager entry for nobleId when the model has no image of its
     * own. It returns null when a visible noble has no usable image.
     */
    private static String nobleImageUrl(UserModel advanceUserModel) {
        boolean isNoble = advanceUserModel.isNoble && advanceUserModel.isNobleVisiable;
        if (isNoble) {
            if (TextUtils.isEmpty(advanceUserModel.nobleUserModel.nobleImage) &&
                    !TextUtils.isEmpty(advanceUserModel.nobleUserModel.nobleId)) {
                EffectModel nobleModel = EffectManager.getInstance().findNoble(advanceUserModel.nobleUserModel.nobleId);
                if (nobleModel != null && !TextUtils.isEmpty(nobleModel.img)) {
                    return nobleModel.img;
                }
            }
            if (!TextUtils.isEmpty(advanceUserModel.nobleUserModel.nobleImage)) {
                return advanceUserModel.nobleUserModel.nobleImage;
            }
        } else {
            return "";
        }
        return null;
    }

    private static String anchorLevelIconUrl(UserModel advanceUserModel) {
        // The icon URL is returned only while the anchor level is switched on; otherwise the
        // result is null.
        if (advanceUserModel.anchorLevelModel != null && advanceUserModel.anchorLevelModel.isOpenAnchorLevel) {
            return advanceUserModel.anchorLevelModel.levelIconUrl;
        }
        return null;
    }

    /**
     * With 5 items and number 3, the list is sorted in place and the first 3 come back as a
     * subList view backed by the caller's list. A list already within the limit comes back
     * unsorted and unchanged, and a negative number makes subList throw IndexOutOfBoundsException.
     */
    public static List<TailLightItem> limitTailLights(List<TailLightItem> tailLights, int number) {
        if (tailLights == null) return null;
        if (tailLights.size() <= number) return tailLights;
        sortByValue(tailLights);
        return tailLights.subList(0, number);
    }

    public static void removeExcludedTypes(List<TailLightItem> tailLights, int... excludedTypes) {
        if (tailLights == null || tailLights.isEmpty() || excludedTypes == null || excludedTypes.length == 0) {
            return;
        }
        // Removal goes through the iterator, so the list must support remove; a fixed-size list
        // throws UnsupportedOperationException.
        Iterator<TailLightItem> iterator = tailLights.iterator();
        while (iterator.hasNext()) {
            TailLightItem item = iterator.next();
            boolean isExcluded = false;
            for (int type : excludedTypes) {
                if (item.getType() == type) {
                    isExcluded = true;
                    break;
                }
            }
            if (isExcluded) {
                iterator.remove();
            }
        }
    }

    /**
     * 找到指定类型的标签
     */
    @Nullable
    public static TailLightItem findTailLightByType(List<TailLightItem> tailLights, int type) {
        // Returns the first match in list order. Null items are skipped, and a null or empty list
        // or no match gives null.
        TailLightItem targetItem = null;
        if (!(tailLights == null || tailLights.isEmpty())) {
            Iterator<TailLightItem> iterator = tailLights.iterator();
            while (iterator.hasNext()) {
                TailLightItem item = iterator.next();
                if (item != null && item.getType() == type) {
                    targetItem = item;
                    break;
                }
            }
        }
        return targetItem;
    }

}
