package com.lorrenia.quasato.chat.post

/**
 * A post row of the chat; LegoFactory registers its Model, which has no field that the factory compares.
 */
class ChatPostComponent {
    class Model
}
