package com.lorrenia.quasato.contentclassify.category.ui.component

/**
 * The category page's category row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class CategoryItemComponent {
    class Model
}
