/*
 * Runs one SKU purchase by starting ParticularSkuPurchaseAct for a result and relaying the outcome
 * to a caller-supplied RxJava Subject. startPurchase stores the subject before launching, so the
 * later result can find it. When request code 1 returns, RESULT_OK becomes true and anything else
 * false, the subject completes and is cleared, so each subject receives exactly one value.
 */
package com.lorrenia.quasato.pay.fragment

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.lorrenia.quasato.pay.ParticularSkuPurchaseAct
import io.reactivex.subjects.Subject

class SkuPurchaseFragment : Fragment() {

    private var resultSubject: Subject<Boolean>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1, the one launchPurchaseActivity uses, is handled; other results are
        // ignored.
        if (requestCode == 1) {
            finishPurchase(resultCode == Activity.RESULT_OK)
        }
    }

    /**
     * 启动商品购买流程
     *
     * @param subject 购买完成之后支付结果回调
     * @param sku 商品 Id
     */
    fun startPurchase(subject: Subject<Boolean>, sku: String) {
        resultSubject = subject
        launchPurchaseActivity(sku)
    }

    private fun launchPurchaseActivity(sku: String) {
        val intent = Intent(activity, ParticularSkuPurchaseAct::class.java).apply {
            putExtra("product_id", sku)
        }
        startActivityForResult(intent, 1)
    }

    private fun finishPurchase(finishResult: Boolean) {
        // With no stored subject (no pending purchase, or one already finished) nothing is
        // emitted.
        resultSubject?.apply {
            onNext(finishResult)
            onComplete()
        }
        // Clearing the reference means a repeated result cannot emit onto a subject that has
        // already completed.
        resultSubject = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {

        fun create(): SkuPurchaseFragment {
            return SkuPurchaseFragment()
        }
    }
}
