/*
 * String constants for in-app purchasing: a public key value, a product identifier and a test
 * identifier, plus a preferences file name and two keys stored in that file.
 */
package com.belrevia.audiorecorder.billing;

public final class BillingConstants {

    public final static String APP_BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public static final String APP_ITEM_SKU = "audio_recorder_premium_version";
    public static final String APP_ITEM_TEST_SKU = "android.test.purchased";
    public static final String DO_NOT_SHOW_PURCHASE_DIALOG = "do_not_show_purchase_dialog";
    public static final String IS_SUCCESS_DIALOG_SHOWED = "is_success_dialog_showed";
    public static final String IN_APP_PREF_FILE = "inAppPrefsFile";
}
