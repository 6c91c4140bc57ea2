/*
 * Backs a search-result RecyclerView with one flat items list of mixed objects, where the runtime
 * class of each entry picks its row. SearchFeedback, SearchNoContent and NativeAdBean entries get
 * built-in holders, and any other entry is created and bound by the subclass through
 * createContentHolder and bindContentHolder. getItemViewType maps an entry to an int code,
 * onCreateViewHolder turns that code into a holder, and onBindViewHolder dispatches on the
 * holder's class. Callers fill items directly or through the feedback and no-content helpers, and
 * none of the methods here call notify on the adapter.
 */
package com.lorrenia.quasato.search.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.nativead.bean.NativeAdBean
import com.lorrenia.quasato.nativead.view.BaseAdView
import com.lorrenia.quasato.nativead.view.SingAdView
import com.lorrenia.quasato.search.bean.SearchFeedback
import com.lorrenia.quasato.search.bean.SearchNoContent

/**
 * 所有搜索结果 Adapter
 */
abstract class BaseSearchAdapter<SearchResult> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; 0 is the
     * fallback used for subclass content rows.
     */
    private val noContentViewType = 1
    private val feedbackViewType = 2
    private val nativeAdViewType = 3
    private val defaultViewType = 0
    val items = ArrayList<Any>()
    /**
     * One shared feedback entry: every insertFeedback call adds this same instance, which is what
     * lets the contains check find an earlier copy.
     */
    val feedback = SearchFeedback()

    open override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            noContentViewType -> {
                NoContentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_no_more_data, parent, false))
            }
            feedbackViewType -> {
                FeedbackViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_feedback, parent, false))
            }
            nativeAdViewType -> {
                val nativeAdView = SingAdView(parent.context)
                NativeAdViewHolder(nativeAdView)
            }
            else -> {
                // Every code not matched above, including 0, is built by the subclass.
                createContentHolder(parent)
            }
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is NoContentViewHolder -> {
                val bean = items[position] as SearchNoContent
                viewHolder.divider.visibility = if (bean.isShowDivider) View.GONE else View.VISIBLE
            }
            is NativeAdViewHolder -> {
                val nativeAdView = viewHolder.nativeAdView
                // A new no-op close callback is set on every bind, replacing any listener the
                // reused view still held from an earlier row.
                nativeAdView.onCloseListener = object : BaseAdView.OnCloseListener {
                    override fun onClose() {}
                }
                nativeAdView.bindAd(items[position] as NativeAdBean)
            }
            else -> {
                // Feedback rows reach this branch, so after their spacers are shown
                // bindContentHolder still runs for them; subclasses are handed feedback positions
                // as well as content positions.
                if (viewHolder is FeedbackViewHolder) {
                    viewHolder.topSpace.visibility = View.VISIBLE
                    viewHolder.bottomSpace.visibility = View.VISIBLE
                }
                bindContentHolder(viewHolder, position)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Out-of-range positions fall back to the content type instead of indexing into items.
        if (position < 0 || itemCount <= position) {
            return defaultViewType
        }
        return when (items[position]) {
            is SearchFeedback -> feedbackViewType
            is SearchNoContent -> noContentViewType
            is NativeAdBean -> nativeAdViewType
            else -> defaultViewType
        }
    }

    fun insertFeedback(position: Int = -1) {
        // With 3 items, position 1 inserts at index 1 even if feedback is already in the list;
        // position 3 or the default -1 appends only when the list does not yet contain it.
        if (position in 0 until items.size) {
            items.add(position, feedback)
        } else {
            // 没有指定 position 或则 position 越界
            if (!items.contains(feedback)) {
                items.add(feedback)
            }
        }
    }

    /**
     * 判断最后一条是否是反馈
     */
    private fun isLastFeedback(): Boolean {
        return items.last() is SearchFeedback
    }


    fun addNoContent() {
        // The flag records whether the entry just before the new no-content marker is feedback,
        // read before the marker is appended.
        items.add(SearchNoContent(isLastFeedback()))
    }

    /**
     * Public entry point that hands the holder straight to the subclass's bindDefaultHolder.
     */
    fun bindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindDefaultHolder(holder, position)
    }

    abstract fun createContentHolder(parent: ViewGroup): SearchBaseViewHolder

    abstract fun bindContentHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int)

    abstract fun bindDefaultHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int)

    /**
     * 在末尾追加反馈（已存在时不重复添加）
     */
    fun addFeedbackAtTop() {
        insertFeedback()
    }

    /**
     * Return type of createContentHolder, so every subclass content holder must extend this base.
     */
    abstract class SearchBaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class NoContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvContent: TextView by bindView(R.id.tv_content)
        val divider: View by bindView(R.id.tv_divider)

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    class NativeAdViewHolder(val nativeAdView: SingAdView) : RecyclerView.ViewHolder(nativeAdView)

    class FeedbackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val topSpace: View by bindView(R.id.top_space)
        val bottomSpace: View by bindView(R.id.bottom_space)

        init {
            ButterKnife.bind(this, itemView)
        }
    }

    /**
     * Generic callback pair: one call for a tapped item of type T and one for the empty-state
     * action.
     */
    interface ItemActionListener<T> {
        fun onItemAction(item: T)
        fun onEmptyAction()
    }
}
