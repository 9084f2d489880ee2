package com.belrevia.audiorecorder.ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the banner and interstitial ads of the screens that show ads. The unit ids are the ads
 * SDK's published sample units.
 */
public class AdUtils {

    public static final String BANNER_AD_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    /**
     * Puts a banner of the given size at the end of the container and asks it to load.
     */
    public static void loadGoogleAdaptiveBannerAds(Context context, LinearLayout container, AdSize adSize) {
        try {
            AdView adView = new AdView(context);
            adView.setAdSize(adSize);
            adView.setAdUnitId(BANNER_AD_UNIT_ID);
            container.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new interstitial that has been asked to load; its listener hears whether it did.
     */
    public static InterstitialAd loadInterstitial(Context context) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }
}
