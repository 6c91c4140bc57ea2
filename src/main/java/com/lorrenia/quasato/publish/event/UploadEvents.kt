package com.lorrenia.quasato.publish.event

/**
 * Events of the publish notifications.
 */
class UploadEvents {
    /** The user asked, from the notification, to publish a failed recording again. */
    class RetryEvent
}
