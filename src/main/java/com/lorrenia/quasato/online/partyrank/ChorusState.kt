package com.lorrenia.quasato.online.partyrank

import java.util.LinkedList

/**
 * A room's message list as the room keeps it: the newest message first.
 */
class ChorusState : LinkedList<Any>()
