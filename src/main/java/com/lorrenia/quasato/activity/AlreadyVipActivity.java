/*
 * Shows the VIP status page for a user who already holds a membership: an avatar and name header,
 * an optional promotion banner, a rules link, an expiry line, a tabbed pager of per-level
 * privileges and a row of purchase buttons. onCreate asks the VipPrivilegePresenter for products,
 * and the presenter then calls back into the view methods here. showRechargeInfo stores the
 * recharge data and asks for level info, and showVipLevel draws the page from both. showStoreList
 * builds one button per store item, each starting a purchase by SKU, and showBalance turns a
 * numeric result code into a blocking dialog. All presenter access goes through getPaymentManager,
 * so one presenter serves the whole activity until onDestroy releases it.
 */
package com.lorrenia.quasato.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.common.view.EmptyView;
import com.lorrenia.common.view.LoadingDialog;
import com.lorrenia.common.view.avatar.AvatarView;
import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.ThreadUtils;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.bean.RechargeInfoBean;
import com.lorrenia.quasato.bean.StoreListBean;
import com.lorrenia.quasato.general.utils.DialogUtils;
import com.lorrenia.quasato.pay.adapter.VipPagerAdapter;
import com.lorrenia.quasato.pay.bean.VipLevelInfoBean;
import com.lorrenia.quasato.pay.contract.RechargeContract;
import com.lorrenia.quasato.pay.presenter.VipPrivilegePresenter;
import com.lorrenia.quasato.profile.badge.ProfileStatusHolder;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.UserModel;
import com.lorrenia.quasato.view.VipSeekBar;
import com.lorrenia.quasato.web.WebPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as the RechargeView for a presenter that is constructed with this activity and reports
 * results back through the overridden show and hide methods below.
 */
public class AlreadyVipActivity extends BaseActivity implements RechargeContract.RechargeView {
    private UserModel user;
    private RechargeInfoBean rechargeInfo;
    private LoadingDialog loadingView;
    private VipPagerAdapter pagerAdapter;
    /**
     * Rebuilt by buildTabs on every bindVipInfo call and handed to the pager adapter; the tab at
     * index i holds level i + 1.
     */
    private CopyOnWriteArrayList<VipLevelInfoBean.TabBean> tabList;
    private VipPrivilegePresenter paymentManager;


    @BindView(R.id.activity_recharge_stage_name)
    TextView mStageName;
    @BindView(R.id.title_tv)
    TextView mTitleTv;
    @BindView(R.id.search_iv)
    ImageView mSearchIv;
    @BindView(R.id.activity_recharge_head)
    AvatarView avatarView;
    @BindView(R.id.vip_activity)
    ImageView mVipImg;

    @BindView(R.id.tv_vip_dead_line)
    TextView mTxtVipLimited;
    @BindView(R.id.tv_vip_level)
    TextView mTxtVipLevel;
    @BindView(R.id.tv_vip_rules)
    TextView mTxtVipRules;

    @BindView(R.id.vpg_pager)
    ViewPager mVpgPager;
    @BindView(R.id.vtb_pager)
    SlidingTabLayout mVtbPager;
    @BindView(R.id.tv_wealth_tip)
    TextView tvWealthTip;
    @BindView(R.id.vip_pri_layout)
    FrameLayout vipTabMarkerLayout;
    @BindView(R.id.iv_explain_view)
    ImageView ivExplainView;

    @BindView(R.id.lyt_empty)
    EmptyView mLytEmpty;
    @BindView(R.id.lyt_content)
    CoordinatorLayout mLytContent;
    @BindView(R.id.pay_btn_container)
    LinearLayout mPayButtonContainer;
    @BindView(R.id.vip_seek)
    VipSeekBar vipSeek;




    /**
     * Holds the dialog last created by showDialog, so a second dialog is not stacked over a
     * visible one and onDestroy can dismiss it.
     */
    private Dialog dialog = null;
    /**
     * The argument is cast to RechargeContract.RechargeBaseView, so passing any other type throws
     * ClassCastException.
     */
    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((RechargeContract.RechargeBaseView) presenter);
    }
    public void attachPresenter(RechargeContract.RechargeBaseView presenter) {

    }

    /**
     * Starts the page without a "source" extra, so onCreate falls back to the "normal" origin.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AlreadyVipActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The layout is set and bound before any view is touched, and the content area starts hidden
     * until showVipLevel reveals it. loadProducts is requested before setInviteInfo records the
     * origin, and a missing or empty "source" extra becomes "normal".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String origin = getIntent().getStringExtra("source");
        if (origin == null || origin.isEmpty()) {
            origin = "normal";
        }
        loadingView = new LoadingDialog(this);
        setContentView(R.layout.already_vip_act);
        ButterKnife.bind(this);
        mLytContent.setVisibility(View.GONE);

        mTitleTv.setText(R.string.sing_title_vip);
        mSearchIv.setVisibility(View.INVISIBLE);
        getPaymentManager().loadProducts();
        getPaymentManager().setInviteInfo(origin, "");
    }
    /**
     * Creates the presenter on first use and returns the same instance afterwards, so every load,
     * retry and release acts on one presenter.
     */
    private VipPrivilegePresenter getPaymentManager() {
        if (paymentManager == null) {
            paymentManager = new VipPrivilegePresenter(this);
        }
        return paymentManager;
    }

    @Override
    public Activity getHostActivity() {
        return this;
    }

    /**
     * Attached to the back icon, R.id.back_iv.
     */
    @OnClick(R.id.back_iv)
    public void clickBack() {
        finish();
    }
    @Override
    public void showVipLevel(Object vipInfo) {
        showVipLevel((VipLevelInfoBean) vipInfo);
    }
    /**
     * Draws the page only when level tab names are present. With no tabs it returns before hiding
     * the loading dialog, so the page keeps whatever state it had. bindVipImage reads the
     * rechargeInfo stored earlier by showRechargeInfo.
     */
    public void showVipLevel(VipLevelInfoBean vipInfo) {
        if (vipInfo == null || vipInfo.levelTabNames == null || vipInfo.levelTabNames.size() == 0) {
            return;
        }
        hideLoadingView();
        mLytEmpty.setVisibility(View.GONE);
        mLytContent.setVisibility(View.VISIBLE);
        bindUserInfo();
        bindVipImage();
        bindVipInfo(vipInfo);
    }

    /**
     * Only a non-null result is kept, and it is stored before loadVipLevelInfo runs so the later
     * showVipLevel call can read the promotion fields. A null result leaves the page unchanged.
     */
    @Override
    public void showRechargeInfo(RechargeInfoBean rechargeInfo) {
        if (rechargeInfo != null) {
            this.rechargeInfo = rechargeInfo;
            getPaymentManager().loadVipLevelInfo();
        }
    }

    /**
     * Shows the loading dialog; no view visibility changes here.
     */
    @Override
    public void showEmptyView() {
        if (loadingView != null) {
            loadingView.showLoading();
        }
    }
    @Override
    public String getPageName() {
        return "already_recharge";
    }
    @Override
    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    /**
     * Error state: hides the content and the banner and shows the empty view with the API error
     * picture. Its reload button calls loadProducts again, which restarts the whole load chain.
     */
    @Override
    public void showMessage(String mess) {
        hideLoadingView();
        mLytContent.setVisibility(View.GONE);
        mVipImg.setVisibility(View.GONE);
        mLytEmpty.setDrawable(R.drawable.common_icon_api_error);
        mLytEmpty.setMessage(ResourceUtils.getString(R.string.trend_no_content_tips));
        mLytEmpty.setFeedBackMsg(ResourceUtils.getString(R.string.reload));
        mLytEmpty.setFeedBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPaymentManager().loadProducts();
            }
        });
        mLytEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the network-error form of the empty view in place of the content. Reload checks
     * connectivity first, then either restarts loadProducts or shows the network error prompt.
     */
    @Override
    public void showContent() {
        hideLoadingView();
        mLytContent.setVisibility(View.GONE);
        mVipImg.setVisibility(View.GONE);
        mLytEmpty.setDrawable(R.drawable.iv_no_signal);
        mLytEmpty.setMessage(ResourceUtils.getString(R.string.network_error));
        mLytEmpty.setFeedBackMsg(ResourceUtils.getString(R.string.reload));
        mLytEmpty.setFeedBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkSupported(getApplicationContext())) {
                    getPaymentManager().loadProducts();
                } else {
                    ScreenUtils2.showNetworkError(getApplicationContext());
                }
            }
        });
        mLytEmpty.setVisibility(View.VISIBLE);
    }


    /**
     * The avatar border is set in both branches. A null current user gets the default head icon,
     * no name and no verified badge, and a user without verifiedInfo only loses the badge.
     */
    private void bindUserInfo() {
        avatarView.setBorder(R.color.vip_level_value_color, 1);
        user = UserManager.getCurrentUser();

        if (user == null) {
            avatarView.loadImage(R.drawable.icon_me_headicon);
            mStageName.setText(null);
            avatarView.hideVerifiedIcon();
        } else {
            if (user.verifiedInfo != null) {
                avatarView.showVerifiedIcon(user.verifiedInfo.verifiedType);
            } else {
                avatarView.hideVerifiedIcon();
            }
            mStageName.setText(user.stageName);
            avatarView.loadAvatar(this.user.avatar);
        }
    }

    /**
     * Does nothing when rechargeInfo is null, so the banner keeps its previous state. The banner
     * is shown only for a non-empty promotion link and loads the promotion image with a
     * placeholder. An empty link also clears the click listener, so an earlier listener cannot
     * open an old page.
     */
    private void bindVipImage() {
        if (rechargeInfo == null) {
            return;
        }

        if (TextUtils.isEmpty(rechargeInfo.getPromotionLink())) {
            mVipImg.setVisibility(View.GONE);
            mVipImg.setOnClickListener(null);
        } else {
            mVipImg.setVisibility(View.VISIBLE);
            ImageLoader2.with(this)
                    .load(rechargeInfo.getPromotionImg())
                    .placeholder(R.drawable.ic_vip_activity)
                    .into(mVipImg);
            mVipImg.setOnClickListener(v -> onVipImageClick(v));
        }
    }

    /**
     * Logs the click with the current source from StateManager, then opens the promotion link in a
     * WebPage; the listener is only set when the link is non-empty.
     */
    private void onVipImageClick(View v) {
        EventLogger
                .getInstance()
                .logEvent(getPageName(), "click", "vip_activity", StateManager.getInstance().getSource(), null);
        WebPage.start(this, rechargeInfo.getPromotionLink());
    }

    private void bindVipInfo(VipLevelInfoBean vipInfo) {
        // A null expiry date is turned into 0 before it is unboxed into the long parameter, which
        // would otherwise throw NullPointerException.
        bindRules(vipInfo.level, vipInfo.rulesUrl, vipInfo.vipExpiredDate == null ? 0 : vipInfo.vipExpiredDate);
        if (vipInfo.expireDesc != null && !vipInfo.expireDesc.isEmpty()) {
            mTxtVipLimited.setText(vipInfo.expireDesc);
            mTxtVipLimited.setVisibility(View.VISIBLE);
        } else {
            mTxtVipLimited.setVisibility(View.GONE);
        }
        vipTabMarkerLayout.setVisibility(View.VISIBLE);
        // A fresh adapter and tab list are created on each call, so a repeated showVipLevel
        // replaces the pages rather than adding to them.
        pagerAdapter = new VipPagerAdapter(getSupportFragmentManager());
        buildTabs(vipInfo.levelTabNames, vipInfo.vipPrivileges);
        pagerAdapter.setTabList(tabList);
        // Setting the off-screen limit to the number of tabs keeps every level page alive while
        // the user swipes.
        mVpgPager.setOffscreenPageLimit(vipInfo.levelTabNames.size());
        mVpgPager.setAdapter(pagerAdapter);
        mVtbPager.setViewPager(mVpgPager);
        // Levels are 1-based and pages are 0-based, so level 2 opens page index 1, the second tab.
        // Level 0 or below leaves the pager on the first page, and false jumps there without
        // animation.
        if (vipInfo.level > 0) {
            mVpgPager.setCurrentItem(vipInfo.level - 1,false);
        }
        ivExplainView.setVisibility(View.GONE);
        vipSeek.setVisibility(View.GONE);
        tvWealthTip.setVisibility(View.GONE);

    }

    /**
     * Tab levels follow list order starting at 1, so the names ["A", "B", "C"] give levels 1, 2
     * and 3. With a null or empty privilege list, no tab gets a privilege list.
     */
    private void buildTabs(List<String> tabNames, List<VipLevelInfoBean.VipPrivilege> privileges) {
        tabList = new CopyOnWriteArrayList<>();
        for (int i = 0; i < tabNames.size(); i++) {
            VipLevelInfoBean.TabBean tabBean = new VipLevelInfoBean.TabBean();
            tabBean.titleName = tabNames.get(i);
            tabBean.tabLevel = i + 1;
            if (privileges != null && privileges.size() > 0) {
                tabBean.vipPrivileges = buildPrivileges(tabBean, privileges);
            }
            tabList.add(tabBean);
        }
    }

    /**
     * Each tab gets its own copies of the privileges, so setting the highlight flag for one tab
     * leaves the source objects and the other tabs unchanged. For example, on tab level 2 a
     * level-1 privilege is lit and a level-3 privilege is not.
     */
    private List<VipLevelInfoBean.VipPrivilege> buildPrivileges(VipLevelInfoBean.TabBean tabBean, List<VipLevelInfoBean.VipPrivilege> vipPrivileges) {
        List<VipLevelInfoBean.VipPrivilege> privileges = new ArrayList<>();
       for (int i = 0; i<vipPrivileges.size();i++) {
           VipLevelInfoBean.VipPrivilege privilege = vipPrivileges.get(i);
           VipLevelInfoBean.VipPrivilege iPrivilege = new VipLevelInfoBean.VipPrivilege();

           iPrivilege.cardClickUrl = privilege.cardClickUrl;
           iPrivilege.imageUrl = privilege.imageUrl;
           iPrivilege.label = privilege.label;
           iPrivilege.level = privilege.level;
           iPrivilege.title = privilege.title;

           // a privilege is highlighted once the tab's level reaches the privilege's level
           if (privilege.level != null && tabBean.tabLevel != null) {
               iPrivilege.itemIsNeedLight = tabBean.tabLevel >= privilege.level;
           }
           // When either level is null, the highlight flag keeps its default value.
           privileges.add(iPrivilege);
       }
       return privileges;
    }

    /**
     * The rules text is made visible and clickable only for a non-empty URL; otherwise its
     * visibility stays as the layout set it. The label is the "rules" string placed into the rules
     * template.
     */
    private void bindRules(int level, final String url, long vipExpiredDate) {
        if (!TextUtils.isEmpty(url)) {
            mTxtVipRules.setVisibility(View.VISIBLE);
            mTxtVipRules.setText(ResourceUtils.formatString(R.string.vip_rules_template,
                    new Object[]{ResourceUtils.getString(R.string.rules)}));
            mTxtVipRules.setOnClickListener(v -> onRulesClick(level, url, v));
        }
    }

    /**
     * Logs the click with the member's level in the extra data and a null source, then lets
     * UrlRouter open the rules URL.
     */
    private void onRulesClick(int level, String url, View v) {
        Map<String, Object> extraData = new HashMap<>();
        extraData.put("vip_level", level);
        EventLogger
                .getInstance()
                .logEvent(
                        getPageName(),
                        "click",
                        "rules",
                        null,
                        extraData);

        UrlRouter.INSTANCE.openUrl(this, url);
    }

    /**
     * Ignores a null or empty list and leaves any earlier buttons in place. Otherwise it clears
     * the container first, so repeated calls do not duplicate buttons. The raw list is cast
     * element by element to StoreListBean.Store.
     */
    @Override
    public void showStoreList(List storeList) {

        if (storeList == null || storeList.isEmpty()) {
            return;
        }
        mPayButtonContainer.setVisibility(View.VISIBLE);
        mPayButtonContainer.removeAllViews();
        for (final StoreListBean.Store store : (List<StoreListBean.Store>) storeList) {
            // Inflated with the container as parent but not attached, so the item's layout params
            // apply and the addView call below attaches it exactly once.
            View rechargeItem = LayoutInflater.from(getApplicationContext()).
                    inflate(R.layout.item_recharge, mPayButtonContainer, false);
            LinearLayout llRechargeInfo = (LinearLayout) rechargeItem.findViewById(R.id.ll_recharge_info);
            TextView tvTitle = (TextView) rechargeItem.findViewById(R.id.txt_title);
            TextView tvDes = (TextView) rechargeItem.findViewById(R.id.txt_description);
            if (TextUtils.isEmpty(store.title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(store.title);
            }
            // Without a description, the info box uses 5dp padding at top and bottom. With a
            // description, it uses 3dp at the top and 6dp at the bottom.
            if (TextUtils.isEmpty(store.description)) {
                tvDes.setVisibility(View.GONE);
                llRechargeInfo.setPadding(ResourceUtils.dp2px(10), ResourceUtils.dp2px(5), ResourceUtils.dp2px(10), ResourceUtils.dp2px(5));
            } else {
                tvDes.setText(store.description);
                llRechargeInfo.setPadding(ResourceUtils.dp2px(10), ResourceUtils.dp2px(3), ResourceUtils.dp2px(10), ResourceUtils.dp2px(6));
            }

            // The store variable is final, so each listener keeps its own SKU for startPurchase.
            rechargeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPaymentManager().startPurchase(store.sku);
                }
            });
            Integer textColor = 0;
            // The transparent flag chooses between a white and a gradient background; the chosen
            // text colour is applied to both labels after the branch.
            if (store.transparent) {
                textColor = ResourceUtils.getColor(R.color.common_text_color_333);
                rechargeItem.setBackgroundResource(R.drawable.recharge_item_bg_white);
            } else {
                textColor = ResourceUtils.getColor(R.color.common_text_color_333);
                rechargeItem.setBackgroundResource(R.drawable.recharge_item_bg_gradient);
            }
            tvTitle.setTextColor(textColor);
            tvDes.setTextColor(textColor);
            mPayButtonContainer.addView(rechargeItem);
        }
    }

    /**
     * Dismisses a visible dialog so it does not outlive its window, then releases the presenter;
     * getPaymentManager creates a presenter here if none existed yet.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        getPaymentManager().release();
    }
    /**
     * The presenter gets the first chance at each result, and only results it does not handle
     * reach the base activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!getPaymentManager().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps each result code to a dialog. Codes 0, 5 and 8 finish the activity from either button,
     * and 5 first posts a sticky ProfileStatusHolder on RxBus. Codes 1 and 7 only dismiss. On
     * confirm, 2 reloads the recharge info, while its cancel button finishes the activity. On
     * confirm, 3 retries the pending purchase and 6 resumes the purchase. Any other code, 4
     * included, shows nothing.
     */
    @Override
    public void showBalance(int type) {
        switch (type) {
            case 0:
                showDialog("", getString(R.string.no_google_play), "", getString(R.string.txt_confirm),
                        new Runnable() {
                            @Override
                            public void run() {
                                AlreadyVipActivity.this.finish();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                AlreadyVipActivity.this.finish();
                            }
                        }
                );
                break;
            case 1:
                showDialog("", getString(R.string.connect_google_play_failed), "", getString(R.string.txt_confirm), null, null);
                break;
            case 2:
                showDialog("", getString(R.string.txt_connect_googlepay_fail), getString(R.string.Cancel), getString(R.string.txt_confirm),
                        new Runnable() {
                            @Override
                            public void run() {
                                getPaymentManager().loadRechargeInfo();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                AlreadyVipActivity.this.finish();
                            }
                        });
                break;
            case 3:
                showDialog("", getString(R.string.txt_payment_success_try), getString(R.string.Cancel), getString(R.string.txt_confirm),
                        new Runnable() {
                            @Override
                            public void run() {
                                getPaymentManager().retryPendingPurchase();
                            }
                        }, null);
                break;
            case 5:
                // Posted as sticky before the dialog opens, so subscribers that register later
                // still receive it.
                RxBus.getInstance().postSticky(new ProfileStatusHolder());
                showDialog("", getString(R.string.txt_subcription_success), "", getString(R.string.txt_confirm),
                        new Runnable() {
                            @Override
                            public void run() {
                                AlreadyVipActivity.this.finish();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                AlreadyVipActivity.this.finish();
                            }
                        }
                );
                break;
            case 6:
                showDialog("", getString(R.string.txt_payment_success_try), getString(R.string.Cancel), getString(R.string.txt_confirm),
                        new Runnable() {
                            @Override
                            public void run() {
                                getPaymentManager().resumePurchase();
                            }
                        }, null);
                break;
            case 7:
                showDialog("", getString(R.string.txt_join_vip_content_d), "", getString(R.string.txt_confirm), null, null);
                break;
            case 8:
                showDialog("",getString(R.string.already_vip_tv),"",getString(R.string.txt_confirm),
                        new Runnable() {
                            @Override
                            public void run() {
                                AlreadyVipActivity.this.finish();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                AlreadyVipActivity.this.finish();
                            }
                        });
                break;
        }
    }

    /**
     * The first Runnable belongs to the confirm button and the second to the cancel button. Either
     * may be null, and the dialog is dismissed after the Runnable runs.
     */
    private void showDialog(final String title, final String message, final String cancel, final String confirm, final Runnable onPositiveListener, final Runnable onNegativeListener) {
        // The dialog is built on the main thread, so showBalance can be called from any thread.
        ThreadUtils.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // While a dialog is visible, any new request is dropped rather than queued.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                hideLoadingView();
                // The listener's dialog parameter shadows the field, so dismiss acts on the dialog
                // that was clicked.
                dialog = DialogUtils.createDialog(AlreadyVipActivity.this, title, message, confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onPositiveListener != null) {
                            onPositiveListener.run();
                        }
                        dialog.dismiss();
                    }
                }, cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onNegativeListener != null) {
                            onNegativeListener.run();
                        }
                        dialog.dismiss();
                    }
                });

                // The dialog is shown only while the activity is alive. Being non-cancelable, it
                // cannot be closed by back or by an outside tap, so one of its buttons must be
                // pressed.
                if (ActivityHelper.isActivityAlive(AlreadyVipActivity.this)) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });
    }

}
