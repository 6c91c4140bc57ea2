package com.lorrenia.live.module.gift.repository;

import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.live.model.response.GiftPropsInfoResponse;
import com.lorrenia.live.network.HttpClient;
import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.live.network.request.ResponseCallback;

/**
 * Loads the kinds of backpack props (names, icons, what they give).
 */
public class GiftPropsRepository {

    private static final GiftPropsRepository INSTANCE = new GiftPropsRepository();

    public static GiftPropsRepository getInstance() {
        return INSTANCE;
    }

    private GiftPropsRepository() {
    }

    public void loadProps(ResponseCallback<GiftPropsInfoResponse> callback) {
        HttpClient.INSTANCE.getAPI().getPropsInfo()
                .compose(RxCache.<GiftPropsInfoResponse>passThroughTransformer())
                .subscribe(new ModelCallback<>(callback));
    }
}
