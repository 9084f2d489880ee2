/*
 * Stand-in for the Play billing library's AcknowledgePurchaseResponseListener (no registry here
 * serves the library): hears the answer to BillingClient.acknowledgePurchase.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
