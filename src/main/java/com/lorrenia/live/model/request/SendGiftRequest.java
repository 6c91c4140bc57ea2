/*
 * Request body for sending a gift, with string-typed ids, counts and target users plus integer
 * bubble, barrage and price fields; Gson maps challengeId to the challenge_id key, while the other
 * fields keep their own names.
 */
package com.lorrenia.live.model.request;

import com.google.gson.annotations.SerializedName;

public class SendGiftRequest {

    public String activity_ids;
    public String count;
    public String gift_id;
    public String pk_id;
    public String touid;
    public String scenes;
    public String batch_to_uids;
    public String request_id;
    public String ids;
    public String to_sub_uid;
    public String uids;
    public String send_type;
    public String singing_id;
    public int bubble_id;
    public String work_id;
    public String work_type;
    public int barrage_id;
    public String barrage_msg;
    public int current_price;

    @SerializedName("challenge_id")
    public String challengeId;
}
