/*
 * Stand-in for the Play billing library's BillingResult (no registry here serves the library): the
 * response code of a billing call.
 */
package com.android.billingclient.api;

public final class BillingResult {

    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private int responseCode;

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult billingResult = new BillingResult();
            billingResult.responseCode = responseCode;
            return billingResult;
        }
    }
}
