/*
 * Fetches the microphone config over the network with a cached fallback, keeps it in
 * adaptiveModel, and turns it into list items that mark one model as selected. Items are built on
 * an IO thread and delivered to the view on the main thread. Building also records the chosen
 * model in selectedModelName, which getSelectedMicrophone reads. As a result, selectMicrophone and
 * getSelectedMicrophone only give results once a load has produced a config.
 */
package com.lorrenia.recorder.recorderlib.presenter

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.bean.MicrophoneAdaptiveModel
import com.lorrenia.recorder.recorderlib.contract.MicrophonePresenter
import com.lorrenia.recorder.recorderlib.network.RecorderHttpClient
import com.lorrenia.recorder.recorderlib.ui.component.MicrophoneChooseContract.MicrophoneListItem
import com.lorrenia.recorderinterfacelib.bean.MicrophoneItemModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class MicrophonePresenterImpl : MicrophonePresenter() {

    /**
     * Set inside the map step on the IO thread; null until the first config arrives.
     */
    private var adaptiveModel: MicrophoneAdaptiveModel? = null

    /**
     * Written only by buildMicrophoneItems; if a requested model is absent from the config, it
     * keeps its earlier value.
     */
    private var selectedModelName: String? = null

    override fun loadMicrophoneConfig(selectedModel: String?) {
        val subscriber = object : ApiSubscriber<List<MicrophoneListItem>>() {
            override fun onSuccess(list: List<MicrophoneListItem>) {
                // adaptiveModel was assigned in the map step before this result reached the main
                // thread, so the shop entrance reflects the same config as the list.
                view?.showShopEntrance(!adaptiveModel?.shopUrl.isNullOrEmpty())
                if (list.isEmpty()) {
                    view?.showError("config list is null(empty)!")
                } else {
                    view?.showMicrophoneList(list)
                }

            }

            override fun showError(errorCode: Int, errorMessage: String?) {
                view?.showError(ResourceUtils.getString(R.string.network_error))
            }

            override fun onNetworkError() {
                view?.showError(ResourceUtils.getString(R.string.network_error_tips))
            }

            override fun onFinish() {

            }
        }
        // cached config is used when the request is not available
        RecorderHttpClient.getInstance().getMicrophoneConfig()
                .compose(RxCache.networkFirstTransformer<MicrophoneAdaptiveModel>("record_mic_config", MicrophoneListTypeToken().type))
                .map { config: MicrophoneAdaptiveModel ->
                    adaptiveModel = config
                    // Storing the config here lets selectMicrophone rebuild the list later without
                    // another request.
                    buildMicrophoneItems(config, selectedModel)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
        addDisposable(subscriber.disposable)

    }

    override fun selectMicrophone(model: String) {
        if (adaptiveModel != null) {
            // Rebuilding from the stored config also updates selectedModelName as a side effect of
            // buildMicrophoneItems.
            addDisposable(Observable.fromCallable(Callable { buildMicrophoneItems(adaptiveModel, model) })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ list: List<MicrophoneListItem> ->
                        if (list.isEmpty()) {
                            view?.showError("config list is null(empty)!")
                        } else {
                            view?.showMicrophoneList(list)
                        }
                    }, { tr: Throwable ->
                        view?.showError("selectMicrophone error", tr)
                    }))
        }
    }

    override fun getSelectedMicrophone(): MicrophoneItemModel? =
            adaptiveModel?.microphoneConfigList?.firstOrNull { it.model == selectedModelName }

    override fun getShopUrl(): String? = adaptiveModel?.shopUrl


    /**
     * Keeps only entries with a model; the first one is selected when no model is given.
     */
    private fun buildMicrophoneItems(
            config: MicrophoneAdaptiveModel?,
            selectedModel: String?
    ): List<MicrophoneListItem> {
        // The index counts only entries that passed the filter, e.g. entries [no model, B, C] with
        // no selectedModel select B at index 0.
        return config?.microphoneConfigList?.filter { !it.model.isNullOrEmpty() }
                ?.mapIndexed { index, itemModel ->
                    val isSelected = if (selectedModel.isNullOrEmpty() && index == 0) {
                        true
                    } else {
                        itemModel.model == selectedModel
                    }
                    if (isSelected) {
                        selectedModelName = itemModel.model
                    }

                    // The filter has already removed null models, so the empty fallback only
                    // satisfies the nullable type.
                    MicrophoneListItem(itemModel.model ?: "", itemModel.name, isSelected)
                } ?: emptyList()
    }


    /**
     * A named subclass captures the full generic type so RxCache can deserialize the cached
     * config.
     */
    class MicrophoneListTypeToken : TypeToken<MicrophoneAdaptiveModel>()


}
