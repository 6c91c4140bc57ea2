/*
 * Fetches a playlist's detail through a new API client on each call and passes the result to the
 * view that was last attached. attachView must be called first for anything to show, because both
 * callbacks drop the result when no view is set.
 */
package com.lorrenia.quasato.playlist;

import com.lorrenia.quasato.api.ApiCallbackBase;
import com.lorrenia.quasato.api.QuasatoApiClient;
import com.lorrenia.quasato.bean.RecordContainerBean;
import com.lorrenia.quasato.common.CommonUtils;
import com.lorrenia.quasato.settings.RecordContract;

public class RecordContainerPresenter implements RecordContract.RecordPresenter {

    private RecordContract.RecordView view;

    public void attachView(RecordContract.RecordView view) {
        this.view = view;
    }

    public void loadRecords(String playlistId) {
        new QuasatoApiClient(CommonUtils.getContext()).fetchPlayListDetail(playlistId, new ApiCallbackBase<RecordContainerBean>() {
            @Override
            public void onSuccess(RecordContainerBean response) {
                // Success forwards the whole bean to the view. Unlike the error path, it does not
                // call hideLoading.
                if (view != null) {
                    view.showRecords(response);
                }
            }

            @Override
            public void onError(String error) {
                if (view != null) {
                    view.hideLoading();
                    view.showRecordError();
                }
            }
        });
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

}
