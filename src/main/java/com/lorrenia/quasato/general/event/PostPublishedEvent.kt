package com.lorrenia.quasato.general.event

/**
 * Marker event: a post went out; receivers match on the type alone.
 */
class PostPublishedEvent
