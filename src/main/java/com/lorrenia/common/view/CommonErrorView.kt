/*
 * A FrameLayout that inflates layout_no_content into itself and exposes setters for an empty or
 * error state. Callers can set a title, a message, a refresh row with its label and click
 * listener, and a loading indicator. Each part is driven separately, and nothing here links the
 * loading view to the refresh row.
 */
package com.lorrenia.common.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lorrenia.common.R
import com.lorrenia.framework.utils.ext.bindView

class CommonErrorView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val errorIcon by bindView<View>(R.id.iv_star)
    private val errorTipTitile by bindView<TextView>(R.id.tv_message_1)
    private val errorTipContent by bindView<TextView>(R.id.tv_message_2)
    private val tvRefresh by bindView<TextView>(R.id.tv_refresh)
    private val errorRefresh by bindView<View>(R.id.ll_nodata_refresh)
    private val errorLyt by bindView<View>(R.id.ll_actvity_nodata)
    private val errorLoading by bindView<STLoadingView>(R.id.v_loading)

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_no_content, this, true)
    }

    fun setTipTitle(s: String?) {
        errorTipTitile.text = s
        // A null or empty title hides the title row instead of leaving a blank gap, while
        // setTipContent does no such check.
        errorTipTitile.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
    }

    fun setTipContent(msg: String) {
        errorTipContent.text = msg
    }

    fun setErrorRefreshVisible(visible: Boolean) {
        // The row is set to GONE rather than INVISIBLE, so a hidden row takes no space.
        errorRefresh.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The listener is set on the row view, which is separate from the label that setRefreshText
     * changes.
     */
    fun setOnRefreshClickListener(onClickListener: OnClickListener) {
        errorRefresh.setOnClickListener(onClickListener)
    }

    fun setErrorLoadingVisible(visible: Boolean) {
        errorLoading.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRefreshText(msg: String) {
        tvRefresh.text = msg
    }
}
