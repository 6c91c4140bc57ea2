/*
 * Event carrying a possibly null list of banner beans.
 */
package com.lorrenia.voicex.event

import com.lorrenia.quasato.general.bean.BannerBean

class BannerEvent(val banners: List<BannerBean>?)
