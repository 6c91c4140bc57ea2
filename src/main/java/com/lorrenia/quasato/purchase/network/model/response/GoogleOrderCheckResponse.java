package com.lorrenia.quasato.purchase.network.model.response;

/**
 * The server's check of a store purchase, and the user's gold after it.
 */
public class GoogleOrderCheckResponse {
    public int dm_error;
    public String error_msg;
    public DataBean data;

    public boolean isSuccess() {
        return dm_error == 0;
    }

    public static class DataBean {
        public long current_gold;
    }
}
