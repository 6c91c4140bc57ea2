package com.lorrenia.quasato.bean.RequestBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The promotion popups on offer and how many may show a day (null: the app's default). */
public class OpenPromotionResponse {

    @SerializedName("popup")
    public List<OpenPromotionDialogBean> popup;

    @SerializedName("max_daily_show")
    public Integer maxDailyShow;
}
