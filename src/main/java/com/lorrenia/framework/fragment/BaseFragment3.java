package com.lorrenia.framework.fragment;

/**
 * A page fragment (a pager's page, or one that is shown and hidden) that tells its subclass when
 * the user starts or stops seeing it. It counts as visible while it is resumed, not hidden and,
 * in a pager, the primary page (its user-visible hint). onPrimaryChanged reports the pager's hint
 * alone; onVisibilityChanged reports each change of the whole state, and onLazyLoad follows each
 * change to visible, with isInit true the first time, so a page loads its data when first seen.
 */
public class BaseFragment3 extends BaseFragment2 {

    private boolean resumed;
    private boolean visibleToUser;
    protected boolean isLoaded;

    /**
     * The presenter that drives this page, for a host or subclass that reaches it through the
     * base type; none by default.
     */
    public BasePresenter getBasePresenter() {
        return null;
    }

    /**
     * The pager made this page its primary page (true) or another one (false).
     */
    public void onPrimaryChanged(boolean primary) {
    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onLazyLoad(boolean isInit) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean changed = getUserVisibleHint() != isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (changed) {
            onPrimaryChanged(isVisibleToUser);
        }
        updateVisibility();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    private void updateVisibility() {
        boolean visible = resumed && getUserVisibleHint() && !isHidden();
        if (visible == visibleToUser) {
            return;
        }
        visibleToUser = visible;
        onVisibilityChanged(visible);
        if (visible) {
            boolean isInit = !isLoaded;
            isLoaded = true;
            onLazyLoad(isInit);
        }
    }
}
