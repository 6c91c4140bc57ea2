package com.lorrenia.live.model.request;

/**
 * The body of sending a prop of the user's backpack to another user (on a work or in a room).
 */
public class SendBackPackRequest {
    public String to_uid;
    public String ids;
    public String props_id;
    public String work_id;
    public String work_type;
}
