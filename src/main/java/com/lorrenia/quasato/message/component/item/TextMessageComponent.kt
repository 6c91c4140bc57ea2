package com.lorrenia.quasato.message.component.item

/**
 * A text message row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class TextMessageComponent {
    class Model
}
