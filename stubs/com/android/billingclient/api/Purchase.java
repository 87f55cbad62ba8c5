// Stand-in for Google Play Billing (see BillingClient): one purchase of one sku.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;
    private final int purchaseState;

    /**
     * Real purchases parse the store's signed JSON, and this one keeps only sku and state.
     */
    Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return List.of(sku);
    }

    public List<String> getSkus() {
        return List.of(sku);
    }
}
