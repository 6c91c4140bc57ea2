/*
 * A horizontal tray that lists microphone items in a RecyclerView and passes the id of a tapped
 * item to microphoneSelectListener, going from the adapter through onFilterSelected. On
 * construction it reads the stored selected microphone id and the stored JSON item list. It parses
 * the list inside Observable.fromCallable, runs it through RxCache.passThroughTransformer(), and
 * marks the selected item before the adapter receives it. The observer is handed to
 * LoginPromptManager so it can be disposed with the others it holds.
 */
package com.lorrenia.quasato.general.recorder.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.general.R
import com.lorrenia.quasato.general.recorder.effect.RecordDataUtils
import com.lorrenia.quasato.general.recorder.ui.adapter.MicrophoneHorizontalAdapter
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter
import com.lorrenia.quasato.user.prompt.LoginPromptManager
import io.reactivex.Observable
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.Callable

class MicrophoneChooseTrayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), FilterAdapter.OnFilterSelectListener {

    interface OnMicrophoneSelectListener {
        fun onMicrophoneSelected(id: String)
    }


    private val adapter: MicrophoneHorizontalAdapter by lazy { MicrophoneHorizontalAdapter() }

    var microphoneSelectListener: OnMicrophoneSelectListener? = null

    private val rvContent: RecyclerView by bindView(R.id.rv_content_view_microphone_choose_tray)

    fun setData(data: List<FilterAdapter.FilterItem>) {
        adapter.setItems(data)
    }

    override fun onFilterSelected(id: String) {
        microphoneSelectListener?.onMicrophoneSelected(id)
    }

    /**
     * Runs setupViews before loadMicrophones so the RecyclerView already has its adapter and
     * layout manager when data arrives.
     */
    init {
        setupViews()
        loadMicrophones()
    }

    private fun setupViews() {
        // rvContent is looked up by id among this view's children, so the layout must be inflated
        // before it is used.
        LayoutInflater.from(context).inflate(R.layout.view_microphone_choose_tray, this)
        adapter.filterListener = this
        rvContent.layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        rvContent.adapter = adapter
    }

    private fun loadMicrophones() {
        // The stored id is read once, before the callable runs, and the callable captures it.
        val currentMicrophone = RecordDataUtils.getInstance().getSelectMicrophoneId()
        val observer = object : DisposableObserver<List<FilterAdapter.FilterItem>>() {
            override fun onNext(modelList: List<FilterAdapter.FilterItem>) {
                // An empty result leaves the adapter's current items unchanged.
                if (modelList.isNotEmpty()) setData(modelList)
            }

            override fun onComplete() {}

            // A failed read or parse ends here, and the tray keeps whatever it showed.
            override fun onError(e: Throwable) {}
        }
        Observable.fromCallable(Callable {
            val data = JsonUtils.parseList(RecordDataUtils.getInstance().getMicrophoneItemComponentData(), FilterAdapter.FilterItem::class.java)
            filterModels(data, currentMicrophone)
        })
                .compose(RxCache.passThroughTransformer())
                .subscribe(observer)
        LoginPromptManager.addDisposable(observer)
    }

    /**
     * Marks which items are selected and returns the list, or an empty list when the input is
     * null.
     */
    private fun filterModels(
        list: List<FilterAdapter.FilterItem>?,
        currentOne: String?
    ): List<FilterAdapter.FilterItem> {
        // If currentOne is null or empty, only index 0 is selected; otherwise every item whose id
        // equals currentOne is selected. For ids [a, b, c] with "b", only b is selected; with
        // null, only a is; with an id matching nothing, none is.
        list?.forEachIndexed { index, item ->
            item.selected = (currentOne ?: "").isEmpty() && index == 0 || item.id == currentOne
        }
        return list.orEmpty()
    }
}
