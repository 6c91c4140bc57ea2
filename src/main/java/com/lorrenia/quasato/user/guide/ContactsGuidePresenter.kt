/*
 * Drives the contacts step of a guide screen, which puts in-app users to follow and phone contacts
 * to invite in one list. requestLanguages reads and filters the phone contacts, uploads them, and
 * asks the server which contacts to put first. loadData separately fetches the in-app users. Both
 * paths write into shared lists (pymkFriends, localFriends) and flags (insideLoaded,
 * localSectionVisible), and refreshView rebuilds the whole list from that state each time it runs.
 * handleUser follows optimistically: it marks the row as followed at once and reverts it if the
 * request fails.
 */
package com.lorrenia.quasato.user.guide

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.lorrenia.common.component.CommonHeaderComponent
import com.lorrenia.common.component.SeparatorComponent
import com.lorrenia.config.AppConfig
import com.lorrenia.framework.state.StateManager
import com.lorrenia.framework.network.converter.EmptyResponse
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.StringUtils
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.showToast
import com.lorrenia.quasato.user.BlackListProvider
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.UserManager
import com.lorrenia.quasato.user.adapter.FollowFriendAdapter
import com.lorrenia.quasato.user.adapter.InviteFriendAdapter
import com.lorrenia.quasato.user.connect.ConnectTypes
import com.lorrenia.quasato.user.connect.bean.ContactsDataModel
import com.lorrenia.quasato.user.connect.bean.ContactsModel
import com.lorrenia.quasato.user.connect.bean.InsideDataModel
import com.lorrenia.quasato.user.model.FollowResponseBean
import com.lorrenia.quasato.user.model.GuestContactsModel
import com.lorrenia.quasato.user.network.ApiServiceHolder
import io.reactivex.Observable
import kotlin.math.abs

class ContactsGuidePresenter : NuxLanguageContract.Presenter() {

    /**
     * Rows at index 0 to 4 in the invite section get a nonzero mutual count, which covers every
     * built row while maxContacts stays 5.
     */
    private val visibleLimit = 4
    /**
     * Upper bound on phone contacts picked for the invite section; the candidates are shuffled
     * only when more than this many exist.
     */
    private var maxContacts = 5
    private var totalFriendsNum = 0

    /**
     * Built on first use from BlackListProvider and held as a set, so each contact check is a hash
     * lookup.
     */
    private val blackList: HashSet<String> by lazy {
        BlackListSupplier.createBlackList()
    }
    /**
     * Invite rows; cleared at the start of fetchGuestContacts and refilled by buildContactItems.
     */
    private val localFriends: ArrayList<InviteFriendAdapter.InviteFriendModel> by lazy {
        LocalFriendsSupplier.createLocalFriendsList()
    }
    /**
     * Follow-suggestion rows; loadData clears them before convertInsideFriends appends, and
     * handleUser looks rows up here by userId.
     */
    private val pymkFriends: ArrayList<FollowFriendAdapter.FriendItem> by lazy {
        PymkFriendsSupplier.createPymkFriendsList()
    }
    /**
     * Header row shown only until the in-app users response has been handled.
     */
    private val loadingModel: CommonHeaderComponent.LoadMoreItem by lazy {
        MatchTitleSupplier.createMatchTitle()
    }
    private val sepPymkModel: SeparatorComponent.Model by lazy {
        Subtitle1Supplier.createSubtitle1()
    }
    private val sepLocalModel: SeparatorComponent.Model by lazy {
        Subtitle2Supplier.createSubtitle2()
    }

    /**
     * Set by the first in-app users response and never reset here, so after that the loading
     * header stays hidden.
     */
    private var insideLoaded: Boolean = false
    /**
     * Set when contact picking finishes, even with an empty pick; the invite section also needs
     * localFriends to be non-empty before it appears.
     */
    private var localSectionVisible: Boolean = false

    private object BlackListSupplier {
        /**
         * Get HashSet instance
         */
        fun createBlackList(): HashSet<String> {
            // Builds a new set from the provider's entries, and duplicate entries collapse into
            // one.
            return HashSet(BlackListProvider().blackList.toList())
        }
    }

    private object MatchTitleSupplier {
        fun createMatchTitle(): CommonHeaderComponent.LoadMoreItem {
            return CommonHeaderComponent.LoadMoreItem(ResourceUtils.getString(R.string.signup_accesscontacts_list_match))
        }
    }

    private object LocalFriendsSupplier {
        fun createLocalFriendsList(): ArrayList<InviteFriendAdapter.InviteFriendModel> {
            return ArrayList()
        }
    }

    private object PymkFriendsSupplier {
        fun createPymkFriendsList(): ArrayList<FollowFriendAdapter.FriendItem> {
            return ArrayList()
        }
    }

    private object Subtitle1Supplier {
        fun createSubtitle1(): SeparatorComponent.Model {
            return SeparatorComponent.Model(ResourceUtils.getString(R.string.signup_accesscontacts_list_subtitle1))
        }
    }

    private object Subtitle2Supplier {
        fun createSubtitle2(): SeparatorComponent.Model {
            return SeparatorComponent.Model(ResourceUtils.getString(R.string.signup_accesscontacts_list_subtitle2))
        }
    }

    /**
     * Returns the view contract type this presenter drives.
     */
    override fun getViewClass(): Class<out NuxLanguageContract.View> {
        return NuxLanguageContract.View::class.java
    }

    override fun requestLanguages() {
        // Draws the loading header first, since insideLoaded is still false at this point.
        refreshView(false)
        // The cast throws ClassCastException if the router returns any other type.
        val phones = AppRouter.loadPhoneContacts() as ContactsDataModel
        val contactList = arrayListOf<ContactsModel>()
        phones.contactUserList.forEach {
            // Keeps a contact only if it has a name, at least one phone, and a usable phone that
            // is not blacklisted; a contact whose findValidPhone result is null counts as
            // blacklisted and is dropped.
            if (!it.name.isNullOrBlank() && it.phoneList.isNotEmpty() && !isBlacklisted(findValidPhone(it))) {
                contactList.add(it)
            }
        }
        // Replaces the list on the same model, so both the upload and the guest lookup see only
        // the filtered contacts.
        phones.contactUserList = contactList
        // An empty result still goes on to upload and fetch; the only extra step is showing the
        // empty state.
        if (phones.contactUserList.isEmpty()) {
            view?.showEmpty()
        }
        uploadPhoneContacts(phones)
        fetchGuestContacts(phones)
    }

    /**
     * Sends the filtered contacts as bytes; data and errors are ignored, and only onFinish acts,
     * by hiding the loading indicator.
     */
    private fun uploadPhoneContacts(phones: ContactsDataModel) {
        ApiServiceHolder.api.uploadContacts(phones.toTypedByteArray())
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<EmptyResponse>() {
                    override fun onNetworkError() {
                    }

                    override fun onData(result: EmptyResponse) {
                    }

                    override fun showError(errorCode: Int, errorMessage: String?) {
                    }

                    override fun onFinish() {
                        view?.hideLoading()
                    }
                })
    }

    /**
     * Fetches in-app users found through contacts; a null payload leaves the list untouched, and
     * failures only show a toast.
     */
    override fun loadData() {
        ApiServiceHolder.api.getInsideFriendList(ConnectTypes.SocialPlatform.TYPE_CONTACTS.appName.lowercase())
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<InsideDataModel>() {

                    override fun onNetworkError() {
                        showToast(ResourceUtils.getString(R.string.network_error))
                    }

                    override fun onData(insideDataModel: InsideDataModel?) {
                        insideDataModel ?: return
                        // Clearing matters because convertInsideFriends appends, so a repeated
                        // load would otherwise duplicate rows.
                        pymkFriends.clear()
                        convertInsideFriends(insideDataModel, true)
                    }

                    override fun showError(errorCode: Int, errorMessage: String?) {
                        showToast(errorMessage ?: ResourceUtils.getString(R.string.tip_unknown_error))
                    }

                    override fun onFinish() {
                    }
                })
    }

    /**
     * Maps each returned user to a not-yet-followed FriendItem appended to pymkFriends, then marks
     * the data as loaded and redraws with fade. A null user list still hides the loading header.
     * The return value is the shared field itself.
     */
    private fun convertInsideFriends(insideDataModel: InsideDataModel, uiFadeEnable: Boolean): MutableList<FollowFriendAdapter.FriendItem> {
        totalFriendsNum = insideDataModel.totalFriendsNum
        insideDataModel.insideUserList?.forEach {
            val item = FollowFriendAdapter.FriendItem()
            val preData = it
            item.userId = preData.id
            item.userName = preData.username
            item.avatarUrl = preData.avatarUrl
            item.reason = preData.externalName
            item.isFollowing = false
            item.verifiedInfo = preData.verifiedInfoModel
            item.nameLevel = preData.vipLevel
            item.source = preData.rInfo
            pymkFriends.add(item)
        }
        insideLoaded = true
        refreshView(uiFadeEnable)
        return pymkFriends
    }

    /**
     * Does nothing once the view is gone. Otherwise it picks contacts on the computation scheduler
     * and handles the result on the main thread, where the shared lists and the view are touched.
     */
    private fun loadFilteredContacts(guestResponse: GuestContactsModel?, contactList: List<ContactsModel>) {
        if (view == null) {
            return
        }
        Observable.fromCallable { pickContactsToShow(guestResponse, contactList) }
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer<ArrayList<ContactsModel>> {
                    // The flag is set even for an empty pick, but in that case nothing is built or
                    // redrawn.
                    this@ContactsGuidePresenter.localSectionVisible = true
                    if (view != null && it.isNotEmpty()) {
                        buildContactItems(it)
                    }
                })
    }

    /**
     * Clears invite rows before asking which contacts match existing users; both failure paths
     * pass a null response, so contacts are still shown, just without matches first.
     */
    private fun fetchGuestContacts(phones: ContactsDataModel) {
        localFriends.clear()
        //筛选要展示的手机联系人
        ApiServiceHolder.api.getGuestContacts()
                .compose(RxCache.passThroughTransformer())
                .subscribe(object : ApiSubscriber<GuestContactsModel>() {
                    override fun onNetworkError() {
                        loadFilteredContacts(null, phones.contactUserList)
                    }

                    override fun showError(errorCode: Int, errorMessage: String?) {
                        loadFilteredContacts(null, phones.contactUserList)
                    }

                    override fun onData(guestResponse: GuestContactsModel) {
                        //手机联系人中选择
                        loadFilteredContacts(guestResponse, phones.contactUserList)
                    }

                    override fun onFinish() {
                    }
                })
    }

    private fun pickContactsToShow(guestResponse: GuestContactsModel?, contactList: List<ContactsModel>): ArrayList<ContactsModel> {
        //随机展示contacts
        val contactListCopy = arrayListOf<ContactsModel>().apply {
            addAll(contactList)
        }
        // Only the copy is shuffled, so contactList keeps its input order for the no-match branch;
        // with 5 or fewer contacts the copy also stays in input order.
        if (maxContacts < contactListCopy.size) {
            contactListCopy.shuffle()
        }

        val contactsToShow = arrayListOf<ContactsModel>()
        //如果没有matched user，按原顺序显示contacts
        if (guestResponse != null && guestResponse.userList?.size == 0) {
            contactList.forEach {
                contactsToShow.add(it)
                if (contactsToShow.size >= maxContacts) {
                    return@pickContactsToShow contactsToShow
                }
            }
        } else {
            //有match user，首先显示match user的手机联系人
            contactListCopy.forEach {
                if (isGuestContact(it, guestResponse)) {
                    contactsToShow.add(it)
                    if (contactsToShow.size >= maxContacts) {
                        return@pickContactsToShow contactsToShow
                    }
                }
            }
            //没有match user，随机显示contacts
            val unMatchedHead = contactListCopy.filter {
                // Uses equality, so any contact equal to one already chosen is skipped too.
                !contactsToShow.contains(it)
            }
            unMatchedHead.forEach {
                contactsToShow.add(it)
                if (contactsToShow.size >= maxContacts) {
                    return@pickContactsToShow contactsToShow
                }
            }
        }
        return contactsToShow
    }

    /**
     * Turns each picked contact into an invite row keyed by its first valid phone, appends the
     * rows to localFriends, and redraws.
     */
    private fun buildContactItems(contactsToShow: ArrayList<ContactsModel>) {
        if (contactsToShow.size == 0) {
            return
        }
        for (it in 0 until contactsToShow.size) {
            val model = contactsToShow[it]
            val userModel = InviteFriendAdapter.InviteFriendModel()
            userModel.username = model.name
            userModel.userId = findValidPhone(model)
            if (it <= visibleLimit) {
                // The phone is parsed by StringUtils.toLong and narrowed to Int, and abs(x % 10) +
                // 1 always lands in 1..10. For example, x = 1234567 gives 8, and x = -13 gives 4.
                userModel.mutualCount = abs(StringUtils.toLong(userModel.userId).toInt() % 10) + 1
            } else {
                userModel.mutualCount = 0
            }
            localFriends.add(userModel)
        }
        refreshView(false)
    }

    /**
     * Returns the first phone that has at least 7 characters once spaces are removed, so "555
     * 1234" passes and "12 345" does not. Returns null if the name is empty, if
     * StringUtils.isPhoneNumber accepts the name, or if no phone qualifies.
     */
    private fun findValidPhone(contact: ContactsModel): String? {
        if (TextUtils.isEmpty(contact.name) || StringUtils.isPhoneNumber(contact.name)) return null
        for (phone in contact.phoneList) {
            if (!TextUtils.isEmpty(phone) && phone.replace(" ", "").length >= 7) return phone
        }
        return null
    }

    /**
     * A missing phone counts as blacklisted, which is how requestLanguages drops contacts without
     * a usable number.
     */
    private fun isBlacklisted(phone: String?): Boolean {
        return phone.isNullOrEmpty() || blackList.contains(phone)
    }

    private fun isGuestContact(contact: ContactsModel?, guestResponse: GuestContactsModel?): Boolean {
        // A null response or contact never matches, so the fallback path in fetchGuestContacts
        // puts no contact first.
        if (guestResponse == null || contact == null) {
            return false
        }
        val phoneList = guestResponse.toStringList().toHashSet()
        return phoneList.contains(contact.name)
    }

    /**
     * Rebuilds the rows in a fixed order: the loading header until in-app users arrive, then the
     * follow section with its header, then the invite section with its header. Empty sections are
     * left out entirely.
     */
    private fun refreshView(uiFadeEnable: Boolean) {
        view ?: return
        val data = arrayListOf<Any>()
        if (!insideLoaded) {
            data.add(loadingModel)
        }
        if (pymkFriends.isNotEmpty()) {
            data.add(sepPymkModel)
            data.addAll(pymkFriends)
        }
        if (localSectionVisible && localFriends.isNotEmpty()) {
            data.add(sepLocalModel)
            data.addAll(localFriends)
        }
        // The fade flag is true only for the in-app users response handled in loadData.
        view?.showList(data, uiFadeEnable)
    }

    /**
     * Opens an SMS composer addressed to the phone, with an invite text that combines the user's
     * name and the configured download URL.
     */
    override fun handlePhone(phone: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phone"))
        val description = ResourceUtils.getString(R.string.share_invite_friend_description, UserManager.getUserName())
        val appConfigData = AppConfig.appConfigData
        val sb = String.format("%s %s", description, appConfigData.downloadUrl)
        intent.putExtra("sms_body", sb)
        // Launch errors, such as no app being able to send SMS, are logged instead of crashing;
        // nothing happens if there is no current activity.
        try {
            val stateManager = StateManager.getInstance()
            val currentActivity = stateManager.getCurrentActivity()
            currentActivity?.startActivity(intent)
        } catch (e: Exception) {
            Logger.e("", e)
        }
    }

    /**
     * Marks the matching row as followed before the request returns, then sends the follow request
     * whether or not a row with this id exists.
     */
    override fun handleUser(userId: String) {
        val friendItem = pymkFriends.find {
            it.userId == userId
        }
        //开始follow
        if (friendItem != null) {
            friendItem.isFollowing = true
            view?.showResult(friendItem)
        }
        refreshView(false)

        val subscriber = object : ApiSubscriber<FollowResponseBean>() {
            override fun onNetworkError() {
                // Network failures reuse the error path with code 0, so they also revert the row
                // and show the network message.
                showError(0, ResourceUtils.getString(R.string.network_error))
            }

            // Looks the row up again by userId and sets it back to not followed.
            override fun showError(errorCode: Int, errorMessage: String?) {
                showToast(errorMessage ?: ResourceUtils.getString(R.string.follow_fail))
                val friendItem = pymkFriends.find {
                    it.userId == userId
                }
                if (friendItem != null) {
                    friendItem.isFollowing = false
                    view?.showResult(friendItem)
                }
                refreshView(false)
            }

            // Success applies the followed state again without redrawing, since the optimistic
            // update already redrew.
            override fun onData(result: FollowResponseBean?) {
                showToast(ResourceUtils.getString(R.string.follow_success))
                val friendItem = pymkFriends.find {
                    it.userId == userId
                }
                if (friendItem != null) {
                    friendItem.isFollowing = true
                    view?.showResult(friendItem)
                }
            }

            override fun onFinish() {

            }
        }
        UserManager.follow(javaClass.name, userId)
                .subscribe(subscriber)
        // The subscriber's disposable is registered with the presenter, so the request can be
        // disposed together with the presenter's other subscriptions.
        addDisposable(subscriber.disposable)
    }
}
