/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (no registry here serves the SDK): a request for
 * an ad, and the error code of a request that no ad fills.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
