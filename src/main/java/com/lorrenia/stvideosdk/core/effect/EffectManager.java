package com.lorrenia.stvideosdk.core.effect;

import java.util.HashMap;
import java.util.Map;

/**
 * 效果管理器
 * <pre>
 *     调用示例：
 *     // 1. 设置效果监听器
 *     EffectManager mgr = new EffectManager();
 *     mgr.setListener(effectListener);
 *     // 2. 选择一个效果
 *     mgr.applyEffect(effectId);
 *     // 3. 设置运行时强度
 *     mgr.applyEffect(effectId, intensity);
 * </pre>
 */
public class EffectManager {
    /**
     * Keyed by category, with at most one handler per category. Handlers are only created by the
     * array constructor.
     */
    private Map<Integer, FaceEffect> handlers = new HashMap<>();

    /**
     * 构造方法1 - 创建空的效果管理器
     */
    public EffectManager() {
    }

    /**
     * 构造方法2 - 创建指定效果类型的效果管理器
     *
     * @param watchOfType 要处理的效果类型
     */
    public EffectManager(int[] watchOfType) {
        // A type repeated in the array still creates only one handler.
        for (int type : watchOfType) {
            loadHandler(type);
        }
    }


    private void loadHandler(int effectType) {
        FaceEffect handler = handlers.get(effectType);
        // A type that the factory makes no handler for (it gives null) gets none.
        if (handler == null && (handler = EffectFactory.create(effectType)) != null) {
            handlers.put(effectType, handler);
        }
    }

    /**
     * 设置监听器
     *
     * @param l 效果监听器
     */
    public void setListener(EffectListener l) {
        // A null listener is ignored and any listener already set is kept. A manager built with no
        // types never gets a listener.
        if (handlers.isEmpty() || null == l) {
            return;
        }
        for (FaceEffect handler : handlers.values()) {
            handler.setListener(l);
        }
    }

    /**
     * 加载和应用一个效果（强度为默认值）
     *
     * @param effectId 效果ID
     * @return true - 成功应用效果；false - 效果不存在
     */
    public boolean applyEffect(int effectId) {
        // 9999 is the sentinel that tells applyToHandler to use the handler's own current
        // intensity.
        return applyEffect(effectId, 9999.0F);
    }

    /**
     * 加载和应用一个效果
     *
     * @param effectId  效果ID
     * @param intensity 效果强度
     * @return true - 成功应用效果；false - 效果不存在
     */
    public boolean applyEffect(int effectId, float intensity) {
        int category = EffectMapper.getCategory(effectId);
        // Category 2 always ignores the given intensity and uses the handler default.
        if (category == 2) {
            return applyToHandler(category, EffectMapper.getResourceName(effectId), 9999.0F);
        } else {
            return applyToHandler(category, EffectMapper.getResourceName(effectId), intensity);
        }
    }

    /**
     * 加载和应用一个效果
     *
     * @param effectDir 效果存储路径
     * @return true - 成功应用效果；false - 效果不存在
     */
    public boolean applyEffect(int effectId, String effectDir) {
        // The handler is looked up through EffectFactory.getHandlerType, not getCategory, so it
        // may pick a different handler.
        FaceEffect handler = handlers.get(EffectFactory.getHandlerType(effectId));
        if (null == handler) {
            return false;
        }
        return handler.applyEffect(effectDir);
    }

    // 调用处理器来应用效果，强度9999表示使用默认强度
    private boolean applyToHandler(int category, String resourceName, float strength) {
        // Unmapped ids give category 0 and fail here unless a handler was registered under 0.
        FaceEffect handler = handlers.get(category);
        if (null == handler) {
            return false;
        }

        // 类型3和类型4互斥，应用其一时取消另一个
        if (category == 4) {
            // The other handler is cleared even if applying this one fails afterwards.
            FaceEffect otherBeauty = handlers.get(3);
            if (otherBeauty != null)
                otherBeauty.applyEffect("none");
        } else if (category == 3) {
            FaceEffect otherBeauty = handlers.get(4);
            if (otherBeauty != null)
                otherBeauty.applyEffect("none");
        }
        // Compared exactly against the sentinel. Any other value is clamped to 0..1, so 1.7
        // becomes 1 and -0.2 becomes 0.
        if (strength == 9999.0F) {
            return handler.applyEffect(resourceName);
        } else {
            return handler.applyEffect(resourceName, Math.min(Math.max(0, strength), 1));
        }
    }
}
