package com.lorrenia.framework.fragment.mvp;

/**
 * MVPViewer
 */

public interface MvpView {
}
