/*
 * Stand-in for the Play billing library's PurchasesUpdatedListener (no registry here serves the
 * library): hears how a billing flow ended.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
