package com.lorrenia.quasato.contentclassify.category.ui.component

/**
 * The category page's title row; LegoFactory registers its Model, which has no field that the factory compares.
 */
class CategoryTitleComponent {
    class Model
}
