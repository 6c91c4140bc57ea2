package com.lorrenia.stvideosdk.core.effect;

/**
 * Makes the effect handler of a category (see EffectMapper.getCategory) or of a resource type.
 */
class EffectFactory {

    /**
     * 1 beauty presets, 2 face themes (stickers), 3 styles, 4 filters (acv), 12 layered face
     * packages, 5300 mix templates; null for any other type.
     */
    static FaceEffect create(int type) {
        switch (type) {
            case 1:
                return new PresetFaceEffect();
            case 2:
                return new FaceThemeEffect();
            case 3:
                return new StyleEffect();
            case 4:
                return new FilterEffect();
            case 12:
                return new IndexLoader();
            case 5300:
                return new EffectIndexLoader();
            default:
                return null;
        }
    }

    /**
     * The handler that loads a resource folder for a filter type: 1 (face) a layered package,
     * 3 (mix) a template, any other type the handler of its category.
     */
    static int getHandlerType(int filterType) {
        switch (filterType) {
            case 1:
                return 12;
            case 3:
                return 5300;
            default:
                return EffectMapper.getCategory(filterType);
        }
    }
}
