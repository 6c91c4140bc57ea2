/*
 * Filters the cached follower list by the typed name and shows the matches as rows that can be
 * ticked. The set of ticked ids starts from the ids passed to newInstance and follows every
 * CheckFriendEvent on the bus, so a row rebuilt by a new search keeps the tick it had before. The
 * results are refreshed on each text change and once more when the cache arrives.
 */
package com.lorrenia.quasato.share.ui.vocalchallenge

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.quavarex.lego.LegoAdapter
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.framework.utils.rx.CacheStore
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.quasato.R
import com.lorrenia.quasato.share.component.CheckableFriendComponent
import com.lorrenia.quasato.share.friend2.VocalChallengeInvitePresenter
import com.lorrenia.quasato.share.model.CheckFriendEvent
import com.lorrenia.quasato.share.model.FriendModel
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Finds followers of the vocal challenge invite page by name. The followers are those the invite
 * page loaded (cached under its presenter's key); a tick here posts the same CheckFriendEvent as
 * on the invite page (source type 2), so the invite page's selection follows it.
 */
class InviteVocalChallengeSearchFragment : BaseFragment() {

    private val btnBackward: ImageButton by bindView(R.id.imb_backward)

    private val etSearch: EditText by bindView(R.id.et_search)

    private val rvFriends: RecyclerView by bindView(R.id.rv_friends)

    private val friendsAdapter = LegoAdapter()

    /**
     * Holds the ids ticked on any screen; being a set, a repeated tick event adds nothing.
     */
    private val selectedIds = mutableSetOf<String>()

    /**
     * Stays empty until the cache load returns, so any search before then matches nothing.
     */
    private var friends: List<FriendModel> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_vocal_challenge_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getStringArrayList(KEY_SELECTED_IDS)?.let { selectedIds.addAll(it) }
        friendsAdapter.a(CheckableFriendComponent(requireContext()).setSourceType(2))
        rvFriends.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvFriends.adapter = friendsAdapter
        btnBackward.setOnClickListener { fragmentManager?.popBackStack() }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) = showMatches()
        })
        // Events without an id are dropped. The event's group flag and source type are not
        // checked, so ticks from any share list change the set.
        addDisposable(RxBus.getInstance().toObservable(CheckFriendEvent::class.java).subscribe { event ->
            val id = event.id ?: return@subscribe
            if (event.checked) selectedIds.add(id) else selectedIds.remove(id)
        })
        // A failed load is ignored and leaves the list empty. Results are delivered on the main
        // thread because showMatches touches the views.
        addDisposable(CacheStore.getInstance()
                .load<List<FriendModel>>(VocalChallengeInvitePresenter.getCacheKey(), object : TypeToken<List<FriendModel>>() {}.type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cached ->
                    friends = cached
                    // Applies any text that was typed before the followers arrived.
                    showMatches()
                }, { }))
    }

    /** The followers whose name holds the typed text (none while the text is blank). */
    private fun showMatches() {
        // The text is trimmed, so a query made only of spaces counts as blank.
        val query = etSearch.text.toString().trim()
        // Matching ignores case, and a follower with no name never matches; for example, "an"
        // matches both "Ana" and "JOHAN".
        val matches = if (query.isEmpty()) emptyList() else friends.filter { it.stageName?.contains(query, true) == true }
        friendsAdapter.b(matches.map {
            CheckableFriendComponent.CheckableFriendItem().also { item ->
                item.avatar = it.profileImage
                item.name = it.stageName
                item.id = it.id
                // The tick comes from the set rather than from the follower, so it reflects ticks
                // made earlier here or on the invite page.
                item.checked = selectedIds.contains(it.id)
            }
        })
    }

    companion object {
        private const val KEY_SELECTED_IDS = "key_selected_ids"

        fun newInstance(selectedIds: List<String>?): InviteVocalChallengeSearchFragment {
            return InviteVocalChallengeSearchFragment().apply {
                arguments = Bundle().apply {
                    // A null list becomes an empty one; the ids are copied into an ArrayList
                    // because the bundle's string-list put requires one.
                    putStringArrayList(KEY_SELECTED_IDS, ArrayList(selectedIds.orEmpty()))
                }
            }
        }
    }
}
