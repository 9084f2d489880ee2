/*
 * Stand-in for the Play billing library's SkuDetailsResponseListener (no registry here serves the
 * library): hears the answer to BillingClient.querySkuDetailsAsync.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
