package com.lorrenia.quasato.bean;

/**
 * A page of a user's gift ranking; the start reads none of its fields.
 */
public class ProfileGiftRankBean {
}
