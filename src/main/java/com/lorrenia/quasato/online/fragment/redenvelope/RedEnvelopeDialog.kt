package com.lorrenia.quasato.online.fragment.redenvelope

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.quasato.online.bean.RpEnvelopConfigResponse
import com.lorrenia.quasato.online.bean.RpResponseBean
import com.lorrenia.quasato.online.bean.RpSendRequest
import com.lorrenia.quasato.online.grabrp.SelectUserAdapter
import com.lorrenia.quasato.online.network.OnlineApiClient
import com.lorrenia.quasato.online.smgateway.bean.UserInfo
import com.lorrenia.quasato.onlinelib.R

/**
 * A room's red packet, sent: the dialog lists the users whom the room offers (a multi-voice room's
 * seated users, a live's host); the user picked gets the room's red packet (the red envelope of the
 * room's config) on the server, and the dialog closes; a refusal shows the server's message.
 */
class RedEnvelopeDialog : DialogFragment(), SelectUserAdapter.OnUserSelectListener {

    private var send: ApiSubscriber<RpResponseBean>? = null
    private var result: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_red_envelope_grab, container, false)
        result = view.findViewById<TextView>(R.id.rp_grab_result).apply { setText(R.string.rp_send_pick) }
        val users = view.findViewById<RecyclerView>(R.id.rp_grab_users)
        users.layoutManager = LinearLayoutManager(context)
        users.adapter = SelectUserAdapter(requireContext(), requireArguments().getParcelableArrayList<UserInfo>(KEY_USERS), this)
        view.findViewById<View>(R.id.rp_grab_close).setOnClickListener { dismissAllowingStateLoss() }
        return view
    }

    override fun onUserSelected(user: UserInfo?) {
        if (user == null || send != null) {
            return
        }
        val args = requireArguments()
        val request = RpSendRequest(args.getLong(KEY_ID), args.getString(KEY_ROOM), args.getInt(KEY_TYPE), user.uid, args.getBoolean(KEY_BARRAGE))
        send = object : ApiSubscriber<RpResponseBean>() {
            override fun onData(model: RpResponseBean) {
                dismissAllowingStateLoss()
            }

            override fun showError(errorCode: Int, error: String) {
                send = null
                result?.text = error
            }

            override fun onNetworkError() {
                send = null
                result?.setText(R.string.rp_grab_network_error)
            }

            override fun onFinish() {
            }
        }
        OnlineApiClient.sendRedPacket(request, send!!)
    }

    override fun onDestroyView() {
        send?.dispose()
        result = null
        super.onDestroyView()
    }

    companion object {
        private const val KEY_ID = "red_envelope_id"
        private const val KEY_ROOM = "room_id"
        private const val KEY_TYPE = "type"
        private const val KEY_USERS = "users"
        private const val KEY_BARRAGE = "barrage"

        /**
         * Offers the room's red packet (config's; none without a config) to users in the dialog:
         * room roomId of kind type (1 a live room, 2 a party room); barrage: whether the room shows
         * the sending on its danmaku layer.
         */
        @JvmStatic
        @JvmOverloads
        fun show(fragmentManager: FragmentManager, config: RpEnvelopConfigResponse?, barrage: Boolean, users: ArrayList<UserInfo?>, roomId: String, type: Int = 2) {
            if (config == null || fragmentManager.isStateSaved) {
                return
            }
            val dialog = RedEnvelopeDialog()
            dialog.arguments = Bundle().apply {
                putLong(KEY_ID, config.red_envelope_id)
                putString(KEY_ROOM, roomId)
                putInt(KEY_TYPE, type)
                putParcelableArrayList(KEY_USERS, ArrayList(users.filterNotNull()))
                putBoolean(KEY_BARRAGE, barrage)
            }
            dialog.show(fragmentManager, "RedEnvelopeDialog")
        }
    }
}
