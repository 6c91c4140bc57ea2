package com.lorrenia.quasato.bean;

/**
 * The answer of the invitation ad call; the start reads none of its fields.
 */
public class LakhInvitedResponse {
}
