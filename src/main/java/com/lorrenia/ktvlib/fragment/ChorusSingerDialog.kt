/*
 * Shows a bottom sheet for choosing one of two chorus singers: the queued singer and that singer's
 * chorus partner. The caller registers a listener and then opens the sheet through the
 * three-argument show(), which stores the singer before the standard show so onViewCreated can
 * read it. The partner's profile is looked up from SmGatewayManager by chorus_uid. Tapping either
 * singer's avatar or name passes that singer's uid to the listener and closes the sheet.
 */
package com.lorrenia.ktvlib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.view.CircleImageView
import com.lorrenia.glidesdk.ImageLoader2
import com.lorrenia.ktvlib.R
import com.lorrenia.quasato.online.smgateway.manager.SmGatewayManager
import com.lorrenia.quasato.online.smgateway.bean.Singer
import android.widget.TextView

class ChorusSingerDialog : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Receives the chosen uid. It is kept only in a field, not in arguments or saved state, so a
     * recreated dialog has no listener.
     */
    private var singerSelectedListener: ((singer: Long) -> Unit)? = null
    private lateinit var mImgSinger0: CircleImageView
    private lateinit var mTxtSinger0: TextView
    private lateinit var mImgSinger1: CircleImageView
    private lateinit var mTxtSinger1: TextView
    /**
     * Set by show() and read in onViewCreated and onClick. Every access is null-safe, so a null
     * singer gives empty names and uid 0.
     */
    private var singer: Singer? = null

    fun setOnSingerSelectedListener(singerSelectedListener: ((singer: Long) -> Unit)?) {
        this.singerSelectedListener = singerSelectedListener
    }

    /**
     * Use this instead of the inherited show() so that singer is assigned before the view is
     * created.
     */
    fun show(manager: FragmentManager, tag: String, singer: Singer?) {
        this.singer = singer
        super.show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_ktv_gift_receiver, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mImgSinger0 = view.findViewById(R.id.img_chorus_singer_0)
        mTxtSinger0 = view.findViewById(R.id.txt_chorus_singer_0)
        mImgSinger1 = view.findViewById(R.id.img_chorus_singer_1)
        mTxtSinger1 = view.findViewById(R.id.txt_chorus_singer_1)
        mTxtSinger1.performClick()
        mImgSinger0.setOnClickListener(this)
        mTxtSinger0.setOnClickListener(this)
        mImgSinger1.setOnClickListener(this)
        mTxtSinger1.setOnClickListener(this)

        context?.let {
            ImageLoader2.with(it)
                    .load(singer?.userInfo?.profile_image)
                    .placeholder(R.drawable.singer_place_holder)
                    .error(R.drawable.singer_place_holder)
                    .dontAnimate()
                    .into(mImgSinger0)
        }
        // When sing_part is 1, the queued singer gets background _a and the partner gets _b. Any
        // other value, including null, swaps them, so the two avatars always get different
        // backgrounds.
        mImgSinger0.setBackgroundDrawable(
                if (singer?.queueExtra?.sing_part == 1) {
                    ResourceUtils.getDrawable(R.drawable.bg_circle_record_lyric_select_a)
                } else {
                    ResourceUtils.getDrawable(R.drawable.bg_circle_record_lyric_select_b)
                }
        )
        mTxtSinger0.text = singer?.userInfo?.nickName


        // A missing chorus_uid becomes 0L. If no profile comes back, the null-safe reads below
        // leave the partner's image source and name null.
        var chorusSinger = SmGatewayManager.getInstance().getUserInfo(singer?.queueExtra?.chorus_uid ?: 0L)
        context?.let {
            ImageLoader2.with(it)
                    .load(chorusSinger?.profile_image)
                    .placeholder(R.drawable.singer_place_holder)
                    .error(R.drawable.singer_place_holder)
                    .dontAnimate()
                    .into(mImgSinger1)
        }
        mImgSinger1.setBackgroundDrawable(
                if (singer?.queueExtra?.sing_part == 1) {
                    ResourceUtils.getDrawable(R.drawable.bg_circle_record_lyric_select_b)
                } else {
                    ResourceUtils.getDrawable(R.drawable.bg_circle_record_lyric_select_a)
                }
        )
        mTxtSinger1.text = chorusSinger?.nickName


    }

    /**
     * The avatar and name of a pair report the same uid. A missing uid is reported as 0L, so
     * listeners must treat 0 as "no user". The sheet closes after each pick, while clicks on other
     * ids are ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.img_chorus_singer_0, R.id.txt_chorus_singer_0 -> {
                singerSelectedListener?.invoke(singer?.userInfo?.uid ?: 0L)
                dismiss()
            }
            R.id.img_chorus_singer_1, R.id.txt_chorus_singer_1 -> {
                singerSelectedListener?.invoke(singer?.queueExtra?.chorus_uid ?: 0L)
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
