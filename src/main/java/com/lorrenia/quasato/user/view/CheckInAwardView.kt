/*
 * A compound LinearLayout that shows check-in award cells in a centred, wrapping Flexbox list,
 * with a check-in button below them. Every constructor chains to the three-argument one, so
 * initViews runs first and sets the lateinit list and button before any public method touches
 * them. setAwardData turns the CheckInAwardModel list into delegate models and passes them to the
 * adapter. setButtonEnable switches the button's clickability and its label together.
 * setButtonText can later replace that label.
 */
package com.lorrenia.quasato.user.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxItemDecoration
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.lorrenia.common.view.QuasaToButton
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.quasato.user.R
import com.lorrenia.quasato.user.checkIn.CheckInAdapter2
import com.lorrenia.quasato.user.checkIn.CheckInAwardDelegate
import com.lorrenia.quasato.user.model.CheckInAwardModel

class CheckInAwardView : LinearLayout {

    private val mAdapter by lazy { CheckInAdapter2() }
    private lateinit var mRvAwardList: RecyclerView
    private lateinit var mBtnCheckIn: QuasaToButton
    /**
     * Spacing in dp, used both as the gap between cells and in the size value passed to each cell
     * model.
     */
    private val spacing = 8.0f
    private val itemSize = 68

    /**
     * Stores the last value given to setButtonEnable.
     */
    private var buttonEnabled = true
    private val mAwardData by lazy { ArrayList<CheckInAwardDelegate.Model>() }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * true makes the button clickable with the check-in label; false locks it and shows the
     * already-checked-in label.
     */
    fun setButtonEnable(enabled: Boolean) {
        buttonEnabled = enabled
        mBtnCheckIn.setClickAble(enabled)
        if (buttonEnabled) {
            mBtnCheckIn.setText(ResourceUtils.getString(R.string.user_text_check_in))
        } else {
            mBtnCheckIn.setText(ResourceUtils.getString(R.string.user_text_have_checked_in))
        }
    }

    private fun initViews() {
        // attachToRoot is true, so the layout's children are added to this view and the lookups
        // below search them.
        val view = LayoutInflater.from(context).inflate(R.layout.user_view_check_in_award, this, true)
        mRvAwardList = view.findViewById(R.id.rv_award_list)
        mBtnCheckIn = view.findViewById(R.id.btn_check_in)
        mBtnCheckIn.style = QuasaToButton.Style.solid

        // Cells flow in rows, wrap onto new rows when full, and a short last row is centred.
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.justifyContent = JustifyContent.CENTER
        layoutManager.flexWrap = FlexWrap.WRAP


        val decoration = FlexboxItemDecoration(context)
        // The 8 dp spacing is converted to pixels and used as both the width and height of the
        // spacer drawable.
        val size = ResourceUtils.dpToPx(spacing)
        // transparent square whose intrinsic size sets the gap between items
        val drawable = object : GradientDrawable() {
            override fun getIntrinsicWidth(): Int = size
            override fun getIntrinsicHeight(): Int = size
        }
        drawable.setColor(Color.TRANSPARENT)
        decoration.setDrawable(drawable)
        // spacing in both directions
        decoration.setOrientation(FlexboxItemDecoration.BOTH)

        mRvAwardList.layoutManager = layoutManager
        // Added and removed cells fade in and out over 350 ms each.
        val animator = jp.wasabeef.recyclerview.animators.FadeInAnimator()
        animator.addDuration = 350
        animator.removeDuration = 350
        mRvAwardList.itemAnimator = animator
        mRvAwardList.adapter = mAdapter
        mRvAwardList.addItemDecoration(decoration)
    }

    fun setAwardData(showCheckInBtn: Boolean, awardPosition: Int, model: ArrayList<CheckInAwardModel>) {
        // The list is rebuilt from scratch on each call. Each cell gets its own index, and all
        // cells get the same showCheckInBtn and awardPosition. An empty list clears the cells.
        mAwardData.clear()
        for (i in 0 until model.size) {
            mAwardData.add(createAwardItem(showCheckInBtn, awardPosition, i, model[i]))
        }
        // A new list is built and passed to the adapter, so the adapter is not given mAwardData
        // itself.
        val arryList = ArrayList<Any>()
        arryList.addAll(mAwardData)
        mAdapter.b(arryList)
    }

    fun setCheckInListener(listener: QuasaToButton.ClickListener) {
        mBtnCheckIn.listener = listener
    }

    fun setButtonText(text: String) {
        // Replaces the label set by setButtonEnable until that method is called again.
        mBtnCheckIn.text = text
    }

    /**
     * Null fields fall back to defaults: awardType 1, an empty image and description, and
     * haveCheckedIn false. The last argument is 8.0 + 68 × 2 = 144.0.
     */
    private fun createAwardItem(showCheckInBtn: Boolean, awardPoition: Int, nowPosition: Int, item: CheckInAwardModel): CheckInAwardDelegate.Model {
        return CheckInAwardDelegate.Model(nowPosition, item.awardType ?: 1, showCheckInBtn, awardPoition, item.checkInAwardImage ?: "", item.checkInAwardDescription ?: "", item.haveCheckedIn ?: false, spacing + itemSize * 2)
    }
}
