package com.lorrenia.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.lorrenia.common.R
import com.lorrenia.framework.utils.ResourceUtils

/**
 * Placeholder with a message, a logo and a refresh button. It stays hidden until show() or one of
 * the show* methods runs.
 */
class NoContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var mTvNoContent: TextView

    private lateinit var mBtnRefresh: QuasaToButton

    private lateinit var mImageLogo: ImageView

    private var mDefaultLogo: Drawable? = null


    init {
        initViews()
    }

    private fun initViews() {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.common_no_content, this, true)
        mTvNoContent = view.findViewById(R.id.tv_no_content)
        mBtnRefresh = view.findViewById(R.id.btn_refresh)
        mImageLogo = view.findViewById(R.id.img_logo)
        mDefaultLogo = mImageLogo.drawable

        mBtnRefresh.style = QuasaToButton.Style.gray

        // Starts hidden so it takes no space until a state is shown.
        visibility = View.GONE
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * 设置无内容文案
     *
     * @param content 文字
     */
    fun setNoContentText(content: String?) {
        // Null or empty falls back to common_empty_message.
        mTvNoContent.text = if (content.isNullOrEmpty()) ResourceUtils.getString(R.string.common_empty_message) else content
    }

    fun setListener(listener: QuasaToButton.ClickListener) {
        mBtnRefresh.listener =  listener
    }

    /**
     * 设置刷新按钮文案
     *
     * @param content 文字
     */
    fun setButtonContent(content: String?) {
        // Null or empty falls back to common_reload.
        mBtnRefresh.text = if (content.isNullOrEmpty()) ResourceUtils.getString(R.string.common_reload) else content
    }

    fun hideButton() {
        mBtnRefresh.visibility = View.GONE
    }

    fun hideLogo() {
        mImageLogo.visibility = View.GONE
    }

    val refreshButton: QuasaToButton
        get() = this.mBtnRefresh

    private fun setImgLogo(@DrawableRes imgLogoId: Int) {
        mImageLogo.setImageResource(imgLogoId)
    }

    /**
     * The default "" shows common_empty_message, and the refresh button is hidden.
     */
    fun showEmpty(content: String? = "") {
        setNoContentText(content)
        mImageLogo.setImageDrawable(mDefaultLogo)
        hideButton()
        show()
    }

    /**
     * Swaps in the API error logo. Button visibility is left as it was.
     */
    fun showError(title:String?, desc:String?) {
        setNoContentText(title)
        setImgLogo(R.drawable.common_icon_api_error)
        show()
    }

    fun showNetworkError(title:String? = "", desc:String? = "") {
        setNoContentText(if (title.isNullOrEmpty()) ResourceUtils.getString(R.string.network_error) else title)
        // With an empty title the button reads common_reload. Otherwise it reads desc, which
        // setButtonContent also replaces with common_reload when empty.
        setButtonContent(if (title.isNullOrEmpty()) ResourceUtils.getString(R.string.common_reload) else desc)
        setImgLogo(R.drawable.iv_no_signal)
        mBtnRefresh.visibility = View.VISIBLE
        show()
    }

}
