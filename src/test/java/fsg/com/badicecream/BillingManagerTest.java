/*
 * Robolectric tests of the in-app offer for the "unlimited" product, driven through the real
 * MainActivity while the stub BillingClient plays the store. Every test starts from an emptied
 * store and calls settle after each action, so that answers queued on BillingManager's executor
 * and on the main looper arrive before anything is asserted. The store pays only after
 * BillingClient.approvePurchase, and the purchase check also reads the "app_prefs"
 * SharedPreferences.
 */
package fsg.com.badicecream;

import static android.os.Looper.getMainLooper;
import static fsg.com.badicecream.MainActivityTest.billing;
import static fsg.com.badicecream.MainActivityTest.launch;
import static fsg.com.badicecream.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Fails with NullPointerException if the id is not in the current view tree, and with
     * ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void offersTheProductOnceBillingIsSetUp() throws Exception {
        MainActivity activity = launch();
        // The offer is filled in from the store's answers, which are posted to the main looper
        // after setup, so it is on screen only once settle has run them.
        settle(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.product_view).getVisibility());
        assertEquals("Unlimited", text(activity, R.id.product_name));
        assertEquals("Play every game with no ads.", text(activity, R.id.product_description));
        assertEquals("Price: $1.99", text(activity, R.id.product_price));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buy_button).getVisibility());
        assertEquals("Skip (5)", text(activity, R.id.skip_buying));
    }

    @Test
    public void buyStoresThePurchaseOnlyWhenPaid() throws Exception {
        MainActivity activity = launch();
        settle(activity);
        // Nothing is approved yet, so the stub ends this flow USER_CANCELED: no purchase is stored
        // and the offer stays visible.
        activity.findViewById(R.id.buy_button).performClick();
        settle(activity);
        assertFalse(billing(activity).isProductPurchased("unlimited"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.product_view).getVisibility());

        // The stub keeps this approval for every later flow, so the second click is paid.
        BillingClient.approvePurchase("unlimited");
        activity.findViewById(R.id.buy_button).performClick();
        settle(activity);
        assertTrue(billing(activity).isProductPurchased("unlimited"));
        assertEquals(View.GONE, activity.findViewById(R.id.product_view).getVisibility());
    }

    @Test
    public void skipCountsDownAndOffersAgainUntilNoSkipIsLeft() throws Exception {
        MainActivity activity = launch();
        settle(activity);
        // Walks the label from Skip (5) down to Skip (1). Each skip takes the offer view out of
        // the view tree, so findViewById gives null. The offer is shown again only once a full
        // 15000 ms have passed: at 14999 ms it is still absent, and one more millisecond brings it
        // back.
        for (int left = 5; left > 0; left--) {
            assertEquals("Skip (" + left + ")", text(activity, R.id.skip_buying));
            activity.findViewById(R.id.skip_buying).performClick();
            settle(activity);
            assertNull(activity.findViewById(R.id.product_view));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(14999));
            settle(activity);
            assertNull(activity.findViewById(R.id.product_view));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
            settle(activity);
        }
        // After the fifth skip the offer comes back with its skip button gone, which leaves only
        // the buy button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.product_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.skip_buying).getVisibility());
    }

    @Test
    public void purchaseCheckUsesTheStoredAnswerFirstThenTheStore() throws Exception {
        MainActivity activity = launch();
        settle(activity);
        BillingManager billing = billing(activity);
        // A one-slot array lets the lambda store its result, because a captured local must be
        // effectively final.
        boolean[] answer = new boolean[1];
        BillingManager.PurchaseStatusCallback record = isPurchased -> answer[0] = isPurchased;
        BillingClient.approvePurchase("unlimited");
        activity.findViewById(R.id.buy_button).performClick();
        settle(activity);

        SharedPreferences prefs = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the check below finds no stored answer and must ask the
        // store, which still holds the purchase made above.
        prefs.edit().clear().commit();
        billing.checkPurchaseStatusOnlineIfNecessary(record);
        settle(activity);
        assertTrue(answer[0]);
        assertTrue(billing.isProductPurchased("unlimited"));

        // With the store now empty and the answer reset to false, a true result can only come from
        // the answer that the previous check stored.
        BillingClient.clearStore();
        answer[0] = false;
        billing.checkPurchaseStatusOnlineIfNecessary(record);
        settle(activity);
        assertTrue(answer[0]);
    }

    @Test
    public void closingTheScreenEndsTheBillingConnection() throws Exception {
        // The activity is built by hand, not through launch, to keep the controller that drives
        // pause, stop and destroy, so the store is emptied here instead.
        BillingClient.clearStore();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        settle(activity);
        activity.findViewById(R.id.skip_buying).performClick();
        settle(activity);
        controller.pause().stop().destroy();
        // Fifteen seconds is the re-offer delay after a skip, and once the activity is destroyed
        // that delay must pass without the offer view being added back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        settle(activity);
        assertNull(activity.findViewById(R.id.product_view));
    }
}
