/*
 * Wraps one search banner bean as an item for the result list.
 */
package com.lorrenia.quasato.search.model

import com.lorrenia.quasato.general.bean.SearchBannerBean

class SearchAllBannerModel(val bannerBean: SearchBannerBean)
