/*
 * Converts numeric effect ids into a category and the resource name that a category's handler
 * loads. The category comes from the id's block of ten thousand, and the name comes from a fixed
 * table of ids. A category and a resource name exist independently, so an id can fall in a known
 * category and still have no resource name.
 */
package com.lorrenia.stvideosdk.core.effect;

/**
 * 特效id转换器
 */
public class EffectMapper {

    /**
     * Ranges are inclusive and checked in order, for example 30005 gives 3 and 40002 gives 4. Ids
     * from 50000 to 59999, ids below 10000 and ids from 70000 up all give 0, and so does any
     * negative id.
     */
    public static int getCategory(int effectId) {
        if (effectId >= 10000 && effectId <= 19999) {
            return 1;
        } else if (effectId >= 20000 && effectId <= 29999) {
            return 2;
        } else if (effectId >= 30000 && effectId <= 39999) {
            return 3;
        } else if (effectId >= 40000 && effectId <= 49999) {
            return 4;
        } else if (effectId >= 60000 && effectId <= 69999) {
            return 6;
        } else {
            return 0;
        }
    }

    /**
     * Gives null for any id not listed, including ids inside a valid category range such as 10022,
     * and every id from 60000 to 69999, since category 6 has no entries here.
     */
    static String getResourceName(int effectId) {
        switch (effectId) {
            // 美型
            case 10001:
                // Ids 10001 to 10021 are all in category 1 and are passed to that category's
                // handler with the caller's intensity.
                return "a_mopi";
            case 10002:
                return "a_xiaolian";
            case 10003:
                return "a_shoulian";
            case 10004:
                return "a_xiaba";
            case 10005:
                return "a_shoubi";
            case 10006:
                return "a_biyi";
            case 10007:
                return "a_smallface";
            case 10008:
                return "a_shoue";
            case 10009:
                return "a_dayan";
            case 10010:
                return "a_liangyan";
            case 10011:
                return "a_fuse";
            case 10012:
                return "a_zuixing";
            case 10013:
                return "a_yanju";
            case 10014:
                return "a_yanjiao";
            case 10015:
                return "a_changbi";
            case 10016:
                return "a_yandai";
            case 10017:
                return "a_meiya";
            case 10018:
                return "a_wocan";
            case 10019:
                return "a_changtui";
            case 10020:
                return "a_xianming";
            case 10021:
                return "a_falingwen";
            // 贴纸
            case 20001:
                // Sticker ids fall in category 2, where EffectManager ignores the requested
                // intensity and always applies the default strength.
                return "face_theme_nothing";
            case 20002:
                return "face_theme_default";
            case 20003:
                return "face_theme1";
            case 20004:
                return "face_theme2";
            case 20005:
                return "face_theme3";
            case 20006:
                return "face_theme4";
            case 20007:
                return "face_theme5";
            case 20008:
                return "face_theme6";
            case 20009:
                return "face_theme7";
            case 20010:
                return "face_theme8";

            // The sticker ids skip numbers: 20101 to 20105, 20201 to 20204, and 20300 to 20303 are
            // separate groups, and ids between them return null.
            case 20101:
                return "face_theme_st_01";
            case 20102:
                return "face_theme_st_02";
            case 20103:
                return "face_theme_st_03";
            case 20104:
                return "face_theme_st_04";
            case 20105:
                return "face_theme_st_05";
            case 20201:
                return "face_theme_st_record_01";
            case 20202:
                return "face_theme_st_record_02";
            case 20203:
                return "face_theme_st_record_03";
            case 20204:
                return "face_theme_st_record_custom";
            // 20300 is the custom live theme and comes before the numbered live themes 20301 to
            // 20303.
            case 20300:
                return "face_theme_st_live_custom";
            case 20301:
                return "face_theme_st_live_01";
            case 20302:
                return "face_theme_st_live_02";
            case 20303:
                return "face_theme_st_live_03";
            // 风格
            case 30001:
                // "none" is the name that StyleEffect treats as turning the style off, so 30001
                // disables the style instead of loading one.
                return "none";
            case 30002:
                return "style_fandel";
            case 30003:
                return "style_iris";
            case 30004:
                return "style_inkwell";
            case 30005:
                return "style_snowy";
            case 30006:
                return "style_summer";
            case 30007:
                return "style_brannan";
            case 30008:
                return "style_xpro";
            case 30009:
                return "style_paris03";
            case 30010:
                return "style_pomelo";
            case 30011:
                return "style_Hefe";
            case 30012:
                return "style_lomo";
            case 30013:
                return "style_juicy";
            case 30014:
                return "style_peach";
            case 30015:
                return "style_rococo";
            case 30016:
                return "style_paris25";
            case 30017:
                return "style_paris24";
            case 30018:
                return "style_paris04";
            case 30019:
                return "style_gray_scale";
            case 30020:
                return "style_miss_etikate";
            case 30021:
                return "style_quasato";
            case 30022:
                return "style_charm";
            case 30023:
                return "style_paris21";
            case 30024:
                return "style_mystical";
            case 30025:
                return "style_elegant";
            case 30026:
                return "style_sutro";
            case 30027:
                return "style_floral";
            case 30028:
                return "style_paris09";
            case 30029:
                return "style_nashville";
            // 滤镜
            case 40001:
                // 40001 also maps to "none", which FilterEffect treats as disabling the filter;
                // since categories 3 and 4 cancel each other in EffectManager, applying either one
                // also sends "none" to the other.
                return "none";
            case 40002:
                return "sm_cool";
            case 40003:
                return "sm_vintage";
            case 40004:
                return "sm_gingham";
            case 40005:
                return "sm_crema";
            default:
                // A null result makes the handlers' resource.equals calls throw, so only listed
                // ids should reach applyEffect.
                return null;
        }
    }

}
