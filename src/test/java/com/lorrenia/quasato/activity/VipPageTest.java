/*
 * Checks the VIP and recharge pages against StartRunner's server using two accounts, one VIP and
 * one not. Each test signs in, starts a page the way the app does (a settings click,
 * ProfileNavigator or AppRouter) and reads the started Intent from Robolectric's shadow. It then
 * builds that activity itself, because Robolectric records started activities but does not launch
 * them. The pages load asynchronously, so tests poll StartRunner.settle in bounded loops before
 * asserting on views, on the latest dialog's text through latestMessage(), or on the status line
 * through status(). No test completes a purchase.
 */
package com.lorrenia.quasato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorrenia.framework.route.AppRouter;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.pay.VipTrialRechargeActivity;
import com.lorrenia.quasato.purchase.activity.google.GooglePruchaseAct;
import com.lorrenia.quasato.user.UserManager;
import com.lorrenia.quasato.util.ProfileNavigator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * A VIP opens the VIP page from the settings: it shows the server's levels, and buying stays unpaid; so does the VIP
 * page of a user who is not VIP. The me tab's recharge, and a page that lacks diamonds, open the recharge page: the
 * server's goods, and buying stays unpaid too.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPageTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void theVipPageShowsTheServersLevelsAndOffersNoPaidPurchase() {
        StartRunner.signIn("tomas@example.com", "duets22");
        // A precondition: only a VIP account takes this settings row to AlreadyVipActivity; the
        // non-VIP test below sees the same row open VipTrialRechargeActivity.
        assertTrue(UserManager.isVip());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_settings_vip).performClick();
        // The settings page starts the next page itself; the test takes that Intent and builds the
        // page from it.
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(AlreadyVipActivity.class.getName(), opened.getComponent().getClassName());

        AlreadyVipActivity page = Robolectric.buildActivity(AlreadyVipActivity.class, opened).setup().get();
        ViewPager levels = page.findViewById(R.id.vpg_pager);
        String unpaid = page.getString(R.string.txt_connect_googlepay_fail);
        // Waits until the pager has an adapter and the store failure dialog is showing. At most
        // 200 rounds of settle(50) run, so a dialog that never appears fails the asserts below
        // instead of hanging the test.
        for (int i = 0; i < 200 && !(levels.getAdapter() != null && unpaid.equals(latestMessage())); i++) {
            StartRunner.settle(50);
        }
        // the server's three levels, the user's own (2) chosen, and the expiry the server gives
        assertEquals(3, levels.getAdapter().getCount());
        // getCurrentItem counts from zero, so 1 is the second of the three level pages.
        assertEquals(1, levels.getCurrentItem());
        assertTrue(((TextView) page.findViewById(R.id.tv_vip_dead_line)).getText().toString().startsWith("VIP until"));
        // no store takes a payment here: the offers' prices can't be had, so nothing is offered to buy
        assertEquals(unpaid, latestMessage());
        // An empty container means no pay button was added.
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.pay_btn_container)).getChildCount());
    }

    @Test
    public void theRechargePageListsTheServersGoodsAndBuyingStaysUnpaid() {
        StartRunner.signIn("mira@example.com", "evening1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The recharge page is started from the host, and its Intent is read from the
        // application's shadow.
        ProfileNavigator.openRecharge(host, 2);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GooglePruchaseAct.class.getName(), opened.getComponent().getClassName());
        GooglePruchaseAct page = Robolectric.buildActivity(GooglePruchaseAct.class, opened).setup().get();
        RecyclerView goods = page.findViewById(R.id.defaultContainerContent);
        // Rows appear only after the goods load, so the loop waits for two children, with at most
        // 400 rounds.
        for (int i = 0; i < 400 && goods.getChildCount() < 2; i++) {
            StartRunner.settle(50);
        }
        // data.json's recharge_goods: 100 diamonds, and 550 of which 50 are a bonus; no store gives their prices
        assertEquals(2, goods.getChildCount());
        // The second row shows the base amount apart from its bonus: 550 minus the 50 bonus leaves
        // "500", and the bonus appears separately as "+50".
        assertEquals("500", ((TextView) goods.getChildAt(1).findViewById(R.id.paytm_product_icon)).getText().toString());
        assertTrue(((TextView) goods.getChildAt(1).findViewById(R.id.paytm_product_bounds)).getText().toString().startsWith("+50"));
        assertEquals("USD 4.99", ((TextView) goods.getChildAt(1).findViewById(R.id.paytm_product_money)).getText().toString());

        // Trying to buy the first row with no working store ends in the
        // purchase_google_service_wrong toast, which may be posted, hence the wait.
        goods.getChildAt(0).performClick();
        StartRunner.settleUntil(() -> page.getString(R.string.purchase_google_service_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(page.getString(R.string.purchase_google_service_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageThatLacksDiamondsOpensTheRechargePage() {
        StartRunner.signIn("mira@example.com", "evening1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // as the family build page does when the user has too few diamonds to build one
        AppRouter.jumpToDiamonds(host, 8);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GooglePruchaseAct.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aNonVipOpensTheVipPageFromTheSettingsAndNothingCanBeBought() {
        StartRunner.signIn("mira@example.com", "evening1");
        // The opposite precondition to the first test, so the same settings row must lead to the
        // trial recharge page.
        assertFalse(UserManager.isVip());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_settings_vip).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VipTrialRechargeActivity.class.getName(), opened.getComponent().getClassName());

        VipTrialRechargeActivity page = Robolectric.buildActivity(VipTrialRechargeActivity.class, opened).setup().get();
        TextView privileges = page.findViewById(R.id.tv_vip_privileges);
        // The privileges text stays empty until the server's levels arrive.
        for (int i = 0; i < 200 && privileges.getText().length() == 0; i++) {
            StartRunner.settle(50);
        }
        // what each of the server's levels grants
        assertEquals("VIP 1: Badge\nVIP 2: Coloured name\nVIP 3: Room entrance", privileges.getText().toString());
        // no Google Play here: the page says so and offers nothing to buy
        assertEquals(page.getString(R.string.connect_google_play_failed), status(page));
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.ll_vip_products)).getChildCount());
        // Nothing was bought, so the account is still not VIP after the page has loaded.
        assertFalse(UserManager.isVip());
    }

    @Test
    public void withPlayServicesNoStoreGivesTheOffersPricesAndLoadingAgainFailsTheSame() {
        StartRunner.signIn("mira@example.com", "evening1");
        // Registers a package named com.google.android.gms with Robolectric's package manager so a
        // check for Play services finds it. The page then gets past the connect failure seen in
        // the non-VIP test and ends with vip_load_failed.
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.applicationInfo = new ApplicationInfo();
        services.applicationInfo.packageName = services.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileNavigator.openVipPage(host);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        VipTrialRechargeActivity page = Robolectric.buildActivity(VipTrialRechargeActivity.class, opened).setup().get();
        String failed = page.getString(R.string.vip_load_failed);
        for (int i = 0; i < 200 && !failed.equals(status(page)); i++) {
            StartRunner.settle(50);
        }
        assertEquals(failed, status(page));
        View loadAgain = page.findViewById(R.id.tv_vip_trial_start);
        // After the failure, the start control tv_vip_trial_start is left visible so the user can
        // load again.
        assertEquals(View.VISIBLE, loadAgain.getVisibility());

        loadAgain.performClick();
        // the page loads again (its progress shows) and fails the same
        StartRunner.settleUntil(() -> page.findViewById(R.id.pb_vip_loading).getVisibility() != View.VISIBLE && failed.equals(status(page)));
        // The status already held this text before the click, so the progress condition in the
        // wait above keeps this check from passing while the second load is still shown as
        // running.
        assertEquals(failed, status(page));
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.ll_vip_products)).getChildCount());
        assertFalse(UserManager.isVip());
    }

    /**
     * Reads tv_vip_status on the given page, so it is only called on pages whose layout has that
     * TextView.
     */
    private static String status(Activity page) {
        return ((TextView) page.findViewById(R.id.tv_vip_status)).getText().toString();
    }

    /**
     * Returns the message text of the latest dialog Robolectric recorded, or null when there is no
     * dialog or it has no message view; callers compare with expected.equals(...), which is simply
     * false on null.
     */
    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
