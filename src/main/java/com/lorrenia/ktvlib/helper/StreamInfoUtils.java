/*
 * Parses and serializes a small JSON payload of four stream strings that travels in a
 * StreamInfoBean's info field. parseStreamInfo hands that string to KaxInfo.parse and returns the
 * result typed as the empty base class, so callers cast it to read the fields. parse maps the
 * short JSON keys to fields, and toJson writes the fields back under the same keys, skipping empty
 * ones.
 */
package com.lorrenia.ktvlib.helper;

import android.text.TextUtils;

import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.quasato.ktv.bean.StreamInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamInfoUtils {

    private static final String TAG = StreamInfoUtils.class.getSimpleName();

    public static class KaxInfoBase {
    }

    public static class KaxInfo extends KaxInfoBase {
        public String audioPublish = null;
        public String audioPlay = null;

        public String pushPublish = null;
        public String pushPlay = null;

        /**
         * optString yields "" for a missing key, so after a successful parse no field is null. If
         * dataString is not valid JSON, the exception is logged and every field stays null.
         */
        public static KaxInfo parse(String dataString) {
            KaxInfo info = new KaxInfo();
            try {
                JSONObject jsonObject = new JSONObject(dataString);
                info.audioPublish = jsonObject.optString("apub");
                info.audioPlay = jsonObject.optString("aply");

                info.pushPublish = jsonObject.optString("ppub");
                info.pushPlay = jsonObject.optString("pply");
            } catch (JSONException e) {
                Logger2.warn(TAG,
                        e.getMessage());
            }
            return info;
        }

        @Override
        public String toString() {
            return "KaxInfo{" +
                    "apub='" + audioPublish + '\'' +
                    ", aply='" + audioPlay + '\'' +
                    ", ppub='" + pushPublish + '\'' +
                    ", pply='" + pushPlay + '\'' +
                    '}';
        }

        /**
         * Null or empty fields are left out, so parsing this output gives "" for them: a round
         * trip turns null into "". With only audioPublish set to "x", the result is {"apub":"x"}.
         */
        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(audioPublish)) {
                    jsonObject.put("apub", audioPublish);
                }

                if (!TextUtils.isEmpty(audioPlay)) {
                    jsonObject.put("aply", audioPlay);
                }

                if (!TextUtils.isEmpty(pushPublish)) {
                    jsonObject.put("ppub", pushPublish);
                }

                if (!TextUtils.isEmpty(pushPlay)) {
                    jsonObject.put("pply", pushPlay);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject.toString();
        }
    }

    /**
     * streamInfoBean must be non-null, because its info field is read directly and passed to
     * parse.
     */
    public static KaxInfoBase parseStreamInfo(StreamInfoBean streamInfoBean, int type) {
        return KaxInfo.parse(streamInfoBean.info);
    }

}
