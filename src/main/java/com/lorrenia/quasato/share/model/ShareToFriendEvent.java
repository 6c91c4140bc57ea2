package com.lorrenia.quasato.share.model;

/**
 * A share cell was tapped: share the recording (or the params) with these users; index and total
 * place the cell in its row.
 */
public class ShareToFriendEvent {
    public String recordingID;
    public String[] userIDs;
    public int type;
    public ShareParams shareParams;
    public int index;
    public int total;
}
