/*
 * Shows a gift-sending panel inside a borderless dialog fragment. A GiftViewController is built in
 * onViewCreated, given the player, logging names, close and recharge listeners, then started. It
 * is released in onDestroyView. Closing or dismissing the panel removes the fragment through a
 * fragment transaction, and choosing a star posts a StarSelection event tagged with the "id"
 * argument. Because the player is read only in onViewCreated, setPlayer has to be called before
 * the view is created.
 */
package com.lorrenia.quasato.trend.giftdialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.log.interfaces.LogParamsInterface
import com.lorrenia.framework.utils.rx.RxBus
import com.lorrenia.live.recharge.RechargeHelper
import com.lorrenia.live.model.RechargeDialogConfig
import com.lorrenia.quasato.R
import com.lorrenia.quasato.general.bean.Recordings
import com.lorrenia.quasato.general.gift.GiftSendPresenter
import com.lorrenia.quasato.playdetail.GiftViewController
import com.lorrenia.quasato.playdetail.event.StarSelection
import com.lorrenia.quasato.player.playlist.MediaItem

class SendGiftDialog : BaseFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AppCompatDialog(context, R.style.NoBackgroundDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_send_gift, container, false)
    }


    override fun onStop() {
        // The base fragment disposes its subscriptions itself (this page adds none).
        super.onStop()
    }

    /**
     * Kept only until onViewCreated copies it into the controller; a later setPlayer call does not
     * reach an already created controller.
     */
    private var player: MediaItem? = null


    fun setPlayer(mediaItem: MediaItem?) {
        player = mediaItem
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val gc = GiftViewController(
            activity, null,
            null, null, object : GiftViewController.ViewCallback {
                // Controller errors are ignored here; the dialog stays open.
                override fun onError(code: Int, subCode: Int, msg: String) {

                }

                override fun onDismiss() {
                    // Removes this fragment with an asynchronous commit; the close listener below
                    // does the same.
                    fragmentManager?.beginTransaction()?.remove(this@SendGiftDialog)?.commit()
                }

                override fun onStarSelected(starBean: Recordings.StarBean) {
                    // The id comes from the arguments set by newInstance, and is null if the
                    // dialog was built another way.
                    RxBus.getInstance().post(StarSelection(arguments?.getString("id"), starBean))
                }
            }
        )
        mGiftViewController = gc
        gc.setPlayer(player)
        val host = activity
        // Log names are set only when the activity implements LogParamsInterface. A parent
        // fragment implementing it wins; otherwise the second branch, always true inside this
        // check, uses the activity's names.
        if (host is LogParamsInterface) {
            val parent = parentFragment
            when {
                parent is LogParamsInterface -> {
                    mGiftViewController.setLogParams(parent.currentPageName, parent.sourceName)
                }
                host is LogParamsInterface -> {
                    mGiftViewController.setLogParams(host.currentPageName, host.sourceName)
                }
            }
        }
        gc.setCloseListener(object : GiftViewController.CloseCallback {
            override fun onClose() {
                fragmentManager?.beginTransaction()?.remove(this@SendGiftDialog)?.commit()
            }

            override fun onTipClicked() {
            }
        })
        gc.setRechargeListener(object : GiftSendPresenter.RechargeDialogListener {
            override fun onRechargeConfig(config: RechargeDialogConfig) {
                // Forwards the controller's recharge config straight to the shared recharge
                // dialog.
                RechargeHelper.showDialog(
                    context,
                    config,
                    16
                )
            }
        })
        // Started only after the player, log names and all listeners are in place.
        gc.start()
    }

    /**
     * Assigned in onViewCreated; onDestroyView reads it, so it relies on the view having been
     * created first.
     */
    private lateinit var mGiftViewController: GiftViewController

    override fun onDestroyView() {
        super.onDestroyView()
        // Frees the controller after the base class has torn down the view.
        mGiftViewController.release()
    }

    companion object {

        /**
         * The id goes into the fragment arguments so the framework keeps it across recreation; the
         * player is not included and must be set separately.
         */
        fun newInstance(id: String?): SendGiftDialog {
            val args = Bundle()
            args.putString("id", id)
            val fragment = SendGiftDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
