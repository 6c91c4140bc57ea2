/*
 * Hosts a title layout and a content layout inside one shared container screen, and maps the
 * presenter's view callbacks onto the ContentContainer's loading, content, empty and error states.
 * onCreate sets the container layout, runs setupViews to fill both slots, then calls the
 * presenter's onRetryClick to start the first load. Tapping the warning view returns control to
 * the presenter through onRetryViewClick. A progress dialog is created on first use, shown and
 * dismissed on the UI thread, and dismissed again in onDestroy.
 */
package com.lorrenia.common.view.container

import android.os.Bundle
import android.view.View
import com.lorrenia.common.R
import com.lorrenia.common.view.STProgress
import com.lorrenia.common.view.loading2.RetryContract
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import android.view.ViewGroup
import com.lorrenia.common.view.ContentContainer

abstract class BaseContainerActivity<P : RetryContract.RetryPresenter<V>, V : RetryContract.View2> :
    BaseMvpActivity<P, V>(), RetryContract.View2 {
    open fun setupViews() {
        // With a null parent, the root layout_* attributes of the inflated layout are not applied,
        // so addView gives it default layout params.
        titleHolder.addView(layoutInflater.inflate(getTitleLayoutRes(), null))
        contentcontainer_content.addView(layoutInflater.inflate(getContentLayoutRes(), null))
        contentContainer.setWarningClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                this@BaseContainerActivity.presenter.onRetryViewClick(contentContainer)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setupViews, because the holder getters call findViewById and find
        // nothing until this layout is set.
        this.setContentView(R.layout.container_activity)
        this.setupViews()
        this.presenter.onRetryClick()
    }

    abstract fun getContentLayoutRes(): Int
    abstract fun getTitleLayoutRes(): Int
    override fun showLoading() {
        contentContainer.showLoading()
    }

    override fun hideLoading() {
        // Ending the loading state always switches to the content view, even when there is no
        // data.
        contentContainer.showContent()
    }

    override fun showEmptyView() {
        contentContainer.showEmpty()
    }

    override fun showErrorView() {
        contentContainer.showError()
    }

    override fun showMessage(msg: String) {
        // Messages are shown as the empty view's text, so they replace the content until another
        // state is chosen.
        contentContainer.setEmptyViewMsg(msg)
        contentContainer.showEmpty()
    }

    override fun showProgress() {
        runOnUiThread {
            this.progress.show(false, true)
        }
    }

    override fun hideProgress() {
        runOnUiThread {
            this.progress.dismiss()
        }
    }

    override fun onDestroy() {
        // onDestroy runs on the UI thread, so runOnUiThread dismisses the dialog at once, before
        // the window is torn down.
        hideProgress()
        super.onDestroy()
    }

    private val progress by lazy { STProgress(this) }
    /**
     * Each access looks the view up again, because these getters cache nothing.
     */
    private val titleHolder get() = findViewById<ViewGroup>(R.id.titleHolder)
    private val contentcontainer_content get() = findViewById<ViewGroup>(R.id.contentcontainer_content)
    private val contentContainer get() = findViewById<ContentContainer>(R.id.contentContainer)
}
