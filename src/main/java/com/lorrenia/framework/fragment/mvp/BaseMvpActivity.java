/*
 * Ties a presenter's lifetime to an activity. onCreate builds the presenter through
 * createPresenter and attaches the activity as its view. The start, resume, pause and stop
 * callbacks forward to it, and onDestroy detaches it. Each callback runs the superclass first and
 * skips a null presenter.
 */
package com.lorrenia.framework.fragment.mvp;

import android.os.Bundle;

import com.lorrenia.framework.fragment.BaseActivity;

/**
 * MVP
 */

public abstract class BaseMvpActivity<P extends BasePresenter, V extends MvpView> extends BaseActivity {

    private P presenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must implement MvpView, since the activity itself is passed as the view;
        // otherwise creation fails with IllegalStateException.
        if (!(this instanceof MvpView)) {
            throw new IllegalStateException("Viewer not implemented");
        }
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView((V) this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView(false);
        }
    }

    /**
     * Creates the presenter on demand when onCreate hasn't, without attaching a view.
     */
    public P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start4();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.stop();
        }
    }

    public abstract P createPresenter();

}
