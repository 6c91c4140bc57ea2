package io.rong.push;

/** Stand-in for RongCloud Push's PushType: the push channel of a token or a message. */
public enum PushType { RONG, GOOGLE_FCM }
