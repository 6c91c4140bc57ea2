/*
 * Response to a gift send that can carry a recharge dialog config read from recharge_dialog.
 */
package com.lorrenia.live.model.response;

import com.google.gson.annotations.SerializedName;
import com.lorrenia.live.model.RechargeDialogConfig;

public class SendGiftResponse extends BaseResponse {
    @SerializedName("recharge_dialog")
    RechargeDialogConfig rechargeDialogBean;
}
