package com.lorrenia.quasato.general.event;

/**
 * Posted on RxBus when the current user's profile changed.
 */
public class UserInfoChangeEvent {
}
