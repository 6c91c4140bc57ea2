package com.lorrenia.quasato.lofter.composer.component

/**
 * The composer's attachment row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class AttachmentComponent {
    class Model
}
