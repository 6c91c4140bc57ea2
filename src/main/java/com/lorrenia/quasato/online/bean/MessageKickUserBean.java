package com.lorrenia.quasato.online.bean;

/**
 * A member's line in a room's message list when the member was put out of the room.
 */
public class MessageKickUserBean extends MessageBaseBean {
}
