/*
 * Runs a landscape, full-screen launcher that swaps a home screen of buttons for a WebView game
 * page and back again. Each of the three play buttons asks BillingManager for the purchase status.
 * For a non-purchaser it shows a preloaded interstitial ad if one is ready, then starts loading
 * the next one. The view switch and page load happen whatever the answer is. The back button asks
 * for confirmation, then blanks the page and restores the home views, while mInterstitialAd is the
 * state shared between the ad load callback and the play handlers.
 */
package fsg.com.badicecream;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Timer;

public class MainActivity extends AppCompatActivity {
    //PUBLIC
    public WebView webView;

    //PRIVATE
    private  final String TAG = "MainActivity";
    /**
     * Created in onCreate and disconnected in onDestroy; all three play handlers query it without
     * a null check, so it must exist before any click can arrive.
     */
    private BillingManager billingManager;
    /**
     * Null until the load callback succeeds, and reset to null on failure and once shown; the play
     * handlers check for null before showing it.
     */
    private InterstitialAd mInterstitialAd;
    private Handler handler = new Handler();
    private Timer timer;
    /**
     * Product id handed to BillingManager; the purchase status of this product decides whether a
     * play click shows an ad.
     */
    private String productId = "unlimited";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Built before the listeners are attached below, because every play handler calls into it.
        billingManager = new BillingManager(this,  productId);

        Button playGame = findViewById(R.id.playGame);
        ImageView imageGame = findViewById(R.id.imageGame);
        Button backGame = findViewById(R.id.backGame);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        View moreGamesWrapper = findViewById(R.id.moreGamesWrapper);
        View badIceCream2 = findViewById(R.id.badIceCream2);
        View badIceCream3 = findViewById(R.id.badIceCream3);
        View otherApplication = findViewById(R.id.otherApplication);
        View homeWebsiteButton = findViewById(R.id.homeWebsiteButton);
        View homeDiscordButton = findViewById(R.id.homeDiscordButton);
        View homeYoutubeButton = findViewById(R.id.homeYoutubeButton);
        View homeTiktokButton = findViewById(R.id.homeTiktokButton);

        // The game pages run inside this WebView, so scripts and DOM storage are switched on; with
        // either off, pages that rely on them would not run.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.BLACK);

        // Only a portrait start requests landscape; a landscape start leaves the requested
        // orientation as the manifest sets it.
        int currentOrientation = getResources().getConfiguration().orientation;
        if(currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The status bar is made transparent and hidden by the fullscreen flag, and navigation is
        // hidden with SYSTEM_UI_FLAG_HIDE_NAVIGATION, which on its own is cleared by the system on
        // the next touch.
        Window window = this.getWindow();
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );

        // One request object, captured by the play handlers, is reused for the first load and
        // every reload.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loads in onCreate and again after each shown ad, and completes asynchronously, so a play
        // click before the callback fires shows no ad.
        InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.d(TAG, "Ad was loaded.");
                        mInterstitialAd = interstitialAd;
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.toString());
                        mInterstitialAd = null;
                    }
                };
        // First load; every later reload passes this same callback, so a success from any load
        // lands in mInterstitialAd.
        InterstitialAd.load(this,"YOUR_AD_UNIT_ID", adRequest, adLoadCallback);

        // Leaves the game only on YES; NO and cancelling the dialog (it is cancelable) keep the
        // game page running.
        backGame.setOnClickListener(v -> {
            AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
            adb.setCancelable(true);
            adb.setTitle("CONFIRM ACTION");
            adb.setMessage("Are you sure you want to exit this game?");
            adb.setPositiveButton("YES", (dialog, i) -> {
                // Replacing the page with about:blank stops the game from running on behind the
                // hidden WebView.
                webView.loadUrl("about:blank");
                // Undoes the keep-screen-on flag that each play handler sets when a game starts.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                playGame.setVisibility(View.VISIBLE);
                imageGame.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                backGame.setVisibility(View.GONE);
                otherApplication.setVisibility(View.VISIBLE);
                moreGamesWrapper.setVisibility(View.VISIBLE);
            });
            adb.setNegativeButton("NO", (dialog, i) -> {

            });
            adb.create().show();
        });

        playGame.setOnClickListener(v -> {
            billingManager.checkPurchaseStatusOnlineIfNecessary(new BillingManager.PurchaseStatusCallback() {
                @Override
                public void onPurchaseStatusChecked(boolean isPurchased) {
                    // Ads go only to non-purchasers. The ad is nulled right after show so it can't
                    // be shown twice, and a new load starts at once. If that load has not returned
                    // before the next click, no ad shows and play simply goes on.
                    if (!isPurchased) {
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(MainActivity.this);
                            mInterstitialAd = null;
                            InterstitialAd.load(MainActivity.this, "YOUR_AD_UNIT_ID", adRequest, adLoadCallback);
                        } else {
                            Log.d("TAG", "The interstitial ad wasn't ready yet.");
                        }
                        Log.d(TAG, "Product has been purchased.");
                    }
                }
            });
            // This runs right after the purchase check is requested, not inside its callback, so
            // the game appears whatever the purchase answer is.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            playGame.setVisibility(View.GONE);
            // The progress bar stays up until 3000 ms after the page reports it finished.
            progressBar.setVisibility(View.VISIBLE);
            imageGame.setVisibility(View.GONE);
            otherApplication.setVisibility(View.GONE);
            moreGamesWrapper.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            backGame.setVisibility(View.VISIBLE);
            webView.loadUrl("https://games.example/embed/bad-ice-cream?test=1");

        });

        // Same flow as the play button; only the loaded page differs.
        badIceCream2.setOnClickListener(v -> {
            billingManager.checkPurchaseStatusOnlineIfNecessary(new BillingManager.PurchaseStatusCallback() {
                @Override
                public void onPurchaseStatusChecked(boolean isPurchased) {
                    if (!isPurchased) {
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(MainActivity.this);
                            mInterstitialAd = null;
                            InterstitialAd.load(MainActivity.this, "YOUR_AD_UNIT_ID", adRequest, adLoadCallback);
                        } else {
                            Log.d("TAG", "The interstitial ad wasn't ready yet.");
                        }
                        Log.d(TAG, "Product has been purchased.");
                    }
                }
            });
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            playGame.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            imageGame.setVisibility(View.GONE);
            moreGamesWrapper.setVisibility(View.GONE);
            otherApplication.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            backGame.setVisibility(View.VISIBLE);
            webView.loadUrl("https://games.example/embed/bad-ice-cream-2");

        });

        // Same flow again, for the third game page.
        badIceCream3.setOnClickListener(v -> {
            billingManager.checkPurchaseStatusOnlineIfNecessary(new BillingManager.PurchaseStatusCallback() {
                @Override
                public void onPurchaseStatusChecked(boolean isPurchased) {
                    if (!isPurchased) {
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(MainActivity.this);
                            mInterstitialAd = null;
                            InterstitialAd.load(MainActivity.this, "YOUR_AD_UNIT_ID", adRequest, adLoadCallback);
                        } else {
                            Log.d("TAG", "The interstitial ad wasn't ready yet.");
                        }
                        Log.d(TAG, "Product has been purchased.");
                    }
                }
            });
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            playGame.setVisibility(View.GONE);
            imageGame.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            moreGamesWrapper.setVisibility(View.GONE);
            otherApplication.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            backGame.setVisibility(View.VISIBLE);
            webView.loadUrl("https://games.example/embed/bad-ice-cream-3");

        });

        // Each social and website button opens its link outside the app through openWebLink.
        homeWebsiteButton.setOnClickListener(v -> {
            openWebLink("https://studio.example/");
        });
        homeDiscordButton.setOnClickListener(v -> {
            openWebLink("https://discord.gg/example");
        });
        homeYoutubeButton.setOnClickListener(v -> {
            openWebLink("https://www.youtube.com/@examplegames");
        });
        homeTiktokButton.setOnClickListener(v -> {
            openWebLink("https://www.tiktok.com/@example.games");
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every finished page, including about:blank, schedules its own hide 3000 ms later
                // on the main thread.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Log.i("tag", "This'll run 3 seconds later");
                    progressBar.setVisibility(View.GONE);
                }, 3000);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url); // WebView에서 URL 로딩
                return true;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the BillingManager created in onCreate, so billing is released when the
        // activity is destroyed.
        billingManager.disconnect();
    }

    /**
     * Builds an ACTION_VIEW intent for the URL and lets the system choose a browser or a matching
     * app; startActivity throws ActivityNotFoundException if nothing can handle it.
     */
    public void openWebLink(String url) {
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }
}
