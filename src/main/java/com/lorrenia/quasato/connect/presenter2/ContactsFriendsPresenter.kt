/*
 * Builds a single contacts-driven friend list from two sources. Device contacts are read and
 * filtered, uploaded, and then reordered against the server's guest contacts to become invite
 * items. In-app friends arrive a page at a time, with each response supplying the link for the
 * next page. All sections are stored in presenter fields (mPymkFriends, mLocalFriends,
 * loadMoreLink, totalFriendsNum and the insideLoaded/contactsMatched flags), and updateView merges
 * them into one mixed list for the view. refresh starts the upload and the guest lookup, loadMore
 * replaces the friend list with the first page, and loadRecommend appends the page named by the
 * link the previous parse stored.
 */
package com.lorrenia.quasato.connect.presenter2

import android.text.TextUtils
import com.lorrenia.common.component.LoadMoreComponent
import com.lorrenia.common.component.LoadingItemComponent
import com.lorrenia.common.component.StickySepComponent
import com.lorrenia.framework.App
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.R
import com.lorrenia.quasato.connect.ConnectContract
import com.lorrenia.quasato.connect.data.contacts.ContactsReader
import com.lorrenia.quasato.user.BlackListProvider
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter
import com.lorrenia.quasato.user.adapter.InviteFriendAdapter
import com.lorrenia.quasato.user.connect.ConnectTypes
import com.lorrenia.quasato.user.connect.adapter.FollowAllAdapter
import com.lorrenia.quasato.user.connect.bean.ContactsDataModel
import com.lorrenia.quasato.user.connect.bean.ContactsModel
import com.lorrenia.quasato.user.connect.bean.InsideDataModel
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.GuestContactsModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Locale
import kotlin.math.abs

class ContactsFriendsPresenter : ConnectContract.Presenter() {

    override fun getViewClass(): Class<ConnectContract.View2> {
        return ConnectContract.View2::class.java
    }

    /**
     * Returns the live mPymkFriends instance rather than a copy, so callers see later clears and
     * additions.
     */
    override val users: ArrayList<FollowFriendAdapter.FriendItem>
        get() = mPymkFriends
    override fun refresh() {
        // Redraws before reading contacts, so the loading row appears while insideLoaded is still
        // false.
        updateView(false)
        val contactsModel: ContactsDataModel =
            ContactsReader.readContacts(App.INSTANCE).apply {
                // Keeps contacts that have a non-blank name, at least one phone and a
                // non-blacklisted valid phone; because isBlackListed treats null as blacklisted, a
                // contact whose numbers are all too short is dropped, e.g. "12 34" counts 4 digits
                // and fails.
                contactUserList = contactUserList.filter {
                    it.name.isNullOrBlank().not() && it.phoneList.isNotEmpty() && isBlackListed(
                        getValidPhone(it)
                    ).not()
                }
            }

        if (contactsModel.contactUserList.isEmpty()) {
            view?.showEmpty()
        }

        if (contactsModel.contactUserList.isEmpty()) {
            view?.showEmpty()
        }
        // Upload and guest lookup start together and do not wait for each other; both still run
        // when the filtered list is empty.
        uploadContacts(contactsModel)
        loadGuestContacts(contactsModel)
    }

    private fun uploadContacts(contactsModel: ContactsDataModel) {
        // Errors are ignored here; only onFinish matters, because it ends the view's refresh
        // indicator.
        ApiServiceHolder.api.uploadContacts(contactsModel.toTypedByteArray())
            .compose(RxCache.passThroughTransformer())
            .subscribeWith(object : ApiSubscriber<EmptyResponse>() {
                override fun onData(data: EmptyResponse?) {

                }

                override fun showError(errorCode: Int, msg: String?) {
                }

                override fun onFinish() {
                    view?.onRefreshComplete()
                }

                override fun onNetworkError() {
                }
            })
    }

    override fun loadMore() {
        // Fetches the first page of in-app friends for the contacts platform, using its lowercased
        // name.
        ApiServiceHolder.api.getInsideFriendList(ConnectTypes.SocialPlatform.TYPE_CONTACTS.appName.lowercase(Locale.getDefault()))
            .compose(RxCache.passThroughTransformer())
            .subscribe(object : ApiSubscriber<InsideDataModel>() {
                override fun onData(dataModel: InsideDataModel?) {
                    if (dataModel == null) {
                        return
                    }
                    // Clearing before parsing makes this page replace the list, and isRefresh true
                    // tells the view to reset.
                    mPymkFriends.clear()
                    parseInsideFriends(dataModel, true)
                }

                override fun showError(errorCode: Int, msg: String?) {
                    showToast(msg ?: ResourceUtils.getString(R.string.tip_unknown_error))
                }

                override fun onNetworkError() {
                    showToast(ResourceUtils.getString(R.string.network_error))
                }

                override fun onFinish() {
                }

            })
    }

    override fun loadRecommend() {
        // Uses the link saved by the last parseInsideFriends; it holds "default" until a parse has
        // run.
        ApiServiceHolder.api.getMoreInsideFriendList(loadMoreLink)
            .compose(RxCache.passThroughTransformer())
            .subscribe(object : ApiSubscriber<InsideDataModel>() {
                override fun onData(dataModel: InsideDataModel?) {
                    if (dataModel == null) {
                        return
                    }
                    // Appends without clearing, so new items follow the ones already shown.
                    parseInsideFriends(dataModel, false)
                }

                override fun showError(errorCode: Int, msg: String?) {
                    showToast(msg ?: ResourceUtils.getString(R.string.tip_unknown_error))
                }

                override fun onNetworkError() {
                    showToast(ResourceUtils.getString(R.string.network_error))
                }

                override fun onFinish() {
                }

            })
    }

    private fun parseInsideFriends(dataModel: InsideDataModel, isRefresh: Boolean): List<FollowFriendAdapter.FriendItem> {
        // A null or empty link is stored as "", which makes updateView omit the load-more row.
        loadMoreLink = if (TextUtils.isEmpty(dataModel.loadMoreLink)) {
            ""
        } else {
            dataModel.loadMoreLink
        }
        totalFriendsNum = dataModel.totalFriendsNum
        // A null user list adds nothing, but the counters and the view are still updated.
        dataModel.insideUserList?.forEach {
            val item = FollowFriendAdapter.FriendItem().apply {
                userId = it.id
                userName = it.username
                avatarUrl = it.avatarUrl
                reason = it.externalName
                isFollowing = false
                verifiedInfo = it.verifiedInfoModel
                nameLevel = it.vipLevel
                source = it.rInfo
            }
            mPymkFriends.add(item)
        }


        // Once set, the loading row never returns, since nothing shown resets this flag.
        insideLoaded = true
        updateView(isRefresh)
        return mPymkFriends
    }

    override fun loadUsers(phone: String) {
        view?.showError(phone)
    }

    override fun unfollowUser(userID: String) {
        // Marks the item and redraws before the request; showError below undoes this if the
        // request fails.
        mPymkFriends.find { it.userId == userID }?.let {
            it.isFollowing = true
            view?.showData(it)
        }
        updateView(false)
        // With no view attached no request is sent, and the local mark set above stays in place.
        if (view != null) {
            UserManager.follow("friend_contacts", userID).subscribe(object : ApiSubscriber<FollowResponseBean>() {
                override fun onFinish() {
                }

                override fun showError(errorCode: Int, msg: String?) {
                    showToast(msg ?: ResourceUtils.getString(R.string.follow_fail))
                    // Reverts the optimistic mark and rebuilds the list so the row shows as not
                    // followed again.
                    mPymkFriends.find { it.userId == userID }?.let {
                        it.isFollowing = false
                        view?.showData(it)
                    }
                    updateView(false)
                }

                override fun onData(data: FollowResponseBean?) {
                    showToast(ResourceUtils.getString(R.string.follow_success))
                    mPymkFriends.find { it.userId == userID }?.let {
                        it.isFollowing = true
                        view?.showData(it)
                    }
                }

                override fun onNetworkError() {
                    // Sends network failures through showError, so they revert the mark in the
                    // same way, with the network message.
                    showError(0, ResourceUtils.getString(R.string.network_error))
                }

            })
        }
    }

    private val mBlackList: HashSet<String> by lazy {
        // Built on first use from the provider's entries, as a set for constant-time membership
        // checks.
        HashSet(Arrays.asList(*BlackListProvider().blackList))
    }

    private val mLocalFriends: ArrayList<InviteFriendAdapter.InviteFriendModel> by lazy {
        // Invite items built from device contacts; cleared by loadGuestContacts and filled by
        // buildContactItems.
        arrayListOf<InviteFriendAdapter.InviteFriendModel>()
    }

    private val mPymkFriends: ArrayList<FollowFriendAdapter.FriendItem> by lazy {
        arrayListOf<FollowFriendAdapter.FriendItem>()
    }

    private val mLoadingModel: LoadingItemComponent.Model by lazy {
        LoadingItemComponent.Model(ResourceUtils.getString(R.string.signup_accesscontacts_list_match))
    }

    private val mLoadMoreModel: LoadMoreComponent.Model by lazy {
        LoadMoreComponent.Model(ResourceUtils.getString(R.string.load_more))
    }

    private val mSepPymkModel: StickySepComponent.Model by lazy {
        StickySepComponent.Model(ResourceUtils.getString(R.string.signup_accesscontacts_list_subtitle1))
    }

    private val mSepLocalModel: StickySepComponent.Model by lazy {
        StickySepComponent.Model(ResourceUtils.getString(R.string.signup_accesscontacts_list_subtitle2))
    }

    private val mFollowAllModel: FollowAllAdapter.Model by lazy {
        FollowAllAdapter.Model(null, null)
    }

    /**
     * These flags gate the loading row and the local section in updateView; the shown code only
     * ever sets them to true.
     */
    private var insideLoaded = false
    private var contactsMatched = false
    private var totalFriendsNum = 0

    /**
     * Starts non-empty, but updateView checks it only when mPymkFriends has items, which happens
     * after a parse overwrites it.
     */
    private var loadMoreLink = "default"

    // Contacts up to this index get a non-zero mutualCount
    private val colorThreshold = 4

    private fun matchGuestContacts(
        guestContactModel: GuestContactsModel?,
        contactModels: List<ContactsModel>,
    ) {
        // Without a view nothing is matched, so contactsMatched stays false and the local section
        // stays hidden.
        if (view == null) {
            return
        }

        // Observable.just receives filterContacts' result already computed, so the filtering runs
        // on the calling thread; the result is then delivered on the main thread.
        Observable.just(
            filterContacts(guestContactModel, contactModels),
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<ArrayList<ContactsModel>> {
                @Throws(NoSuchAlgorithmException::class)
                override fun accept(contactModelList: ArrayList<ContactsModel>) {
                    // Set even for an empty result, but only a non-empty list leads to
                    // buildContactItems and a redraw.
                    contactsMatched = true
                    if (view != null && contactModelList.isNotEmpty()) {
                        buildContactItems(
                            contactModelList,
                        )
                    }
                }

            })
    }

    private fun loadGuestContacts(contactsData: ContactsDataModel) {
        // Clearing first keeps a repeated refresh from duplicating invite items.
        mLocalFriends.clear()
        ApiServiceHolder.api.getGuestContacts()
            .compose(RxCache.passThroughTransformer())
            .subscribe(object : ApiSubscriber<GuestContactsModel>() {
                override fun onFinish() {

                }

                override fun onData(guestModel: GuestContactsModel) {
                    matchGuestContacts(guestModel, contactsData.contactUserList)
                }

                override fun showError(errorCode: Int, msg: String?) {
                    // On failure contacts are still matched against a null model, which keeps them
                    // in their original order.
                    matchGuestContacts(null, contactsData.contactUserList)
                }

                override fun onNetworkError() {
                    matchGuestContacts(null, contactsData.contactUserList)
                }

            })
    }

    // Puts the contacts that are guests first, followed by the remaining contacts
    private fun filterContacts(
        guestContactModel: GuestContactsModel?,
        userList: List<ContactsModel>,
    ): ArrayList<ContactsModel> {
        val contactList = ArrayList(userList)
        val results = ArrayList<ContactsModel>()
        // A guest model whose list is empty returns a copy in the original order and skips the
        // matching.
        if (guestContactModel != null && guestContactModel.userList?.size == 0) {
            contactList.forEach {
                results.add(it)
            }

            return results
        }

        contactList.forEach {
            // Guests go first; e.g. contacts [A, B, C] with guest names {C} gives [C, A, B].
            if (isGuestContact(it, guestContactModel)) {
                results.add(it)
            }
        }

        // Remaining contacts are found by equality, so a contact equal to a guest is never added
        // twice.
        val remainingContacts = contactList.filter {

            results.contains(it).not()
        }
        remainingContacts.forEach {
            results.add(it)
        }
        return results
    }

    // Returns the first phone number with at least 7 characters besides spaces,
    // or null when the name is empty or is itself a phone number
    private fun getValidPhone(model: ContactsModel): String? {
        // A contact whose name is empty or looks like a phone number yields null and is later
        // dropped as blacklisted.
        if (!TextUtils.isEmpty(model.name) && !StringUtils.isPhoneNumber(model.name)) {
            for (s in model.phoneList) {
                // Spaces are removed only for the length check, and the number is returned as
                // written; e.g. "555 1234" counts 7 and is returned with its space.
                if (!TextUtils.isEmpty(s) && s.replace(" ", "").length >= 7) {
                    return s
                }
            }
        }
        return null
    }

    private fun isBlackListed(phone: String?): Boolean {
        // Treats a missing phone as blacklisted so refresh's filter removes that contact.
        if (TextUtils.isEmpty(phone)) {
            return true
        }
        return mBlackList.contains(phone)
    }

    private fun isGuestContact(
        contact: ContactsModel?,
        model: GuestContactsModel?,
    ): Boolean {
        if (model == null || contact == null) {
            return false
        }
        // Matches by the contact's display name against the guest strings; the set is rebuilt on
        // every call.
        return model.toStringList().toSet().contains(contact.name)
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun buildContactItems(filteredList: ArrayList<ContactsModel>) {
        if (filteredList.size == 0) {
            return
        }
        // The index reflects the guests-first order, so guests take the low indexes.
        filteredList.forEachIndexed { index, contactsModel ->
            mLocalFriends.add(InviteFriendAdapter.InviteFriendModel().apply {
                username = contactsModel.name
                userId = getValidPhone(contactsModel)
                if (index <= colorThreshold) {
                    // The hash mod 10 lies in -9..9, so abs plus one gives 1..10; e.g. a hash of
                    // -23 gives -3, then 3, then 4.
                    mutualCount = abs(StringUtils.stringHash(userId) % 10) + 1
                } else {
                    mutualCount = 0
                }
            })

        }
        // Redraws once after all items are added rather than once per item.
        updateView(false)
    }

    private fun updateView(isRefresh: Boolean) {
        if (view == null) {
            return
        }
        // Order is loading row, follow-all header, friends separator, friends, load-more row,
        // local separator, local contacts.
        val result = arrayListOf<Any>()
        if (!insideLoaded) {
            result.add(mLoadingModel)
        }
        if (mPymkFriends.isNotEmpty()) {
            // Fills the header text with the total from the last parse and the platform's name.
            mFollowAllModel.numTxt =
                String.format(
                    ResourceUtils.getString(R.string.third_party_count),
                    totalFriendsNum,
                    ConnectTypes.SocialPlatform.TYPE_CONTACTS.appName,
                )
            result.add(mFollowAllModel)
            result.add(mSepPymkModel)
            result.addAll(mPymkFriends)
            if (!TextUtils.isEmpty(loadMoreLink)) {
                result.add(mLoadMoreModel)
            }
        }
        // Local invite items appear only after guest matching has finished.
        if (contactsMatched && mLocalFriends.isNotEmpty()) {
            result.add(mSepLocalModel)
            result.addAll(mLocalFriends)
        }

        view?.showUsers(result, isRefresh)
    }

    override fun clearUsers() {
        // Asks the server to follow every in-app contact friend; on success each item already in
        // the list is marked as followed.
        ApiServiceHolder.api.followAllInsideFriend(ConnectTypes.SocialPlatform.TYPE_CONTACTS.appName.lowercase(Locale.getDefault()))
            .compose(RxCache.passThroughTransformer())
            .subscribe(object : ApiSubscriber<EmptyResponse?>() {
                override fun onFinish() {
                }

                override fun showError(errorCode: Int, msg: String?) {
                    if (view != null) {
                        showToast(ResourceUtils.getString(R.string.tip_unknown_error))
                    }
                }

                override fun onData(data: EmptyResponse?) {
                    for (model in mPymkFriends) {
                        model.isFollowing = true
                        // Redraws each item as it is marked, rather than rebuilding the whole
                        // list.
                        view?.showData(model)
                    }
                }

                override fun onNetworkError() {
                    if (view != null) {
                        showToast(ResourceUtils.getString(R.string.no_network_toast))
                    }
                }

            })
    }


}
