package com.lorrenia.quasato.purchase.network.model.response;

/**
 * The order that the server opened for a purchase; dm_error is 0 when it did.
 */
public class RecordPaymentResponse {
    public int dm_error;
    public String error_msg;
    public DataBean data;

    public static class DataBean {
        public long order_id;
    }
}
