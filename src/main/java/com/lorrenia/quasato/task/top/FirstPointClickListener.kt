/*
 * Forwards a click on the first weekly milestone icon to the adapter's listener: status 1 calls
 * onPointClick with the point, status 0 calls onAwardClick, and any other status does nothing.
 */
package com.lorrenia.quasato.task.top

import android.view.View
import com.lorrenia.quasato.task.bean.AwardsBean
import com.lorrenia.quasato.task.bean.PointsBean

class FirstPointClickListener(private val awards: AwardsBean, private val adapter: TaskTopAdapter, private val holder: TaskTopAdapter.TaskTopViewHolder, private val bean: PointsBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (bean.status == 1) adapter.listener?.onPointClick(bean)
        else if (bean.status == 0) adapter.listener?.onAwardClick(holder, awards)
    }
}
