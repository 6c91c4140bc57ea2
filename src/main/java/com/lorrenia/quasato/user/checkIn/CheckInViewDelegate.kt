/*
 * Binds the single check-in row, which hands the award list, checked state and a click listener to
 * a CheckInAwardView.
 */
package com.lorrenia.quasato.user.checkIn

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.d_2
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.model.CheckInAwardModel
import com.lorrenia.quasato.user.view.CheckInAwardView

class CheckInViewDelegate : d_2<CheckInViewDelegate.CheckInViewHolder, CheckInViewDelegate.CheckInViewModel>() {

    private var checkInListener: QuasaToButton.ClickListener? = null

    override fun a(parent: ViewGroup): CheckInViewHolder {
        return createViewHolder(parent)
    }

    /**
     * Takes effect only for rows bound afterwards.
     */
    fun setCheckInListener(listener: QuasaToButton.ClickListener?) {
        checkInListener = listener
    }

    override fun a(holder: CheckInViewHolder, model: CheckInViewModel) {
        // A null awardList leaves the view's previous award data in place.
        model.awardList?.let { list ->
            holder.mCheckInView.setAwardData(model.haveChecked, model.position, list)
        }
        // The button is disabled once today's check-in is done.
        holder.mCheckInView.setButtonEnable(!model.haveChecked)
        // A null listener is not pushed, so clearing it does not remove one already set on the
        // view.
        checkInListener?.let { holder.mCheckInView.setCheckInListener(it) }
    }

    fun createViewHolder(viewGroup: ViewGroup): CheckInViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.user_item_check_in_view, viewGroup, false)
        return CheckInViewHolder(view)
    }

    /**
     * position is passed straight to setAwardData together with haveChecked.
     */
    class CheckInViewModel {
        var position: Int = 0
        var awardList: ArrayList<CheckInAwardModel>? = null
        var haveChecked: Boolean = false
    }

    class CheckInViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mCheckInView: CheckInAwardView by bindView((R.id.view_check_in))
    }

}
