/*
 * Checks that the home drawer's nav_item_3 starts the about screen, and that this screen shows the
 * version line when built from the very intent the home screen started. The started intent is only
 * taken from the shadow's queue, so nothing launches until the test builds it.
 */
package com.belrevia.audiorecorder.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belrevia.audiorecorder.R;
import com.belrevia.audiorecorder.TestSupport;
import com.belrevia.audiorecorder.activities.HomeActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void drawerItemOpensAboutWithTheVersion() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.home_navigation_view)).getMenu().performIdentifierAction(R.id.nav_item_3, 0);
        TestSupport.idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent keeps whatever extras the drawer put on it.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Version 1.1.18", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
    }
}
