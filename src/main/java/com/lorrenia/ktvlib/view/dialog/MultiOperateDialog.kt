/*
 * Lists the actions a user can take on a voice-room seat, shown as a vertical list inside a
 * translucent dialog. An entry point picks a fixed array of operation codes. The choice depends on
 * whether the seat is empty, held by the current user or held by someone else, and on
 * canOperateOn. showOperations turns each code into a labelled item, and some labels depend on the
 * room role and the seat status. Choosing an item forwards its code to the listener given at
 * construction and dismisses the dialog.
 */
package com.lorrenia.ktvlib.view.dialog

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.ktvlib.R
import com.lorrenia.ktvlib.adapter.MultiVideoOperateAdapter
import com.lorrenia.ktvlib.manager.RoomManager
import com.lorrenia.quasato.general.view.recyclerview.XRecyclerView
import com.lorrenia.quasato.ktv.bean.SeatInfo
import com.lorrenia.quasato.online.bean.KTVMemberRole
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.user.UserManager

class MultiOperateDialog(activity: Activity, private val seatView: OnOperateListener?) : BaseDialog(activity) {
    /**
     * Created on first use, which may be a showOperations call made before bindView attaches it to
     * the list.
     */
    private val mAdapter by lazy {
        MultiVideoOperateAdapter(activity)
    }

    private var recyclerView: XRecyclerView? = null

    override fun getStyleResId(): Int {
        return R.style.TranslucentDialog
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_multi_video_operate_dialog
    }

    override fun bindView(view: View) {
        // Wraps the caller's listener so that every selection also closes the dialog, even when
        // the caller's listener is null.
        mAdapter.setClickListener(object : OnOperateListener {
            override fun onOperateSelected(operateType:Int) {
                seatView?.onOperateSelected(operateType)
                dismiss()
            }
        })

        recyclerView = view.findViewById(R.id.multi_video_operate_recycler)
        recyclerView?.layoutManager = LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = mAdapter
        // Pull-to-refresh and load-more are both disabled, so the list only ever holds the items
        // set by showOperations.
        recyclerView?.setPullRefreshEnabled(false)
        recyclerView?.setLoadingMoreEnabled(false)
    }

    fun showSelfOperations(seatInfo: SeatInfo?) {
        // Does nothing for a null seat, an empty seat or a seat held by another user. Only the
        // current user's own seat gets selfSeatOperations.
        seatInfo ?: return
        if (seatInfo.userInfo == null) return
        val currendUid = seatInfo.userInfo?.uid
        if (isSelf(currendUid))
            showOperations(seatInfo, selfSeatOperations)
    }

    fun showSeatOperations(seatInfo: SeatInfo?) {
        // A seat with no occupant uid gets occupiedSeatOperations. An occupied seat whose id is
        // 100 goes to showSeatUserOperations, and any other occupied seat goes to
        // showUserOperations.
        if (seatInfo?.userInfo?.uid == null) {
            showOperations(seatInfo, occupiedSeatOperations)
        } else if (seatInfo?.seatItem?.seatId == 100) {
            showSeatUserOperations(seatInfo)
        } else {
            showUserOperations(seatInfo)
        }
    }

    private fun showUserOperations(seatInfo: SeatInfo?) {
        // Fetches the current user's info through the gateway, using 0 as the id when no user id
        // is stored. If canOperateOn is true the dialog gets adminOperations, otherwise
        // memberOperations.
        val user = SmGatewayManager.getInstance().getUserInfo(UserManager.getUserId()?.toLong() ?: 0, UserManager.getUserToken())
        if (canOperateOn(user, seatInfo?.userInfo))
            showOperations(seatInfo, adminOperations)
        else
            showOperations(seatInfo, memberOperations)
    }

    private fun showSeatUserOperations(seatInfo: SeatInfo?) {
        // Uses the same lookup as showUserOperations, but the fallback here is hostOperations.
        // That array holds the same two codes as adminOperations.
        val user = SmGatewayManager.getInstance().getUserInfo(UserManager.getUserId()?.toLong() ?: 0, UserManager.getUserToken())
        if (canOperateOn(user, seatInfo?.userInfo))
            showOperations(seatInfo, adminOperations)
        else
            showOperations(seatInfo, hostOperations)
    }


    private fun isSelf(owner: Long?): Boolean {
        // A missing stored id compares as 0, and a null owner never matches it.
        return owner == (UserManager.getUserId()?.toLong() ?: 0)
    }

    /**
     * Items follow the array's order and use the same codes. Unknown codes are skipped and
     * TAKE_SEAT can be dropped, so the list may be shorter than the array. The dialog is not
     * opened here.
     */
    fun showOperations(seatInfo: SeatInfo?, operations: IntArray) {
        val items = ArrayList<OperateItem>()
        operations.forEach {
            when (it) {
                INVITE -> {
                    items.add(OperateItem(ResourceUtils.getString(R.string.ktvlib_multi_operate_invite), INVITE))
                }
                SEND_GIFTS -> {
                    items.add(OperateItem(ResourceUtils.getString(R.string.ktvlib_multi_operate_send_gifts), SEND_GIFTS))
                }
                TAKE_SEAT -> {
                    // A founder never gets the take-seat item.
                    if (!RoomManager.getRoomData().isFounder())
                        items.add(OperateItem(ResourceUtils.getString(R.string.ktvlib_multi_operate_take_seat), TAKE_SEAT))
                }
                LEAVE -> {
                    // Founders and co-founders acting on another user's seat see the
                    // set-as-listener label. Everyone else, including those roles on their own
                    // seat, sees leave. Both items carry the LEAVE code.
                    if ((RoomManager.getRoomData().isFounder() || RoomManager.getRoomData().isCoFounder()) && !isSelf(seatInfo?.userInfo?.uid)) {
                        items.add(OperateItem(ResourceUtils.getString(R.string.ktvlib_multi_operate_set_as_listener), LEAVE))
                    } else {
                        items.add(OperateItem(ResourceUtils.getString(R.string.ktvlib_multi_operate_leave), LEAVE))
                    }
                }
                MUTE -> {
                    // A seat status of 1 switches the label to unmute. Any other status, or none,
                    // shows mute, and both items carry MUTE.
                    if (seatInfo?.seatItem?.seatStatus == 1) {
                        items.add(OperateItem(ResourceUtils.getString(R.string.ktvlib_multi_operate_unmute), MUTE))
                    } else {
                        items.add(OperateItem(ResourceUtils.getString(R.string.ktvlib_multi_operate_mute), MUTE))
                    }
                }
                LOCK_SEAT -> {
                    // A seat status of 2 switches the label to unlock. Any other status, or none,
                    // shows lock.
                    if (seatInfo?.seatItem?.seatStatus == 2) {
                        items.add(OperateItem(ResourceUtils.getString(R.string.ktvlib_multi_operate_unlock_seat), LOCK_SEAT))
                    } else {
                        items.add(OperateItem(ResourceUtils.getString(R.string.ktvlib_multi_operate_lock_seat), LOCK_SEAT))
                    }
                }
                CANCEL -> {
                    items.add(OperateItem(ResourceUtils.getString(R.string.ktvlib_multi_operate_cancel), CANCEL))
                }
                PROFILE -> {
                    items.add(OperateItem(ResourceUtils.getString(R.string.ktvlib_multi_operate_user_profile), PROFILE))
                }
            }
        }
        mAdapter.setItems(items)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    /**
     * The codes are plain ints sent back through OnOperateListener. The arrays below fix both
     * which actions appear and the order they appear in.
     */
    companion object OperatePermissionChecker{
        const val INVITE = 6
        const val PROFILE = 7
        const val MUTE = 3
        const val LOCK_SEAT = 4
        const val LEAVE = 2
        const val TAKE_SEAT = 1
        const val SEND_GIFTS = 0
        const val CANCEL = 5

        private val freeSeatOperations = intArrayOf(TAKE_SEAT, SEND_GIFTS, CANCEL)
        private val selfSeatOperations = intArrayOf(SEND_GIFTS, LEAVE, CANCEL)
        private val occupiedSeatOperations = intArrayOf(TAKE_SEAT, LOCK_SEAT, INVITE, CANCEL)
        private val hostOperations = intArrayOf(SEND_GIFTS, CANCEL)
        private val adminOperations = intArrayOf(SEND_GIFTS,  CANCEL)
        private val memberOperations = intArrayOf(PROFILE, SEND_GIFTS, MUTE, LOCK_SEAT, LEAVE, CANCEL)

        /**
         * Chooses between the admin list and the fallback list. Matching uids return false, and
         * this includes the case where both are null. The first of the user's roles that is
         * Founder, CoFounder or Admin decides the result. Founder gives false. CoFounder gives
         * true only if the other user is a founder or co-founder. Admin gives true if the other
         * user has any of those three roles. A user with none of these roles, or with no roles at
         * all, gets true. For example, an Admin acting on a plain member gets false.
         */
        @JvmStatic
        fun canOperateOn(user: UserInfo?, other: UserInfo?): Boolean {
            if (user?.uid == other?.uid) return false
            user?.roles?.forEach {
                when (it) {
                    KTVMemberRole.Founder.id -> return false
                    KTVMemberRole.CoFounder.id -> return containsRole(other?.roles, KTVMemberRole.Founder.id) ||
                            containsRole(other?.roles, KTVMemberRole.CoFounder.id)
                    KTVMemberRole.Admin.id -> return containsRole(other?.roles, KTVMemberRole.Founder.id) ||
                            containsRole(other?.roles, KTVMemberRole.CoFounder.id) ||
                            containsRole(other?.roles, KTVMemberRole.Admin.id)
                }
            }
            return true
        }

        private fun containsRole(roles: List<Int?>?, role: Int?): Boolean {
            // A null list counts as not containing the role.
            return roles?.contains(role) ?: false
        }
    }

    /**
     * With its defaults this is an unlabeled CANCEL item.
     */
    class OperateItem(val showInfo: String = "", val operateType:Int = CANCEL)

    interface OnOperateListener{
        fun onOperateSelected(operateItem:Int)
    }

}
