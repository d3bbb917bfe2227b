/*
 * Drives the contacts page as it is reached from the mine tab, signed in with a non-administrator
 * account. Setup points the cache at a temporary folder, starts SignedInServer, and initialises
 * CoreData with a test database that registers the offline and contact models. It then clicks the
 * contacts row of HomeMineFragmentV2, builds HomeContactActivity from the intent that click
 * queued, and waits for the list to load. The tests read rows through texts and
 * SignedInServer.row. One checks the letter sections and the side letter bar; the other walks into
 * a department and one level below it. Teardown stops the server.
 */
package com.cybezo.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.department.organization.DepartmentMemberListFragment;
import com.cybezo.framework.fragmentstack.BaseStackFragment;
import com.cybezo.framework.fragmentstack.FragmentStackManager;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.settings.HomeMineFragmentV2;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import adapterdelegates.adapter.ListDelegationAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contacts page, opened from the mine tab, signed in as Ben.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeContactBaseFragmentTest {
    private SignedInServer server;
    private Activity contacts;
    private RecyclerView list;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // With checkActivities(true), Robolectric throws when an intent names an activity the
        // manifest does not declare, so every navigation step here is also checked against the
        // manifest.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        server = new SignedInServer("ben@example.test", "ben-pass");
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("contacts_test.db").version(1)
                .register(new Class[]{OfflineItem.class, OfflineRecord.class, Contact.class, UserDetail.class}));
        View tab = SignedInServer.show(new HomeMineFragmentV2()).getView();
        tab.findViewById(R.id.lin_contacts).performClick();
        // getNextStartedActivity takes the intent the click queued, so the page is built with
        // exactly the extras the mine tab sent.
        contacts = Robolectric.buildActivity(HomeContactActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        list = contacts.findViewById(R.id.list);
        // The list fills asynchronously. Waiting for more than five items means the tests only
        // start once real rows are present, not just fixed header rows.
        SignedInServer.await(() -> ((ListDelegationAdapter<?>) list.getAdapter()).getItems().size() > 5);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only rows the RecyclerView currently has as children are read, so the result covers the
     * laid-out part of the list, not the whole adapter. A child that is itself a TextView counts
     * directly; otherwise the view with the given id inside it is used, and rows without such a
     * TextView are skipped.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        SignedInServer.row(list, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i) instanceof TextView ? list.getChildAt(i) : list.getChildAt(i).findViewById(id);
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void colleaguesStandUnderTheirLettersAndTheLetterBarScrollsToOne() {
        // The last four texts collected must be two letter headers, each followed by one
        // colleague.
        assertEquals(Arrays.asList("A", "Ada Admin", "C", "Cy Secure"), texts(list, R.id.name).subList(texts(list, R.id.name).size() - 4, texts(list, R.id.name).size()));

        // A short list, and the bar drawn beside it: touching its second letter brings "C" to the top.
        View bar = contacts.findViewById(R.id.sideBar);
        // A 40-pixel-high list shows very few rows, so a scroll to a later section changes the
        // first visible position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40);
        // The bar is measured, laid out and drawn at 60 by 700 pixels before the touch, as it
        // would be on screen.
        bar.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 60, 700);
        bar.draw(new Canvas(Bitmap.createBitmap(60, 700, Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // The press lands at x 30, the middle of the 60-pixel-wide bar, and at y 17 * 20 + 10 =
        // 350, the middle of the 700-pixel-high bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 17 * 20 + 10, 0));
        // Measuring and laying out again applies any scroll the touch requested before the first
        // visible position is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40);
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        // The item at the first visible position must be the "C" header string itself.
        assertEquals("C", ((ListDelegationAdapter<?>) list.getAdapter()).getItems().get(first));
    }

    @Test
    public void aDepartmentListsTheDepartmentsBelowItWhichOpenTheirMembers() throws Exception {
        // Tapping the row at adapter position 2 starts DepartmentContactMainActivity; its intent
        // is taken right after.
        SignedInServer.row(list, 2).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DepartmentContactMainActivity department = Robolectric.buildActivity(DepartmentContactMainActivity.class, intent).setup().get();
        // Idling the main looper lets the container fragment attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The page's container holds a BaseStackFragment. Its stack manager keeps one fragment per
        // department level, and the current fragment is the deepest level shown.
        FragmentStackManager stack = ((BaseStackFragment) department.getSupportFragmentManager().findFragmentById(R.id.container)).getFragmentStackManager();
        RecyclerView members = stack.getCurrentFragment().getView().findViewById(R.id.list);
        // Head Office: its department Design, then everyone in or below it.
        SignedInServer.await(() -> members.getAdapter().getItemCount() == 4);
        assertEquals("Design", ((TextView) SignedInServer.row(members, 0).findViewById(R.id.name)).getText().toString());
        SignedInServer.row(members, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a sub-department pushes a second fragment onto the same stack instead of
        // starting another activity.
        assertEquals(2, stack.getSize());
        RecyclerView design = stack.getCurrentFragment().getView().findViewById(R.id.list);
        // The deeper level loads on its own, so its single member is waited for separately.
        SignedInServer.await(() -> design.getAdapter().getItemCount() == 1);
        assertEquals("Ben Designer", ((TextView) SignedInServer.row(design, 0).findViewById(R.id.name)).getText().toString());
    }
}
