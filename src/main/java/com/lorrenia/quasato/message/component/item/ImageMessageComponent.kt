package com.lorrenia.quasato.message.component.item

/**
 * An image message row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class ImageMessageComponent {
    class Model
}
