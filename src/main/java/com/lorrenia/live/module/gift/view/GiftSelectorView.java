/*
 * Builds and runs a gift-choosing panel as a RelativeLayout: initPage must be called first,
 * because it inflates the layout, creates one panel per tab, seeds the balance and fetches shop
 * info. currentTab holds the gift type of the visible tab, not a pager index, and it decides which
 * panel's selection getGiftSelected returns and how the send button behaves. A send goes from the
 * send layout's listener, through a branch per tab, to sendGift and the GiftActionListener, and an
 * accepted non-full-screen gift then starts the combo circle from showSendCircle. Balance labels
 * follow RxBus events while attached, and the banner loads once onShow has marked the view ready.
 */
package com.lorrenia.live.module.gift.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.flyco.tablayout.SlidingTabLayout;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.log.EventLogger;
import com.lorrenia.framework.settings.AppSettings;
import com.lorrenia.framework.state.StateManager;
import com.lorrenia.framework.utils.ActivityHelper;
import com.lorrenia.framework.utils.DensityUtils;
import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.framework.utils.ToastUtilsKt;
import com.lorrenia.framework.utils.UrlRouter;
import com.lorrenia.framework.utils.rx.RxBus;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.glidesdk.ImageLoader2;
import com.lorrenia.live.LiveGiftCache;
import com.lorrenia.live.R;
import com.lorrenia.live.balance.BalanceManager;
import com.lorrenia.live.balance.event.GoldCountChangedEvent;
import com.lorrenia.live.balance.event.SilverCountChangedEvent;
import com.lorrenia.live.image.ImageLoader;
import com.lorrenia.live.model.GiftInfoModel;
import com.lorrenia.live.model.GiftShopInfo;
import com.lorrenia.live.model.GiftTab;
import com.lorrenia.live.model.response.GiftBackpackResponse;
import com.lorrenia.live.model.response.GiftBannerResponse;
import com.lorrenia.live.model.response.GiftShopInfoResponse;
import com.lorrenia.live.module.gift.adapter.GiftPagerAdapter2;
import com.lorrenia.live.module.gift.listener.GiftActionListener;
import com.lorrenia.live.module.gift.listener.GiftEventCallback;
import com.lorrenia.live.module.gift.listener.GiftFilter;
import com.lorrenia.live.module.gift.listener.GiftSendToUserListener;
import com.lorrenia.live.module.gift.state.GiftStateController;
import com.lorrenia.live.module.gift.view.select.BaggageGiftView;
import com.lorrenia.live.module.gift.view.select.BoxGiftView;
import com.lorrenia.live.module.gift.view.select.GiftListView;
import com.lorrenia.live.module.gift.view.select.GiftPanelView;
import com.lorrenia.live.module.gift.view.select.GiftSendCircleView;
import com.lorrenia.live.module.gift.view.select.GiftSendLayout;
import com.lorrenia.live.network.HttpClient;
import com.lorrenia.live.network.request.ModelCallback;
import com.lorrenia.live.network.request.ResponseCallback;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.user.model.NobleUserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 礼物选择界面
 *
 */
public class GiftSelectorView extends RelativeLayout implements
        View.OnClickListener, GiftEventCallback {

    /**
     * Receiver area; its interceptor is shown while a combo send is running and hidden when the
     * combo finishes.
     */
    private GiftUserInfoView userInfoView;


    /**
     * Panel for tab type 1, assigned only by createPanel, so it stays null if buildTabs yields no
     * type 1 tab.
     */
    private GiftListView normalPanel;

    /**
     * Backpack panel for tab type 3; getGiftSelected reads its selection when currentTab is 3, and
     * shop info and backpack data are pushed into it.
     */
    private BaggageGiftView shopPanel;

    /**
     * Panel for tab type 2; its selection goes out through sendSingleGift instead of the quantity
     * path.
     */
    private BoxGiftView singlePanel;

    /**
     * Second list panel, built with type 4; setActivityId, setSource, refreshPanels and setStatus
     * treat it exactly like normalPanel.
     */
    private GiftListView ktvPanel;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * Set through setIGiftViewListener; sendGift, resetSendState, the combo onSend callback and
     * onClick's fallback call it without a null check, so it has to be set before gifts are sent
     * or the view is clicked.
     */
    private GiftActionListener giftListener;

    /**
     * Kept parallel to tabs: panels.get(i) was built from tabs.get(i), so a ViewPager position
     * indexes both lists.
     */
    private List<GiftPanelView> panels;
    private List<GiftTab> tabs;

    /**
     * Last gift reported through onGiftSelected; it only serves to detect a change of selection,
     * while the send paths read the panel's own selection through getGiftSelected.
     */
    GiftInfoModel selectedGift;

    private TextView goldCountView;
    private TextView silverCountView;

    /**
     * Gift type of the visible tab (1 to 4, as in createPanel); -1 only until initPanels runs its
     * first switchTab.
     */
    private int currentTab = -1;

    private GiftSendLayout sendLayout;

    /**
     * Both subscriptions are created in onAttachedToWindow and disposed in onDetachedFromWindow,
     * so balance events reach only an attached view.
     */
    private Disposable goldSubscription = null;
    private Disposable silverSubscription = null;
    /**
     * Entry page code: 0 enables the shopping and noble icons, 2 and 3 allow KTV room experience
     * cards, and 4 turns off the silver link in onClick.
     */
    private int pageFrom;
    private ImageView shoppingIcon;
    private GiftShopInfo shopInfo;
    private LinearLayout wealthLayout;
    private LinearLayout silverLayout;
    private ImageView boxGuideIcon;
    private ImageView nobleIcon;
    private RelativeLayout footLayout;
    /**
     * True from onShow until reset; setBannerData loads the banner at once only while this is set.
     */
    private boolean ready;
    private ImageView bannerView;
    /**
     * Latest banner data, kept so that data arriving before onShow is still loaded when the panel
     * is shown.
     */
    private GiftBannerResponse.PanelBanner panelBanner;
    private GiftSendCircleView sendCircleView;

    /**
     * Only compared in setStatus; a change of value marks both list panels for reload.
     */
    private int viewStatus;

    /**
     * Created in initPanels before any panel, because createPanel registers each panel with it
     * under the panel's gift type; refresh, syncSelection and reset then act per type.
     */
    private GiftStateController stateController;

    public GiftSelectorView(Context context) {
        this(context, null);
    }

    public GiftSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribing here and disposing in onDetachedFromWindow ties the balance updates to the
        // window lifetime, so a re-attached view subscribes again.
        subscribeEvents();

    }

    @Override
    protected void onDetachedFromWindow() {
        unsubscribeEvents();
        super.onDetachedFromWindow();
    }

    /***
     * 初始化view
     *
     * @param page
     */
    public void initPage(int page) {
        // pageFrom is stored before initView because buildTabs, the send checks and getShipInfo's
        // callback all read it; calling this twice would inflate the layout a second time.
        pageFrom = page;
        initView(getContext());
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below search this view.
        LayoutInflater.from(context).inflate(com.lorrenia.live.R.layout.layout_gift_selector_view, this, true);
        footLayout = findViewById(com.lorrenia.live.R.id.liner_gift_foot);
        // Setting even a null listener makes the footer clickable, so taps on it are consumed and
        // do not fall through to this view's own onClick, which hides the panel.
        footLayout.setOnClickListener(null);
        viewPager = findViewById(com.lorrenia.live.R.id.gift_root_viewpager);
        sendCircleView = findViewById(com.lorrenia.live.R.id.send_circle_view);
        tabLayout = findViewById(com.lorrenia.live.R.id.gift_tab_layout);
        shoppingIcon = findViewById(com.lorrenia.live.R.id.gift_shopping);
        boxGuideIcon = findViewById(com.lorrenia.live.R.id.gift_box_guide);
        nobleIcon = findViewById(com.lorrenia.live.R.id.gift_noble);
        bannerView = findViewById(com.lorrenia.live.R.id.gift_banner);
        bannerView.setOnClickListener(this);
        shoppingIcon.setOnClickListener(this);
        nobleIcon.setOnClickListener(this);
        boxGuideIcon.setOnClickListener(this);
        sendLayout = findViewById(com.lorrenia.live.R.id.gift_send_layout);
        goldCountView = findViewById(com.lorrenia.live.R.id.rich_count);
        userInfoView = findViewById(com.lorrenia.live.R.id.gift_received_user_layout);
        silverCountView = findViewById(com.lorrenia.live.R.id.sliver_money_count);
        sendLayout.setQuantitysVisibility(true);
        wealthLayout = findViewById(com.lorrenia.live.R.id.ly_wealth);
        silverLayout = findViewById(com.lorrenia.live.R.id.ly_silver_money_number);
        if (!AppConfig.INSTANCE.isOptionalFeatureD()) {
            silverLayout.setVisibility(GONE);
        } else {
            silverLayout.setVisibility(GONE); //银币屏蔽显示
        }
        wealthLayout.setVisibility(VISIBLE);
        // Seeds both labels from BalanceManager so they show values before the first RxBus event
        // arrives.
        setGoldCount(BalanceManager.INSTANCE.getGoldCount());
        setSilverCount(BalanceManager.INSTANCE.getSilverCount());
        wealthLayout.setOnClickListener(this);
        // Routes by currentTab: on tab 3 a debris gift is merged and anything else goes to
        // sendSelectedGift, on tab 2 the box gift is sent, and on every other tab the send uses
        // type 1; nothing happens while giftListener is null.
        sendLayout.setSendListener(new GiftSendLayout.GiftSendListener() {
            @Override
            public void onSend(int quantity) {
                if (giftListener != null) {
                    if (currentTab == 3) {//背包礼物
                        GiftInfoModel giftSelected = getGiftSelected();
                        if (giftSelected == null) {
                            return;
                        }
                        if (giftSelected.isDesbrisGift()) {
                            exchangeDebris();
                        } else {
                            sendSelectedGift(quantity);
                        }
                    } else if (currentTab == 2) {
                        sendSingleGift();
                    } else {
                        // Type 1 marks a send from the list tabs; sendGiftWithType lowers it to 0
                        // for free gifts, whereas sendSelectedGift passes 2.
                        sendGiftWithType(getGiftSelected(), quantity, 1);
                    }
                }
            }
        });
        // Panels must exist before the button status below and before getShipInfo's callback,
        // which pushes shop info into shopPanel.
        initPanels();
        getShipInfo();
        // The initial button state comes from the first cached gift; a null or empty cache leaves
        // the button in LIGHT mode with count 0.
        if (LiveGiftCache.giftList != null && LiveGiftCache.giftList.size() > 0) {
            setGiftSendLayoutStatus(LiveGiftCache.giftList.get(0));
        } else {
            sendLayout.setSendMode(GiftSendLayout.GiftSendMode.LIGHT, 0);
        }
    }

    private void exchangeDebris() {
        if (giftListener != null) {
            // Only reached from the send listener after it has checked that the selection is not
            // null.
            giftListener.mergeGiftDebris(getGiftSelected().gift_id);
        }
    }

    private void setGiftSendLayoutVisibility(int visible) {
        if (sendLayout != null) {
            sendLayout.setVisibility(visible);
        }
    }

    /**
     * 赠送已选中的礼物
     */
    private void sendSelectedGift(int quiantity) {
        // Backpack tab path: an empty selection does nothing, a count of 0 shows the recharge
        // toast and resets the button, backpack items go out as props, and anything else is sent
        // with type 2.
        GiftInfoModel mSelected = getGiftSelected();

        if (mSelected == null) {
            return;
        }

        if (mSelected.gift_num == 0) {
            ToastUtilsKt.showLongToast(ResourceUtils.getString(R.string.not_enough_coins_please_recharge));
            // Recomputes the button from the model so that it matches the zero count.
            setGiftSendLayoutStatus(mSelected);
            return;
        }
        // Backpack props skip sendGift and the combo circle entirely; they are handed to
        // sendPropsToBackpack and the shop panel entry is then refreshed.
        if (mSelected.isBackPack()) {
            // 背包礼物
            if (mSelected.isKtvRoomExpCard()
                    && pageFrom != 2
                    && pageFrom != 3) {
                // KTV room experience cards are refused unless pageFrom is 2 or 3, and this
                // happens before the listener is consulted.
                ToastUtilsKt.showLongToast(R.string.exp_card_only_use_in_party);
                return;
            }
            if (giftListener != null) {
                // A veto from canSendGift returns before the item is handed over or the panel is
                // refreshed.
                if (!giftListener.canSendGift(mSelected)) {
                    return;
                }
                giftListener.sendPropsToBackpack(mSelected);
            }
            // updateShopGift also re-derives the button state from the current selection, so the
            // button reflects the changed backpack.
            updateShopGift(mSelected, 0);
        } else {
            sendGiftWithType(mSelected, quiantity, 2);
        }
    }

    private void sendSingleGift() {
        // The local shadows the field of the same name; the send uses the box panel's selection,
        // not the last reported one.
        GiftInfoModel selectedGift = getGiftSelected();
        if (selectedGift == null) return;
        if (giftListener != null) {
            giftListener.sendSingleGift(selectedGift);
        }
    }

    /**
     * Runs the combo countdown: the send layout turns INVISIBLE, keeping its space, and onDismiss
     * restores it. Each combo tap resends the model and quantity captured here, and onFinish
     * clears the state through resetSendState.
     */
    private void showSendCircle(final GiftInfoModel model, final int quiantity) {
        setGiftSendLayoutVisibility(INVISIBLE);
        // Starts the circle from translation 0 and the default maximum, whatever state an earlier
        // combo left it in.
        sendCircleView.setTranslationY(0);
        sendCircleView.setMax(GiftSendCircleView.DEFAULT_MAX);
        sendCircleView.setListern(new GiftSendCircleView.GiftSendCircleListener() {
            @Override
            public void onDismiss() {
                setGiftSendLayoutVisibility(VISIBLE);
            }
        });
        sendCircleView.setCallBack(new GiftSendCircleView.GiftSendCircleCallback() {
            @Override
            public void onStart() {
                userInfoView.showInterceptor();
            }

            @Override
            public void onFinish() {
                resetSendState();
                userInfoView.hideInterceptor();
            }

            @Override
            public void onSend() {
                if (model == null) {
                    return;
                }
                userInfoView.showInterceptor();
                // Every combo tap sends the same model and quantity again; the panel is closed
                // after a successful tap only when autoOpen is false.
                boolean isSend = giftListener.sendGift(model, quiantity);
                if (isSend && !autoOpen) {
                    giftListener.closeGiftPanel();
                }
                // A full-screen gift stops the countdown after this send, so it cannot keep
                // repeating.
                if (model.isFullScreenGift()) {
                    sendCircleView.stopCounting();
                }
                logCombo(model);
            }
        });
        sendCircleView.startCounting();
    }

    /**
     * Logs one combo tap with the gift id and the current page; the try/catch keeps a logging
     * failure from interrupting the send callback.
     */
    private void logCombo(GiftInfoModel model) {
        if (model == null) {
            return;
        }
        try {
            Map<String, Object> giftInfoMap = new HashMap<>();
            giftInfoMap.put("gift_id", model.gift_id);
            EventLogger.getInstance().logEvent("gift", "combo", StateManager.getInstance().getCurrentPage(), giftInfoMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重置发送状态
    public void resetSendState() {
        // Also called from the combo's onFinish; when autoOpen is true the panel is closed through
        // giftListener, which must then be set.
        sendCircleView.stopCounting();
        setGiftSendLayoutVisibility(VISIBLE);
        if (autoOpen) {
            giftListener.closeGiftPanel();
        }
    }

    //跳转到充值界面
    public void openRecharge() {
        if (giftListener != null) {
            giftListener.onTipClicked();
        }
    }

    /***
     * 赠送礼物
     * @param model
     */
    private void sendGiftWithType(GiftInfoModel model, int quiantity, int type) {
        // The send type is written onto the shared model: for example a free gift sent from a list
        // tab (type 1) goes out with send_type 0, while the same free gift sent with type 2 keeps
        // 2.
        if (model == null || giftListener == null) {
            return;
        }
        //免费礼物发送类型置0
        model.setSend_type(type == 1 && model.isFreeGift() ? 0 : type);
        sendGift(model, quiantity);
    }

    public void sendGift(GiftInfoModel model, int quiantity) {
        // The listener's boolean decides the outcome: if it accepts, a non-full-screen gift starts
        // the combo circle and a full-screen gift closes and hides the panel; if it refuses, the
        // button state is recomputed from the model.
        boolean isSend = giftListener.sendGift(model, quiantity);
        if (isSend) {
            if (!model.isFullScreenGift()) {
                if (!autoOpen) {
                    giftListener.closeGiftPanel();
                }
                showSendCircle(model, quiantity);
            } else {
                if (giftListener != null) {
                    giftListener.closeGiftPanel();
                    giftListener.hideGiftPanel();
                }
            }

        } else {
            setGiftSendLayoutStatus(model);
        }
    }

    /**
     * Each case stores the new panel in its field, makes this view its listener and registers it
     * with stateController under its gift type; any other type returns null.
     */
    private GiftPanelView createPanel(int type) {
        GiftPanelView panelView = null;
        switch (type) {
            case 1:
                normalPanel = new GiftListView(getContext(), null, 0, 1);
                normalPanel.panelListener = this;
                stateController.register(normalPanel.getGiftType(), normalPanel);
                panelView = normalPanel;
                break;
            case 3:
                shopPanel = new BaggageGiftView(getContext());
                shopPanel.panelListener = this;
                stateController.register(shopPanel.getGiftType(), shopPanel);
                panelView = shopPanel;
                break;
            case 2:
                singlePanel = new BoxGiftView(getContext());
                singlePanel.panelListener = this;
                stateController.register(singlePanel.getGiftType(), singlePanel);
                panelView = singlePanel;
                break;
            case 4:
                ktvPanel = new GiftListView(getContext(), null, 0, 4);
                ktvPanel.panelListener = this;
                stateController.register(ktvPanel.getGiftType(), ktvPanel);
                panelView = ktvPanel;
                break;
        }
        return panelView;
    }

    /**
     * Returns one tab of type 1, titled with the gift label string.
     */
    private List<GiftTab> buildTabs(int from, String source) {
        List<GiftTab> tabs = new LinkedList<>();
        tabs.add(new GiftTab(ResourceUtils.getString(R.string.stgift_gift_tab_gift), 1));
        return tabs;
    }

    //初始化界面
    private void initPanels() {
        // Must come before createPanel, which registers every panel with this controller.
        stateController = new GiftStateController();
        tabs = buildTabs(pageFrom, AppSettings.INSTANCE.getGiftTabSource());
        panels = new ArrayList<>(tabs.size());
        for (GiftTab item : tabs) {
            panels.add(createPanel(item.getType()));
        }
        GiftPagerAdapter2 giftPagerAdapter2 = new GiftPagerAdapter2(panels, tabs);
        // A limit of count minus 1 keeps every panel alive so that switching tabs keeps their
        // selections; with one tab the value is 0, which ViewPager raises to its minimum of 1.
        viewPager.setOffscreenPageLimit(giftPagerAdapter2.getCount() - 1);
        viewPager.setAdapter(giftPagerAdapter2);
        tabLayout.setViewPager(viewPager);
        // On the first build, page 0 is selected with isFirst true, so the controller is not
        // refreshed yet; onShow refreshes it later.
        if (currentTab == -1) {
            viewPager.setCurrentItem(0, false);
            switchTab(panels.get(0).getGiftType(), true);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the pager position to the panel's gift type, switches to it, then rebuilds
                // the button from that panel's selection.
                selectTab(panels.get(position).getGiftType());
                setGiftSendLayoutStatus(getGiftSelected());
                viewPager.setCurrentItem(position, false);
            }
        });
        setOnClickListener(this);
    }

    public void selectTab(int type) {
        switchTab(type, false);
    }

    public void switchTab(int type, boolean isFirst) {
        // Switching tabs ends any running combo, so the next send uses the new tab's selection.
        if (sendCircleView != null && sendCircleView.isCounting()) {
            sendCircleView.stopCounting();
        }
        // The box guide icon shows only on tab type 2, and the gold balance is hidden on the
        // backpack tab (type 3).
        boxGuideIcon.setVisibility(type == 2 ? VISIBLE : GONE);
        wealthLayout.setVisibility(type == 3 ? GONE : VISIBLE);
        if (type != 3 && AppConfig.INSTANCE.isOptionalFeatureD()) {
            silverLayout.setVisibility(GONE);
        } else {
            silverLayout.setVisibility(GONE);
        }
        // Must be set before getGiftSelected, which picks its panel from currentTab.
        currentTab = type;
        onSelectionChanged(getGiftSelected());
        if (!isFirst) {
            stateController.refresh(currentTab);
        }
    }

    /**
     * The tag carries the info to onClick; a null info only clears the tag and leaves visibility
     * unchanged, and the icon is shown only when shop_url is non-empty.
     */
    public void setShoppingState(GiftShopInfo shopInfo) {
        if (shoppingIcon == null) {
            return;
        }
        shoppingIcon.setTag(shopInfo);
        if (shopInfo != null) {
            ImageLoader.load(shoppingIcon, shopInfo.icon_url, R.drawable.icon_gift_shopping);
            shoppingIcon.setVisibility(TextUtils.isEmpty(shopInfo.shop_url) ? GONE : VISIBLE);
        }
    }

    @Override
    public void onGiftSelected(GiftInfoModel gift, int from) {
        // from is the gift type of the reporting panel. The combo stops when the selection becomes
        // null or a different gift id, and on tabs 2 and 3 it stops on any selection: reselecting
        // gift id 10 on tab 1 keeps the combo running, while doing the same on tab 3 stops it.
        if (selectedGift != null) {
            if (gift == null || selectedGift.gift_id != gift.gift_id || currentTab == 2 || currentTab == 3) {
                if (sendCircleView != null && sendCircleView.isCounting()) {
                    sendCircleView.stopCounting();
                }
            }

        }
        // Only the visible panel may change the button, so a selection reported by a background
        // panel is stored without touching it.
        if (currentTab == from) {
            setGiftSendLayoutStatus(gift);
        }
        selectedGift = gift;

        if (currentTab == from) {
            onSelectionChanged(gift);
        }

        // Full-screen SVGA gifts are announced to the listener only when the preview setting is
        // on.
        if (AppSettings.INSTANCE.isSvgaGiftPreviewEnabled() && gift != null && gift.isSVGAFullGift()) {
            notifySvgaGift(gift);
        }
    }

    private void notifySvgaGift(GiftInfoModel gift) {
        if (giftListener != null) {
            giftListener.onGiftSelectionChanged(gift);
        }
    }

    @Override
    public void onGiftSent(GiftInfoModel gift) {
        // Flushes pending gifts through the listener, then ends any running combo.
        if (giftListener != null) {
            giftListener.sendPendingGifts();
        }
        if (sendCircleView != null && sendCircleView.isCounting()) {
            sendCircleView.stopCounting();
        }
    }


    @Override
    public void onBackpackLoaded(GiftBackpackResponse data) {
        if (shopPanel != null) {
            shopPanel.showBackpackGifts(data);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity or id; every other click, including clicks on this root view
        // (registered in initPanels), hides the panel.
        if (v == shoppingIcon) {
            // instanceof also rejects a missing tag, so a click before shop info has loaded does
            // nothing.
            if (!(shoppingIcon.getTag() instanceof GiftShopInfo)) {
                return;
            }
            GiftShopInfo giftShopInfo = (GiftShopInfo) shoppingIcon.getTag();
            if (giftShopInfo == null || TextUtils.isEmpty(giftShopInfo.shop_url)) {
                return;
            }
            if (giftListener != null) {
                giftListener.openUrl(giftShopInfo.shop_url);
            }
        } else if (wealthLayout == v) {
            openRecharge();
        } else if (nobleIcon == v) {
            if (giftListener != null) {
                giftListener.onNobleClick();
            }
        } else if (v.getId() == R.id.gift_banner) {
            // Reads the field into a local, and a missing banner or empty target URL makes the
            // click do nothing.
            GiftBannerResponse.PanelBanner bannerData = panelBanner;
            if (bannerData == null) {
                return;
            }
            String targetUrl = bannerData.getTargetUrl();
            if (TextUtils.isEmpty(targetUrl)) {
                return;
            }
            UrlRouter.INSTANCE.openUrl(getContext(), targetUrl);
        } else if (v.getId() == R.id.gift_box_guide) {
            String url = getGiftBoxGuideUrl();
            UrlRouter.INSTANCE.openUrl(getContext(), url);
        } else if (v.getId() == R.id.ly_silver_money_number) {
            if (pageFrom != 4) {
                UrlRouter.INSTANCE.openUrl(getContext(), "imy://platformtasks");
            }
        } else {
            giftListener.hideGiftPanel();
        }
    }

    private String getGiftBoxGuideUrl() {
        String boxGuideUrl;
        // Both URLs share the configured web base and differ only in the query chosen by debug
        // mode.
        if (AppConfig.INSTANCE.isDebugMode()) {
            boxGuideUrl = AppConfig.INSTANCE.getWebBaseUrl() + "/v/lucky-treasure-chest?promotion_id=1458&showBar=1&showNavigation=true&new=true";
        } else {
            boxGuideUrl = AppConfig.INSTANCE.getWebBaseUrl() + "/v/lucky-treasure-chest?promotion_id=1738&showBar=1&showNavigation=true&new=true";
        }
        return boxGuideUrl;
    }

    public void setActivityId(String activityId) {
        if (normalPanel != null) {
            normalPanel.setActivityId(activityId);
        }
        // Forwarded only to the two list panels; the backpack and box panels do not take an
        // activity id.
        if (ktvPanel != null) {
            ktvPanel.setActivityId(activityId);
        }
    }

    public void setSource(String source) {
        if (normalPanel != null) {
            normalPanel.setSource(source);
        }
        if (ktvPanel != null) {
            ktvPanel.setSource(source);
        }
    }

    public void setPageFrom(int from) {
        pageFrom = from;

    }

    public void setUserInfoVisible(boolean visibility) {
        // Can only make the receiver area visible; false leaves its current visibility unchanged.
        if (visibility) {
            userInfoView.setVisibility(VISIBLE);
        }
    }

    public void resetUserInfo(){
        if (userInfoView != null){
            userInfoView.refreshReceiverMode();
        }
    }

    public void setIGiftViewSendToUser(GiftSendToUserListener listener) {
        // Requires initPage first, because userInfoView is assigned only in initView.
        userInfoView.setIGiftViewSendToUser(listener);
    }

    public void setIGiftViewListener(GiftActionListener listener) {
        giftListener = listener;
    }

    // 释放资源
    public void release() {
        // Drops the circle's callback and reference so it no longer calls back into this view;
        // afterwards only the null-checked paths skip the circle.
        if (stateController != null) {
            stateController.release();
        }
        if (sendCircleView != null) {
            sendCircleView.setCallBack(null);
            sendCircleView = null;
        }
    }

    /***
     * 根据界面状态来设置赠送界面的背景和文本
     * @param gift
     */
    private void setGiftSendLayoutStatus(GiftInfoModel gift) {
        // A null gift gives DEFAULT. On tabs 1 and 4 a paid gift's count becomes -1, and a free
        // gift shows gift_num. Tab 2 always uses ENABLE_SINGLE, and a full-screen gift uses
        // ENABLE_SINGLE unless it is free with none left. Otherwise the mode is BACKPACK, DEBRIS
        // or ENABLE_MULTI.
        if (sendLayout != null) {
            if (gift == null) {
                sendLayout.setSendMode(GiftSendLayout.GiftSendMode.DEFAULT, 0);
            } else {
                int count = gift.gift_num;
                if (currentTab == 1 || currentTab == 4) {
                    count = gift.isFreeGift() ? gift.gift_num : -1;
                }
                if (currentTab == 2) {
                    sendLayout.setSendMode(GiftSendLayout.GiftSendMode.ENABLE_SINGLE, count);
                } else if (gift.isFullScreenGift()) {
                    if (gift.isFreeGift() && gift.gift_num == 0) {
                        sendLayout.setSendMode(GiftSendLayout.GiftSendMode.DEFAULT, 0);
                    } else {
                        sendLayout.setSendMode(GiftSendLayout.GiftSendMode.ENABLE_SINGLE, count);
                    }

                } else {
                    if (gift.isBackPack()) {
                        sendLayout.setSendMode(GiftSendLayout.GiftSendMode.BACKPACK, count);
                    } else {
                        if (gift.isDesbrisGift()) {
                            // A debris count of 0 means not enough to merge: with gift_num 3 and a
                            // merge number of 5 the layout gets 0, while gift_num 6 passes 6.
                            sendLayout.setSendMode(GiftSendLayout.GiftSendMode.DEBRIS, gift.getDebrisMergeNumber() > count ? 0 : count);
                        } else {
                            sendLayout.setSendMode(GiftSendLayout.GiftSendMode.ENABLE_MULTI, count);
                        }
                    }

                }
            }
        }
    }

    /**
     * 设置金币的个数
     *
     * @param count 金币个数
     */
    public void setGoldCount(long count) {
        if (goldCountView != null) {
            goldCountView.setText(String.valueOf(count));
        }
    }

    /**
     * 设置银币的个数
     *
     * @param count 银币个数
     */
    public void setSilverCount(long count) {
        if (silverCountView != null) {
            silverCountView.setText(String.valueOf(count));
        }
    }

    public GiftInfoModel getGiftSelected() {
        // The panel for currentTab must exist; -1 and any other value fall back to normalPanel.
        if (currentTab == 3) {
            return shopPanel.selectedGift;
        }
        if (currentTab == 2) {
            return singlePanel.selectedGift;
        }
        if (currentTab == 4) {
            return ktvPanel.selectedGift;
        }
        return normalPanel.selectedGift;
    }

    public boolean isReady() {
        return ready;
    }

    //刷新普通礼物
    public void refreshBackpack(GiftBackpackResponse data) {
        if (normalPanel != null) {
            // Backpack items are merged into the normal list panel, so the button is rebuilt
            // afterwards.
            normalPanel.addBackpackGifts(data);
        }
        //刷新赠送按钮状态
        setGiftSendLayoutStatus(getGiftSelected());
    }

    //更新普通礼物数量
    public void refreshNormalGift(GiftInfoModel normalGiftInfo) {
        if (normalPanel != null) {
            // Removes the given gift from the normal panel and leaves the send button unchanged.
            normalPanel.removeGift(normalGiftInfo);
        }
    }

    //更新背包礼物
    public void updateShopGift(GiftInfoModel model, int refreshPosition) {
        if (shopPanel != null) {
            // refreshPosition is passed through to the panel; the backpack send path always passes
            // 0.
            shopPanel.refreshGiftInPage(model, refreshPosition);
        }
        //刷新赠送按钮状态
        setGiftSendLayoutStatus(getGiftSelected());
    }

    public void updateShopGiftStatus(GiftInfoModel model) {
        if (shopPanel != null) {
            shopPanel.removeGiftFromPage(model);
        }
        //刷新赠送按钮状态
        setGiftSendLayoutStatus(getGiftSelected());
    }

    public void syncGiftSelection(GiftInfoModel gift) {
        // Switches to tab 1, then tab 4, when that panel holds the gift id, so a gift held by both
        // panels ends on tab 4; the gift must not be null. The controller then syncs the selection
        // on whichever tab is current.
        switchToGiftTab(normalPanel, 1, gift.gift_id);
        switchToGiftTab(ktvPanel, 4, gift.gift_id);
        if (stateController != null) {
            stateController.syncSelection(gift, currentTab);
        }
    }

    private void switchToGiftTab(GiftListView panel, int tab, int giftId) {
        if (panel == null) {
            return;
        }
        // Returns without switching when the panel is missing, lacks the gift or is already
        // current.
        if (!panel.containsGiftId(giftId)) {
            return;
        }
        if (currentTab == tab) {
            return;
        }
        // The tab index is also the pager position because panels and tabs are parallel; a type
        // not found in tabs leaves the pager alone.
        int pos = -1;
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getType() == tab) {
                pos = i;
                break;
            }
        }
        if (pos == -1) {
            return;
        }
        viewPager.setCurrentItem(pos, false);
        selectTab(tab);
    }

    public void reset() {
        // Clearing ready makes setBannerData wait for the next onShow; setCurrentItem fires
        // onPageSelected only when the page actually changes.
        ready = false;
        viewPager.setCurrentItem(0, false);
        if (stateController != null) {
            stateController.reset();
        }
        if (sendCircleView != null) {
            sendCircleView.stopCounting();
        }
        if (sendLayout != null) {
            sendLayout.reset();
        }
    }

    private void checkSource() {
        if (normalPanel != null) {
            TextUtils.equals(normalPanel.getMSource(), "KTV");
        }
    }

    public void onShow() {
        // ready is set first so that banner data arriving afterwards loads immediately. Shop info
        // is pushed again here because the panel may have been built before getShipInfo answered.
        ready = true;
        checkSource();
        updateNobleIcon();
        if (stateController != null) {
            stateController.refresh(currentTab);
        }
        if (shopPanel != null) {
            shopPanel.setPurchaseState(shopInfo);
        }
        loadBanner();
        resetUserInfo();
    }

    /**
     * Starts as true; sendGift, resetSendState and the combo callback read it to decide when
     * giftListener closes the panel.
     */
    private boolean autoOpen = true;

    private void updateNobleIcon() {
        // The noble icon exists only for pageFrom 0 and needs a logged-in user with noble opened
        // and a non-empty icon URL.
        if (pageFrom != 0) {
            nobleIcon.setVisibility(GONE);
            return;
        }
        NobleUserModel nobleUserModel = null;
        if (UserManager.INSTANCE.getCurrentUser() != null) {
            nobleUserModel = UserManager.INSTANCE.getCurrentUser().nobleUserModel;
        }
        if (nobleUserModel == null || !nobleUserModel.isOpenNoble || TextUtils.isEmpty(nobleUserModel.iconUrl)) {
            nobleIcon.setVisibility(GONE);
        } else {
            nobleIcon.setVisibility(VISIBLE);
            // The image is loaded only while the context is valid, and the icon stays visible
            // either way.
            if (ActivityHelper.isContextValid(getContext())) {
                ImageLoader.load(nobleIcon, nobleUserModel.iconUrl, R.drawable.icon_gift_noble);
            }
        }
    }

    public void setBannerData(GiftBannerResponse.PanelBanner data) {
        // The data is always stored, and it is loaded only once the panel is ready; otherwise
        // onShow loads it.
        panelBanner = data;
        if (isReady()) {
            loadBanner();
        }
    }

    private void loadBanner() {
        GiftBannerResponse.PanelBanner bannerData = panelBanner;
        if (bannerData == null) {
            return;
        }
        String bannerUrl = bannerData.getBannerUrl();
        // An empty URL or an invalid context hides the banner as INVISIBLE, which keeps its space
        // in the layout.
        if (TextUtils.isEmpty(bannerUrl) || !ActivityHelper.isContextValid(getContext())) {
            bannerView.setVisibility(INVISIBLE);
            return;
        }
        bannerView.setVisibility(VISIBLE);
        // CenterCrop runs before 4dp rounded corners, and both listener callbacks return false, so
        // Glide still sets the result on bannerView.
        ImageLoader2.with(this).load(bannerUrl)
                .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(DensityUtils.dp2px(4.0F)))
                .listener(new RequestListener<Drawable>() {
                    // A plain helper, not an override; onResourceReady delegates to it to show the
                    // banner.
                    public boolean handleReady(Drawable drawable, Object model,
                                            Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        bannerView.setVisibility(VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        bannerView.setVisibility(INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return handleReady(drawable, model, target, dataSource, isFirstResource);
                    }
                }).into(bannerView);
    }

    private void subscribeEvents() {
        // observeOn the main thread because setText has to run on the UI thread whatever thread
        // posted the event.
        goldSubscription = RxBus.getInstance().toObservable(GoldCountChangedEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<GoldCountChangedEvent>() {
            @Override
            public void accept(GoldCountChangedEvent goldChangedEvent) throws Exception {
                setGoldCount(goldChangedEvent.getCount());
            }
        });
        silverSubscription = RxBus.getInstance().toObservable(SilverCountChangedEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SilverCountChangedEvent>() {
            @Override
            public void accept(SilverCountChangedEvent silverChangedEvent) throws Exception {
                setSilverCount(silverChangedEvent.getCount());
            }
        });
    }

    private void unsubscribeEvents() {
        // The isDisposed check skips a second dispose; the fields keep their disposed references
        // until the next attach replaces them.
        if (goldSubscription != null && !goldSubscription.isDisposed()) {
            goldSubscription.dispose();
        }
        if (silverSubscription != null && !silverSubscription.isDisposed()) {
            silverSubscription.dispose();
        }
    }

    public void refreshPanels() {
        // Refreshes only the two list panels, and only those whose page adapter already exists.
        if (normalPanel != null && normalPanel.getPageAdapter() != null) {
            normalPanel.getPageAdapter().refreshGifts();
        }
        if (ktvPanel != null && ktvPanel.getPageAdapter() != null) {
            ktvPanel.getPageAdapter().refreshGifts();
        }
    }

    public int getPage() {
        return pageFrom;
    }

    public void setGiftFilter(GiftFilter filter) {
        // Before initPanels, or with no panels, the filter is dropped rather than kept for later.
        if (panels == null || panels.isEmpty()) {
            return;
        }
        for (GiftPanelView panel : panels) {
            panel.setGiftFilter(filter);
        }
    }

    public int getStatus() {
        return viewStatus;
    }

    public void setStatus(int status) {
        // Setting the same status again does not mark anything; only a real change forces the list
        // panels to reload.
        if (viewStatus != status) {
            if (normalPanel != null) {
                normalPanel.setNeedReload(true);
            }
            if (ktvPanel != null) {
                ktvPanel.setNeedReload(true);
            }
        }
        viewStatus = status;
    }

    @Override
    public void onTabStateChanged(int panel, Boolean enabled) {
        // Only the backpack panel (3) is handled: when it becomes enabled the button drops to
        // DEFAULT, and a disabled state changes nothing.
        if (panel == 3) {
            if (enabled) {
                setGiftSendLayoutStatus(null);
            }
        }
    }

    private void onSelectionChanged(GiftInfoModel gift) {

    }

    //-----------------------------get-----------------------------------------------
    //获取购买信息
    private void getShipInfo() {
        // A null response keeps the previous shopInfo; on success the icon is updated only for
        // pageFrom 0 and hidden on any other page, and on error it is always hidden.
        ModelCallback callback = new ModelCallback<GiftShopInfoResponse>(new ResponseCallback<GiftShopInfoResponse>() {
            @Override
            public void onSuccess(GiftShopInfoResponse model) {
                if (model != null) {
                    shopInfo = model.shop_info;
                    if (shopPanel != null) {
                        shopPanel.setPurchaseState(shopInfo);
                    }
                }
                if (pageFrom == 0) {
                    setShoppingState(shopInfo);
                } else {
                    shoppingIcon.setVisibility(GONE);
                }
            }

            @Override
            public void showError(int code, String message) {
                shoppingIcon.setVisibility(GONE);
            }
        });
        HttpClient.INSTANCE.getAPI()
                .getGiftShopInfo()
                .compose(RxCache.<GiftShopInfoResponse>passThroughTransformer())
                .subscribe(callback);
    }
}
