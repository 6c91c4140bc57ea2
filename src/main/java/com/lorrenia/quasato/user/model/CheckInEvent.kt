package com.lorrenia.quasato.user.model

/** Posted once the current user has checked in for the day. */
class CheckInEvent
