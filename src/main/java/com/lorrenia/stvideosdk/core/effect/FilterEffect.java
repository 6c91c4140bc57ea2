/*
 * Applies a colour filter loaded from an acv curve file in the app's assets, and sets its
 * strength. Changing only the strength of the current filter sends just event 101, while a new
 * filter sends 101 and then 102 with the asset path. "none" disables the filter without loading a
 * file.
 */
package com.lorrenia.stvideosdk.core.effect;

import com.lorrenia.stvideosdk.core.util.FileUtil;
import com.lorrenia.stvideosdk.core.util.Logger;

/**
 * 滤镜处理
 */
public class FilterEffect extends FaceEffect {

    private float intensity = 1.0F;
    private String filterName;

    public FilterEffect() {
        this.effectType = 4000;
        this.filterName = null;
    }

    @Override
    public boolean applyEffect(String resource) {
        return applyEffect(resource, intensity);
    }

    @Override
    public boolean applyEffect(String resource, float strength) {
        // The first call never matches here because filterName starts as null, and a null resource
        // throws at this line.
        if (resource.equals(filterName) && intensity == strength) {
            return true;
        }

        if ("none".equals(resource)) {
            // none用来取消滤镜效果，无需加载路径
            notifyEnabled(false);
            filterName = resource;
            return true;
        }
        if (resource.equals(filterName)) {
            // The same filter at a new strength only resends the intensity, without reloading the
            // curve file.
            setIntensity(strength);
        } else {
            // 所有acv资源存在 filter_res/acv/目录中,文件名以type.acv命名
            value = FileUtil.getAssetPath(String.format("filter_res/acv/%s.acv", resource));
            Logger.log("changeFilter()-->>type = " + resource + ", acvPath = " + value);
            notifyEnabled(true);
            setIntensity(strength);
            notifyEffect(effectType, 102, value);
        }
        filterName = resource;
        return true;
    }


    /**
     * Records the strength and sends it as event 101, as text such as "0.75".
     */
    private void setIntensity(float intensity) {
        this.intensity = intensity;
        notifyEffect(effectType, 101, String.valueOf(this.intensity));
    }
}
