package com.lorrenia.quasato.online.bean;

/**
 * A room task's line in a room's message list ("room_task_level_reward_message"): the member who
 * earned the reward.
 */
public class RoomTaskCommMessageBean extends MessageBaseBean {
    public long userId;
    public String userName;
}
