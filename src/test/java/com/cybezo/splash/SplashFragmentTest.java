/*
 * Adds a SplashFragment to a bare FragmentActivity and checks that the title passed through
 * createArguments is shown in the title view.
 */
package com.cybezo.splash;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.cybezo.xmut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {

    @Test
    public void aVisibleSplashShowsItsTitle() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The AppCompat theme is set before the fragment is added, so its views inflate under that
        // theme.
        activity.setTheme(R.style.Theme_AppCompat_Light);
        SplashFragment splash = new SplashFragment();
        splash.setArguments(SplashFragment.createArguments("Welcome", android.R.drawable.ic_menu_info_details, false));
        // commitNow adds the fragment at once, so its view exists for the assertion below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, splash).commitNow();

        assertEquals("Welcome", ((TextView) splash.getView().findViewById(R.id.title)).getText().toString());
    }
}
