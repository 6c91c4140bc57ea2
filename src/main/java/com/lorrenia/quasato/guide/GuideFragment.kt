/*
 * Shows one guide image, picked by a page index passed in through the fragment arguments.
 * newInstance puts the index in a Bundle, onCreate reads it back, and onViewCreated looks up that
 * position in the list from GuidePages and sets the drawable on the image view.
 */
package com.lorrenia.quasato.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lorrenia.framework.fragment.BaseFragment2
import com.lorrenia.quasato.R
import java.util.ArrayList

class GuideFragment : BaseFragment2() {
    private val mImageResIds: ArrayList<Int> by lazy {  GuidePages.getImageResIds() }

    private var mGuideIndex: Int = 0

    private var imageView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 0 when there are no arguments or the key is missing, so the first image is
        // shown.
        mGuideIndex = arguments?.getInt("guide_index", 0) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_base_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageView = view.findViewById(R.id.iv_guide)
        // An index outside the list throws here; the list has three images, so only 0 to 2 are
        // valid.
        imageView?.setImageResource(mImageResIds[mGuideIndex])
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(index: Int) : GuideFragment = GuideFragment().apply {
            val bundle = Bundle().apply {
                putInt("guide_index", index)
            }
            arguments = bundle
        }
    }

}
