/*
 * Turns lobby sections into list entities for display. A LobbyBean is kept only if its
 * container_type is one of five known kinds. Banner sections with no banners are dropped. Each
 * remaining section is wrapped in the entity class for its kind, and the matching list from the
 * bean is assigned to that entity.
 */
package com.lorrenia.ktvlib.lobby

import com.lorrenia.ktvlib.parcel.FriendsPartyList
import com.lorrenia.ktvlib.parcel.LobbyTabList
import com.lorrenia.ktvlib.parcel.RoomBeanList
import com.lorrenia.quasato.general.entity.BannerEntityList
import com.lorrenia.quasato.general.entity.LabelEntityCollection
import com.lorrenia.quasato.general.entity.ListEntity
import com.lorrenia.quasato.ktv.bean.LobbyBean
import io.reactivex.functions.Function

object LobbyBeanMapper : Function<List<LobbyBean>, List<ListEntity<*>>> {
    override fun apply(beans: List<LobbyBean>): List<ListEntity<*>> = beans.filter {
        listOf("banner_list", "label_list", "room_list", "friends_list", "category_list").contains(it.container_type)
    }.filter {
        // A banner section with a null or empty banners list yields no entry, while the other four
        // kinds pass even when their list is null or empty.
        it.container_type != "banner_list" || !it.banners.isNullOrEmpty()
    }.mapNotNull {
        when (it.container_type) {
            "banner_list" -> BannerEntityList().apply { list = it.banners }
            "label_list" -> LabelEntityCollection().apply { list = it.labels }
            "room_list" -> RoomBeanList().apply { list = it.rooms }
            "category_list" -> LobbyTabList().apply { list = it.categorys }
            "friends_list" -> FriendsPartyList().apply { list = it.friends }
            else -> null
        }
    }
}
