/*
 * Checks with Robolectric how the home screen's premium prompt and purchase results behave, judged
 * by dialogs, toasts, the purchase button and a stored premium flag. Each test launches
 * HomeActivity through start, acts on the prompt or feeds a purchase result straight into the
 * activity, then reads shared preferences through prefs and isPremium. HomeActivity keeps static
 * flags that outlive one activity instance, so resetStatics clears them around every test and also
 * in the middle of a test to act like a fresh launch.
 */
package com.belrevia.audiorecorder.billing;

import static com.belrevia.audiorecorder.TestSupport.clickDialogButton;
import static com.belrevia.audiorecorder.TestSupport.idle;
import static com.belrevia.audiorecorder.TestSupport.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import androidx.test.core.app.ApplicationProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Runs both before and after each test so the static prompt and retry flags never leak from
     * one test into the next; tests also call it directly to make the next start behave like a new
     * launch.
     */
    @Before
    @After
    public void resetStatics() {
        HomeActivity.isInAppPurchaseDialogPrompted = false;
        HomeActivity.isBillingConnectionReTried = false;
    }

    private HomeActivity start() {
        // setup drives the activity through create, start and resume; idle is called before the
        // activity is handed back, so checks see the screen after that step.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    private SharedPreferences prefs(String name) {
        return ApplicationProvider.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private boolean isPremium() {
        // A missing key reads as false, so a fresh preferences file means not premium.
        return prefs("dfAudioRecorderAdPrefsFile").getBoolean("is_audio_recorder_elite", false);
    }

    @Test
    public void promptShownOnceAndPurchaseEndsCancelled() {
        HomeActivity activity = start();
        // The first launch must show the prompt, recognised by its never-show checkbox.
        assertNotNull(latestDialog().findViewById(R.id.cb_iab_never_show));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mbt_purchase_premium).getVisibility());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The test expects the purchase flow to end in the cancelled toast and leave the premium
        // flag unset.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have cancelled the Purchase"));
        assertFalse(isPremium());
        // The statics are not reset here, so the shown-dialog count staying at 1 proves the second
        // launch in the same run does not prompt again.
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void purchaseWithForeignSignatureGrantsNothing() throws Exception {
        HomeActivity activity = start();
        // The purchase JSON names the premium product in the purchased state, but its signature is
        // made up, so verification has to refuse it.
        Purchase purchase = new Purchase("{\"productId\":\"audio_recorder_premium_version\",\"purchaseToken\":\"t\","
                + "\"purchaseState\":0}", "c2lnbmF0dXJl");
        // The OK result is handed straight to the purchase listener, so no billing connection is
        // involved.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK)
                .build(), Collections.singletonList(purchase));
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("We could not able to verify"));
        assertFalse(isPremium());
        // With nothing granted, the purchase button must stay on screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mbt_purchase_premium).getVisibility());
    }

    @Test
    public void promptSkippedAfterNeverShowOrForPremium() {
        start();
        ((CheckBox) latestDialog().findViewById(R.id.cb_iab_never_show)).setChecked(true);
        // Ticking never-show and then pressing the negative button should store the choice.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // After the reset only the stored choice can keep the prompt hidden; the count is still 1
        // because it includes the first launch's dialog.
        resetStatics();
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Clearing inAppPrefsFile removes the never-show choice, so on the next launch only the
        // premium flag can hold the prompt back.
        prefs("inAppPrefsFile").edit().clear().commit();
        prefs("dfAudioRecorderAdPrefsFile").edit().putBoolean("is_audio_recorder_elite", true).commit();
        resetStatics();
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
