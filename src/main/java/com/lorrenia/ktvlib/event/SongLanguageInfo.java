/*
 * Groups a banner list, a label collection and a language label into one holder. The constructor
 * stores all three, and because the fields are public, any holder of the object can read or
 * reassign them afterwards.
 */
package com.lorrenia.ktvlib.event;

import com.lorrenia.quasato.general.bean.LabelKTVLanguageBean;
import com.lorrenia.quasato.general.entity.BannerEntityList;
import com.lorrenia.quasato.general.entity.LabelEntityCollection;

public class SongLanguageInfo {
    public BannerEntityList entity;
    public LabelEntityCollection detail;
    public LabelKTVLanguageBean language;

    public SongLanguageInfo(BannerEntityList entity, LabelEntityCollection detail, LabelKTVLanguageBean language) {
        this.entity = entity;
        this.detail = detail;
        this.language = language;
    }
}
