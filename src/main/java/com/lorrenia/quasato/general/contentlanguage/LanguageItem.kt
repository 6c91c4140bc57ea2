package com.lorrenia.quasato.general.contentlanguage

import com.google.gson.annotations.SerializedName

//1.Local language, for example, "简体中文" for Chinese, "Français" for French;
//2.English language, for example, "Chinese" for "简体中文", "French" for "Français";
//3.Language Code (zh-Hans, fr, en, etc).
class LanguageItem(
        @SerializedName("name")
        @JvmField
        var name: String? = "",//Local language, for example, "简体中文" for Chinese, "Français" for French;
        @SerializedName("code")
        @JvmField
        var code: String? = "",//Language Code (zh-Hans, fr, en, etc).
        @SerializedName("english_name")
        @JvmField
        var englishName: String? = "",//English language, for example, "Chinese" for "简体中文", "French" for "Français";

        @SerializedName("default_selected")
        @JvmField
        var defaultSelected: Boolean = false,
        var selected: Boolean = false,
        private var visible: Boolean = true
) {

}
