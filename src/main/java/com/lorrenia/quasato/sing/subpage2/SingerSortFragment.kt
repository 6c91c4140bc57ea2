/*
 * Fragment that lists artists grouped under letter headers, with a quick side bar of letters for
 * jumping through the list. A presenter built from the "actionUrl" argument loads the data each
 * time the page becomes visible or the warning is clicked, and calls back into showItems,
 * showLetters, showError, showNetworkError or showEmpty. A scroll listener checks the row at the
 * top of the list and fades the side bar in or out. Touching a letter on the bar looks it up in
 * the map that showLetters stored and scrolls that row to the top, so letter jumps only work after
 * showLetters has run.
 */
package com.lorrenia.quasato.sing.subpage2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavarex.lego.util.b_2
import com.quavarex.lego.util.StickyHeaderRecyclerViewContainer
import com.lorrenia.common.view.ContentContainer
import com.lorrenia.framework.fragment.mvp.MvpPageFragment
import com.lorrenia.framework.log.EventLogger
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.Artist
import com.lorrenia.quasato.sing.adapter.LetterItemBinder
import com.lorrenia.quasato.sing.adapter.SingerListDelegate
import com.lorrenia.quasato.sing.contract.SingerSortPresenter
import com.lorrenia.quasato.sing.contract.SingerSortView
import com.lorrenia.quasato.sing.discover.ArtistListPresenter
import com.lorrenia.quasato.sing.labels.ArtistListComponent
import com.lorrenia.quasato.util.ProfileNavigator
import com.lorrenia.quasato.view.quicksidebar.OnQuickSideBarTouchListener
import com.lorrenia.quasato.view.quicksidebar.QuickSideBarTipsView
import com.lorrenia.quasato.view.quicksidebar.QuickSideBarView

class SingerSortFragment : MvpPageFragment<SingerSortPresenter, SingerSortView>(), SingerSortView,
    OnQuickSideBarTouchListener {

  /**
   * Set only in onViewCreated, before the scroll listener is added, which is why
   * onRecyclerScrolled can use it with !!.
   */
  private var artistComponent: ArtistListComponent? = null

  private val contentContainer: ContentContainer by bindView(R.id.content_container)
  private val stickyContainer: StickyHeaderRecyclerViewContainer by bindView(R.id.sticky_container)
  private val recyclerView: RecyclerView by bindView(R.id.recycler_view)
  private val quickSideBarView: QuickSideBarView by bindView(R.id.quickSideBarView)
  private val quickSideBarTipsView: QuickSideBarTipsView by bindView(R.id.quickSideBarTipsView)

  //记录字母的索引值，方便根据拖动或点击的字母，滑动列表到指定位置
  private var letterIndexes: HashMap<String, Int>? = null
  /**
   * Holds the state the bar was last asked to take, not its real visibility, so repeated scroll
   * callbacks start a fade only when that state flips.
   */
  private var sideBarShown = false

  override fun createPresenter(): SingerSortPresenter {
    // A missing argument gives the presenter an empty string rather than null.
    return ArtistListPresenter(arguments?.getString(PARAM_ACTION_URL) ?: "")
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_singers_sort, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Retry from the warning state shows the loading view again before reloading, in the same way
    // onVisibilityChanged does.
    contentContainer.setWarningClickListener {
      contentContainer.showLoading()
      presenter.loadData()
    }
    quickSideBarView.setOnQuickSideBarTouchListener(this)
    artistComponent = ArtistListComponent().apply {
      listener = object : ArtistListComponent.ArtistSelectListener {
        override fun onArtistSelected(artist: Artist) {
          // The click is logged with the artist's artistId before the detail page opens.
          EventLogger.getInstance().log("artist_category", "click", "singer", source, HashMap<String, Any>().apply {
            put("artist_id", artist.artistId)
          })

          ProfileNavigator.openArtistDetail(context, artist.name, artist.id, 0)
        }

      }
    }
    recyclerView.adapter = artistComponent
    recyclerView.layoutManager = LinearLayoutManager(context)
    recyclerView.itemAnimator = b_2()
    stickyContainer.a(LetterItemBinder().getViewType())
    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        onRecyclerScrolled(recyclerView)
      }
    })
  }

  /**
   * Called on every scroll step, so the show and hide calls depend on sideBarShown to ignore
   * repeats.
   */
  private fun onRecyclerScrolled(recyclerView: RecyclerView) {
    val layoutManager = recyclerView.layoutManager
    if (layoutManager is LinearLayoutManager) {
      val position = layoutManager.findFirstVisibleItemPosition()
      // An empty list (laid out before the artists come) has no row on top.
      if (position == RecyclerView.NO_POSITION) return
      // The view type is read from a new delegate on each call; when the top row has that type the
      // bar hides, and for any other type (such as a letter header) it shows.
      if (SingerListDelegate().getViewType() == artistComponent!!.getItemViewType(position)) {
        hideSideBar()
      } else {
        showSideBar()
      }
    }
  }

  /**
   * Data is fetched again on every switch to visible, not only on the first one.
   */
  override fun onVisibilityChanged(isVisibleToUser: Boolean) {
    super.onVisibilityChanged(isVisibleToUser)
    if (isVisibleToUser) {
      contentContainer.showLoading()
      presenter.loadData()
    }
  }

  override fun showItems(dataList: List<Any>) {
    artistComponent?.b(dataList)
    contentContainer.showContent()
  }

  /**
   * The response code and message are ignored, so the warning matches the one for a network error.
   */
  override fun showError(responseCode: Int, errorMessage: String?) {
    contentContainer.showWarning(getString(R.string.network_error))
  }

  override fun showNetworkError() {
    contentContainer.showWarning(getString(R.string.network_error))
  }

  override fun showEmpty() {
    contentContainer.showEmpty()
  }

  /**
   * Replaces the whole letter-to-position map; getLetterPosition reads it when a letter on the bar
   * is touched.
   */
  override fun showLetters(letters: List<String>, slideBarLetters: HashMap<String, Int>) {
    letterIndexes = slideBarLetters
    quickSideBarView.setLetters(letters)
  }

  fun onRetry() {
  }

  /**
   * The tip is updated even for a null letter. For example, with {"B" to 12}, touching B scrolls
   * row 12 to the top with offset 0, and an unknown "Z" gives -1 so nothing scrolls.
   */
  override fun onTouchingLetterChanged(letter: String?, letterColor: Int, letterSize: Float) {
    quickSideBarTipsView.updateTip(letter, letterColor, letterSize)
    if (letter != null) {
      val position = getLetterPosition(letter)
      if (position != -1) {
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
      }
    }
  }

  override fun onTouchStateChanged(visible: Boolean) {
    // INVISIBLE keeps the tip's layout space while it is hidden.
    quickSideBarTipsView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
  }

  private fun showSideBar() {
    if (!sideBarShown) {
      sideBarShown = true
      val sideBar = quickSideBarView
      // A running hide fade is stopped without its end listener, so it cannot hide the bar later.
      sideBar.animate().setListener(null).cancel()
      // A bar that is already fully visible gets no fade, though VISIBLE is still set below.
      if (sideBar.visibility != View.VISIBLE || sideBar.alpha < 1.0f) {
        // Alpha is reset before VISIBLE is set below, so the bar fades in from 0 (or from where a
        // stopped hide fade left it) to 1 over 300 ms instead of flashing.
        if (sideBar.visibility != View.VISIBLE) sideBar.alpha = 0.0f
        sideBar
            .animate()
            .alpha(1.0f)
            .setDuration(300)
            .setListener(ShowOnEndListener(sideBar))
            .start()
      }
      sideBar.visibility = View.VISIBLE
    }
  }

  /**
   * Alpha is forced to 1 so the fade always starts from full. If the bar is not visible, only the
   * flag changes.
   */
  private fun hideSideBar() {
    if (sideBarShown) {
      sideBarShown = false
      val sideBar = quickSideBarView
      if (sideBar.visibility == View.VISIBLE) {
        sideBar.alpha = 1.0f
        sideBar
            .animate()
            .alpha(0.0f)
            .setDuration(300)
            .setListener(HideOnEndListener(sideBar))
            .start()
      }
    }
  }

  /**
   * Returns -1 for a null or empty key, or for any key when the map is unset or lacks it.
   */
  private fun getLetterPosition(key: String?): Int {
    if (!TextUtils.isEmpty(key)) {
      if (letterIndexes?.containsKey(key) == true) {
        return letterIndexes?.get(key) ?: -1
      }
    }
    return -1
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Posting defers the write to the view's message queue, so the final alpha is set after the
   * animator has finished its callbacks.
   */
  private class ShowOnEndListener(private val view: QuickSideBarView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
      super.onAnimationEnd(animation)
      view.post {
        view.alpha = 1.0f
      }
    }
  }

  /**
   * After the fade the bar is made INVISIBLE, so the transparent bar stops taking touches.
   */
  private class HideOnEndListener(private val view: QuickSideBarView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
      super.onAnimationEnd(animation)
      view.post {
        view.visibility = View.INVISIBLE
      }
    }
  }

  companion object {
    private const val PARAM_ACTION_URL = "actionUrl"

    /**
     * The URL is kept in the fragment arguments so that it is still there when the framework
     * recreates the fragment, where createPresenter reads it.
     */
    fun newInstance(actionUrl: String): Fragment {
      val fragment = SingerSortFragment()
      val args = Bundle().apply {
        putString(PARAM_ACTION_URL, actionUrl)
      }
      fragment.arguments = args
      return fragment
    }
  }


}
