/*
 * Filter settings are applied to a PreviewScheduler, and the settings in use are logged. Each
 * getter returns the filter saved in LiveFilterStore or, when none is saved, a fixed default bean.
 * applyDefaultFilters uses isSupportedDevice to choose between setting a beauty level alone and
 * the full style-plus-beauty path. logFilterRecord reads the same getters on a background thread
 * and sends the result to EventLogger and LiveStatsReporter.
 */
package com.lorrenia.livelib.room

import android.os.Build
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.executor.AsyncExecutor
import com.lorrenia.livelib.bean.LiveFilterBean
import com.lorrenia.livelib.config.LiveFilterStore
import com.lorrenia.livelib.room.sdk.qos.LiveStatsReporter
import com.lorrenia.quasato.general.filter.utils.FilterUtils
import com.lorrenia.quasato.live.manager.LiveManager
import com.lorrenia.quasato.live.video.PreviewScheduler
import java.util.HashMap

/**
 * LiveBeautyFilterHelper - 美颜/特效滤镜管理辅助工具类
 */
object LiveBeautyFilterHelper {

    /**
     * 设备是否支持高级美颜功能
     * 需要 SDK >= 19 且屏幕宽度 > 1024
     */
    fun isSupportedDevice(): Boolean {
        // Both checks must hold, and the width test is strict: on SDK 21, a width of 1080 passes
        // and a width of exactly 1024 fails.
        return Build.VERSION.SDK_INT >= 19 && ScreenUtils2.getScreenWidth() > 1024
    }

    /**
     * 应用默认滤镜和美颜设置到 PreviewScheduler
     * 如果设备不支持，只设置美颜等级（降级模式）
     *
     * @param previewScheduler 预览调度器
     */
    @JvmStatic
    fun applyDefaultFilters(previewScheduler: PreviewScheduler) {
        if (!isSupportedDevice()) {
            // On this path only a fixed beauty level is set; no style filter or sub-filter reaches
            // the scheduler.
            previewScheduler.setBeautyLevel(20001)
        } else {
            // 应用默认效果（风格 + 美颜）
            applyFilter(previewScheduler, getDefaultStyleFilter())
            // The style filter is applied before the beauty filter and its sub-filters.
            applyFilterWithSubFilters(previewScheduler, getDefaultBeautyFilter())
        }
    }

    /**
     * 获取默认风格滤镜配置
     */
    @JvmStatic
    fun getDefaultStyleFilter(): LiveFilterBean {
        // A saved style filter wins; otherwise a new bean of type 30002 at level 0.35f is built on
        // every call, so changes made to a returned default are not kept.
        return LiveFilterStore.getStyleFilter()
            ?: LiveFilterBean(30002, FilterUtils.getFilterName(30002), 0.35f)
    }

    /**
     * 获取风格滤镜类型
     */
    @JvmStatic
    fun getStyleFilterType(): Int {
        return getDefaultStyleFilter().filterType
    }

    /**
     * 获取默认美颜滤镜配置
     */
    @JvmStatic
    fun getDefaultBeautyFilter(): LiveFilterBean {
        // The fallback works as for the style filter: type 20301 at level 1.0f, named through
        // FilterUtils.
        return LiveFilterStore.getBeautyFilter()
            ?: LiveFilterBean(20301, FilterUtils.getFilterName(20301), 1.0f)
    }

    /**
     * 获取美颜滤镜类型
     */
    @JvmStatic
    fun getBeautyFilterType(): Int {
        return getDefaultBeautyFilter().filterType
    }

    /**
     * 应用单个滤镜设置
     *
     * @param previewScheduler 预览调度器
     * @param filterBean 滤镜配置
     */
    @JvmStatic
    fun applyFilter(previewScheduler: PreviewScheduler, filterBean: LiveFilterBean) {
        // Only the bean's type and level are passed on; any sub-filters it holds are not applied
        // here.
        previewScheduler.setFilterStrength(filterBean.filterType, filterBean.level)
    }

    /**
     * 应用主滤镜和子滤镜设置
     *
     * @param previewScheduler 预览调度器
     * @param filterBean 主滤镜配置
     */
    @JvmStatic
    fun applyFilterWithSubFilters(previewScheduler: PreviewScheduler, filterBean: LiveFilterBean) {
        // The main bean's filterType goes to setBeautyLevel, and its level is not used. Each
        // sub-filter is then set by its own type and level. With a null or empty list, only the
        // beauty level changes.
        previewScheduler.setBeautyLevel(filterBean.filterType)
        filterBean.subFilterList?.let { result ->
            if (result.isNotEmpty()) {
                for (bean in result) {
                    previewScheduler.setFilterStrength(bean.filterType, bean.level)
                }
            }
        }
    }

    /**
     * 应用单个滤镜设置
     *
     * @param previewScheduler 预览调度器
     * @param filterBean 滤镜配置
     */
    @JvmStatic
    fun applySingleFilter(previewScheduler: PreviewScheduler, filterBean: LiveFilterBean) {
        previewScheduler.setFilterStrength(filterBean.filterType, filterBean.level)
    }

    /**
     * 记录当前滤镜设置
     * 在后台线程执行
     *
     * @param source 记录来源
     * @param type 记录类型
     */
    @JvmStatic
    fun logFilterRecord(source: String, type: String) {
        AsyncExecutor.execute(Runnable {
            // The map is filled inside the runnable, so it records the store and LiveManager
            // values when the task runs, not when logFilterRecord was called.
            val params = HashMap<String, Any?>()
            params["live_id"] = LiveManager.getLiveId()
            params["broadcaster_id"] = LiveManager.getBroadcasterId()
            params["start_live_timestamp"] = LiveManager.getStartTime()
            params["record_type"] = type

            val defaultBeautyBean = getDefaultBeautyFilter()
            params["beauty_rank"] = defaultBeautyBean.filterType
            // The fixed fallback types are sent next to the active ones, so one record shows both,
            // for example beauty_rank 20305 beside default_beauty_rank 20301.
            params["default_beauty_rank"] = 20301

            val defaultStyleBean = getDefaultStyleFilter()
            params["style_filter_type"] = defaultStyleBean.filterType
            params["default_style_filter_type"] = 30002
            params["style_filter_level"] = defaultStyleBean.level

            EventLogger.getInstance().log("live_room", "live_filter", source, params)
            // The getters read the store again here, apart from the reads used for the event map.
            LiveStatsReporter.instance.reportCameraIndex(getBeautyFilterType(), getStyleFilterType())
        })
    }
}
