/*
 * Shows a one-time guide bubble under the menu anchor view on the solo party page. Becoming
 * visible, being unhidden or receiving members calls isRefreshDue, which after 200 ms runs
 * subscribeOnlineEvents. That method checks LoginPromptManager, the AppPreferences flag, the
 * resumed field and the anchor's screen position, then builds the popup with createGuidePopup,
 * starts its bounce animation and schedules a dismissal after 6 seconds. guidePopup and resumed
 * are the state these calls share; once guidePopup holds a popup, no later call builds another in
 * this fragment.
 */
package com.lorrenia.ktvlib.fragment;

import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrenia.common.event.FeedLoadedEvent;
import com.lorrenia.framework.preferences.AppPreferences;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.ktvlib.R;
import com.lorrenia.quasato.user.prompt.LoginPromptManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class QuickSoloGuideFragment extends BasePartyFeedRoomFragment {
    /**
     * Holds the inflated bubble view as first and the window showing it as second; while it is
     * non-null, no further guide is built.
     */
    private Pair<View, PopupWindow> guidePopup;
    /**
     * Mirrors the last value passed to onVisibilityChanged; the guide is only built while it is
     * true.
     */
    private boolean resumed;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isRefreshDue();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isRefreshDue();
        }
    }

    /**
     * Hiding the page dismisses a showing guide, and the dismiss listener then clears the
     * preference, so the guide is not offered again.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        resumed = visible;
        if (!visible && guidePopup != null && guidePopup.second != null && guidePopup.second.isShowing()) {
            guidePopup.second.dismiss();
        }
    }

    /**
     * Only schedules the check: the 200 ms delay posted on rccList gives the anchor time to be
     * placed, and nothing is scheduled when the intro is not wanted or the list view is gone.
     */
    private void isRefreshDue() {
        if (!LoginPromptManager.INSTANCE.shouldShowIntro()) return;
        if (rccList == null) return;
        rccList.postDelayed(() -> {
            subscribeOnlineEvents();
        }, 200);
    }

    private void subscribeOnlineEvents() {
        if (menuBinder == null || menuBinder.getAnchorView() == null) return;
        if (!resumed) return;
        if (guidePopup != null) return;

        if (!AppPreferences.INSTANCE.isNeedShowPartyQuickSoloGuide()) return;
        View target = menuBinder.getAnchorView();
        int[] location = new int[2];
        target.getLocationOnScreen(location);

        // A (0,0) position is treated as not yet on screen, so the whole check is retried through
        // isRefreshDue after another 200 ms, until the anchor moves or a guard stops it.
        if (location[0] == 0 && location[1] == 0) {
            target.postDelayed(() -> {
                isRefreshDue();
            }, 200);
            return;
        }

        // createGuidePopup returns null when the anchor lies right of the screen; guidePopup then
        // stays null and a later call may try again.
        guidePopup = createGuidePopup(target, ResourceUtils.getString(R.string.ktv_quick_solo_guide), location);
        if (guidePopup == null) return;

        // 显示6秒后自动消失
        addDisposable(io.reactivex.Observable.timer(6, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::dismissGuide));

        // 泡泡上下动画
        onWarningClick(guidePopup.first);
    }

    /**
     * Timer callback; it clears the preference and closes the bubble only if the bubble is still
     * showing, so one already dismissed is left alone.
     */
    private void dismissGuide(Long aLong) throws Exception {
        if (guidePopup.second.isShowing()) {
            AppPreferences.INSTANCE.setNeedShowPartyQuickSoloGuide(false);
            guidePopup.second.dismiss();
        }
    }

    @Override
    int getRoomType() {
        return 0;
    }

    @Override
    String getPageTag() {
        return "solo";
    }

    /**
     * 新手引导弹出
     *
     * @param targetView anchor
     * @param guideText  text to show
     * @param targetLocation position of target view on screen
     */
    private Pair<View, PopupWindow> createGuidePopup(View targetView, String guideText, int[] targetLocation) {
        // An anchor whose x lies beyond the screen width gets no guide.
        if (targetLocation[0] > ScreenUtils.getScreenWidth()) return null;
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_party_quic_solo_guide, null);
        // Must run before the getMeasuredWidth and getMeasuredHeight reads below, because
        // computeGuideLocation is what measures popupView.
        int[] computeLocation = computeGuideLocation(targetView, popupView);
        TextView desc = popupView.findViewById(R.id.tv_text);
        LinearLayout.LayoutParams imageLLP = (LinearLayout.LayoutParams) ((ImageView) popupView.findViewById(R.id.iv_triangle)).getLayoutParams();
        LinearLayout.LayoutParams descLLP = (LinearLayout.LayoutParams) desc.getLayoutParams();

        // RTL uses end gravity and end margins with the same arithmetic as the start branch.
        if (ResourceUtils.isRtl()) {
            imageLLP.gravity = Gravity.END;
            imageLLP.setMarginEnd(targetLocation[0] + targetView.getWidth() / 2);

            descLLP.gravity = Gravity.END;
            int end = targetLocation[0] + popupView.getMeasuredWidth();
            descLLP.setMarginEnd(end >= ScreenUtils.getScreenWidth() ? (targetLocation[0] - (end - ScreenUtils.getScreenWidth())) : targetLocation[0]);
        } else {
            imageLLP.gravity = Gravity.START;
            // The triangle's start margin is the anchor's centre: anchor x 300 and width 100 give
            // 350.
            imageLLP.setMarginStart(targetLocation[0] + targetView.getWidth() / 2);

            descLLP.gravity = Gravity.START;
            int end = targetLocation[0] + popupView.getMeasuredWidth();
            // Shifts the text back by any overflow past the screen edge: screen 1080, x 900 and
            // bubble width 300 give end 1200, so the margin is 900 - 120 = 780.
            descLLP.setMarginStart(end >= ScreenUtils.getScreenWidth() ? (targetLocation[0] - (end - ScreenUtils.getScreenWidth())) : targetLocation[0]);
        }

        desc.setText(guideText);
        // The window spans the full width and is three times the measured content height tall.
        PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, popupView.getMeasuredHeight() * 3, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        final int padding = ResourceUtils.dpToPx(20);
        // x is the anchor's own x; only the y from computeGuideLocation is used, lifted by 20 dp.
        popupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY, targetLocation[0], computeLocation[1] - padding);
        LoginPromptManager.INSTANCE.markDismissed(true);

        // Every dismissal, whether by the timer, by hiding the page or otherwise, clears the
        // preference and resets LoginPromptManager.
        popupWindow.setOnDismissListener(QuickSoloGuideFragment::initBinders);

        return new Pair<>(popupView, popupWindow);
    }

    private static void initBinders() {
        AppPreferences.INSTANCE.setNeedShowPartyQuickSoloGuide(false);
        LoginPromptManager.INSTANCE.reset();
    }

    /**
     * 根据targetPosition，计算出popupWindow的位置
     */
    private int[] computeGuideLocation(View target, View mView) {
        int[] computeLocation = new int[2];    //最终得到的x,y坐标

        int[] targetLocation = new int[2];  //源控件的x,y坐标
        target.getLocationOnScreen(targetLocation);

        int targetControlHeight = target.getHeight();  //目标View的高
        int targetControlWidth = target.getWidth();  //目标View的宽

        // measure(0, 0) passes UNSPECIFIED specs, so the popup reports its natural content size.
        mView.measure(0, 0); //仅仅是为了获取PopupWindow视图的高宽
        int mViewContentWidth = mView.getMeasuredWidth();
        // offsetX is negative only when the popup is narrower than the anchor: anchor x 100, width
        // 80 and popup width 40 give offsetX -40 and x = 100 + 40 - 20 - 40 = 80; y is the
        // anchor's bottom edge.
        int offsetX = mViewContentWidth < targetControlWidth ? (mViewContentWidth - targetControlWidth) : 0;

        computeLocation[0] = targetLocation[0] + targetControlWidth / 2 - mViewContentWidth / 2 + offsetX;
        computeLocation[1] = targetLocation[1] + targetControlHeight;

        return computeLocation;
    }

    /**
     * After the list update, this tries to show the guide and posts FeedLoadedEvent on RxBus.
     */
    @Override
    public void showMembers(List<Object> memberList, boolean more) {
        super.showMembers(memberList, more);
        isRefreshDue();
        RxBus.getInstance().post(new FeedLoadedEvent());
    }

    /**
     * Bobs the bubble down by a tenth of its own height and back, one second each way, repeating
     * without end.
     */
    private void onWarningClick(View guideView) {
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.1f);
        translateAnimation.setDuration(1000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(translateAnimation);
        animationSet.setRepeatCount(Animation.INFINITE);
        animationSet.setRepeatMode(Animation.REVERSE);
        animationSet.setFillAfter(true);
        guideView.startAnimation(animationSet);
    }

}
