package com.lorrenia.quasato.online.fragment.redpacket

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.online.bean.RpGrabRequest
import com.lorrenia.quasato.online.bean.RpGrabResponseBean
import com.lorrenia.quasato.online.grabrp.GrabRpUserAdapter
import com.lorrenia.quasato.online.network.OnlineApiClient
import com.lorrenia.quasato.onlinelib.R
import com.lorrenia.quasato.user.UserManager

/**
 * A room's red packet, grabbed: the dialog asks the server for the signed-in user's share of the
 * packet and shows the gold that the user got and who grabbed how much (the luckiest marked); a
 * refusal (grabbed already, none left) shows the server's message instead. The room hears when it
 * closes (onClosed).
 */
class RedEnvelopeGrabDialog : DialogFragment() {

    private var onClosed: (() -> Unit)? = null
    private var grab: ApiSubscriber<RpGrabResponseBean>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_red_envelope_grab, container, false)
        val result = view.findViewById<TextView>(R.id.rp_grab_result)
        val users = view.findViewById<RecyclerView>(R.id.rp_grab_users)
        users.layoutManager = LinearLayoutManager(context)
        view.findViewById<View>(R.id.rp_grab_close).setOnClickListener { dismissAllowingStateLoss() }
        val args = requireArguments()
        val request = RpGrabRequest(args.getLong(KEY_ID), args.getString(KEY_ROOM), args.getInt(KEY_TYPE))
        grab = object : ApiSubscriber<RpGrabResponseBean>() {
            override fun onData(model: RpGrabResponseBean) {
                val grabs = model.data?.userList
                val mine = grabs?.firstOrNull { it.user_info?.userID == UserManager.getCurrentUserId() }
                result.text = getString(R.string.rp_grab_got, mine?.gold ?: 0)
                users.adapter = GrabRpUserAdapter(context, grabs)
            }

            override fun showError(errorCode: Int, error: String) {
                result.text = error
            }

            override fun onNetworkError() {
                result.setText(R.string.rp_grab_network_error)
            }

            override fun onFinish() {
            }
        }
        OnlineApiClient.grabRedPacket(request, grab!!)
        return view
    }

    override fun onDestroyView() {
        grab?.dispose()
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClosed?.invoke()
    }

    companion object {
        private const val KEY_ID = "red_envelope_id"
        private const val KEY_ROOM = "room_id"
        private const val KEY_TYPE = "type"

        /**
         * Grabs red packet redEnvelopeId of room roomId (type 1: a live room, 2: a party room) in
         * the dialog; onClosed runs when the dialog closes.
         */
        @JvmStatic
        fun show(activity: FragmentActivity, redEnvelopeId: Long, roomId: String, type: Int, onClosed: () -> Unit) {
            val dialog = RedEnvelopeGrabDialog()
            dialog.arguments = Bundle().apply {
                putLong(KEY_ID, redEnvelopeId)
                putString(KEY_ROOM, roomId)
                putInt(KEY_TYPE, type)
            }
            dialog.onClosed = onClosed
            dialog.show(activity.supportFragmentManager, "RedEnvelopeGrabDialog")
        }
    }
}
