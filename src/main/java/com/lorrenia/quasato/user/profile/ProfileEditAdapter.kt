/*
 * Combines the profile sections into one adapter. It creates each section's item handler and
 * relays that handler's click and long-click callbacks to a single ProfileEditListener. All wiring
 * happens in init, so the adapter is complete once constructed. Every relay reads the outer
 * listener only when an event occurs, so the listener can be assigned after construction.
 */
package com.lorrenia.quasato.user.profile

import com.quavarex.lego.c_2
import com.lorrenia.common.component.DividerItemDelegate

class ProfileEditAdapter : c_2() {

    /**
     * Read at event time by each relay, so while it is null, section events are simply dropped.
     */
    var listener: ProfileEditListener? = null

    init {
        a(true)
        b(false)
        val avatarItem = AvatarItemDelegate()
        avatarItem.listener = object : AvatarItemDelegate.AvatarClickListener {
            override fun onAvatarClick() {
                listener?.onAvatarClick()
            }
        }
        val userInfo = UserInfoItemBinder()
        userInfo.listener = object : UserInfoItemBinder.UserInfoClickListener {
            override fun onItemClick(type: String, title: String, content: String) {
                listener?.onEditInfo(type, title, content)
            }
        }
        val education = EducationInfoItemDelegate()
        education.listener = object : EducationInfoItemDelegate.EducationInfoItemListener {
            // For education, a long click goes to onEducationClick and a plain click goes to
            // onItemTypeClick.
            override fun onItemLongClick(position: Int) {
                listener?.onEducationClick(position)
            }

            override fun onItemClick(position: Int) {
                listener?.onItemTypeClick(position)
            }

        }
        val career = CareerInfoAdapter()
        career.listener = object : CareerInfoAdapter.OnItemActionListener {
            // For career, a long click goes to onCareerEditClick and a plain click goes to
            // onCareerClick.
            override fun onItemLongClick(position: Int) {
                listener?.onCareerEditClick(position)
            }

            override fun onItemClick(position: Int) {
                listener?.onCareerClick(position)
            }

        }
        val plusInfo = PlusInfoAdapter()
        plusInfo.listener = object : PlusInfoAdapter.PlusInfoListener {
            override fun onTypeClick(type: String) {
                listener?.onInfoClick(type)
            }
        }
        val signature = SignatureAdapter()
        signature.listener = object : SignatureAdapter.SignatureListener {
            override fun onSignatureClick() {
                listener?.onSignatureClick()
            }

        }
        // Seven handlers are registered in this order; DividerItemDelegate is the only one with no
        // listener attached.
        a(DividerItemDelegate())
        a(avatarItem)
        a(userInfo)
        a(education)
        a(career)
        a(plusInfo)
        a(signature)
    }

    /**
     * One callback per user action across all sections; position values are whatever the section
     * handler passes on.
     */
    interface ProfileEditListener {

        fun onAvatarClick()

        fun onInfoClick(type: String)

        fun onEditInfo(type: String, title: String, content: String)

        fun onItemTypeClick(position: Int)

        fun onEducationClick(position: Int)

        fun onCareerClick(position: Int)

        fun onCareerEditClick(position: Int)

        fun onSignatureClick()

    }

}
