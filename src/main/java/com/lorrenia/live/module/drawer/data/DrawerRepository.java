/*
 * Lazily created singleton that asks the API for a room's drawer groups on the RxJava io
 * scheduler. A usable result is written to the shared LiveGiftCache.drawerGroups and then
 * announced with a DrawerResponseHolder on RxBus. Callers do not get the data back directly; they
 * read the cache or listen on the bus.
 */
package com.lorrenia.live.module.drawer.data;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.model.response.DrawerGroupResponse;
import com.lorrenia.live.module.drawer.holder.DrawerResponseHolder;
import com.lorrenia.live.network.HttpClient;
import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.live.network.request.ResponseCallback;

public class DrawerRepository {

    private static DrawerRepository instance;
    private static final String TAG = DrawerRepository.class.getSimpleName();

    /**
     * The instance is created on the first call, with no synchronization around the null check.
     */
    public static DrawerRepository getInstance() {
        if (instance == null) {
            instance = new DrawerRepository();
        }
        return instance;
    }

    private DrawerRepository() {
    }

    /**
     * On success the data is stored in LiveGiftCache.drawerGroups and a DrawerResponseHolder is
     * posted on RxBus. A null response or null data leaves the cache unchanged. Failures are
     * ignored.
     */
    public void preloadDrawerList(long roomId) {
        Logger2.log(TAG, "preloaded drawer list");
        // This callback is not subscribed itself. It is wrapped in the ModelCallback below, and
        // that wrapper is what receives the Observable's events.
        ResponseCallback<DrawerGroupResponse> callback = new ResponseCallback<DrawerGroupResponse>() {
            @Override
            public void onSuccess(DrawerGroupResponse result) {
                if (result == null || result.getData() == null) {
                    return;
                }
                // The cache is written before the event is posted, so a subscriber that reads
                // LiveGiftCache.drawerGroups when the event arrives sees the new groups.
                LiveGiftCache.drawerGroups = result.getData();
                RxBus.getInstance().post(new DrawerResponseHolder(result));
                Logger2.log(TAG, "preloaded drawer list success");
            }

            @Override
            public void showError(int code, String message) {

            }
        };
        ModelCallback<DrawerGroupResponse> client = new ModelCallback<>(callback);

        // Only subscribeOn is applied here and no observeOn, so the request runs on an io thread.
        HttpClient.INSTANCE.getAPI().getDrawerInfo(roomId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(client);
    }

}
