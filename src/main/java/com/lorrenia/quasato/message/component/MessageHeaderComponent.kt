package com.lorrenia.quasato.message.component

/**
 * The message list's header row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class MessageHeaderComponent {
    class Model
}
