/*
 * Robolectric tests of MainActivity for a signed-in user: its tab layout, the unread badge on the
 * second tab, and the back key. setUp points the transfer caches at a temporary folder, signs in
 * through SignedInServer, starts the activity and waits until the user info has loaded. The custom
 * TabHost shadows are needed because the badge is looked up inside the tab widget's child views.
 */
package com.cybezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TabHost;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.view.DotView;
import com.cybezo.widget.view.CustomFragmentTabHost;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.workbench.bookmark.mvvm.BookmarkListFragmentNew;
import com.cybezo.workbench.message.manager.MessageUnReadManager;
import com.cybezo.xmut.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen of a signed-in user (Ada: 3 unread messages) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.PlainTabHost.class, MainActivityTest.PlainTabSpec.class})
public class MainActivityTest {
    /**
     * Put in place of Robolectric's TabHost and TabSpec shadows (which keep tabs apart from the
     * tab widget) so that the framework's own code runs and the tabs' views are in the widget as
     * on a device.
     */
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    // An empty shadow overrides nothing, so the framework's TabSpec code runs unchanged.
    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    private SignedInServer server;
    private MainActivity activity;
    // The count view inside the messages tab's indicator, found once in setUp and polled by the
    // tests.
    private DotView badge;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // The cache folders the transfer helpers keep their files in.
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        // The cache and temp folder names are relative to the root set just above.
        CybezoConfiguration.cacheDir = "cache";
        CybezoConfiguration.tempDir = "temp";
        server = new SignedInServer("ada@example.test", "ada-pass");
        // Reset before the activity starts, so the wait below sees this start's load and not a
        // true left by an earlier test.
        CybezoConfiguration.userInfoLoaded = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        // Tab index 1 carries the unread badge.
        badge = tabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.unread_count_text);
        SignedInServer.await(() -> CybezoConfiguration.userInfoLoaded);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsFourTabsOpeningOnQuickAccessWithTheUnreadBadge() throws Exception {
        CustomFragmentTabHost tabHost = activity.findViewById(android.R.id.tabhost);
        assertEquals(4, tabHost.getTabWidget().getTabCount());
        assertTrue(activity.getTabFragment("tag_quick") instanceof BookmarkListFragmentNew);
        SignedInServer.await(() -> badge.getVisibility() == View.VISIBLE);
        // The server seeds 3 unread messages, so the manager's count and the badge text must both
        // be 3.
        assertEquals(3, MessageUnReadManager.getInstance().getUnReadCount());
        assertEquals("3", badge.getContent());
    }

    @Test
    public void theBadgeFollowsUnreadEventsCappedAt99AndIgnoresOtherEvents() throws Exception {
        // 150 is over the cap: the badge should show "99", not "150".
        MessageUnReadManager.getInstance().updateUnReadCount(150);
        SignedInServer.await(() -> "99".equals(badge.getContent()));
        // Another event type reaches the main screen's catch-all subscriber without a failure.
        List<SubscriberExceptionEvent> failures = new ArrayList<>();
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws, so this recorder
        // catches any failure caused by the unrelated post below.
        Object failureRecorder = new Object() {
            @Subscribe
            public void onFailure(SubscriberExceptionEvent event) {
                failures.add(event);
            }
        };
        EventBus.getDefault().register(failureRecorder);
        EventBus.getDefault().post("another event");
        // Unregistered before the check so the recorder gets no later events.
        EventBus.getDefault().unregister(failureRecorder);
        assertTrue(failures.isEmpty());
        MessageUnReadManager.getInstance().updateUnReadCount(0);
        // With a count of 0 the badge is hidden with GONE.
        SignedInServer.await(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void backMovesTheTaskToTheBackground() {
        activity.onBackPressed();
        // Back moves the task behind others instead of finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
