package com.lorrenia.quasato.bean;

/**
 * A page of a user's notifications; the start reads none of its fields.
 */
public class UserNotifications {
}
