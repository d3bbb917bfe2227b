/*
 * Robolectric tests of the files tab. Each test calls showFilesTab, which starts a SignedInServer,
 * adds a HomeFolderStackFragment to a BaseActivity and waits until every section under the tab's
 * current stack page has stopped loading. The tests then check the order and counts of the
 * collected row texts, or they tap something and inspect the tab's stack or the intent that was
 * started. showFilesTab must run first in every test: it creates the server that tearDown stops,
 * and it sets the tab and activity fields that later steps read.
 */
package com.cybezo.folderlist.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.folderlist.trash.TrashFragment;
import com.cybezo.upload.UploadType;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseMixedListDataFragment;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.widget.mixedlist.MixedRecyclerView;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The files tab against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFolderStackFragmentTest {
    /**
     * Set by showFilesTab and stopped by tearDown, so every test has to call showFilesTab before
     * anything else.
     */
    private SignedInServer server;
    private HomeFolderStackFragment tab;
    private BaseActivity activity;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Signs in, shows the tab and waits until every section has loaded; returns the texts of the
     * list's rows in order (not those of the swipe buttons).
     */
    private List<String> showFilesTab(String login, String password) throws Exception {
        server = new SignedInServer(login, password);
        // CoreData is initialised with the classes the sections use before the fragment is added,
        // so it is ready when commitNow attaches the tab.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("files_tab_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class}));
        // The upload shortcuts act for a BaseActivity, as MainActivity is.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tab = new HomeFolderStackFragment();
        // commitNow attaches the fragment synchronously, so getView and the stack manager can be
        // used on the very next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        final MixedRecyclerView list = tab.getView().findViewById(R.id.list);
        // The section fragments are children of the tab's current stack page; each one is cast to
        // BaseMixedListDataFragment below, so every child must be one.
        final Fragment home = tab.getFragmentStackManager().getCurrentFragment();
        final List<String> texts = new ArrayList<>();
        // The condition is polled until it holds. It returns false while any section reports
        // isLoading, rebuilds the text list from scratch on each attempt, and also waits until the
        // loading placeholder text has left the rows.
        SignedInServer.await(() -> {
            for (Fragment section : home.getChildFragmentManager().getFragments()) {
                if (((BaseMixedListDataFragment) section).isLoading()) {
                    return false;
                }
            }
            texts.clear();
            // The returned row is ignored; the call is made before the visible children are read.
            SignedInServer.row(list, 0);
            for (int i = 0; i < list.getChildCount(); i++) {
                collectTexts(list.getChildAt(i), texts);
            }
            return !texts.contains(RuntimeEnvironment.getApplication().getString(R.string.loading_1_with_ending));
        });
        return texts;
    }

    /**
     * Depth-first walk that appends the text of each visible, non-empty TextView in layout order.
     * It descends into ViewGroups and skips any subtree with the swipe_button_layout id, so
     * swipe-action labels never appear among the row texts.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getId() == R.id.swipe_button_layout) {
            return;
        }
        // Hidden or empty TextViews are skipped, so blank labels do not shift the index offsets
        // that the tests rely on.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void showsTheSectionsWithTheUsersSpacesFromTheServer() throws Exception {
        List<String> texts = showFilesTab("ada@example.test", "ada-pass");
        // These offsets rely on row order: each section title is followed directly by its count
        // text.
        int department = texts.indexOf("Head Office");
        assertTrue(texts.indexOf("Search files") >= 0 && texts.indexOf("Search files") < department);
        assertEquals("1 folders", texts.get(department + 1));
        assertEquals("1 items", texts.get(texts.indexOf("Personal space") + 1));
        assertEquals("1 folders", texts.get(texts.indexOf("Collaboration space") + 1));
        // Four outside enterprises: three rows, then the row that shows them all.
        int external = texts.indexOf("External collaboration");
        // Each enterprise row gives two texts, a name and then a count. So +1 and +2 are the first
        // row, +5 is the third row's name, and +7 is the show-all row.
        assertEquals("Partner Co", texts.get(external + 1));
        assertEquals("2 folders", texts.get(external + 2));
        assertEquals("Print House", texts.get(external + 5));
        assertEquals("Show all (4)", texts.get(external + 7));
        // The fourth enterprise can only be reached through the show-all row, so its name never
        // appears in the list.
        assertFalse(texts.contains("Freight Line"));
        // size() - 2 expects exactly one text after the downloaded-files title.
        assertEquals("Downloaded files", texts.get(texts.size() - 2));
    }

    @Test
    public void theExternalTitleHidesWithoutExternalCollaborators() throws Exception {
        // For this account the department titles still appear, but the external section's title is
        // left out entirely.
        List<String> texts = showFilesTab("ben@example.test", "ben-pass");
        assertTrue(texts.contains("Design"));
        assertFalse(texts.contains("External collaboration"));
    }

    @Test
    public void theTrashRowOpensTheTrashInTheTabsStack() throws Exception {
        showFilesTab("ada@example.test", "ada-pass");
        Fragment home = tab.getFragmentStackManager().getCurrentFragment();
        // The click goes straight to the section's onItemClick, with the trash menu label and
        // position 1, rather than through a row tap.
        for (Fragment section : home.getChildFragmentManager().getFragments()) {
            if (section instanceof HomeOtherItemFragment) {
                ((HomeOtherItemFragment) section).onItemClick(null, section.getString(R.string.menu_trash), 1);
            }
        }
        // The stack push is posted, so the main looper is idled before the current page is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab.getFragmentStackManager().getCurrentFragment() instanceof TrashFragment);
    }

    @Test
    public void theUploadFileShortcutOpensTheUploadPageForAnyFiles() throws Exception {
        showFilesTab("ada@example.test", "ada-pass");
        tab.getView().findViewById(R.id.upload_file).performClick();
        // The upload_file shortcut starts an activity from the host BaseActivity. The next started
        // intent names the upload page by class name and carries allfiles under the uploadType
        // extra.
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cybezo.upload.UploadBusinessActivity", upload.getComponent().getClassName());
        assertEquals(UploadType.allfiles, upload.getSerializableExtra("uploadType"));
    }
}
