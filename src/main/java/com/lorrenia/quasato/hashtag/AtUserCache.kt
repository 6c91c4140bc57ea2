/*
 * Keeps up to five recently mentioned users, newest first, in memory and mirrors them as JSON in
 * UserPreferences. The list loads from that JSON on the first read or save, or on an io thread
 * through initDataAsync. Loading and saving are synchronized on the object, so they run one at a
 * time.
 */
package com.lorrenia.quasato.hashtag

import com.google.gson.reflect.TypeToken
import com.lorrenia.framework.utils.Gsons
import com.lorrenia.quasato.user.UserPreferences
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

object AtUserCache {
    private var mData: MutableList<AtUserModel>? = null

    @Synchronized
    private fun initData() {
        // The list is reset first, so empty or unparsable JSON leaves an empty list rather than
        // null, and later reads do not reload it.
        this.mData = mutableListOf()
        val atList = UserPreferences.latestAtUserList
        if (atList.isEmpty()) {
            return
        }
        try {
            val userList: MutableList<AtUserModel> = Gsons.defaultGson()
                .fromJson(atList, object : TypeToken<List<AtUserModel>>() {}.type)

            // Sorts the newest mention first, the same order that saveAtUser keeps.
            userList.sortWith(Comparator { a, b -> b.atTimeInMillis.compareTo(a.atTimeInMillis) })

            mData?.apply {
                addAll(userList)
            }

        } catch (e: Exception) {
            return
        }
    }

    @Synchronized
    fun getAtUsers(): MutableList<AtUserModel>? {
        if (mData == null) {
            initData()
        }
        return mData
    }

    fun initDataAsync() {
        Completable.fromAction(::initData)
            .subscribeOn(Schedulers.io())
            // 如果不订阅的话，不执行
            .subscribe({ }, { })

    }

    @JvmStatic
    fun addAtUser(userName: String?, avatar: String?, userId: String?) {
        val atUserModel = AtUserModel(
            userName = userName,
            avatar = avatar,
            userId = userId,
            atTimeInMillis = System.currentTimeMillis()
        )
        saveAtUser(atUserModel)
    }

    @Synchronized
    fun saveAtUser(atUserModel: AtUserModel) {

        if (this.mData == null) {
            initData()
        }


        // A repeat mention of the same userId refreshes its time and moves it to the front instead
        // of adding a duplicate; null ids never match.
        val find = findByUserId(atUserModel)
        if (find == null) {
            this.mData?.add(0, atUserModel)
        } else {
            find.atTimeInMillis = atUserModel.atTimeInMillis
            this.mData?.remove(find)
            this.mData?.add(0, find)
        }

        val count = this.mData?.size ?: 0
        // For example, a sixth distinct user makes six entries, and keeping indices 0 to 4 drops
        // the oldest one.
        if (count > 5) {
            this.mData = this.mData?.subList(0, 5)
        }

        UserPreferences.latestAtUserList =
                Gsons.defaultGson().toJson(mData)
    }

    private fun findByUserId(atUserModel: AtUserModel) =
        this.mData?.firstOrNull {
            it.userId != null && atUserModel.userId != null &&
                    it.userId == atUserModel.userId
        }

}
