package com.lorrenia.quasato.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The VIP products on sale and the promotion shown above them. */
public class RechargeInfoBean {

    @SerializedName("product_list")
    public List<StoreListBean.Store> productList;

    @SerializedName("promotion_img")
    private String promotionImg;

    @SerializedName("promotion_link")
    private String promotionLink;

    public String getPromotionImg() {
        return promotionImg;
    }

    public String getPromotionLink() {
        return promotionLink;
    }
}
