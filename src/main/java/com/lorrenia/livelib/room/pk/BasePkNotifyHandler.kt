/*
 * Routes incremental PK notifications by numeric type: 5, 6 and 7 go straight to the listener, 9
 * goes to the subclass's onPkMatch after a pkId check, and any other type is ignored here. After
 * onPkDetach clears the listener, the listener calls become no-ops.
 */
package com.lorrenia.livelib.room.pk

import android.text.TextUtils
import com.lorrenia.livelib.bean.PkNotifyBean

/**
 * pk增量更新处理
 */
abstract class BasePkNotifyHandler(private var listener: PkEventListener?) : PkNotifyListener {

    protected fun getListener() = listener

    override fun onPkNotify(notifyBean: PkNotifyBean) {
        when (notifyBean.type) {
            5 -> {
                listener?.onPkScoreUpdate(notifyBean)
            }
            6 -> {
                listener?.onPkPunishment(notifyBean)
            }
            7 -> {
                listener?.onPkMatch(notifyBean)
            }
            9 -> {
                //校验pkId是否与当前PK相同
                val currentPkId = LivePkManager.instance.getPkId()
                // The bean is dropped only when both ids are non-empty and differ. Current "a"
                // with notify "b" returns, while an empty id on either side passes through.
                if (!TextUtils.isEmpty(currentPkId) && !TextUtils.isEmpty(notifyBean.pkId) && notifyBean.pkId != currentPkId){
                    //pkId存在的情况下校验pkId
                    return
                }
                onPkMatch(notifyBean)
            }
        }
    }

    /**
     * Does nothing by default; subclasses may override it.
     */
    override fun onPkStop() {

    }

    override fun onPkDetach() {
        listener = null
    }

    abstract fun onPkMatch(notifyBean: PkNotifyBean)

}
