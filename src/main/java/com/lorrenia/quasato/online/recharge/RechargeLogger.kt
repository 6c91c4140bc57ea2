/*
 * Reports first-purchase funnel events (shows, clicks, completion, and the confirm and depend
 * prompts) to EventLogger, all under the category "recharge_particular" and the tag
 * "RechargeParticular". Every method builds the same three-key map of module, workId and
 * activityId. Each sends it from a task on the RxJava io scheduler, so callers never wait on
 * logging. Where a method takes isVariantB, the flag picks between the a and b event ids; the
 * confirm and depend methods log b ids only.
 */
package com.lorrenia.quasato.online.recharge

import android.util.Log
import com.lorrenia.framework.log.EventLogger
import io.reactivex.schedulers.Schedulers

object RechargeLogger {
    /**
     * Arguments must be non-null: the !! checks run later inside the io task, so a null throws
     * there and not inside this try, which only guards the scheduling call.
     */
    fun logFirstPurchaseShow(module: String?, workId: String?, activityId: String?, isVariantB: Boolean) {
        try {
            Schedulers.io().scheduleDirect(Runnable {
                val eparam = HashMap<String, Any>()
                eparam.put("module", module!!)
                eparam.put("workId", workId!!)
                eparam.put("activityId", activityId!!)
                // Show and click send the same event ids. They differ only in logEventImmediate
                // versus logEvent.
                val eventId = if (isVariantB) "first_purchase_b" else "first_purchase_a"
                EventLogger.getInstance().logEventImmediate("recharge_particular", eventId, "RechargeParticular", eparam)
            })
        } catch (e: Exception) {
            // Reached only if scheduling itself throws; errors raised while the task runs on the
            // io thread are not caught here.
            Log.e("RechargeLogger", "logFirstPurchaseShow", e)
        }
    }

    fun logFirstPurchaseClick(module: String?, workId: String?, activityId: String?, isVariantB: Boolean) {
        try {
            Schedulers.io().scheduleDirect(Runnable {
                val eparam = HashMap<String, Any>()
                eparam.put("module", module!!)
                eparam.put("workId", workId!!)
                eparam.put("activityId", activityId!!)

                val eventId = if (isVariantB) "first_purchase_b" else "first_purchase_a"
                EventLogger.getInstance().logEvent("recharge_particular", eventId, "RechargeParticular", eparam)
            })
        } catch (e: Exception) {
            Log.e("RechargeLogger", "logFirstPurchaseClick", e)
        }
    }

    fun logFirstPurchaseCompleteShow(module: String?, workId: String?, activityId: String?, isVariantB: Boolean) {
        try {
            Schedulers.io().scheduleDirect(Runnable {
                val eparam = HashMap<String, Any>()
                eparam.put("module", module!!)
                eparam.put("workId", workId!!)
                eparam.put("activityId", activityId!!)
                // The flag picks the completion id, which is sent with logEventImmediate like the
                // other shows.
                val eventId = if (isVariantB) "first_purchase_complete_B" else "first_purchase_complete_a"
                EventLogger.getInstance().logEventImmediate("recharge_particular", eventId, "RechargeParticular", eparam)
            })
        } catch (e: Exception) {
            Log.e("RechargeLogger", "logFirstPurchaseCompleteShow", e)
        }
    }

    /**
     * Takes no variant flag and always logs the b confirm id.
     */
    fun logFirstPurchaseConfirmShow(module: String?, workId: String?, activityId: String?) {
        try {
            Schedulers.io().scheduleDirect {
                val eparam = HashMap<String, Any>()
                eparam.put("module", module!!)
                eparam.put("workId", workId!!)
                eparam.put("activityId", activityId!!)

                EventLogger.getInstance().logEventImmediate("recharge_particular", "first_purchase_confirm_b", "RechargeParticular", eparam)
            }
        } catch (e: Exception) {
            Log.e("RechargeLogger", "logFirstPurchaseConfirmShow", e)
        }
    }

    fun logFirstPurchaseConfirmYesClick(module: String?, workId: String?, activityId: String?) {
        try {
            Schedulers.io().scheduleDirect {
                val eparam = HashMap<String, Any>()
                eparam.put("module", module!!)
                eparam.put("workId", workId!!)
                eparam.put("activityId", activityId!!)
                // Confirm clicks use logEvent; the confirm and depend shows use
                // logEventImmediate.
                EventLogger.getInstance().logEvent("recharge_particular", "first_purchase_confirm_yes_b", "RechargeParticular", eparam)
            }
        } catch (e: Exception) {
            Log.e("RechargeLogger", "logFirstPurchaseConfirmYesClick", e)
        }
    }

    /**
     * Counterpart of logFirstPurchaseConfirmYesClick with its own b id, also sent through
     * logEvent.
     */
    fun logFirstPurchaseConfirmNotClick(module: String?, workId: String?, activityId: String?) {
        try {
            Schedulers.io().scheduleDirect(Runnable {
                val eparam = HashMap<String, Any>()
                eparam.put("module", module!!)
                eparam.put("workId", workId!!)
                eparam.put("activityId", activityId!!)
                EventLogger.getInstance().logEvent("recharge_particular", "first_purchase_confirm_not_b", "RechargeParticular", eparam)
            })
        } catch (e: Exception) {
            Log.e("RechargeLogger", "logFirstPurchaseConfirmNotClick", e)
        }
    }

    /**
     * Uses the same three keys and the same b-only id scheme as the confirm methods.
     */
    fun logFirstPurchaseDependShow(module: String?, workId: String?, activityId: String?) {
        try {
            Schedulers.io().scheduleDirect(Runnable {
                val eparam = HashMap<String, Any>()
                eparam.put("module", module!!)
                eparam.put("workId", workId!!)
                eparam.put("activityId", activityId!!)
                EventLogger.getInstance().logEventImmediate("recharge_particular",
                        "first_purchase_depend_b", "RechargeParticular", eparam)
            })
        } catch (e: Exception) {
            Log.e("RechargeLogger", "logFirstPurchaseDependShow", e)
        }
    }
}
