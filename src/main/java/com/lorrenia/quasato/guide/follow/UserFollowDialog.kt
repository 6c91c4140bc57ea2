/*
 * Shows a dialog-style follow prompt with up to three user avatars and a cancel and an open
 * button. Arguments set by newInstance are read in onCreate, and onViewCreated uses them to fill
 * the avatars. Opening starts playback of the current play list from its first item, logs a click
 * and dismisses. A show event is logged each time the view is created, tagged with whether the
 * prompt came from a deeplink.
 */
package com.lorrenia.quasato.guide.follow

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.log.model.LogRecordBean
import com.lorrenia.framework.state.StateManager
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.quasato.R
import com.lorrenia.quasato.player.PlayerConfig
import com.lorrenia.quasato.player.PlayerFacade
import com.lorrenia.quasato.player.playlist.PlayDataManager

class UserFollowDialog : BaseFragment() {
    private lateinit var civUserAvatarOne: ImageView
    private lateinit var civUserAvatarTwo: ImageView
    private lateinit var civUserAvatarThree: ImageView
    private lateinit var cancelBtn: TextView
    private lateinit var okBtn: TextView
    /**
     * Null when there are no arguments or no portrait entry; only the first three entries are ever
     * shown.
     */
    private var portraitList: ArrayList<String>? = null
    /**
     * Defaults to false and only changes the show event's reason.
     */
    private var isDeeplink = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here rather than in onViewCreated so both fields are set before any view is built.
        arguments?.let {
            portraitList = it.getStringArrayList(PARAM_PORTRAITS)
            isDeeplink = it.getBoolean(PARAM_DEEPLINK, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the window background so only the inflated layout is drawn; when there is no
        // dialog this does nothing.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(
            R.layout.fragment_user_follow_dialog,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        civUserAvatarOne = view.findViewById(R.id.civ_user_avatar1)
        civUserAvatarTwo = view.findViewById(R.id.civ_user_avatar2)
        civUserAvatarThree = view.findViewById(R.id.civ_user_avatar3)
        // Each avatar becomes visible only if the list reaches its index. For example, a list of
        // two shows the first and second avatars, and the third keeps its layout visibility. A
        // failed load falls back to the same placeholder used while loading.
        portraitList?.let { portraitList ->
            if (portraitList.size > 0) {
                ImageLoader2.with(civUserAvatarOne)
                    .load(portraitList[0])
                    .placeholder(R.drawable.singer_place_holder)
                    .error(R.drawable.singer_place_holder)
                    .into(civUserAvatarOne)
                civUserAvatarOne.visibility = View.VISIBLE
            }
            if (portraitList.size > 1) {
                ImageLoader2.with(civUserAvatarTwo)
                    .load(portraitList[1])
                    .placeholder(R.drawable.singer_place_holder)
                    .error(R.drawable.singer_place_holder)
                    .into(civUserAvatarTwo)
                civUserAvatarTwo.visibility = View.VISIBLE
            }
            if (portraitList.size > 2) {
                ImageLoader2.with(civUserAvatarThree)
                    .load(portraitList[2])
                    .placeholder(R.drawable.singer_place_holder)
                    .error(R.drawable.singer_place_holder)
                    .into(civUserAvatarThree)
                civUserAvatarThree.visibility = View.VISIBLE
            }
        }
        cancelBtn = view.findViewById(R.id.cancel_button)
        okBtn = view.findViewById(R.id.ok_button)
        cancelBtn.setOnClickListener { dismiss() }
        // Playback starts before the click is logged and the dialog dismissed. The play list comes
        // from PlayDataManager and starts at index 0, with a config built from a "player_list" log
        // record.
        okBtn.setOnClickListener {
            val config =
                PlayerConfig.createFromLogRecord(LogRecordBean("player_list", "", 0))
            PlayerFacade.playPlayerList(PlayDataManager.getMediaList(), 0, config, null)
            EventLogger.getInstance().logClick(
                "float_guide",
                "open",
                StateManager.getInstance().pageSource,
                mutableMapOf<String, Any?>()
            )
            dismiss()
        }
        // Runs on every view creation, so a recreated view logs another show event.
        EventLogger.getInstance().logShow(
            "float_guide",
            "",
            StateManager.getInstance().pageSource,
            mutableMapOf<String, Any?>(
                "reason" to if (!isDeeplink) "default" else "deeplink"
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val PARAM_PORTRAITS = "key_portraits"
        const val PARAM_DEEPLINK = "key_deeplink_open"

        /**
         * Puts the portraits and the deeplink flag into the arguments bundle that onCreate later
         * reads.
         */
        fun newInstance(portraits: ArrayList<String>, isDeep: Boolean): UserFollowDialog {
            val fragment = UserFollowDialog()
            val args = Bundle()
            args.putStringArrayList(PARAM_PORTRAITS, portraits)
            args.putBoolean(PARAM_DEEPLINK, isDeep)
            fragment.arguments = args
            return fragment
        }
    }
}
