/*
 * Base for tab categories mapped by Gson and parcelled by subclasses: equality and hashing use
 * only categoryId and name, identityHash keeps the per-instance hash for telling equal objects
 * apart, and the companion copies the four serialized fields between DiyCategory and
 * TabCategoryItem.
 */
package com.lorrenia.quasato.trend.tabchannel

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lorrenia.framework.utils.HashUtils

abstract class TabCategory : Parcelable {

    @SerializedName("id")
    var categoryId: Int? = -1
    @SerializedName("name")
    var name: String? = ""
    @SerializedName("callback")
    var callback: String? = null
    @SerializedName("key")
    var key: String? = ""
    @Transient
    var selected = false
    var pinned = false

    override fun hashCode(): Int {
        return HashUtils.hash(categoryId, name)
    }

    fun identityHash(): Int {
        return super.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any TabCategory subclass qualifies, so a DiyCategory and a TabCategoryItem with the same
        // id and name are equal.
        if (other !is TabCategory) return false

        if (categoryId != other.categoryId) return false
        if (name != other.name) return false
        return true
    }

    companion object {
        fun toDiyCategory(defCategory: TabCategoryItem): DiyCategory {
            val diy = DiyCategory()
            diy.categoryId = defCategory.categoryId
            diy.name = defCategory.name
            diy.callback = defCategory.callback
            diy.key = defCategory.key
            return diy
        }

        fun toDefaultCategory(diyCategory: DiyCategory): TabCategoryItem {
            val def = TabCategoryItem()
            def.categoryId = diyCategory.categoryId
            def.name = diyCategory.name
            def.callback = diyCategory.callback
            def.key = diyCategory.key
            return def
        }
    }
}
