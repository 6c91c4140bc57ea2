/*
 * Holds in-memory flags that decide whether the login prompt, intro, promo and onboarding may
 * show, and posts sticky RxBus events to trigger them. Once splash, feed and profile readiness are
 * all set true, a timer posts PromptConfig unless markDismissed(login = true) was called. reset
 * clears suppression and posts PromptState. Every dismiss, complete and suspend call sets
 * suppressed, which turns off shouldShowIntro, shouldShowPromo and the checks built on them until
 * setSuppressed(false) or reset.
 */
package com.lorrenia.quasato.user.prompt

import com.lorrenia.framework.preferences.AppPreferences
import com.lorrenia.framework.route.AppRouter
import com.lorrenia.framework.utils.rx.RxBus
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Timer
import java.util.TimerTask

object LoginPromptManager {

    private var suppressed = false
    private var hasSeenPrompt = false
    private var skipped = false
    private var deferred = false

    private val disposables by lazy { CompositeDisposable() }

    fun addDisposable(dispose: Disposable) {
        disposables.add(dispose)
    }

    fun clearDisposables() {
        // clear disposes every added subscription but leaves the container usable for later adds.
        disposables.clear()
    }

    fun setSuppressed(value: Boolean) {
        suppressed = value
    }

    fun isSuppressed() = suppressed

    fun reset() {
        suppressed = false
        RxBus.getInstance().postSticky(PromptState())
    }

    /**
     * login = true only stops future prompt timers; otherwise promo and onboarding are turned off.
     * Both paths suppress.
     */
    fun markDismissed(login: Boolean = false) {
        if (login) {
            hasSeenPrompt = true
        } else {
            deferred = true
            onboardingDone = true
        }
        suppressed = true
    }

    fun shouldShowIntro(): Boolean {
        return !skipped && !suppressed && AppPreferences.instance.adShowGuide
    }

    private var splashShown = false
    private var feedLoaded = false
    private var profileLoaded = false

    fun setSplashShown(shown: Boolean) {
        // Unchanged values are ignored, so only a change can schedule; turning a flag off and on
        // again schedules another post.
        if (splashShown == shown) return
        splashShown = shown
        maybeScheduleTimer()
    }

    fun shouldShowPromo(): Boolean {
        return !deferred && !suppressed && AppPreferences.instance.adShowGuide
    }

    fun setFeedLoaded(loaded: Boolean) {
        if (feedLoaded == loaded) return
        feedLoaded = loaded
        maybeScheduleTimer()
    }

    fun setProfileLoaded(loaded: Boolean) {
        if (profileLoaded == loaded) return
        profileLoaded = loaded
        maybeScheduleTimer()
    }

    private val promptTimer by lazy { Timer() }

    private fun maybeScheduleTimer() {
        if (hasSeenPrompt) return
        if (splashShown && feedLoaded && profileLoaded) {
            // Each scheduling uses the shared Timer, and the task posts PromptConfig 300 ms later on
            // that timer's thread.
            promptTimer.schedule(PromptTimerTask(), 300L)
        }
    }

    fun markIntroDismissed() {
        markDismissed(login = false)
        skipped = true
    }

    private var onboardingDone = false

    fun setOnboardingDone(value: Boolean) {
        onboardingDone = value
    }

    fun markSkipped() {
        skipped = true
    }

    /**
     * Also requires the player floating window to be open and, on pages other than home, the
     * floatWindowShowGuide preference to be false.
     */
    fun canShowPrompt(homePage: Boolean): Boolean {
        return shouldShowPromo()
            && (!AppPreferences.instance.floatWindowShowGuide || homePage)
            && AppRouter.isPlayerFloatingWindowOpen()
    }

    fun suspend() {
        suppressed = true
    }

    /**
     * Same effect as suspend: it sets suppressed until that is cleared.
     */
    fun suspendOnce() {
        suppressed = true
    }

    fun completeTutorial() {
        AppPreferences.instance.tutorialVolumeDone = true
        markDismissed(login = false)
    }

    fun completeOnboarding() {
        onboardingDone = true
        markDismissed(login = false)
    }

    fun shouldShowOnboarding() = !onboardingDone && shouldShowPromo()

    class PromptTimerTask : TimerTask() {
        override fun run() {
            RxBus.getInstance().postSticky(PromptConfig())
        }
    }
}
