package com.quasato.lorrenia.capturelib.capture.ui

import android.content.DialogInterface
import com.quasato.lorrenia.capturelib.group.manager.CaptureGroupManager
import com.lorrenia.baserecord.view.FilterScrollView
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.Logger
import com.lorrenia.quasato.general.db.props.PropsDBModel
import com.lorrenia.quasato.video.filter.FilterIdMapper
import com.lorrenia.quasato.video.model.RecordFilterBean
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * 录制的fragment
 */
class CaptureFragment {
    /**
     * Shared listener for dialog buttons that should only dismiss.
     */
    protected val NoOpClickListener = DialogInterface.OnClickListener { _, _ -> }

    private val groupManager by lazy { CaptureGroupManager.getInstance() }

    protected class FilterSelectListener(
        private val list: List<*>,
        private val captureFragment: CaptureFragment
    ) : FilterScrollView.FilterSelectListener {
        /**
         * The index wraps by list.size, e.g. 7 with 5 entries gives 2. A negative index stays
         * negative, and an empty list throws ArithmeticException. A null bean is still logged, but
         * the filter is left unchanged.
         */
        override fun onFilterSelected(index: Int, name: String?, bean: RecordFilterBean?) {
            Logger.d("Index " + index + " selected")

            // Calculate the index within bounds
            val i = index % list.size

            // Log the event
            EventLogger.getInstance().logEvent(
                captureFragment.logTag,
                "filter_chosen",
                captureFragment.source,
                mapOf(
                    "name" to FilterIdMapper.filterIdToName(
                        FilterIdMapper.indexToFilterId(
                            i
                        )
                    )
                )
            )

            // Set the filter in the presenter if it's not null
            bean?.let {
                captureFragment.getPresenter().setFilter(it)
            }
        }
    }

    /**
     * Logs the whole list as JSON and keeps nothing.
     */
    object PropsListConsumer : Consumer<List<PropsDBModel>> {
        override fun accept(t: List<PropsDBModel>) {
            Logger.d("getPropsList: " + GsonUtils.getInstance().toJson(t))
        }
    }

    object PropsErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.e("getPropsError", t)
        }
    }

    /**
     * Maps a prop to its icon URL, or to an empty string when it has none.
     */
    object PropNameMapper : Function<PropsDBModel, String> {
        override fun apply(props: PropsDBModel): String {
            return props.iconUrl ?: ""
        }
    }
}
