package com.lorrenia.quasato.guide.component

/**
 * A guide row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class GuideItemComponent {
    class Model
}
