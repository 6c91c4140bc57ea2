/*
 * Captures the ProductsBean type for Gson through a TypeToken subclass that is visible only within
 * its module.
 */
package com.lorrenia.quasato.profile.presenter

import com.google.gson.reflect.TypeToken
import com.lorrenia.quasato.profile.bean.ProductsBean

internal class ProductsTypeToken : TypeToken<ProductsBean>()
