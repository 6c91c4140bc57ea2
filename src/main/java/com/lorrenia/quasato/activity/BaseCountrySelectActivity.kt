/*
 * Base screen for picking a country from a list. onCreate inflates the shared layout, reads an
 * optional preselected RegionsBean and title from the intent, prepares the views and then shows
 * the loading view while the presenter loads country codes. A LetterSideBar drives the list:
 * touching a letter scrolls the layout manager to that letter's adapter position, shows a floating
 * letter tooltip placed by updateLetterTooltip, and vibrates briefly when the letter changes. The
 * adapter is never assigned in this class, so letter scrolling does nothing until a subclass sets
 * it.
 */
package com.lorrenia.quasato.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrenia.common.view.STLoadingView
import com.lorrenia.framework.fragment.mvp.BaseMvpActivity
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.bean.RegionsBean
import com.lorrenia.quasato.country.CountryAdapter
import com.lorrenia.quasato.country.CountryContract
import com.lorrenia.quasato.country.LetterSideBar

/**
 * Subclasses inherit the letter bar handling and the loading flow, and must implement the View2
 * callbacks that receive the loaded regions.
 */
abstract class BaseCountrySelectActivity : BaseMvpActivity<CountryContract.Presenter, CountryContract.View2>(), CountryContract.View2 {
    val titleTv by bindView<TextView>(R.id.title_tv)
    val mTvLetter by bindView<TextView>(R.id.tv_me_letter)
    val searchIv by bindView<ImageView>(R.id.search_iv)
    val mCountryList by bindView<RecyclerView>(R.id.rec_country_list)
    protected val loadingView by bindView<STLoadingView>(R.id.v_loading)
    val backIv by bindView<ImageView>(R.id.back_iv)
    private val mLetterView by bindView<LetterSideBar>(R.id.letter_view)
    protected var layoutManager: LinearLayoutManager? = null
    protected var adapter: CountryAdapter? = null
    var letterTouched = false
    protected var regionBean: RegionsBean? = null
    private var vibrator: Vibrator? = null
    private var currentLetter: String = ""
    private var itemHeight = 88
    private var itemPadding = 44
    /**
     * With the defaults this is 2 * (88 + 44) = 264. It serves as the tooltip height before layout
     * and as the basis for the upward clamp in updateLetterTooltip.
     */
    private var maxOffset = 2 * (itemHeight + itemPadding)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_select)
        backIv.setOnClickListener {
            finish()
        }
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Stays null when the caller passes no region extra.
        regionBean = intent.getParcelableExtra(regionBeanKey)
        // Views and the letter listener are prepared before loading starts, so the layout manager
        // exists before any data arrives.
        initViews()
        loadRegions()
    }

    /**
     * Overrides should call super, or the title, the layout manager and the letter listener are
     * not set up.
     */
    open fun initViews() {
        // A missing or empty title extra falls back to the default country-selection string.
        val extra = intent.getStringExtra(titleKey)
        if (TextUtils.isEmpty(extra)) {
            titleTv.text = ResourceUtils.getString(R.string.select_setting_country_new)
        } else {
            titleTv.text = extra
        }
        searchIv.visibility = View.GONE
        layoutManager = LinearLayoutManager(this)
        bindLetterListener()
    }

    private fun bindLetterListener() {
        mLetterView.setOnTouchLetterListener(object : LetterSideBar.OnTouchLetterListener {
            override fun onTouchLetter(letter: String, touch: Boolean, offset: Int) {
                if (touch) {
                    // A null adapter gives -1, which skips the scroll below.
                    var position = adapter?.getLetterPosition(letter)?:-1
                    if (!TextUtils.isEmpty(letter)) {
                        updateLetterTooltip(offset)
                        mTvLetter.text = letter
                        mTvLetter.visibility = View.VISIBLE

                        // Vibrates only when the letter changes. currentLetter is not cleared on
                        // release, so touching the same letter again later gives no vibration.
                        if (currentLetter != letter) {
                            currentLetter = letter
                            vibrator?.let { vibrator ->
                                if (vibrator.hasVibrator()) {
                                    // API 26 and above use VibrationEffect, and older versions use
                                    // the plain duration overload. Both vibrate for 50 ms.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
                                    } else {
                                        vibrator.vibrate(50)
                                    }
                                }
                            }
                        }
                    }
                    if (position != -1) {
                        // Offset 0 puts the letter's first item at the top of the list.
                        layoutManager?.scrollToPositionWithOffset(position, 0)
                    }
                } else {
                    // Releasing the bar hides the tooltip but leaves the list where it scrolled.
                    mTvLetter.visibility = View.GONE
                }
            }
        })
    }

    private fun loadRegions() {
        // Nothing in this class hides the loading view again.
        loadingView.visibility = View.VISIBLE
        presenter.loadCountryCode()
    }

    /**
     * The tooltip is lifted by its own height, or by maxOffset before layout, then clamped at
     * -220. For example, offset 100 with height 150 gives -50, and offset 0 with height 0 gives
     * -264, which is clamped to -220.
     */
    fun updateLetterTooltip(offset: Int) {
        var newOffset = (offset).toFloat() - if (mTvLetter.height > 0) mTvLetter.height else maxOffset
        // Keep the tooltip from moving too far above the touched letter
        if (newOffset <= -(maxOffset - itemPadding)) {
            newOffset = -(maxOffset - itemPadding).toFloat()
        }
        Logger2.log(newOffset.toString())
        mTvLetter.translationY = newOffset
    }

    companion object {
        @JvmField
        var regionBeanKey: String = "region_bean"
        @JvmField
        var titleKey: String = "title"
    }

}
