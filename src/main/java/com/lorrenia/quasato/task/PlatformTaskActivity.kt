package com.lorrenia.quasato.task

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.task.bean.AwardsBean
import com.lorrenia.quasato.task.bean.DataBean
import com.lorrenia.quasato.task.bean.PointsBean
import com.lorrenia.quasato.task.c.PlatformTaskPresenter
import com.lorrenia.quasato.task.c.TaskView
import com.lorrenia.quasato.task.top.TaskTopAdapter
import com.quavarex.lego.LegoAdapter

/**
 * The daily tasks page (imy://platformtasks, which the gift panels open when the user lacks coins): the user's points
 * of the day and the week toward their award boxes, a reached box opened on a tap, and the tasks that earn points,
 * each with a button to its page.
 */
class PlatformTaskActivity : BaseMvpActivity<PlatformTaskPresenter, TaskView>(), TaskView, TaskTopAdapter.TaskTopListener {

    private val adapter = LegoAdapter()

    override fun createPresenter(): PlatformTaskPresenter = PlatformTaskPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_platform_task)
        // the tasks' rows first: the header's component takes any model
        adapter.register(TaskItemAdapter())
        adapter.register(TaskTopAdapter().also { it.listener = this })
        findViewById<RecyclerView>(R.id.rv_tasks).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        presenter.requestTasks(emptyMap())
    }

    override fun showTips(tips: String) {
        findViewById<TextView>(R.id.txt_task_tips).text = tips
    }

    override fun showAwards(awards: AwardsBean) {
        AlertDialog.Builder(this).setMessage(awards.title).setPositiveButton(android.R.string.ok, null).show()
    }

    override fun showErrorMessage(msg: String) {
        showToast(msg)
    }

    override fun showTaskList(list: List<*>, dataBean: DataBean) {
        adapter.b(listOf<Any?>(dataBean) + list)
    }

    override fun onPointClick(point: PointsBean) {
        presenter.receiveAward(point)
    }

    override fun onAwardClick(holder: TaskTopAdapter.TaskTopViewHolder, awards: AwardsBean) {
        showAwards(awards)
    }
}
