/*
 * Stand-in for the Play billing library's BillingClientStateListener (no registry here serves the
 * library): hears the end of BillingClient.startConnection.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
