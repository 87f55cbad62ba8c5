// Stand-in for Google Play Billing, which is not served here: it plays the store on this device.
// Product details come from catalog.properties beside this file. It answers unpaid: a billing
// flow ends USER_CANCELED and no purchase is found, unless a test's own call to approvePurchase
// has approved that sku. Every answer comes on the main thread; after endConnection, none.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Set<String> approved = new HashSet<>();
    private static final List<Purchase> owned = new ArrayList<>();

    /** For tests only: the next billing flows for this sku are paid. */
    public static synchronized void approvePurchase(String sku) {
        approved.add(sku);
    }

    /** For tests only: forgets every approval and purchase. */
    public static synchronized void clearStore() {
        approved.clear();
        owned.clear();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build runs no checks here, and enablePendingPurchases does nothing. The real build
         * rejects a missing listener or pending purchases left unenabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Here setup always succeeds at once and the connection never drops. The real client binds
        // to the Play Store service, where setup can fail.
        connected = true;
        answer(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        Properties catalog = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.properties")) {
            catalog.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("catalog.properties unreadable", e);
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (catalog.containsKey(sku + ".title")) {
                found.add(new SkuDetails(sku, catalog.getProperty(sku + ".title"),
                        catalog.getProperty(sku + ".description"), catalog.getProperty(sku + ".price")));
            }
        }
        answer(() -> responseListener.onSkuDetailsResponse(ok(), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        synchronized (BillingClient.class) {
            // Approvals are never used up, and each paid flow adds another purchase. The real
            // store answers ITEM_ALREADY_OWNED for an owned, unconsumed product.
            if (approved.contains(sku)) {
                List<Purchase> bought = List.of(new Purchase(sku, Purchase.PurchaseState.PURCHASED));
                owned.addAll(bought);
                answer(() -> listener.onPurchasesUpdated(ok(), bought));
            } else {
                answer(() -> listener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "Not paid."), null));
            }
        }
        return ok();
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> found;
        synchronized (BillingClient.class) {
            found = new ArrayList<>(owned);
        }
        answer(() -> responseListener.onQueryPurchasesResponse(ok(), Collections.unmodifiableList(found)));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private void answer(Runnable callback) {
        mainHandler.post(() -> {
            if (connected) {
                callback.run();
            }
        });
    }
}
