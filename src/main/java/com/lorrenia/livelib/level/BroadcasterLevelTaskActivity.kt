/*
 * onCreate builds a LiveLevelTaskPresenter for the uid extra and starts it, and onDestroy stops
 * it. Each showTask clears taskList and inflates one row per task, with a title, a description, a
 * progress bar and a count. showLoading and hideLoading only toggle emptyTip.
 */
package com.lorrenia.livelib.level

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.livelib.R
import com.lorrenia.livelib.bean.LiveLevelTaskBean
import com.lorrenia.livelib.contract.LiveTaskContract
import com.lorrenia.livelib.presenter.LiveLevelTaskPresenter

/** The tasks that open a host's broadcaster level (the user of the "uid" extra), each with its progress. */
class BroadcasterLevelTaskActivity : BaseActivity(), LiveTaskContract.View2<LiveLevelTaskBean> {

    private val taskList: LinearLayout by bindView(R.id.ll_live_level_tasks)
    private val emptyTip: TextView by bindView(R.id.tv_live_level_empty)
    private lateinit var presenter: LiveLevelTaskPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_activity_broadcaster_level_task)
        findViewById<View>(R.id.imb_backward).setOnClickListener { finish() }
        // A missing uid extra gives 0, which is passed on as it is.
        presenter = LiveLevelTaskPresenter(this, intent.getLongExtra("uid", 0L))
        presenter.start()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    override fun showTask(bean: LiveLevelTaskBean) {
        emptyTip.visibility = View.GONE
        // Cleared first, so a second answer replaces the rows instead of adding to them.
        taskList.removeAllViews()
        val inflater = LayoutInflater.from(this)
        // Null data or a null task list leaves the list empty, and the tip stays hidden.
        bean.data?.levelTasks?.forEach { task ->
            val row = inflater.inflate(R.layout.live_item_level_task, taskList, false)
            row.findViewById<TextView>(R.id.tv_task_title).text = task.title
            row.findViewById<TextView>(R.id.tv_task_description).text = task.description
            row.findViewById<ProgressBar>(R.id.pb_task_progress).apply {
                // target is the bar's max and progress its fill: 3 of 5 done fills 60 percent.
                max = task.target
                progress = task.progress
            }
            // Uses the level page's experience format, with progress and target as its two
            // numbers.
            row.findViewById<TextView>(R.id.tv_task_progress).text = getString(R.string.live_level_experience, task.progress, task.target)
            taskList.addView(row)
        }
    }

    /** The tasks could not be had: the page says so. */
    override fun showLoading() {
        emptyTip.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        emptyTip.visibility = View.GONE
    }

    override fun setPresenter(presenter: LiveTaskContract.Presenter?) {}
}
