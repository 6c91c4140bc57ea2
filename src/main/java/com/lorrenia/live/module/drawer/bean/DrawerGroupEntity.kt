/*
 * Gson-mapped drawer tab: its title comes from tab_name and its items from list.
 */
package com.lorrenia.live.module.drawer.bean

import com.google.gson.annotations.SerializedName

class DrawerGroupEntity(@SerializedName("tab_name") val title: String?, @SerializedName("list") var items: List<DrawerInfoEntity>?)
