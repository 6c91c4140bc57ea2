/*
 * Concrete check-in presenter whose declared view class is CheckInContractView.
 */
package com.lorrenia.quasato.user.checkIn

class CheckInPresenterImpl : CheckInContract.CheckInPresenter() {
    override fun getViewClass(): Class<*> {
        return CheckInContract.CheckInContractView::class.java
    }
}
