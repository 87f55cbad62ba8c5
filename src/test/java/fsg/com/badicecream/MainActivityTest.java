/*
 * Robolectric tests of MainActivity's home screen, game screen, web view, outside links and
 * interstitial ads, plus the static helpers that BillingManagerTest imports. launch starts the
 * activity from the manifest's launcher intent with the stub store emptied. billing and settle
 * read private fields by reflection, so renaming billingManager or executorService breaks every
 * test that uses them. Anything that arrives through billing or ad callbacks is visible only after
 * settle, or after the main looper is advanced.
 */
package fsg.com.badicecream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These views are shown on the home screen and hidden during a game, and GAME holds the
     * reverse set. Tests check each set as a whole through assertVisibility.
     */
    static final int[] HOME = {R.id.playGame, R.id.imageGame, R.id.otherApplication, R.id.moreGamesWrapper};
    static final int[] GAME = {R.id.progressBar, R.id.webView, R.id.backGame};

    /** Starts the manifest's launcher activity as the launcher would, with nothing bought. */
    static MainActivity launch() throws ClassNotFoundException {
        // The stub's approvals and purchases are static and outlive an activity, so they are
        // cleared before every launch to stop one test's purchase leaking into the next.
        BillingClient.clearStore();
        Application app = RuntimeEnvironment.getApplication();
        // Going through the launch intent also checks the manifest: with no launcher activity this
        // intent is null, and a launcher other than MainActivity fails the cast below.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static BillingManager billing(MainActivity activity) throws ReflectiveOperationException {
        Field field = MainActivity.class.getDeclaredField("billingManager");
        field.setAccessible(true);
        return (BillingManager) field.get(activity);
    }

    /** Lets BillingManager's executor and the main looper run all that they were handed. */
    static void settle(MainActivity activity) throws Exception {
        Field field = BillingManager.class.getDeclaredField("executorService");
        field.setAccessible(true);
        ExecutorService executor = (ExecutorService) field.get(billing(activity));
        // Each pass waits for an empty task, which returns only after the earlier tasks if the
        // executor runs tasks in order, and then runs the main-looper messages already due. Five
        // passes cover answers that bounce between the two up to five times. idle runs nothing
        // delayed, so timed work such as an ad load or a skip's re-offer still needs idleFor.
        for (int round = 0; round < 5; round++) {
            executor.submit(() -> { }).get();
            shadowOf(getMainLooper()).idle();
        }
    }

    static void assertVisibility(MainActivity activity, int[] ids, int visibility) {
        for (int id : ids) {
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void startsOnHomeScreenInLandscapeWithScriptsOn() throws Exception {
        MainActivity activity = launch();
        assertVisibility(activity, HOME, View.VISIBLE);
        assertVisibility(activity, GAME, View.GONE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
    }

    @Test
    public void eachGameButtonOpensItsOwnGame() throws Exception {
        int[] buttons = {R.id.playGame, R.id.badIceCream2, R.id.badIceCream3};
        // Each button maps to its own address by index, and every pass launches a fresh activity
        // so each click starts from the home screen.
        String[] urls = {"https://games.example/embed/bad-ice-cream?test=1",
                "https://games.example/embed/bad-ice-cream-2", "https://games.example/embed/bad-ice-cream-3"};
        for (int i = 0; i < buttons.length; i++) {
            MainActivity activity = launch();
            activity.findViewById(buttons[i]).performClick();
            assertVisibility(activity, HOME, View.GONE);
            assertVisibility(activity, GAME, View.VISIBLE);
            int flags = activity.getWindow().getAttributes().flags;
            assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            assertEquals(urls[i], shadowOf(activity.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void spinnerGoesThreeSecondsAfterPageFinished() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.playGame).performClick();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Robolectric's WebView loads no page, so the finished callback is called by hand. The
        // spinner must stay for 2999 ms and be gone at exactly 3000 ms.
        client.onPageFinished(activity.webView, shadowOf(activity.webView).getLastLoadedUrl());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void linksInsideAGameLoadInTheWebView() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.playGame).performClick();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // A true return means the client handled the link itself, and the assertion after it shows
        // it did so by loading the link into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://games.example/next"));
        assertEquals("https://games.example/next", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void backAsksBeforeLeavingTheGame() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.playGame).performClick();
        String game = shadowOf(activity.webView).getLastLoadedUrl();

        activity.findViewById(R.id.backGame).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertVisibility(activity, GAME, View.VISIBLE);
        assertEquals(game, shadowOf(activity.webView).getLastLoadedUrl());

        activity.findViewById(R.id.backGame).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertVisibility(activity, HOME, View.VISIBLE);
        assertVisibility(activity, GAME, View.GONE);
        assertEquals("about:blank", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void homeLinksOpenTheirPages() throws Exception {
        MainActivity activity = launch();
        int[] buttons = {R.id.homeWebsiteButton, R.id.homeDiscordButton, R.id.homeYoutubeButton, R.id.homeTiktokButton};
        String[] urls = {"https://studio.example/", "https://discord.gg/example",
                "https://www.youtube.com/@examplegames", "https://www.tiktok.com/@example.games"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes started intents off a queue in order, so each pass
            // reads the intent from its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(urls[i]), started.getData());
        }
    }

    @Test
    public void interstitialShowsBeforeAGameOnlyWhenLoadedAndNotBought() throws Exception {
        MainActivity activity = launch();
        // The first ad load answers one second after it starts, and settle runs nothing delayed,
        // so no ad is ready when this game opens. The game still opens, and the app logs that the
        // ad was not ready.
        settle(activity);
        activity.findViewById(R.id.playGame).performClick();
        settle(activity);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("The interstitial ad wasn't ready yet.")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webView).getVisibility());

        // One simulated second lets the pending load finish, so the next game is preceded by
        // exactly one shown ad.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.badIceCream2).performClick();
        settle(activity);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        // A shown ad is spent; the next game gets the one loaded after it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.playGame).performClick();
        settle(activity);
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());

        // Once unlimited is bought no ad is shown, so the count stays at two while game three
        // still loads.
        BillingClient.approvePurchase("unlimited");
        activity.findViewById(R.id.buy_button).performClick();
        settle(activity);
        activity.findViewById(R.id.badIceCream3).performClick();
        settle(activity);
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals("https://games.example/embed/bad-ice-cream-3", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
