/*
 * Shows the effect tray pager as a bottom-sheet dialog and keeps each tray's paused state in step
 * with the dialog and the selected tab. onCreate builds the pager adapter from the callback and
 * the edit_preview flag. onViewCreated wires the tabs and pager and loads the effect list. The
 * dialog's show and dismiss hooks pause and resume the tray at currentPosition. Public setters
 * forward to the adapter only while the dialog is showing, while selectEffectKey stores a key that
 * is used once when the view is built.
 */
package com.lorrenia.recorder.recorderlib.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorrenia.framework.App
import com.lorrenia.framework.fragment.BaseFragment
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ResourceUtils
import com.lorrenia.framework.utils.ScreenUtils
import com.lorrenia.framework.utils.ScreenUtils2
import com.lorrenia.framework.utils.ext.hideStatusBar
import com.lorrenia.recorder.recorderlib.R
import com.lorrenia.recorder.recorderlib.tray.EffectTrayPagerAdapter
import com.lorrenia.quasato.audio.effect.AudioEffectType
import com.lorrenia.quasato.general.recorder.callback.RecorderBaseListener
import com.lorrenia.quasato.general.recorder.effect.EffectItem
import com.lorrenia.quasato.general.recorder.effect.EffectManager
import com.lorrenia.quasato.general.recorder.ui.EQEffectsTrayView
import com.lorrenia.quasato.general.recorder.ui.filterlist.FilterAdapter
import java.util.concurrent.CopyOnWriteArrayList

class EffectDialogFragment : BaseFragment() {

    private var tabLayout: SlidingTabLayout? = null
    private var viewPager: ViewPager? = null
    /**
     * Created in onCreate, so any method that uses it earlier, such as getEffectsTrayView, throws
     * because the lateinit property is still unset.
     */
    private lateinit var pagerAdapter: EffectTrayPagerAdapter
    var listener: EffectDialogListener? = null
    /**
     * Index of the tab whose tray is paused while the dialog shows; it starts at 0 and is moved by
     * page selection and by restorePendingPage.
     */
    private var currentPosition = 0
    /**
     * Set together with hasPendingEffect by selectEffectKey; restorePendingPage clears both on
     * every branch.
     */
    private var pendingEffectKey: String? = null
    private var hasPendingEffect = false
    private var contentView: View? = null

    private var effectCallback: RecorderBaseListener? = null

    /**
     * The adapter receives this value in onCreate, so a callback set after onCreate only updates
     * this field and never reaches the adapter.
     */
    fun setEffectCallback(callback: RecorderBaseListener?) {
        effectCallback = callback
    }


    companion object {
        /**
         * The flag is read twice: onCreate passes it to the adapter as muted, and loadEffects
         * passes it to EffectManager. Without these arguments both receive null.
         */
        fun newInstance(editPreview: Boolean = false): EffectDialogFragment {
            val fragment = EffectDialogFragment()
            val args = Bundle()
            args.putBoolean("edit_preview", editPreview)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.recorderlib_RecordEffectDialogTheme)
        pagerAdapter = EffectTrayPagerAdapter(effectCallback).apply {
            muted = arguments?.getBoolean("edit_preview")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recorderlib_dialog_fragment_effect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabLayout = view.findViewById(R.id.vtb_pager)
        viewPager = view.findViewById(R.id.vpg_pager)
        contentView = view.findViewById(R.id.lyt_content)
        contentView?.setOnClickListener {
            // 屏蔽消费事件
        }
        viewPager?.adapter = pagerAdapter
        tabLayout?.setViewPager(viewPager)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // setCurrentItem in restorePendingPage also lands here before the dialog is shown. The
            // isShowing guard skips tray changes then, and the show listener pauses the tray at
            // currentPosition instead.
            override fun onPageSelected(position: Int) {
                val previousPosition = currentPosition
                currentPosition = position
                if (dialog?.isShowing == true) {
                    // Keeps only the selected tab's tray paused: moving from tab 0 to tab 2
                    // resumes tray 0 and pauses tray 2.
                    pagerAdapter.resumeTray(previousPosition)
                    pagerAdapter.pauseTray(position)
                }
            }
        })

        loadEffects()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached when the dialog is built.
        val dialog = BottomSheetDialog(context!!, theme)
        dialog.setCanceledOnTouchOutside(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.window?.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }
        // Runs on each show, after onStart has already applied immersive mode once, so immersive
        // mode is applied again here along with the navigation bar colours.
        dialog.setOnShowListener {
            applyNavigationBarColors()
            applyImmersiveMode()
            pagerAdapter.pauseTray(currentPosition)
            listener?.onShown()
        }
        dialog.window?.attributes?.windowAnimations = R.style.recorderlib_EffectDialogFragmentAnim
        return dialog
    }

    private fun applyNavigationBarColors() {
        // Full screen is only applied when getScreenMode() returns 0.
        if (ScreenUtils.getScreenMode() == 0) {
            dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Both Exception and Error are caught and logged, so a failing colour setter does not stop
        // the dialog from showing.
        if (ScreenUtils.hasNavigationBar(App.INSTANCE)) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog?.window?.navigationBarColor = ResourceUtils.getColor(R.color.black)
                }
                // navigationBarDividerColor exists only from API 28, hence its separate version
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    dialog?.window?.navigationBarDividerColor = ResourceUtils.getColor(R.color.black)
                }
            } catch (e: Exception) {
                Logger.error("set navigationBarColor or navigationBarDividerColor exception", e)
            } catch (e: Error) {
                Logger.error("set navigationBarColor or navigationBarDividerColor exception", e)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        applyImmersiveMode()
    }

    override fun onDetach() {
        super.onDetach()
        // Drops these references so a detached fragment no longer calls back into its host.
        effectCallback = null
        listener = null
    }

    /**
     * The status bar is hidden only when the window exists, the screen has no notch and the screen
     * mode is 0.
     */
    private fun applyImmersiveMode() {
        if (dialog?.window != null && !ScreenUtils2.isNotchScreen(App.INSTANCE) &&
            ScreenUtils.getScreenMode() == 0
        ) {
            dialog?.window?.hideStatusBar()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Resumes the tray that the show listener paused before the dismissal completes, then
        // notifies the listener.
        pagerAdapter.resumeTray(currentPosition)
        super.onDismiss(dialog)
        listener?.onDismissed()
    }

    /**
     * These forwarding methods drop the call when the dialog is not showing. Nothing is queued, so
     * values sent earlier must be sent again after the dialog is shown.
     */
    fun selectPage(position: Int) {
        if (dialog?.isShowing == true) {
            pagerAdapter.setLatencyAdjust(position)
        }
    }

    fun refreshPage(position: Int) {
        if (dialog?.isShowing == true) {
            pagerAdapter.setLatencyTestResult(position)
        }
    }

    fun setEffectItems(data: List<FilterAdapter.FilterItem>) {
        if (dialog?.isShowing == true) {
            pagerAdapter.setMicrophoneList(data)
        }
    }

    fun applyEffect(effect: AudioEffectType) {
        if (dialog?.isShowing == true) {
            pagerAdapter.selectAudioEffect(effect)
        }
    }

    /**
     * Takes effect only if called before onViewCreated, because restorePendingPage reads it once,
     * from loadEffects.
     */
    fun selectEffectKey(effectKey: String) {
        pendingEffectKey = effectKey
        hasPendingEffect = true
    }

    fun getEffectsTrayView(): EQEffectsTrayView? {
        return pagerAdapter.getEqTray()
    }

    fun setEffectType(type: String) {
        if (dialog?.isShowing == true) {
            pagerAdapter.setEqType(type)
        }
    }

    fun setEffectParam(index: Int, value: Int) {
        if (dialog?.isShowing == true) {
            pagerAdapter.setVolumeProgress(index, value)
        }
    }


    private fun loadEffects() {
        val effectItems = EffectManager.getEffects(arguments?.getBoolean("edit_preview"))
        // The tabs are copied into a new list, and the tab strip is rebuilt from the adapter
        // before a page is chosen.
        pagerAdapter.tabs = CopyOnWriteArrayList<EffectItem>(effectItems)
        tabLayout?.notifyDataSetChanged()
        restorePendingPage()
    }

    /**
     * Example: with tabs A, B and C and pending key C, indexOfTab gives 2 and the pager jumps to
     * the third page. A pending key that is null or empty falls through to the final branch, as if
     * nothing were pending.
     */
    private fun restorePendingPage() {
        if (hasPendingEffect) {
            val key = pendingEffectKey
            if (key.isNullOrEmpty() == false) {
                val targetPosition = pagerAdapter.indexOfTab(key)
                if (targetPosition != null) {
                    currentPosition = targetPosition
                    viewPager?.setCurrentItem(currentPosition)
                    hasPendingEffect = false
                    pendingEffectKey = null
                } else {
                    // The requested tab no longer exists, so the dialog is closed
                    dismissAllowingStateLoss()
                    hasPendingEffect = false
                    pendingEffectKey = null
                }
                return
            }
        }
        // Reapplies currentPosition, which is 0 on first creation or the last selected tab if the
        // view is rebuilt on the same instance.
        viewPager?.setCurrentItem(currentPosition)
        hasPendingEffect = false
        pendingEffectKey = null
    }

    /**
     * onShown fires after the window styling and tray pause in the show listener. onDismissed
     * fires after the tray is resumed in onDismiss.
     */
    interface EffectDialogListener {
        fun onShown()

        fun onDismissed()
    }
}
