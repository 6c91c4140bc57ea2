/*
 * Builds province lookups from TrendTabChannel.loadProvinces(), which is called again on every
 * read of either property.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import com.lorrenia.quasato.trend.tabchannel.TrendTabChannel

class BillboardChannels {

    companion object{

        val channelNameMap: HashMap<String,String> get() {
            val map = hashMapOf<String,String>()
            val list = TrendTabChannel.loadProvinces()
            list.forEach {
                // Because of this size check, a list holding a single province yields an empty
                // map.
                if(list.size>1){
                    map.put(it.name,it.code)
                }
            }
            return map
        }

        val channelNames: List<String> get() = TrendTabChannel.loadProvinces().map { it.name }

    }
}
