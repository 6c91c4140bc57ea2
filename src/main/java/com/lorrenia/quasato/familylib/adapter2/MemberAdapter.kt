/*
 * Binds family member rows through FamilyMemberViewHolder and sends taps either to profile pages
 * or to a MemberListener. A touch listener records where the finger last went down in one Point
 * shared by all rows, and that Point is handed to onLongPress and onDrop. showActions decides
 * which set of listeners a row gets, and it is also passed to each new holder.
 */
package com.lorrenia.quasato.familylib.adapter2

import android.graphics.Point
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import com.quavarex.lego.d_2
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.quasato.familyinterface.bean.FamilyMember
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.rank.FamilyMemberViewHolder

/**
 * 家族成员
 */
class MemberAdapter(private val listener: MemberListener, private val showActions: Boolean) : d_2<FamilyMemberViewHolder, MemberAdapter.MemberModel>() {
    /**
     * Created on first use and then reused. Listeners receive this same object, so one that keeps
     * it will see it change on the next touch down.
     */
    private val mFingerDownPoint: Point by lazy {
        Point()
    }

    override fun a(parent: ViewGroup): FamilyMemberViewHolder {
        return createMemberHolder(parent)
    }

    override fun a(holder: FamilyMemberViewHolder, model: MemberModel) {
        bindMember(holder, model)
    }

    private fun bindMember(holder: FamilyMemberViewHolder, model: MemberModel) {
        holder.bind(holder, model)
        holder.itemView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                mFingerDownPoint.x = event.rawX.toInt()
                mFingerDownPoint.y = event.rawY.toInt()
            }
            // Returning false leaves the event unconsumed, so click and long-click still fire.
            false
        }
        // In this mode no long-press listener is set here, and a tap on the whole row goes to
        // onDrop instead of opening the profile.
        if (showActions) {
            holder.imgCover.setOnClickListener{
                UrlRouter.openUrlForResult(it.context, DeepLinks.BUILDER.getProfileInfoUrl(model.member.user?.userID))
            }
            holder.itemView.setOnClickListener {
                listener.onDrop(model, mFingerDownPoint)
            }
        } else {
            holder.itemView.setOnLongClickListener {
                listener.onLongPress(model, mFingerDownPoint)
            }
            holder.itemView.setOnClickListener {
                UrlRouter.openUrlForResult(it.context, DeepLinks.BUILDER.getProfileInfoUrl(model.member.user?.userID))
            }
            holder.txtFollow.setOnClickListener {
                listener.onSelect(model)
            }
            holder.txtTitle.setOnClickListener {
                listener.onMore()
            }
        }
    }

    private fun createMemberHolder(parent: ViewGroup): FamilyMemberViewHolder {
        return FamilyMemberViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_family_members_item, parent, false), showActions)
    }

    class MemberModel(var member: FamilyMember) {
        /**
         * Taken from this MemberModel instance's hashCode, not from the wrapped member.
         */
        var key: String = hashCode().toString()
    }

    interface MemberListener {
        fun onMore()
        fun onSelect(model: MemberModel)
        fun onLongPress(model: MemberModel, point: Point):Boolean
        fun onDrop(model: MemberModel, point: Point)
    }

}
