/*
 * Checks that a purchase started by SkuPurchaseFragment ends unbought when the store cannot
 * complete it. startPurchase starts ParticularSkuPurchaseAct for a result, with the product id as
 * an extra. The test builds that page from the captured intent, waits for its alert, and confirms
 * it. It then hands the page's result back to the host, and the fragment reports false on the
 * PublishSubject. StartRunner runs the local server for the class.
 */
package com.lorrenia.quasato.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.lorrenia.framework.utils.ResourceUtils;
import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.quasato.pay.fragment.SkuPurchaseFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

import io.reactivex.subjects.PublishSubject;

/** Buying one product: the purchase page asks Google Play, which sells nothing here, so it tells why and the buyer hears "not bought". */
@RunWith(RobolectricTestRunner.class)
public class SkuPurchaseTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void aPurchaseThatPlayCannotMakeEndsUnbought() {
        StartRunner.signIn("mira@example.com", "evening1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SkuPurchaseFragment buyer = SkuPurchaseFragment.Companion.create();
        // commitNow attaches the fragment at once, so startPurchase can start the page from the
        // host.
        host.getSupportFragmentManager().beginTransaction().add(buyer, "purchase").commitNow();
        PublishSubject<Boolean> result = PublishSubject.create();
        // Stays null until an answer arrives, so FALSE shows that a "not bought" answer really
        // came.
        Boolean[] bought = new Boolean[1];
        // Subscribed before startPurchase because a PublishSubject does not replay earlier values.
        result.subscribe(paid -> bought[0] = paid);
        buyer.startPurchase(result, "vip_month");

        // Robolectric only records the started intent, so the page is built by hand from it.
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("vip_month", started.getStringExtra("product_id"));
        ParticularSkuPurchaseAct page = Robolectric.buildActivity(ParticularSkuPurchaseAct.class, started).setup().get();
        StartRunner.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());

        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(tip).getMessage().toString();
        // no Play services, or a store that is not ready, or its error: never the paid tip
        assertTrue(message, !message.isEmpty() && !message.equals(ResourceUtils.getString(R.string.purchase_recharge_refresh_suc_toast)));
        // Confirming the tip makes the page finish with a cancelled result.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartRunner.settleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        // Results are not delivered by themselves under Robolectric; receiveResult passes the
        // page's code and intent to the host, which routes them to the fragment.
        shadowOf(host).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(Boolean.FALSE, bought[0]);
    }
}
