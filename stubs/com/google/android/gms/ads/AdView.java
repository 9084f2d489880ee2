/*
 * Stand-in for the Google Mobile Ads SDK's AdView (com.google.android.gms:play-services-ads), which
 * no registry here serves. There is no ad service behind it: it is an empty view that keeps its size
 * and unit id, and a load shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the banner's height (50 dp for an automatic one), not all the room it is offered.
        int heightDp = adSize != null && adSize.getHeight() > 0 ? adSize.getHeight() : 50;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (heightDp * getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest adRequest) {
        // No ad is served here, so the view stays empty.
    }
}
