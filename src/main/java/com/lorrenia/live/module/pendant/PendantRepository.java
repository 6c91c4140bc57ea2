/*
 * Fetches a room's pendant list and makes sure the lottie-state pendants' resources are downloaded
 * and extracted before returning the list. The path runs fetchPendants, then requestPendantList,
 * then PendantListCallback.onSuccess, then filterAndDownload, then PendantDownloader, and ends in
 * ListCallback.onResult with the full unfiltered list. The loading flag allows one fetch at a
 * time. It is set when the request starts and cleared on error or when the downloads finish.
 * Errors and skipped calls never reach ListCallback.
 */
package com.lorrenia.live.module.pendant;

import android.text.TextUtils;

import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.utils.CollectionUtils;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.live.model.PendantInfoModel;
import com.lorrenia.live.model.response.PendantListResponse;
import com.lorrenia.live.network.HttpClient;
import com.lorrenia.live.network.request.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

public class PendantRepository {

    private PendantDownloader downloader;
    private PendantFileUtil fileUtil;
    /**
     * While true, fetchPendants returns at once. It is written from the callbacks and read in
     * fetchPendants without synchronization.
     */
    private boolean loading;

    public PendantRepository() {
        loading = false;
        downloader = new PendantDownloader();
        fileUtil = new PendantFileUtil();
    }

    public void cancel() {
        downloader.cancel();
    }

    /**
     * loading is cleared either by PendantListCallback.showError or by filterAndDownload once its
     * downloads finish.
     */
    private void requestPendantList(PendantListCallback callback, long roomId, String userKey, long timestamp, String userToken) {
        loading = true;
        // Both API errors and network errors end in callback.showError. A network error is given
        // code -1 and an empty message, and either way PendantListCallback clears loading.
        ApiSubscriber<PendantListResponse> client = new ApiSubscriber<PendantListResponse>() {
            @Override
            public void onData(PendantListResponse pendantListResponse) {
                deliver(pendantListResponse);
            }

            @Override
            public void onFinish() {

            }


            private void deliver(PendantListResponse result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void showError(int code, String message) {
                if (callback != null) {
                    callback.showError(code, message);
                }
            }

            @Override
            public void onNetworkError() {
                if (callback != null) {
                    callback.showError(-1, "");
                }
            }
        };
        // Argument order is roomId, userKey, timestamp, userToken, and fetchPendants passes its
        // session as userKey.
        HttpClient.INSTANCE.getAPI().getPendantList(roomId, userKey, timestamp, userToken)
                .compose(RxCache.<PendantListResponse>passThroughTransformer())
                .subscribe(client);
    }

    public void fetchPendants(final String userToken, long roomId, long timestamp, String session, final ListCallback callback) {
        // With a null or empty token, or with a fetch already in flight, the method returns
        // without calling the callback, so the caller hears nothing.
        if (TextUtils.isEmpty(userToken) || loading) {
            return;
        }

        requestPendantList(new PendantListCallback() {

            @Override
            public void onSuccess(PendantListResponse result) {
                super.onSuccess(result);
                if (result != null) {
                    List<PendantInfoModel> data = result.getPendantList();
                    if (CollectionUtils.isEmpty(data)) {
                        // An empty or missing list is reported as code -4. That goes through
                        // showError, which also resets loading.
                        showError(-4, "data is empty");
                    } else {
                        filterAndDownload(data, userToken, callback);
                    }
                } else {
                    showError(-4, "data is empty");
                }
            }

            // Only forwards to super, which keeps the loading reset that PendantListCallback
            // provides.
            @Override
            public void showError(int code, String message) {
                super.showError(code, message);
            }
        }, roomId, session, timestamp, userToken);
    }


    /**
     * Only lottie-state models are downloaded, but onResult receives the whole source list. For
     * example, with 5 pendants of which 2 are lottie, 2 zips are fetched and all 5 are delivered
     * after both finish. With no lottie pendants, loading is cleared and onResult runs at once on
     * the calling thread.
     */
    final void filterAndDownload(final List<PendantInfoModel> source, final String userToken, final ListCallback callback) {
        try {
            final List<PendantInfoModel> data = new ArrayList<>();
            for (PendantInfoModel model : source) {
                if (!model.isLottieStateType()) {
                    continue;
                }
                data.add(model);
            }
            if (data.size() > 0) {
                downloader.download(data, new PendantDownloader.DownloadCallback() {

                    @Override
                    public void onItemDownloaded(PendantInfoModel model) {

                    }

                    @Override
                    public void onAllDone() {
                        // loading is cleared before onResult, so a fetchPendants call made from
                        // inside onResult is not blocked.
                        loading = false;
                        callback.onResult(source);
                    }
                });
            } else {
                loading = false;
                callback.onResult(source);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * showError clears loading so that fetchPendants can run again. Overrides must call
     * super.showError to keep that behaviour.
     */
    class PendantListCallback extends ResponseCallback<PendantListResponse> {

        /**
         * The base onSuccess does nothing. fetchPendants's override supplies the real handling and
         * calls this first.
         */
        @Override
        public void onSuccess(PendantListResponse result) {

        }

        @Override
        public void showError(int code, String message) {
            loading = false;
        }
    }


    /**
     * Called only on success, with the list as the server returned it.
     */
    public interface ListCallback {
        void onResult(List<PendantInfoModel> result);
    }

}
