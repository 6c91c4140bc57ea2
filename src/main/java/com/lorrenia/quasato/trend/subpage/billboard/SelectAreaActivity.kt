/*
 * Lists the provinces from TrendTabChannel in a RecyclerView, with a letter side bar for jumping
 * through the list. onCreate must run initViews before setupRecyclerView, because initViews
 * creates the LinearLayoutManager that setupRecyclerView attaches. Touching the side bar shows a
 * floating letter bubble, which moveLetterOverlay positions. It vibrates once for each new letter
 * and scrolls to that letter's first row. Choosing a row saves the province code in
 * UserPreferences and returns RESULT_OK.
 */
package com.lorrenia.quasato.trend.subpage.billboard

import android.app.Activity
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
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.utils.Logger2
import com.lorrenia.framework.utils.ext.bindView
import com.lorrenia.quasato.R
import com.lorrenia.quasato.country.CountryAdapter
import com.lorrenia.quasato.country.CountryItem
import com.lorrenia.quasato.trend.tabchannel.TrendTabChannel
import com.lorrenia.quasato.country.LetterSideBar
import com.lorrenia.quasato.user.UserPreferences

/**
 * Province picker for the region billboard: tapping a row stores the province's code and finishes
 * with RESULT_OK. Back finishes without setting a result.
 */
class SelectAreaActivity : BaseActivity(){


    val titleTv: TextView by bindView(R.id.title_tv)
    val mTvLetter: TextView by bindView(R.id.tv_me_letter)
    val searchIv: ImageView by bindView(R.id.search_iv)
    val mCountryList: RecyclerView by bindView(R.id.rec_country_list)
    val backIv: ImageView by bindView(R.id.back_iv)
    val mLetterView: LetterSideBar by bindView(R.id.letter_view)
    val mLoadingView: STLoadingView by bindView(R.id.v_loading)

    private var adapter: CountryAdapter?=null

    private var vibrator: Vibrator? = null

    private var layoutManager: LinearLayoutManager? = null

    /**
     * Holds the last letter touched, so dragging within one letter vibrates only once.
     */
    private var currentLetter = ""
    private var defaultWidth = 88
    private var defaultHeight = 44
    /**
     * (88 + 44) * 2 = 264. This stands in for the bubble's height before it is measured and also
     * sets how far the bubble may rise.
     */
    private var scrollRange = (defaultWidth + defaultHeight) * 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_select)
        backIv.setOnClickListener {
            finish()
        }
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        initViews()
        setupRecyclerView()
    }


    fun initViews() {
        mLoadingView.visibility = View.GONE
        titleTv.text = getString(R.string.check)
        searchIv.visibility = View.GONE
        layoutManager = LinearLayoutManager(this)
        mLetterView.setOnTouchLetterListener(object : LetterSideBar.OnTouchLetterListener {
            override fun onTouchLetter(letter: String, touching: Boolean, index: Int) {
                if (touching) {
                    if (!TextUtils.isEmpty(letter)) {
                        moveLetterOverlay(index)
                        mTvLetter.text = letter
                        mTvLetter.visibility = View.VISIBLE
                        if (currentLetter != letter) {
                            currentLetter = letter
                            if (vibrator != null && vibrator!!.hasVibrator()) {
                                // VibrationEffect exists from API 26. Older devices use the
                                // millisecond overload, and both paths vibrate for 50 ms.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator?.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
                                } else {
                                    vibrator?.vibrate(50)
                                }
                            }
                        }
                    }
                    // Scrolling runs on every touch event, even when the letter is empty. It is
                    // skipped when the adapter has no row for the letter (-1).
                    val idx: Int = adapter?.getLetterPosition(letter) ?: -1
                    if (idx != -1) {
                        // An offset of 0 puts the matched row at the top of the list.
                        layoutManager?.scrollToPositionWithOffset(idx, 0)
                    }
                } else {
                    mTvLetter.visibility = View.GONE
                }
            }
        })
    }

    fun setupRecyclerView(){
        // The provinces that the feed offers, listed by name.
        adapter = CountryAdapter(TrendTabChannel.loadProvinces().mapIndexed { index, province -> CountryItem(province.code, index, province.name) }) { item ->
            // A province without a code stores an empty province code.
            UserPreferences.provinceCode = item.code ?: ""
            setResult(Activity.RESULT_OK)
            finish()
        }
        mCountryList.layoutManager = layoutManager
        mCountryList.adapter = adapter

    }

    fun moveLetterOverlay(offset: Int) {
        // The bubble is raised by its own height from the touch offset, falling back to
        // scrollRange while its height is still 0.
        var incY: Float = offset.toFloat() - if (mTvLetter.height > 0) mTvLetter.height else scrollRange
        // Keep the letter bubble from moving above its top limit
        if (!(incY > -(scrollRange - defaultHeight))) {
            // Example: offset 30 with an unmeasured height gives 30 - 264 = -234, which is below
            // -(264 - 44) = -220, so it is clamped to -220.
            incY = (-(scrollRange - defaultHeight)).toFloat()
        }
        Logger2.d(incY.toString())
        mTvLetter.translationY = incY
    }

}
