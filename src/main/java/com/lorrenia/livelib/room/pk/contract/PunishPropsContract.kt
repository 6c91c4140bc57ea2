package com.lorrenia.livelib.room.pk.contract

import com.lorrenia.framework.fragment.mvp.BasePresenter
import com.lorrenia.framework.fragment.mvp.MvpView
import com.lorrenia.livelib.bean.LivePkPunishPropsBean
import com.lorrenia.quasato.general.props.model.Props

/**
 * A PK's punishment panel: the presenter loads the stickers that the hosts may choose and those
 * they chose; the panel shows them.
 */
interface PunishPropsContract {
    interface PunishChoiceView : MvpView {
        fun showPunishProps(data: LivePkPunishPropsBean)

        fun showPropsList(list: List<Props>?)

        fun showMessage(message: String?)
    }

    abstract class PunishPropsPresenter : BasePresenter<PunishChoiceView>() {
        override fun getViewClass(): Class<*> {
            return PunishChoiceView::class.java
        }

        /**
         * The panel of the PK [pkId]; it arrives through showPunishProps, a failure through
         * showMessage.
         */
        abstract fun loadPunishProps(pkId: String)
    }
}
