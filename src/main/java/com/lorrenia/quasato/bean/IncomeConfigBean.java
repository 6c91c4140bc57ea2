package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

/** Whether the user's income (finance) page is open, and where. status 0 is normal. */
public class IncomeConfigBean {

    @SerializedName("status")
    public int status;

    @SerializedName("data")
    public Data data;

    public boolean isNormal() {
        return status == 0;
    }

    public static class Data {
        @SerializedName("finance_url")
        public String financeUrl;
    }
}
