/*
 * Stand-in for the Tencent captcha SDK's verify callback (the SDK is not served): the dialog below
 * reports its outcome here as JSON.
 */
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {
    void onVerifyCallback(JSONObject result);
}
