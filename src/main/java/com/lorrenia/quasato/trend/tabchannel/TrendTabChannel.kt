/*
 * Holds the Gson-mapped tab channel data and, in its companion, resolves province names from
 * UserPreferences. loadProvinces parses the stored province JSON, getProvinceName scans that list
 * for a code, and getCurrentProvinceName chooses which code to look up; every lookup re-parses the
 * stored JSON.
 */
package com.lorrenia.quasato.trend.tabchannel

import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.utils.GsonUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.R
import com.lorrenia.quasato.user.UserPreferences

class TrendTabChannel {
    @SerializedName("tabs")
    val tabs: ArrayList<TabCategoryItem> = ArrayList()
    @SerializedName("in_province_list")
    val provinceList: ArrayList<ProvinceBean>? = null
    @SerializedName("default_province_code")
    val defaultProvinceCode: String? = null
    @SerializedName("default_id")
    val defaultId: Int? = 0

    /** The province list under the name the country pages read it by. */
    val inProvinceList: ArrayList<ProvinceBean>?
        get() = provinceList

    class CategoryGroup(private var categories: ArrayList<TabCategory>?, private var defaultCategory: TabCategory?)

    class UnusedBean

    class ProvinceBean {
        @SerializedName("code")
        val code: String? = null
        @SerializedName("name")
        val name: String? = null
    }

    companion object {

        fun loadProvinces(): ArrayList<ProvinceBean> {
            var provinceList: ArrayList<ProvinceBean>
            try {
                // Malformed JSON, or a null result failing the cast, lands in the catch and gives
                // an empty list.
                provinceList = GsonUtils.getGson().fromJson<ArrayList<ProvinceBean>>(UserPreferences.inProvinceList, object : TypeToken<ArrayList<ProvinceBean>>() {}.type) as ArrayList<ProvinceBean>
            } catch (e: Exception) {
                provinceList = ArrayList()
            }
            return provinceList
        }

        fun getProvinceName(selectCountryCode: String): String? {
            // The first matching code wins; no match, including an empty list, returns the
            // region_viral string.
            loadProvinces().forEach {
                if (it.code == selectCountryCode) {
                    return it.name
                }
            }
            return ResourceUtils.getString(R.string.region_viral)
        }

        fun getCurrentProvinceName(): String? {
            val provinceCode = UserPreferences.provinceCode
            val defaultProvinceCode = UserPreferences.defaultProvinceCode
            // The user's provinceCode is used when non-empty, else the stored defaultProvinceCode.
            return getProvinceName(if (provinceCode.isNotEmpty()) provinceCode else defaultProvinceCode)
        }
    }
}
