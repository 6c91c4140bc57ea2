package com.lorrenia.live.module.gift.resource

import com.lorrenia.framework.App
import com.opensource.svgaplayer.SVGAParser

/**
 * The gift animations' shared resources: one SVGA parser for the app.
 */
object GiftResources {
    val svgaParser: SVGAParser by lazy { SVGAParser(App.INSTANCE) }
}
