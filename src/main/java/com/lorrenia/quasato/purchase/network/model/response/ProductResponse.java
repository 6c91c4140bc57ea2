package com.lorrenia.quasato.purchase.network.model.response;

import java.util.List;

/**
 * The goods that can be bought with real money; dm_error is 0 when the server answered well.
 */
public class ProductResponse {
    public int dm_error;
    public String error_msg;
    public DataBean data;

    public static class DataBean {
        public List<GoodsBean> goods;

        public static class GoodsBean {
            /** The store's product id. */
            public String product;
            public int diamonds;
            public int extra_diamonds;
            public String activity_name;
            public String activity_tag;
            public String currency;
            public double price;
        }
    }
}
