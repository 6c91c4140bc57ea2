/*
 * Every field of a box-opening request is a String, numbers included, and the constructor takes
 * them in the order the fields are declared, so callers pass ids and counts already turned into
 * text.
 */
package com.lorrenia.live.model.request;

/**
 * The body of opening a lucky gift box for a user (or, with batch_to_uids, for several).
 */
public class SendGiftBoxRequest {
    public String to_uid;
    public String gift_box_id;
    public String box_num;
    public String work_id;
    public String work_type;
    public String request_id;
    public String activity_ids;
    public String pk_id;
    public String batch_to_uids;
    public String count;

    /**
     * The arguments are positional and all Strings, so swapping two, such as box_num and count,
     * still compiles but fills the wrong fields.
     */
    public SendGiftBoxRequest(String to_uid, String gift_box_id, String box_num, String work_id, String work_type,
                              String request_id, String activity_ids, String pk_id, String batch_to_uids, String count) {
        this.to_uid = to_uid;
        this.gift_box_id = gift_box_id;
        this.box_num = box_num;
        this.work_id = work_id;
        this.work_type = work_type;
        this.request_id = request_id;
        this.activity_ids = activity_ids;
        this.pk_id = pk_id;
        this.batch_to_uids = batch_to_uids;
        this.count = count;
    }
}
