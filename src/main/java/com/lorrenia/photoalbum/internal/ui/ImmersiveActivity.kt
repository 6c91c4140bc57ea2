/*
 * Base activity that sets window and system-bar flags right after the platform's onCreate. Because
 * isFullScreen returns false, applyWindowFlags always takes the non-fullscreen branch: on API 19
 * it makes the status bar translucent, and on Lollipop and later it lays content out behind a
 * transparent, light-styled status bar. The fullscreen branch, if enabled, hides the title bar on
 * old APIs or sets immersive-sticky system UI flags, and isImmersiveNav chooses whether the
 * navigation bar is hidden too.
 */
package com.lorrenia.photoalbum.internal.ui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

abstract class ImmersiveActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate but before subclasses set their content, which
        // requestWindowFeature in the fullscreen branch requires.
        applyWindowFlags()
    }

    private fun isFullScreen(): Boolean {
        return false
    }

    private fun isImmersiveNav(): Boolean {
        return true
    }

    fun applyWindowFlags() {
        if (isFullScreen()) {
            // Below API 19 the immersive flags are not available, so the fallback is the plain
            // fullscreen window flag with no title.
            if (Build.VERSION.SDK_INT < 19) {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
            } else {
                //for new api versions.
                if (isImmersiveNav()) {
                    val decorView = window.decorView
                    // LAYOUT_STABLE with the LAYOUT_* flags keeps content laid out at full size,
                    // so it does not jump when the sticky bars reappear after a swipe.
                    val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    decorView.systemUiVisibility = uiOptions
                } else {
                    val decorView = window.decorView
                    // Same as above but without the navigation flags, so only the status bar is
                    // hidden.
                    val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    decorView.systemUiVisibility = uiOptions
                }
            }

        } else {
            // Exactly API 19, where a translucent status bar is the only way to draw under it.
            if (Build.VERSION.SDK_INT == 19) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The translucent flag would cover the status bar with a system scrim and override
                // statusBarColor, so it is cleared first.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                // LAYOUT_FULLSCREEN lets the content extend under the status bar, and
                // LIGHT_STATUS_BAR asks for dark icons on the now-transparent bar.
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                // statusBarColor only takes effect when the window draws its own system bar
                // backgrounds.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            }
        }
    }



}
