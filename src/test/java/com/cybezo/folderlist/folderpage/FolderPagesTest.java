package com.cybezo.folderlist.folderpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The space pages the files tab's rows open, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderPagesTest {
    private SignedInServer server;
    private HomeFolderStackFragment tab;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("folder_pages_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class, FileItem.class, FolderItem.class}));
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tab = new HomeFolderStackFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Taps the first laid-out row of the list showing the text, once there is one.
     */
    private void tapRow(final RecyclerView list, final String text) throws Exception {
        final View[] found = new View[1];
        SignedInServer.await(() -> {
            SignedInServer.row(list, 0);
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(i), texts);
                if (texts.contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        found[0].performClick();
        // Lets the stack's slide-in run to its end, so that the next page can be pushed.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            View view = tab.getView();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private int waitForRows(int count) throws Exception {
        RecyclerView list = pageList();
        SignedInServer.await(() -> list.getAdapter().getItemCount() >= count);
        return list.getAdapter().getItemCount();
    }

    private Fragment page() {
        return tab.getFragmentStackManager().getCurrentFragment();
    }

    private RecyclerView pageList() throws Exception {
        SignedInServer.await(() -> page().getView() != null);
        return page().getView().findViewById(R.id.list);
    }

    @Test
    public void thePersonalSpaceRowListsTheUsersFoldersAndOpensThemAndTheirFiles() throws Exception {
        tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Personal space");
        assertTrue(page() instanceof PersonalFolderFragment);
        tapRow(pageList(), "Ada's files");
        assertTrue(page() instanceof FolderDetailFragment);
        // The folder's file out of the trash; the trashed draft is not listed.
        tapRow(pageList(), "notes.txt");
        assertEquals(2, pageList().getAdapter().getItemCount());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cybezo.preview.PreviewBrowserActivity", preview.getComponent().getClassName());
        assertEquals("notes.txt", ((FileItem) preview.getSerializableExtra("ItemInfo")).name);

        assertTrue(tab.onBackPressed());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page() instanceof PersonalFolderFragment);
    }

    @Test
    public void theCollaborationSpaceRowListsTheFoldersSharedWithTheUser() throws Exception {
        tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Collaboration space");
        assertTrue(page() instanceof CollaberFolderFragment);
        // The list shows the shared folder (below the search row), which opens.
        assertEquals(2, waitForRows(2));
        tapRow(pageList(), "Launch plan");
        assertTrue(page() instanceof FolderDetailFragment);
    }

    @Test
    public void anExternalCollaboratorsRowListsTheFoldersItShares() throws Exception {
        tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Partner Co");
        assertTrue(page() instanceof CollabExternalFolderFragment);
        // The search row and Partner Co's two folders, not the other enterprises' ones.
        assertEquals(3, waitForRows(3));
        tapRow(pageList(), "Contracts");
        assertTrue(page() instanceof FolderDetailFragment);
    }
}
