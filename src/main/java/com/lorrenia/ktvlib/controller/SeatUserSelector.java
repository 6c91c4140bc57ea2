/*
 * Handles taps in a seat-choosing bottom sheet: any plain click closes it, and a seat click puts
 * the preset user onto an empty seat, or onto a seat with status 2, reports the change through
 * RoomManager and then closes the sheet.
 */
package com.lorrenia.ktvlib.controller;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lorrenia.ktvlib.manager.RoomManager;
import com.lorrenia.ktvlib.view.ChooseSeatView;
import com.lorrenia.quasato.ktv.bean.SeatInfo;
import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.user.UserManager;

public class SeatUserSelector implements View.OnClickListener, ChooseSeatView.OnSeatClickListener {

    private BottomSheetDialog dialog;

    public SeatUserSelector(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Set by the caller before seats are clicked; if it is null, a free seat's user info is
     * cleared, but the seat item and RoomManager are left unchanged.
     */
    public UserInfo user = null;

    @Override
    public void onClick(View v) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSeatClick(int position, SeatInfo seatInfo) {
        if (seatInfo != null && seatInfo.getSeatItem() != null) {
            if (seatInfo.getUserInfo() == null || seatInfo.getSeatItem().seatStatus == 2) {
                seatInfo.setUserInfo(user);
                if (user != null) {
                    seatInfo.getSeatItem().userId = user.uid;
                    // The name comes from the logged-in user via UserManager, not from user.
                    seatInfo.getSeatItem().userName = UserManager.INSTANCE.getUserName();
                    RoomManager.INSTANCE.updateSeat(seatInfo.getSeatItem(), user.uid);
                }
            }
            // Closes for occupied seats too, but not when seatInfo or its item is null.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
