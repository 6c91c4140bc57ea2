/*
 * Shows a finished take's result. The setters must fill the score, grade and background before the
 * view is made, because onViewCreated reads them only once. The score text counts up in twenty
 * posted steps, then the grade fades in, and the end of that fade tells the listener. With no
 * grade set, the grade text stays empty.
 */
package com.lorrenia.recorder.recorderlib.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lorrenia.quasato.general.utils.GradeFormatter
import com.lorrenia.recorder.recorderlib.R

/**
 * The score page after a take: the page behind it as background, the score counting up and the
 * grade appearing; the listener hears when the animation is over.
 */
class RecordScoreAndGradeFragment : Fragment() {

    interface AnimFinishListener {
        fun onAnimFinish()
    }

    private var listener: AnimFinishListener? = null
    private var score = 0
    private var grade: Int? = null
    private var background: Bitmap? = null

    fun setOnAnimFinishListener(listener: AnimFinishListener?) {
        this.listener = listener
    }

    fun setScore(score: Int) {
        this.score = score
    }

    fun setGrade(grade: Int) {
        this.grade = grade
    }

    fun setBackgroundBitmap(bitmap: Bitmap) {
        background = bitmap
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recorder_fragment_record_score_and_grade, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The page takes every touch, so nothing behind it reacts while it shows.
        view.isClickable = true
        // Without a bitmap, the layout's own background stays.
        background?.let { view.findViewById<ImageView>(R.id.iv_background_recorder_fragment_record_score_and_grade).setImageBitmap(it) }
        val scoreView = view.findViewById<TextView>(R.id.tv_score_recorder_fragment_record_score_and_grade)
        val gradeView = view.findViewById<TextView>(R.id.tv_grade_recorder_fragment_record_score_and_grade)
        gradeView.text = grade?.let { GradeFormatter.format(it) } ?: ""
        gradeView.alpha = 0f
        // Step i shows score * i / steps in integer math: a score of 87 shows 4 at 50 ms, 43 at
        // 500 ms and 87 at 1000 ms, so the last step lands on the exact score.
        val steps = COUNT_STEPS
        for (i in 1..steps) {
            scoreView.postDelayed({ scoreView.text = (score * i / steps).toString() }, i * COUNT_STEP_MS)
        }
        // The fade waits steps * COUNT_STEP_MS (1000 ms), until the last count step is due, then
        // lasts 600 ms, so the listener hears about 1.6 s after the view is made.
        gradeView.animate().alpha(1f).setStartDelay(steps * COUNT_STEP_MS).setDuration(GRADE_MS)
                .withEndAction { if (isAdded) listener?.onAnimFinish() }
                .start()
    }

    companion object {
        private const val COUNT_STEPS = 20
        private const val COUNT_STEP_MS = 50L
        private const val GRADE_MS = 600L
    }
}
