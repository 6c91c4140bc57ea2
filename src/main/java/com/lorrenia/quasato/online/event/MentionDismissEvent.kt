package com.lorrenia.quasato.online.event

/**
 * Posted when a user card closes to mention its user, before the mention itself.
 */
class MentionDismissEvent
