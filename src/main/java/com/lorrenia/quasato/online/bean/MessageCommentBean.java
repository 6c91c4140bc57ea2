package com.lorrenia.quasato.online.bean;

import com.lorrenia.quasato.online.smgateway.bean.UserInfo;
import com.lorrenia.quasato.user.model.UserModel;

/**
 * A member's chat line (or danmaku) in a room's message list.
 */
public class MessageCommentBean extends MessageBaseBean {
    public String roomId;
    /** When it was written, in seconds. */
    public long time;
    public String message;
    public boolean isDanMu;

    /** The line of what user (shown as userInfo) writes in the room now. */
    public static MessageCommentBean assembleCommonBean(String roomId, long time, String message, UserModel user,
                                                        UserInfo userInfo, boolean isDanMu) {
        MessageCommentBean comment = new MessageCommentBean();
        comment.roomId = roomId;
        comment.time = time;
        comment.message = message;
        comment.userBean = userInfo;
        comment.fromUserName = user.stageName;
        comment.isDanMu = isDanMu;
        return comment;
    }
}
