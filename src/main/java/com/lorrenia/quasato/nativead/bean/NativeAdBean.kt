package com.lorrenia.quasato.nativead.bean

import com.lorrenia.quasato.nativead.AdNetwork

/**
 * @param page 原生广告位名称，用来区分不同的广告放置的位置
 * @param showIndex 多条展示时，该条广告位显示的坐标
 */
data class NativeAdBean(var nativeAdType: AdNetwork,
                        var adUnitId: String,
                        var page: String,
                        var showIndex: Int)
