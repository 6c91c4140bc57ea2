package com.lorrenia.quasato.chat.post.collab

/**
 * A collab row of the send-collab list; LegoFactory registers its Model and keys a CollabModel by its value.
 */
class SendCollabComponent {
    class Model

    class CollabModel(@JvmField var value: Any?)
}
