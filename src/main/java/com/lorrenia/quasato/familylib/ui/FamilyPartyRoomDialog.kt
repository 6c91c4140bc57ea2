/*
 * Shows a group chat's party rooms in a dialog pinned to the bottom of the screen and stretched to
 * full width. show passes the group id through the arguments into the presenter, which loads the
 * rooms. The presenter then drives the view callbacks, and these switch between the loading view,
 * the no-content panel and the room list. The list adapter has three room components: one room
 * gets the single layout, any other count gets the list layout, and both empty and failed loads
 * show a create-party placeholder. Tapping a room logs the click, opens its deeplink and closes
 * the dialog.
 */
package com.lorrenia.quasato.familylib.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.NoContentView
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.fragment.mvp.MvpFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.familylib.R
import com.lorrenia.quasato.familylib.adapter2.EmptyRoomAdapter
import com.lorrenia.quasato.familylib.adapter2.NormalRoomAdapter
import com.lorrenia.quasato.familylib.adapter2.RoomAdapter
import com.lorrenia.quasato.familylib.adapter2.SingleRoomAdapter
import com.lorrenia.quasato.familylib.bean.GroupChatPartyRoomBean
import com.lorrenia.quasato.familylib.presenter.GroupChatPartyPresenter
import com.lorrenia.quasato.familylib.presenter.GroupChatPartyView
import com.quavarex.lego.LegoAdapter

class FamilyPartyRoomDialog : MvpFragment<GroupChatPartyPresenter, GroupChatPartyView>(), RoomAdapter.OnRoomClickListener, GroupChatPartyView {

    private lateinit var roomsContainer: RelativeLayout
    private lateinit var rccRooms: RecyclerView
    private lateinit var noContentView: NoContentView
    private lateinit var loadingView: STLoadingView
    private lateinit var close: ImageView
    /**
     * Stays empty when the dialog is opened without a "group_id" argument.
     */
    private var groupId: String = ""

    private val adapter = LegoAdapter()

    override fun createPresenter(): GroupChatPartyPresenter {
        return GroupChatPartyPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Null-safe calls: when no dialog window is present, these styling steps are skipped.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setWindowAnimations(R.style.FragmentDialogAlphaAnimation)
        return inflater.inflate(R.layout.dialog_family_party_room, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        groupId = arguments?.getString("group_id") ?: ""
        roomsContainer = view.findViewById(R.id.grp_rooms)
        rccRooms = view.findViewById(R.id.family_rcc_rooms)
        noContentView = view.findViewById(R.id.no_content_view)
        loadingView = view.findViewById(R.id.loading_view)
        close = view.findViewById(R.id.close)

        close.setOnClickListener {
            dismiss()
        }
        // Lets a tap outside the panel cancel the dialog, in addition to the close button.
        dialog?.setCanceledOnTouchOutside(true)
        // roomId is assigned first so it is already in place when loading starts.
        presenter.roomId = groupId
        presenter.loadGroupChatPartyRoom()
        // One component per room layout: single room, room list and empty placeholder
        adapter.a(SingleRoomAdapter(this))
        adapter.a(NormalRoomAdapter(this))
        adapter.a(EmptyRoomAdapter(this))
        rccRooms.adapter = adapter

    }

    override fun onStart() {
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        // Bottom gravity plus screen width and wrapped height make the dialog a full-width panel
        // at the bottom, set before super.onStart shows it.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setLayout(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
        super.onStart()
    }

    /**
     * Hides the other two views; hideLoading clears only the spinner, so the next show callback
     * decides what appears.
     */
    override fun showLoading() {
        loadingView.visibility = View.VISIBLE
        noContentView.visibility = View.GONE
        rccRooms.visibility = View.GONE
    }

    override fun hideLoading() {
        loadingView.visibility = View.GONE
    }

    override fun showNetworkError() {
        rccRooms.visibility = View.GONE
        noContentView.visibility = View.VISIBLE
        noContentView.hideLogo()
        noContentView.showError(ResourceUtils.getString(R.string.network_error), null)
        noContentView.setButtonContent(ResourceUtils.getString(R.string.common_reload))
        // The reload button runs the same load again, so its result comes back through these same
        // callbacks.
        noContentView.setListener(object : QuasaToButton.ClickListener {
            override fun onClick(view: View) {
                presenter.loadGroupChatPartyRoom()
            }
        })
    }

    /**
     * A failed load gets the same create-party placeholder as showEmpty rather than the network
     * error panel.
     */
    override fun showError(string: String?) {
        rccRooms.visibility = View.VISIBLE
        noContentView.visibility = View.GONE
        adapter.b(listOf(EmptyRoomAdapter.EmptyRoomModel("-1", "imy://parties/create")))
    }

    override fun showRoom(model: GroupChatPartyRoomBean) {
        rccRooms.visibility = View.VISIBLE
        noContentView.visibility = View.GONE
        val items = model.items
        // Exactly one item uses SingleRoomModel; 0 or 3 items use NormalRoomModel, and null items
        // pass a null list.
        if (items != null && items.size == 1) {
            adapter.b(items.map { SingleRoomAdapter.SingleRoomModel(it) })
        } else {
            adapter.b(items?.map { NormalRoomAdapter.NormalRoomModel(it) })
        }
    }

    override fun showEmpty() {
        rccRooms.visibility = View.VISIBLE
        noContentView.visibility = View.GONE
        adapter.b(listOf(EmptyRoomAdapter.EmptyRoomModel("-1", "imy://parties/create")))
    }

    override fun onRoomClick(id: String?, deeplink: String?) {
        val params: MutableMap<String, Any> = ArrayMap()
        // A null room id is logged as an empty string.
        params["room_id"] = id ?: ""
        EventLogger.getInstance().logClick("chat_conversation_party", "party_room", null, params)
        UrlRouter.open(context, deeplink)
        // Dismisses after routing, so the dialog is closed once the room's deeplink has been
        // opened.
        dismiss()
    }

    companion object Factory {
        fun create() = FamilyPartyRoomDialog()
        /**
         * Tags the dialog with its simple class name; showAllowingStateLoss lets it be shown even
         * after the host's state is saved.
         */
        fun show(supportFragmentManager: FragmentManager, groupId: String) {
            create().also { roomDialog ->
                roomDialog.arguments = Bundle().apply {
                    putString("group_id", groupId)
                }
            }.showAllowingStateLoss(supportFragmentManager, FamilyPartyRoomDialog::class.java.simpleName)
        }
    }

}
