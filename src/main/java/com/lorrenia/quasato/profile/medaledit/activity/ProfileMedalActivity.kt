/*
 * Shows a user's medals in a three-column grid, loaded from the server for the user id in the
 * intent. For the signed-in user it also adds the worn-slot editor and a save button. onCreate
 * loads the list and, on the user's own page, hands the worn medals to the OverviewFragment as
 * copies sorted by their sort value. The grid's bind listener and the two MedalCallback methods
 * keep each listed medal's hasEquip in step with the slots. save builds the request from the
 * slots' order plus the rest of the list, and the page closes once the server accepts it.
 */
package com.lorrenia.quasato.profile.medaledit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.network.kit.ApiSubscriber
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.quasato.QuasaToApplication
import com.lorrenia.quasato.R
import com.lorrenia.framework.network.model.MedalResponseBean
import com.lorrenia.framework.utils.ToastUtils
import com.lorrenia.quasato.general.bean.MedalDataEntity
import com.lorrenia.quasato.general.bean.MedalEditRequest
import com.lorrenia.quasato.general.bean.ProfileMedalBean
import com.lorrenia.quasato.profile.OverviewFragment
import com.lorrenia.quasato.profile.contract.MedalContract
import com.lorrenia.quasato.profile.medaledit.adapter.MedalItemDelegate
import com.lorrenia.quasato.profile.medaledit.adapter.MedalListAdapter
import com.lorrenia.quasato.user.UserManager

/**
 * A user's medals page (the profile's medal link opens it): every medal the user holds. On the
 * user's own page the profile's header (OverviewFragment) shows the five worn slots to edit: a
 * tapped slot is emptied (a worn medal is taken off) and waits for a medal, a tapped medal of the
 * list goes into it, and save sends the worn medals' order to the server.
 */
class ProfileMedalActivity : BaseActivity(), MedalContract.MedalCallback {

    private lateinit var adapter: MedalListAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyView: TextView
    /**
     * Null on another user's page, so every overview call there does nothing.
     */
    private var overview: OverviewFragment? = null
    /**
     * The loaded medals in the server's order: holder positions index into this list, and save
     * takes from it every id that no slot holds.
     */
    private var medals: List<MedalDataEntity> = emptyList()

    override fun getPageName(): String = "profile_medal"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_medal)
        val userId = intent.getStringExtra(KEY_USER_ID)
        findViewById<View>(R.id.iv_back_profile_medal).setOnClickListener { finish() }
        progressBar = findViewById(R.id.pb_profile_medal)
        emptyView = findViewById(R.id.tv_empty_profile_medal)
        adapter = MedalListAdapter(userId)
        val list = findViewById<RecyclerView>(R.id.rv_profile_medal)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
        // A page with no user id closes before any request is made.
        if (userId.isNullOrEmpty()) {
            finish()
            return
        }
        // Only the signed-in user's own page gets the slot editor, the bind listener and the save
        // button; on other users' pages the grid only lists the medals.
        if (UserManager.isCurrentUser(userId)) {
            editOwnMedals()
        }
        progressBar.visibility = View.VISIBLE
        QuasaToApplication.getApplicationComponent().getApi().fetchUserMedalInfo(userId)
            .compose(RxCache.applyNetworkSchedulers())
            .subscribe(object : ApiSubscriber<ProfileMedalBean>() {
                override fun onData(model: ProfileMedalBean) {
                    // A null medal list counts as empty, so the empty view shows.
                    medals = model.medals ?: emptyList()
                    adapter.b(medals)
                    // the slots get copies: taking a medal off empties its slot's entity
                    overview?.bindUser(UserManager.getCurrentUser())
                    // Slots take the worn medals in ascending sort, and a sort that is missing or
                    // not a number counts as 0: sorts "2", null, "1" give the order null, "1",
                    // "2".
                    overview?.setMedals(medals.filter { it.hasEquip == true }.sortedBy { it.sort?.toIntOrNull() ?: 0 }.map { copy(it) })
                    emptyView.visibility = if (medals.isEmpty()) View.VISIBLE else View.GONE
                }

                override fun onFinish() {
                    progressBar.visibility = View.GONE
                }

                // A failed load shows the empty view whether or not medals are already shown.
                override fun showError(errorCode: Int, message: String?) {
                    emptyView.visibility = View.VISIBLE
                }

                override fun onNetworkError() {
                    emptyView.visibility = View.VISIBLE
                }
            })
    }

    private fun editOwnMedals() {
        // commitNow attaches the fragment before the request below starts, so onData finds the
        // overview in place to bind the user and the slots.
        overview = OverviewFragment.newInstance().also {
            it.setProfileCallback(this)
            supportFragmentManager.beginTransaction().replace(R.id.fl_profile_medal_overview, it).commitNow()
        }
        adapter.listener = object : MedalListAdapter.OnItemBindListener {
            override fun onBind(holder: MedalItemDelegate.MedalViewHolder, needHighlight: Boolean) {
                // a medal is put on only while a slot waits for one
                if (!needHighlight) return
                // The holder's adapter position indexes medals directly; a position outside the
                // list (such as -1) gives null, and nothing is put on.
                val medal = medals.getOrNull(holder.adapterPosition) ?: return
                // The slot gets a copy while the list's own entity is the one marked worn.
                overview?.medalAdapter?.updateItem(copy(medal), false)
                medal.hasEquip = true
                // Ending the highlight ends the wait, so a further tap on the grid puts nothing on
                // until a slot is tapped again.
                adapter.setHighlight(false)
            }
        }
        findViewById<TextView>(R.id.tv_save_profile_medal).apply {
            visibility = View.VISIBLE
            setOnClickListener { save() }
        }
    }

    /** A worn medal was taken off its slot. */
    override fun onMedalLoaded(medalData: MedalDataEntity) {
        // Matched by medalId because the slot held a copy, not the list's entity; an id that isn't
        // in the list changes nothing, but the grid is still redrawn.
        medals.firstOrNull { it.medalId == medalData.medalId }?.hasEquip = false
        adapter.notifyDataSetChanged()
    }

    /** A slot was tapped: it waits for a medal of the list. */
    override fun onMedalStatusChanged(refresh: Boolean) {
        adapter.setHighlight(true)
    }

    private fun save() {
        // Without the overview there are no slots and nothing is sent.
        val slots = overview?.medalAdapter?.getItems() ?: return
        // A slot counts as worn only if it holds a MedalDataEntity with an image URL. An emptied
        // slot is skipped but keeps its index, so the sort values follow the slot positions from
        // 1: slots [A, empty, C] give A sort 1 and C sort 3.
        val worn = slots.mapIndexedNotNull { index, slot ->
            (slot as? MedalDataEntity)?.takeIf { !it.imgUrl.isNullOrEmpty() }?.let { request(it.medalId, index + 1, true) }
        }
        // Every listed medal that no slot wears is sent as well, with sort 0 and hasEquip false.
        // With the list A, B, C and the slots [A, empty, C], the request is A 1, C 3, B 0.
        val request = worn + medals.filter { medal -> worn.none { it.medalId == medal.medalId } }.map { request(it.medalId, 0, false) }
        progressBar.visibility = View.VISIBLE
        QuasaToApplication.getApplicationComponent().getApi().saveMedalEdit(request)
            .compose(RxCache.applyNetworkSchedulers())
            .subscribe(object : ApiSubscriber<MedalResponseBean>() {
                override fun onData(model: MedalResponseBean) {
                    ToastUtils.showToast(getString(R.string.medal_saved))
                    // The page closes only on success; on an error it stays open with the slots as
                    // they were.
                    finish()
                }

                override fun onFinish() {
                    progressBar.visibility = View.GONE
                }

                override fun showError(errorCode: Int, message: String?) {
                    // The server's message is shown when there is one, else the generic failure
                    // text.
                    ToastUtils.showToast(message ?: getString(R.string.saved_failed))
                }

                override fun onNetworkError() {
                    ToastUtils.showToast(getString(R.string.saved_failed))
                }
            })
    }

    /**
     * The sort goes to the server as a string, "0" meaning not worn.
     */
    private fun request(medalId: String?, sort: Int, hasEquip: Boolean) = MedalEditRequest().also {
        it.medalId = medalId
        it.sort = sort.toString()
        it.hasEquip = hasEquip
    }

    /**
     * Copies every field the slots and the grid use, so a change to the copy leaves the list's
     * entity alone.
     */
    private fun copy(medal: MedalDataEntity) = MedalDataEntity().also {
        it.medalId = medal.medalId
        it.imgUrl = medal.imgUrl
        it.name = medal.name
        it.endTime = medal.endTime
        it.hasEquip = medal.hasEquip
        it.isHight = medal.isHight
        it.sort = medal.sort
    }

    companion object {
        const val KEY_USER_ID = "user_id"

        /**
         * A null userId still starts the page, which then closes at once.
         */
        fun start(context: Context, userId: String?) {
            context.startActivity(Intent(context, ProfileMedalActivity::class.java).putExtra(KEY_USER_ID, userId))
        }
    }
}
