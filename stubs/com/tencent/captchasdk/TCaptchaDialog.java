/*
 * Stand-in for the Tencent captcha SDK's dialog (the SDK is not served, and its verification
 * service can't be reached here): it says that verification is unavailable, and when closed it
 * reports a failed verification (ret -1, no ticket) to the listener. It never passes anyone.
 */
package com.tencent.captchasdk;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class TCaptchaDialog {

    private final AlertDialog dialog;

    public TCaptchaDialog(Context context, String appId, final TCaptchaVerifyListener listener, String params) {
        dialog = new AlertDialog.Builder(context)
                .setMessage("Verification is unavailable")
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(d -> {
            JSONObject result = new JSONObject();
            try {
                result.put("ret", -1);
                result.put("appid", appId);
            } catch (JSONException ignored) {
                // put with a non-null name cannot fail
            }
            listener.onVerifyCallback(result);
        });
    }

    public void show() {
        dialog.show();
    }
}
