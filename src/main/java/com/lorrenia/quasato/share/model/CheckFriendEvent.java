package com.lorrenia.quasato.share.model;

/**
 * A friend or group row was ticked or unticked in a share list: its id, whether it is a group, the
 * new state, and the screen the tap came from (the row's source type).
 */
public class CheckFriendEvent {
    public short eventSourceType;
    public boolean checked;
    public boolean isGroup;
    public String id;
}
