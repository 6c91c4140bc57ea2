package com.lorrenia.framework.fragment;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.log.interfaces.LogParamsInterface;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.StatusBarUtils;
import com.quavarex.swipeback.SwipeBackManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the app's screens: each names its page and the source it was opened from (the "SOURCE"
 * extra by default) for the event logs, and listeners added here hear when any of them is created
 * or resumed. Each records its opening ("page_open", once its onCreate is done) with the params
 * that it adds in getPageOpenRecordParams.
 */
public class BaseActivity extends AppCompatActivity implements LogParamsInterface {

    /**
     * Told about every BaseActivity, after its own onCreate or onResume work.
     */
    public interface ActivityListener {
        void onActivityCreated(BaseActivity activity);

        void onActivityResumed(BaseActivity activity);
    }

    private static final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();

    /** Subscriptions that live as long as the screen: disposed in onDestroy. */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onPrepare();
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        for (ActivityListener listener : listeners) {
            listener.onActivityCreated(this);
        }
    }

    /**
     * The status bar of the app's light pages: its icons and text are drawn dark. A page that draws under
     * the bar, or hides it, overrides this.
     */
    public void applyStatusBarStyle() {
        StatusBarUtils.setLightStatusBar(getWindow(), true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyDefaultStyle();
        SwipeBackManager.getInstance().attach(this, isSwipeBackEnabled());
        if (savedInstanceState == null) {
            EventLogger.getInstance().logPageView(getPageName(), "page_open", getSourceName(), getPageOpenRecordParams());
        }
    }

    /**
     * Runs first in onCreate, before the screen is created; nothing by default.
     */
    public void onPrepare() {
    }

    /**
     * The screens' common look, applied once the screen has its content: the status bar style of
     * applyStatusBarStyle. A screen that keeps a look of its own overrides it.
     */
    public void applyDefaultStyle() {
        applyStatusBarStyle();
    }

    /**
     * Whether the user closes this screen by swiping it away from its left edge (the app's swipe-back,
     * SwipeBackManager); read once its content is set. Off by default.
     */
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * The params recorded with the page's opening; none by default.
     */
    public Map<String, Object> getPageOpenRecordParams() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityListener listener : listeners) {
            listener.onActivityResumed(this);
        }
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public boolean isActivityDestroyed() {
        return ActivityHelper.isActivityDestroyed(this);
    }

    @Override
    public String getPageName() {
        return getCurrentPageName();
    }

    /** The page's own name in the logs (a page that names itself overrides this): its class's name. */
    public String getCurrentPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getSourceName() {
        String source = getIntent() == null ? null : getIntent().getStringExtra("SOURCE");
        return source == null ? "" : source;
    }

    public String getSource() {
        return getSourceName();
    }
}
