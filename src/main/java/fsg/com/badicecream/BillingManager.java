/*
 * Sells one in-app product through Play Billing and shows a purchase overlay on top of the hosting
 * activity until the product is owned. The constructor builds the client and connects, a
 * successful connection queries the product's details, and each returned product triggers an
 * ownership check that shows the overlay only when the product is not owned. The check reads
 * SharedPreferences first and falls back to an online purchase query, saving any online hit
 * locally. The context is cast to Activity and AppCompatActivity throughout, so it must be one. A
 * skip counter persisted per product limits how often the overlay can be dismissed without buying.
 */
package fsg.com.badicecream;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    /**
     * Created in setupBillingClient, so it is non-null once the constructor returns, although the
     * connection itself completes asynchronously.
     */
    private BillingClient billingClient;
    private Context context;
    /**
     * Filled by querySkuDetails and read by launchPurchaseFlow; a purchase can only start after
     * the details for skuId have arrived.
     */
    private Map<String, SkuDetails> skuDetailsMap;
    /**
     * Stores two keys per product: skuId holds a purchased flag, and skuId plus skipCountKeySuffix
     * holds the number of skips used.
     */
    private SharedPreferences sharedPreferences;
    private String skuId;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs
     * this manager.
     */
    private Handler handler = new Handler();
    private String skipCountKeySuffix = "_skiping";
    /**
     * Reloaded from preferences each time the overlay is built, so the stored value, not this
     * field, is the lasting count.
     */
    private int skipCount = 0;
    private int maxSkiping = 5;
    /**
     * A single thread runs the ownership checks one at a time, off the calling thread.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    public BillingManager(Context context, String skuId) {
        this.skuId = skuId;
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        this.skuDetailsMap = new HashMap<>();
        setupBillingClient();
    }
    public interface PurchaseStatusCallback {
        void onPurchaseStatusChecked(boolean isPurchased);
    }
    /**
     * Registers this object as the purchase listener, so the results of launchBillingFlow come
     * back through onPurchasesUpdated.
     */
    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(context)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startServiceConnection();
    }

    private void startServiceConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Billing setup finished successfully.");
                    // Details are requested only after a successful setup; on failure nothing is
                    // queried and the overlay never appears.
                    querySkuDetails();
                } else {
                    Log.e(TAG, "Error setting up billing: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected. Trying to reconnect...");
            }
        });
    }

    public void querySkuDetails() {
        List<String> skuList = List.of(skuId);

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A null list is treated the same as an error response.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        Log.d(TAG, "Product: " + skuDetails.getTitle() + ", Price: " + skuDetails.getPrice());
                        // The overlay is shown only for a product that is not owned, and only
                        // after the asynchronous check returns on the UI thread.
                        checkPurchaseStatusOnlineIfNecessary(new PurchaseStatusCallback() {
                            @Override
                            public void onPurchaseStatusChecked(boolean isPurchased) {
                                if (!isPurchased) {
                                    showCustomMessageView(skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getPrice());
                                    Log.d(TAG, "Product has been purchased.");
                                }
                            }
                        });
                        // The map entry is added right after the check is scheduled, which lets
                        // the overlay's buy button find the details.
                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                } else {
                    Log.d(TAG, "Failed to query SKU details: " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Does nothing but log when the details for skuId are not in the map yet, for example before
     * querySkuDetails has answered.
     */
    public void launchPurchaseFlow(Activity activity) {
        SkuDetails skuDetails = skuDetailsMap.get(skuId);
        if (skuDetails != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(activity, flowParams);
            Log.d(TAG, "SKU details not null.");
        } else {
            Log.d(TAG, "SKU details are null.");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d(TAG, "Purchase canceled by user.");
        } else {
            Log.d(TAG, "Error during purchase: " + billingResult.getDebugMessage());
        }
    }

    /**
     * Only the PURCHASED state is recorded; any other state, such as pending, only logs.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            savePurchaseToPreferences();
            Log.d(TAG, "Purchase successful: " + purchase.getProducts());
            // Hiding the overlay is posted to the UI thread because the view can only be changed
            // there.
            AppCompatActivity appCompatActivity = (AppCompatActivity) context;
            appCompatActivity.runOnUiThread(() -> {
                // The overlay is looked up by id in the whole activity, so the first view with
                // product_view is the one hidden.
                View customMessageView = appCompatActivity.findViewById(R.id.product_view);
                if (customMessageView != null) {
                    customMessageView.setVisibility(View.GONE);
                    Log.d(TAG, "Product view has been hidden after successful purchase.");
                }
            });
        } else {
            Log.d(TAG, "Purchase was not completed.");
        }
    }


    /**
     * Only true is ever written under skuId, so once a key exists it always reads as purchased.
     */
    private void savePurchaseToPreferences() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(skuId, true);
        // commit writes to disk synchronously before returning, unlike the apply used for the skip
        // count.
        editor.commit();
    }

    /**
     * The callback is always delivered on the UI thread, and it receives false when the online
     * query fails.
     */
    public void checkPurchaseStatusOnlineIfNecessary(final PurchaseStatusCallback callback) {
        executorService.execute(() -> {
            // contains separates a product never recorded from one recorded here, so only
            // unrecorded products reach the online query.
            if (sharedPreferences.contains(skuId)) {
                boolean isPurchased = sharedPreferences.getBoolean(skuId, false);
                Log.d(TAG, "Purchase found locally for SKU: " + skuId + ". Purchased: " + isPurchased);

                ((Activity) context).runOnUiThread(() -> callback.onPurchaseStatusChecked(isPurchased));
            } else {
                final AtomicBoolean isPurchased = new AtomicBoolean(false);
                // The callback-style overload is used, so this lambda runs when the billing client
                // answers, not on the executor thread.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            // Stops at the first purchase that lists skuId; the AtomicBoolean lets
                            // the result be set inside the loop and read in the later lambdas.
                            if (purchase.getSkus().contains(skuId)) {
                                isPurchased.set(true);
                                break;
                            }
                        }
                        if (isPurchased.get()) {
                            savePurchaseToPreferences();
                            Log.d(TAG, "Purchase found online and saved locally for SKU: " + skuId);
                        } else {
                            Log.d(TAG, "No online purchase found for SKU: " + skuId);
                        }
                        ((Activity) context).runOnUiThread(() -> callback.onPurchaseStatusChecked(isPurchased.get()));
                    } else {
                        Log.e(TAG, "Error querying purchases: " + billingResult.getDebugMessage());
                        ((Activity) context).runOnUiThread(() -> callback.onPurchaseStatusChecked(false));
                    }
                });
            }
        });
    }

    /**
     * Reads only local storage and never queries online; a product never recorded returns false.
     */
    public boolean isProductPurchased(String skuId) {
        return sharedPreferences.getBoolean(skuId, false);
    }

    private void showCustomMessageView(String productName, String productDescription, String productPrice) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) context;

        LayoutInflater inflater = (LayoutInflater) appCompatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout params below are supplied when the view is added.
        View customMessageView = inflater.inflate(R.layout.product_view, null);

        TextView productNameTextView = customMessageView.findViewById(R.id.product_name);
        TextView productDescriptionTextView = customMessageView.findViewById(R.id.product_description);
        TextView productPriceTextView = customMessageView.findViewById(R.id.product_price);
        Button buyButton = customMessageView.findViewById(R.id.buy_button);
        Button skipBuying = customMessageView.findViewById(R.id.skip_buying);

        productNameTextView.setText(productName);
        productDescriptionTextView.setText(productDescription);
        productPriceTextView.setText("Price: " + productPrice);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        buyButton.setOnClickListener(v -> {
            Log.d(TAG, "Buy button clicked.");
            launchPurchaseFlow(appCompatActivity);
        });

        // Example: with two skips stored, skipCount is 2 and the label becomes Skip (3); after the
        // fifth skip the stored 5 fails the test below.
        skipCount = sharedPreferences.getInt(skuId+skipCountKeySuffix,0);

        if (skipCount < maxSkiping){
            // The label is filled in asynchronously, so the button briefly shows whatever text the
            // layout gives it.
            checkPurchaseStatusOnlineIfNecessary(new PurchaseStatusCallback() {
                @Override
                public void onPurchaseStatusChecked(boolean isPurchased ) {
                    if (isPurchased){
                        skipBuying.setText("Hide");
                        Log.d(TAG, "Product has been purchased.");
                    }else {
                        skipBuying.setText("Skip ("+(maxSkiping- skipCount)+")");
                        Log.d(TAG, "Product has not been purchased.");
                    }
                }
            });

            skipBuying.setOnClickListener(v -> {
                Log.d(TAG, "Skip buying button clicked.");
                // A null parent means the view was already removed, so repeated taps neither
                // remove it twice nor count extra skips.
                ViewGroup parent = (ViewGroup) customMessageView.getParent();
                if (parent != null) {
                    parent.removeView(customMessageView);
                    checkPurchaseStatusOnlineIfNecessary(new PurchaseStatusCallback() {
                        @Override
                        public void onPurchaseStatusChecked(boolean isPurchased) {
                            if (!isPurchased) {
                                // When still not owned, the details are queried again after 15000
                                // ms, which shows the overlay once more.
                                handler.postDelayed(() -> querySkuDetails(),  15000);
                            }
                        }
                    });
                    // The count is incremented and saved in memory and in preferences, so skips
                    // persist across restarts.
                    skipCount += 1;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt(skuId+skipCountKeySuffix, skipCount);
                    editor.apply();
                }
            });
        }else {
            // With no skips left the overlay stays until handlePurchase hides it after a completed
            // purchase.
            skipBuying.setVisibility(View.GONE);
        }

        FrameLayout rootLayout = appCompatActivity.findViewById(android.R.id.content);
        // android.R.id.content is the activity's content frame, so the overlay is laid over the
        // app's own views at the top.
        appCompatActivity.runOnUiThread(() -> rootLayout.addView(customMessageView, layoutParams));
    }

    /**
     * The null check covers a client that was never built; after endConnection a new
     * BillingManager is needed to query again.
     */
    public void disconnect() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
