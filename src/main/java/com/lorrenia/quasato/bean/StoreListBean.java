package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The products on sale (VIP subscriptions). */
public class StoreListBean {

    @SerializedName("store_list")
    public List<Store> storeList;

    /**
     * One product: its store sku, and the title and description shown on its button, in which
     * "%s" stands for the price.
     */
    public static class Store {
        @SerializedName("sku")
        public String sku;

        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        /** Whether the button is drawn plain (white) instead of with the gradient. */
        @SerializedName("transparent")
        public boolean transparent;
    }
}
