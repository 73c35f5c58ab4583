/*
 * Manages one home banner, one slide-up banner and one interstitial ad through a single shared
 * instance. Each show call builds a new banner and loads it with a request capped at content
 * rating T. A failed banner load is retried 60 seconds later through a Handler bound to the thread
 * that first called getInstance. The interstitial is shown as soon as any load completes, and
 * maybeShowInterstitial decides at random whether to start a load. Callers drive the banners'
 * lifecycle with pauseBanners, resumeBanners and destroyBanners.
 */
package com.gartadex.app.djmix.lite.common;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.gartadex.app.djmix.lite.AppApplication;
import com.gartadex.app.djmix.lite.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class AdManager {
    private static AdManager instance;
    private AdView homeBanner;
    private AdView slideUpBanner;
    private InterstitialAd interstitialAd;
    /**
     * Sampled uniformly by maybeShowInterstitial; 4 of its 9 entries are true, which gives a 4 in
     * 9 chance of an interstitial load for each new screen.
     */
    private boolean[] interstitialPattern;
    private Handler handler;
    private Runnable interstitialRunnable;
    private Random random;
    private RelativeLayout homeContainer;
    /**
     * Both retry runnables are created once and then reused, so destroyBanners can cancel them
     * with removeCallbacks, which matches runnables by identity.
     */
    private Runnable homeRetryRunnable;
    private Runnable slideUpRetryRunnable;

    /**
     * Creates the shared instance on first use. That first call must come from a thread with a
     * Looper, because the constructor creates a Handler.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private AdManager() {
        interstitialAd = new InterstitialAd(AppApplication.appContext);
        interstitialAd.setAdUnitId(AppApplication.appContext.getResources().getString(R.string.ad_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Any completed load shows the ad at once, so every successful loadInterstitial
                // call ends in a shown interstitial.
                showInterstitial();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
        random = new Random();
        interstitialPattern = new boolean[]{true, false, true, false, false, true, false, false, true};
        handler = new Handler();
        interstitialRunnable = new Runnable() {
            @Override
            public void run() {
                loadInterstitial();
            }
        };
    }

    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Starts a load. Because the constructor's listener shows the ad when loading finishes, a
     * successful load is displayed rather than held for later.
     */
    public void preloadInterstitial() {
        loadInterstitial();
    }

    public void showHomeBanner(RelativeLayout container) {
        homeContainer = container;
        // The runnable reads the homeBanner field when it runs, so a retry queued before a later
        // showHomeBanner call loads that newer banner.
        if (homeRetryRunnable == null) {
            homeRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    loadBanner(homeBanner);
                }
            };
        }
        // Clears and destroys any earlier banner before a new one is added, so repeated calls leave
        // one banner in the container.
        container.removeAllViewsInLayout();
        if (homeBanner != null) {
            homeBanner.destroy();
        }
        homeBanner = new AdView(AppApplication.appContext);
        homeBanner.setAdSize(AdSize.SMART_BANNER);
        homeBanner.setAdUnitId(AppApplication.appContext.getResources().getString(R.string.ad_banner_home));
        homeBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // A failed load hides the whole container and queues a retry 60000 ms (one minute)
                // later; onAdLoaded makes the container visible again.
                homeContainer.setVisibility(View.GONE);
                handler.postDelayed(homeRetryRunnable, 60000L);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                homeContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
        loadBanner(homeBanner);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(homeBanner, params);
    }

    public void showSlideUpBanner(RelativeLayout layout) {
        if (slideUpBanner != null) {
            slideUpBanner.destroy();
        }
        slideUpBanner = new AdView(AppApplication.appContext);
        if (slideUpRetryRunnable == null) {
            slideUpRetryRunnable = new Runnable() {
                @Override
                public void run() {
                    loadBanner(slideUpBanner);
                }
            };
        }
        slideUpBanner.setAdSize(AdSize.SMART_BANNER);
        slideUpBanner.setAdUnitId(AppApplication.appContext.getResources().getString(R.string.ad_banner_slide_up_panel));
        slideUpBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Unlike the home banner, a failure here leaves visibility unchanged and only
                // queues the one-minute retry.
                handler.postDelayed(slideUpRetryRunnable, 60000L);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
        loadBanner(slideUpBanner);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(slideUpBanner, params);
    }

    public void refreshBanners() {
        reloadHiddenBanners();
    }

    public void hideHomeBanner() {
        if (homeContainer != null) {
            homeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * With newScreen false, a load starts at once. With newScreen true, a random index from 0 to 8
     * picks an entry from the pattern. For example, index 2 is true, so a load is posted 500 ms
     * later, while index 3 is false and nothing happens.
     */
    public void maybeShowInterstitial(boolean newScreen) {
        if (!newScreen) {
            loadInterstitial();
            return;
        }
        int count = interstitialPattern.length;
        int index = random.nextInt(count);
        if (interstitialPattern[index]) {
            handler.postDelayed(interstitialRunnable, 500L);
        }
    }

    private void loadInterstitial() {
        // A load is requested only when no ad is loaded yet, so repeated calls do not replace an
        // ad that is ready. The network extras bundle caps ad content at rating T.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", "T");
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void loadBanner(AdView adView) {
        // Guards retries and reloads that run before any banner of that kind has been created.
        if (adView == null) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "T");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Reloads only banners that are not visible. The home banner is judged by its container, which
     * the listener hides on failure, and the slide-up banner by its own view.
     */
    public void reloadHiddenBanners() {
        if (homeContainer != null && homeContainer.getVisibility() != View.VISIBLE) {
            loadBanner(homeBanner);
        }
        if (slideUpBanner != null && slideUpBanner.getVisibility() != View.VISIBLE) {
            loadBanner(slideUpBanner);
        }
    }

    public void pauseBanners() {
        if (homeBanner != null) {
            homeBanner.pause();
        }
        if (slideUpBanner != null) {
            slideUpBanner.pause();
        }
    }

    /**
     * Cancels every pending retry and interstitial post before destroying the views, so no queued
     * runnable loads a destroyed banner afterwards. The fields keep their references.
     */
    public void destroyBanners() {
        if (homeRetryRunnable != null) {
            handler.removeCallbacks(homeRetryRunnable);
        }
        if (slideUpRetryRunnable != null) {
            handler.removeCallbacks(slideUpRetryRunnable);
        }
        if (interstitialRunnable != null) {
            handler.removeCallbacks(interstitialRunnable);
        }
        if (homeBanner != null) {
            homeBanner.destroy();
        }
        if (slideUpBanner != null) {
            slideUpBanner.destroy();
        }
    }

    public void resumeBanners() {
        if (homeBanner != null) {
            homeBanner.resume();
        }
        if (slideUpBanner != null) {
            slideUpBanner.resume();
        }
    }
}
