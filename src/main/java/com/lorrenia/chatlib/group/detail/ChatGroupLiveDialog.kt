/*
 * Shows ChatGroupLiveFragment inside a transparent dialog that sits at the bottom of the screen at
 * full width. The family id passes from show() through the dialog's arguments to the child
 * fragment's arguments. The dialog registers itself as the fragment's LiveStartListener and
 * dismisses itself when a live starts. The companion also holds liveType, groupId and liveActive
 * as static state, which every instance shares and which stays set after a dialog is dismissed.
 */
package com.lorrenia.chatlib.group.detail

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lorrenia.chatlib.R
import com.lorrenia.framework.utils.ext.showAllowingStateLoss

class ChatGroupLiveDialog : DialogFragment(), ChatGroupLiveFragment.LiveStartListener {
    companion object {
        /**
         * Companion fields have one copy for the whole process; nothing in this class resets them
         * or reads them apart from the getters.
         */
        private var liveType: Int? = null
        private var groupId: String? = null
        private var liveActive: Boolean = false

        fun setLiveType(type: Int?) {
            liveType = type
        }

        fun setGroupId(id: String?) {
            groupId = id
        }

        fun setLiveActive(active: Boolean) {
            liveActive = active
        }

        fun getLiveType(): Int? {
            return liveType
        }

        fun getGroupId(): String? {
            return groupId
        }

        fun isLiveActive(): Boolean {
            return liveActive
        }

        fun newInstance(): ChatGroupLiveDialog {
            return ChatGroupLiveDialog()
        }

        /**
         * Puts familyId under "family_id", where onCreate reads it, and uses the class's simple
         * name as the fragment tag.
         */
        fun show(supportFragmentManager: FragmentManager, familyId: String) {
            newInstance().let {
                it.arguments = Bundle().apply {
                    putString("family_id", familyId)
                }
                it.showAllowingStateLoss(
                    supportFragmentManager,
                    ChatGroupLiveDialog::class.java.simpleName
                )
            }
        }
    }

    private var familyId: String? = null
    private lateinit var chatGroupLiveDialogFragment: ChatGroupLiveFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when the dialog was created with newInstance() and no arguments; that null is
        // then forwarded to the child fragment.
        familyId = arguments?.getString("family_id")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window styling is applied here, before the layout is returned, so the inflated layout
        // draws over a transparent window background with the alpha animation.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setWindowAnimations(R.style.FragmentDialogAlphaAnimation)
        return inflater.inflate(R.layout.fragment_dialog_chat_group_live, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new child fragment is created on each view creation; replace() puts it in the
        // stb_new_entrance container, so a recreated view does not stack a second copy.
        chatGroupLiveDialogFragment = ChatGroupLiveFragment().apply {
            arguments = Bundle().apply {
                putString("family_id", familyId)
            }
        }
        childFragmentManager.beginTransaction().let {
            it.replace(R.id.stb_new_entrance, chatGroupLiveDialogFragment)
            it.commit()
        }
        // The listener is set directly on the fragment object, so it takes effect even though
        // commit() runs the transaction later.
        chatGroupLiveDialogFragment.setLiveStartListener(this)
    }

    /**
     * The layout is set before super.onStart(), which shows the dialog window, so the window
     * appears bottom-anchored at the display's width with a height that wraps its content.
     */
    override fun onStart() {
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setLayout(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
        super.onStart()
    }

    /**
     * Called by the child fragment when a live starts; closes the whole dialog.
     */
    override fun onLiveStart() {
        dismiss()
    }
}
