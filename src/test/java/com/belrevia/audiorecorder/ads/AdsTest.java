/*
 * Checks that ads follow the is_audio_recorder_elite flag in the ad preferences. Without it, each
 * banner screen puts one AdView into ll_banner_ad and the music player holds an interstitial. With
 * it, the banners stay empty and the interstitial field stays null.
 */
package com.belrevia.audiorecorder.ads;

import static com.belrevia.audiorecorder.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.activities.MediaPlayActivity;
import com.belrevia.audiorecorder.favourites.FavoritePlayListActivity;
import com.belrevia.audiorecorder.musicplayer.MusicMediaPlayerActivity;
import com.belrevia.audiorecorder.search.CalendarSearchActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * These are the screens whose ll_banner_ad container is checked for a banner.
     */
    private static final List<Class<? extends Activity>> BANNER_SCREENS = Arrays.asList(
            MediaPlayActivity.class, FavoritePlayListActivity.class, CalendarSearchActivity.class);

    private <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads the private interstitialAd field by reflection from a newly opened music player, after
     * its queued main-thread work has run.
     */
    private Object interstitial() throws Exception {
        Field field = MusicMediaPlayerActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return field.get(open(MusicMediaPlayerActivity.class));
    }

    @Test
    public void unpaidUserGetsAds() throws Exception {
        for (Class<? extends Activity> screen : BANNER_SCREENS) {
            ViewGroup banner = open(screen).findViewById(R.id.ll_banner_ad);
            // The screen name is the assert message, so a failure names the screen.
            assertEquals(screen.getSimpleName(), 1, banner.getChildCount());
            assertTrue(banner.getChildAt(0) instanceof AdView);
        }
        assertNotNull(interstitial());
    }

    @Test
    public void premiumUserGetsNoAds() throws Exception {
        // commit writes synchronously, so the flag is in place before any screen below is built.
        ApplicationProvider.getApplicationContext().getSharedPreferences("dfAudioRecorderAdPrefsFile",
                Context.MODE_PRIVATE).edit().putBoolean("is_audio_recorder_elite", true).commit();
        for (Class<? extends Activity> screen : BANNER_SCREENS) {
            ViewGroup banner = open(screen).findViewById(R.id.ll_banner_ad);
            assertEquals(screen.getSimpleName(), 0, banner.getChildCount());
        }
        assertNull(interstitial());
    }
}
