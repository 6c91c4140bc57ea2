package com.lorrenia.live.model.response;

/**
 * The answer to asking whether the recharge dialog is to be shown.
 */
public class ShowRechargeDialogResponse extends BaseResponse {
}
