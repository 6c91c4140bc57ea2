package com.lorrenia.quasato.chatinterfacelib.bean

/**
 * The details of a chat group; the start reads none of its fields.
 */
class GroupDetailBean
