package com.lorrenia.livelib.bean

/**
 * The users on a host's call.
 */
class LiveParticipantResponseBean
