/*
 * Runs one Google Play purchase for a single sku and reports its outcome as an RxJava Observable.
 * Each subscription to prepare() builds its own GooglePayManager, registers an order listener and
 * a payment listener on it, then starts the purchase. Whichever of order failure, payment failure
 * or payment success arrives first decides the single Boolean emitted before completion. Disposing
 * the subscription releases that manager.
 */
package com.lorrenia.quasato.pay;

import android.app.Activity;

import com.lorrenia.quasato.purchase.pay.base.Product;
import com.lorrenia.quasato.purchase.pay.base.PurchaseFlow;
import com.lorrenia.quasato.purchase.pay.googleplay.GooglePayManager;

import io.reactivex.Observable;

/**
 * One Google Play purchase of a product that a web page asks for: prepare() runs the purchase flow
 * (server order, then the store) and emits once whether the payment went through.
 */
public class GooglePayRequest {

    private final Activity activity;
    private final String sku;

    public GooglePayRequest(Activity activity, String sku) {
        this.activity = activity;
        this.sku = sku;
    }

    /**
     * The work is deferred until subscription, so nothing reaches the store until something
     * subscribes, and each new subscriber starts a separate purchase.
     */
    public Observable<Boolean> prepare() {
        return Observable.create(emitter -> {
            GooglePayManager manager = new GooglePayManager(activity);
            manager.setOrderListener(new PurchaseFlow.OrderListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(long orderId) {
                }

                @Override
                public void onError(int code, String msg) {
                    // A failed server order ends the stream with false, and no payment step is
                    // awaited.
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            });
            manager.setPaymentListener(new PurchaseFlow.PaymentListener() {
                @Override
                public void onStart(Product product) {
                }

                @Override
                public void onSuccess(Product product, long orderId) {
                    emitter.onNext(true);
                    emitter.onComplete();
                }

                @Override
                public void onError(int code, String msg) {
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            });
            // Registered before processPurchase, so a dispose that arrives while the purchase is
            // running still releases the manager.
            emitter.setCancellable(manager::release);
            // Only the sku is filled in; the other product fields are passed as zero, blank or
            // null.
            manager.processPurchase(new Product(sku, 0.0, "", null, null, 0L), null);
        });
    }
}
