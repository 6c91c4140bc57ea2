/*
 * Detects the soft keyboard by watching layout passes and comparing the height of the window's
 * visible display frame, and offers helpers to show or hide the input method.
 * KeyboardVisibilityListener compares each new frame height with the last accepted one. It reports
 * a shown or hidden keyboard, with the change in pixels, to a KeyboardHeightListener.
 * FullScreenKeyboardHandler instead resizes the content view's first child to the visible area so
 * that it stays above the keyboard. Both work only while registered with a ViewTreeObserver, and
 * the attach methods return the registered listener so it can be removed later.
 */
package com.lorrenia.framework.utils.keyboard

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import com.lorrenia.framework.App
import com.lorrenia.framework.utils.Logger
import com.lorrenia.framework.utils.ScreenUtils
import kotlin.math.abs

class KeyboardUtils {

    class KeyboardVisibilityListener(private val view: View, private val listener: KeyboardHeightListener?) :
            ViewTreeObserver.OnGlobalLayoutListener {

        private val tag = javaClass.simpleName
        /**
         * Read once at construction; a height change of exactly this size is taken as the status
         * bar showing or hiding, not the keyboard.
         */
        private var statusBarHeight = -1
        /**
         * Last frame height accepted as the baseline; 0 means no layout pass has been seen yet.
         */
        private var lastHeight = 0

        init {
            statusBarHeight = ScreenUtils.getStatusBarHeight()
        }

        override fun onGlobalLayout() {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            val h = r.height()
            Log.d(tag,"visibleHeight: $h, mOld: $lastHeight")
            // The first pass only records the baseline, so nothing is reported for it.
            if (lastHeight == 0) {
                lastHeight = h
                return
            }
            val offset = lastHeight - h
            if (offset == 0) {
                Log.d(tag,"offset == 0")
                return
            }
            if (abs(offset) == statusBarHeight) {
                Log.d(tag,"offset == status bar height")
                lastHeight = h
                return
            }

            // Only changes beyond 200 pixels count. Smaller changes leave lastHeight untouched, so
            // the next pass is measured against the old baseline. Example: baseline 1900 and new
            // height 1100 give offset 800, which reports onKeyboardShown(800); a later return to
            // 1900 gives -800, which reports onKeyboardHidden(800).
            if (offset > 200) {
                listener?.onKeyboardShown(offset)
                Log.d(tag,"keyboard show")
                lastHeight = h
            } else if (offset < -200) {
                Log.d(tag,"keyboard hide")
                listener?.onKeyboardHidden(abs(offset))
                lastHeight = h
            }
        }

    }

    class FullScreenKeyboardHandler(activity: Activity) {

        private val childOfContent: View
        private val globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener
        private val contentLayoutParams: FrameLayout.LayoutParams

        /**
         * Last usable height acted on; the child is resized only when this changes, so
         * requestLayout is not repeated on every layout pass.
         */
        private var usableHeightPrevious = 0
        /**
         * -1 means not looked up yet; getKeyboardThreshold fills it on first use.
         */
        private var navBarHeight = -1

        /**
         * Installs a 200 ms CHANGING transition on the content frame so that the child's height
         * changes are animated. Then it registers the layout listener on that child and keeps the
         * child's layout params to change later.
         */
        init {
            // Both casts here and below expect android.R.id.content to be a FrameLayout and its
            // first child to carry FrameLayout params; otherwise they throw.
            val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
            val transition = LayoutTransition()
            transition.setDuration(LayoutTransition.CHANGING, 200)
            transition.enableTransitionType(LayoutTransition.CHANGING)
            content.layoutTransition = transition
            childOfContent = content.getChildAt(0)

            globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@FullScreenKeyboardHandler.possiblyResizeChildOfContent()
                }
            }
            childOfContent.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
            contentLayoutParams = childOfContent.layoutParams as FrameLayout.LayoutParams
        }

        private fun possiblyResizeChildOfContent() {
            val usableRect = computeUsableHeight()
            val usableHeight: Int
            // From KitKat on, the frame's bottom edge serves as the usable height, measured from
            // the window top; earlier versions use the frame's own height.
            usableHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                usableRect.bottom
            } else {
                usableRect.bottom - usableRect.top
            }
            if (usableHeight != usableHeightPrevious) {
                val rootView = childOfContent.rootView
                val usableHeightSansKeyboard = rootView.height
                val heightDifference = usableHeightSansKeyboard - usableHeight
                // Example with a 2000 px root: a visible bottom of 1200 gives a difference of 800,
                // at or above the threshold, so the child is set to 1200. A visible bottom of 2000
                // gives 0, so the child gets the full 2000 (less the frame top before KitKat).
                if (heightDifference >= getKeyboardThreshold(usableHeightSansKeyboard)) {
                    contentLayoutParams.height = usableHeightSansKeyboard - heightDifference
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        contentLayoutParams.height = usableHeightSansKeyboard
                    } else {
                        contentLayoutParams.height = usableHeightSansKeyboard - usableRect.top
                    }
                }
                childOfContent.requestLayout()
                usableHeightPrevious = usableHeight
            }
        }

        private fun computeUsableHeight(): Rect {
            val rect = Rect()
            childOfContent.getWindowVisibleDisplayFrame(rect)
            return rect
        }

        // Uses the navigation bar height, or a quarter of the height when it is unknown
        private fun getKeyboardThreshold(height: Int): Int {
            // Looked up once per handler and then reused.
            if (navBarHeight < 0) {
                navBarHeight = getNavigationBarHeight(childOfContent.context)
            }
            return if (navBarHeight > 0) {
                navBarHeight
            } else {
                height / 4
            }
        }

        /**
         * Any failure while removing the listener is logged and swallowed; the layout transition
         * and the last height set stay in place.
         */
        fun detach() {
            try {
                childOfContent.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
            } catch (e: Throwable) {
                Logger.e("FullScreenKeyboardHandler, detach()", e)
            }

        }
    }


    interface KeyboardHeightListener {
        fun onKeyboardShown(height: Int)

        fun onKeyboardHidden(height: Int)
    }

    companion object {

        @JvmStatic
        fun hideKeyboard(activity: Activity?) {
            if (activity == null) {
                return
            }
            // peekDecorView returns null when the decor view has not been created yet, and then
            // there is no window to hide the keyboard from.
            val view = activity.window.peekDecorView()
            if (view != null) {
                hideKeyboardFromWindow(view.windowToken)
            }
        }

        @JvmStatic
        fun hideKeyboardFromWindow(iBinder: IBinder?) {
            if (iBinder == null) {
                return
            }
            // Uses the application-wide context from App.INSTANCE, so the caller needs only the
            // window token.
            val inputManager = App.INSTANCE.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(iBinder, 0)
        }

        fun clearFocusAndHideKeyboard(editText: EditText?) {
            if (editText == null) {
                return
            }
            editText.clearFocus()
            val inputManager = App.INSTANCE.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
        }

        @JvmStatic
        fun showKeyboard(editText: EditText?) {
            if (editText == null) {
                return
            }
            // Focusability is forced first because requestFocus does nothing on a view that cannot
            // take focus.
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
            editText.requestFocus()
            val inputManager = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(editText, 0)
        }

        @JvmStatic
        fun attachKeyboardListener(view: View, listener: KeyboardHeightListener?): ViewTreeObserver.OnGlobalLayoutListener {
            // Returns the same instance it registered, so the caller can later pass it for
            // removal.
            val visibilityListener = KeyboardVisibilityListener(view, listener)
            view.viewTreeObserver?.addOnGlobalLayoutListener(visibilityListener)
            return visibilityListener
        }

        @JvmStatic
        fun attachKeyboardListener(activity: Activity, listener: KeyboardHeightListener?): ViewTreeObserver.OnGlobalLayoutListener {
            val rootView = activity.window.decorView
            val visibilityListener = KeyboardVisibilityListener(rootView, listener)
            rootView.viewTreeObserver?.addOnGlobalLayoutListener(visibilityListener)
            return visibilityListener
        }

        @JvmStatic
        fun detachKeyboardListener(activity: Activity, listener: ViewTreeObserver.OnGlobalLayoutListener?) {
            val rootView = activity.window.decorView
            rootView.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
        }

        /**
         * The handler begins resizing as soon as it is built; call detach on it to stop.
         */
        @JvmStatic
        fun createFullScreenHandler(activity: Activity): FullScreenKeyboardHandler {
            return FullScreenKeyboardHandler(activity)
        }
    }

}
