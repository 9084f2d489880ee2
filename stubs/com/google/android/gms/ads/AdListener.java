/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (no registry here serves the SDK): hears what
 * becomes of an ad; each callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
