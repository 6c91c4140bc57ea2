/*
 * Shows the post entrance picker. launch checks login and starts the activity only on a true
 * result, and onCreate then loads the entry list. The list comes from JSON stored in
 * AppPreferences, falls back to four built-in entries when the parsed list is null or empty, and
 * is filtered and indexed by PostEntryMapper. It is shown in a CreateEntranceDialog, where an item
 * click opens the entry's URL and a dismiss closes the activity.
 */
package com.lorrenia.quasato.lofter.post.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.quasato.lorrenia.capturelib.group.utils.TemplateValidator
import com.lorrenia.framework.fragment.BaseActivity
import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.utils.DeepLinks
import com.lorrenia.framework.utils.JsonUtils
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.UrlRouter
import com.lorrenia.framework.utils.rx.RxCache
import com.lorrenia.framework.utils.ext.isNullOrEmpty
import com.lorrenia.framework.utils.ext.showAllowingStateLoss
import com.lorrenia.quasato.R
import com.lorrenia.quasato.contentclassify.category.model.CreateEntranceModel
import com.lorrenia.quasato.contentclassify.category.ui.CreateEntranceDialog
import com.lorrenia.quasato.contentclassify.category.ui.item.EntranceItemDelegate.Model as EntranceItem
import com.lorrenia.quasato.user.UserLoginConfig
import com.lorrenia.quasato.user.tourist.LoginStatusHelper
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.Callable

class PostEntranceActivity : BaseActivity(), CreateEntranceDialog.DialogListener {
    /**
     * Set when the dialog data arrives; nothing in this class reads it back.
     */
    private var entries: List<EntranceItem>? = null

    fun initView() {
    }

    override fun getPageName(): String {
        return "post_entrance"
    }

    companion object {
        fun launch(context: Context?) {
            LoginStatusHelper(context).requestLogin(false, UserLoginConfig.postTip)
                .subscribe(LoginCheckConsumer(context))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadEntries()
    }

    private fun loadEntries() {
        // Errors and completion are ignored, so if loading fails no dialog appears and the
        // activity stays open with nothing shown.
        val loader = object : DisposableObserver<List<EntranceItem>>() {
            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
            }

            override fun onNext(result: List<EntranceItem>) {
                entries = result
                // The activity passes itself as the dialog's listener, so onItemClick and
                // onDismiss below are driven by this dialog.
                val dialog = CreateEntranceDialog.newInstance(null, result, this@PostEntranceActivity) as androidx.fragment.app.DialogFragment
                dialog.showAllowingStateLoss(supportFragmentManager, CreateEntranceDialog::class.java.simpleName)
            }
        }
        val observable = Observable.fromCallable(Callable<List<CreateEntranceModel>> {
            val json = AppPreferences.postEntryListJson
            val result = JsonUtils.fromJsonList(json, CreateEntranceModel::class.java)
            return@Callable when {
                result.isNullOrEmpty() -> createDefaultEntries()
                else -> result
            }
        })
        observable
            .map(PostEntryMapper)
            .compose(RxCache.passThroughTransformer())
            .subscribe(loader)
        addDisposable(loader)
    }

    private object PostEntryMapper : Function<List<CreateEntranceModel>, List<EntranceItem>> {
        override fun apply(t: List<CreateEntranceModel>): List<EntranceItem> {
            return mapToPostItems(t)
        }

        fun mapToPostItems(list: List<CreateEntranceModel>): List<EntranceItem> {
            // The entry with id 111 is only kept when the validator allows it.
            val data = list.filter {
                it.id != 111L || TemplateValidator.isAllowed()
            }
            // Indices are assigned after filtering, so they stay contiguous: ids 90, 111, 80 with
            // the validator refusing become (0, 90) and (1, 80).
            return data.mapIndexed { index, model ->
                EntranceItem(index, model.id, model.imageUrl, model.name, model.jumpUrl)
            }
        }
    }

    /**
     * List order, not id, gives the entry order: album 90, camera 80, text 100, then the Hot
     * library tab entry 70.
     */
    private fun createDefaultEntries(): List<CreateEntranceModel> {
        val list = mutableListOf<CreateEntranceModel>()
        list.add(
            CreateEntranceModel(
                90L,
                ResourceUtils.getString(R.string.post_entry_album),
                ResourceUtils.getDrawableUri(R.drawable.icon_post_album),
                DeepLinks.BUILDER.getPublishLibraryUrl()
            )
        )
        list.add(
            CreateEntranceModel(
                80L,
                ResourceUtils.getString(R.string.cammera),
                ResourceUtils.getDrawableUri(R.drawable.icon_post_photo),
                DeepLinks.BUILDER.getPublishCaptureUrl(true)
            )
        )
        list.add(
            CreateEntranceModel(
                100L,
                ResourceUtils.getString(R.string.post_entry_text),
                ResourceUtils.getDrawableUri(R.drawable.icon_post_creation),
                DeepLinks.BUILDER.getCreationUrl()
            )
        )
        list.add(
            CreateEntranceModel(
                70L,
                ResourceUtils.getString(R.string.sing),
                ResourceUtils.getDrawableUri(R.drawable.icon_post_sing),
                DeepLinks.BUILDER.getLibraryTabUrl("Hot")
            )
        )
        return list
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations turns off the closing transition.
        overridePendingTransition(0, 0)
    }

    /**
     * The URL is opened first and the activity then finishes, so the picker leaves the back stack
     * once an entry is chosen.
     */
    override fun onItemClick(item: EntranceItem) {
        item?.let { jumpItem ->
            UrlRouter.openUrlForResult(this, jumpItem.jumpUrl)
            finish()
        }
    }

    override fun onDismiss() {
        finish()
    }

    /**
     * Starts PostEntranceActivity only when the login check emits true and a context is present;
     * false or a null context does nothing.
     */
    private class LoginCheckConsumer(private val context: Context?) : Consumer<Boolean> {
        override fun accept(t: Boolean) {
            handleLoginResult(t)
        }

        private fun handleLoginResult(data: Boolean) {
            if (data) {
                context?.let { ctx ->
                    ctx.startActivity(Intent(ctx, PostEntranceActivity::class.java))
                }
            }
        }
    }
}
