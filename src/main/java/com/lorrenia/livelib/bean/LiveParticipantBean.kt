package com.lorrenia.livelib.bean

/**
 * A user who joins or leaves a host's call.
 */
class LiveParticipantBean
