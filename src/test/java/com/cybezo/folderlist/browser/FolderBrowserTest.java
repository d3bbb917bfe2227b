/*
 * Drives the two stand-alone folder browser activities in Robolectric, with a server signed in as
 * one user. Each test builds its activity from an intent that carries a SpaceLocation, then reads
 * the FolderBrowserStackFragment placed in R.id.container. Pages load asynchronously, so each wait
 * repeatedly lays out and draws the browser through settle and advances the main looper until the
 * expected page and rows exist. A new server is made in setUp and stopped in tearDown.
 */
package com.cybezo.folderlist.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.folderlist.folderpage.folderdetail.FolderDetailFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The stand-alone folder browsers, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderBrowserTest {
    /**
     * Kept only so tearDown can stop it; the tests themselves use SignedInServer's static helpers.
     */
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aReviewedFolderListsItsFilesAndPreviewsThemForTheReview() throws Exception {
        // Ben's department folder, outside Ada's departments.
        FolderItem folder = new FolderItem();
        // Only id and name are set; the browser reaches the folder through the SpaceLocation built
        // from this item.
        folder.id = 1001;
        folder.name = "Designs";
        // The review id 7 given here is the value the preview intent is later expected to carry
        // unchanged.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoPermissionFolderBrowserActivity.class)
                .putExtra("spaceLocation", new SpaceLocation(folder)).putExtra("review_id", 7L);
        // setup() runs the activity's create, start and resume steps, so the fragment in
        // R.id.container exists when the next line reads it.
        final NoPermissionFolderBrowserActivity activity = Robolectric.buildActivity(NoPermissionFolderBrowserActivity.class, intent).setup().get();
        final FolderBrowserStackFragment browser = (FolderBrowserStackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);

        // Both the page type and a non-empty adapter are required, because while loading the stack
        // may show another fragment or an empty list; settle runs first in each poll so layout and
        // queued main-looper work move forward.
        SignedInServer.await(() -> {
            settle(browser.getView());
            return browser.getFragmentStackManager().getCurrentFragment() instanceof NoPermissionFolderFragment
                    && !((NoPermissionFolderFragment) browser.getFragmentStackManager().getCurrentFragment()).listAdapter.isEmpty();
        });
        NoPermissionFolderFragment page = (NoPermissionFolderFragment) browser.getFragmentStackManager().getCurrentFragment();
        assertEquals("logo.svg", ((BaseItem) page.listAdapter.getItems().get(0)).name);

        // The file may be previewed: its preview opens for the review.
        RecyclerView list = page.getView().findViewById(R.id.list);
        // Robolectric records the started intent instead of launching the preview, so
        // getNextStartedActivity returns it for inspection.
        SignedInServer.row(list, 0).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cybezo.preview.PreviewBrowserActivity", preview.getComponent().getClassName());
        assertEquals("logo.svg", ((FileItem) preview.getSerializableExtra("ItemInfo")).name);
        // The default -1 lets a missing extra fail the check instead of matching 7.
        assertEquals(7L, preview.getLongExtra("review_id", -1));
    }

    @Test
    public void theSimpleBrowserOpensAFolderTheUserHasAccessTo() throws Exception {
        FolderItem folder = new FolderItem();
        folder.id = 1000;
        folder.name = "Ada's files";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFolderBrowserActivity.class)
                .putExtra("spaceLocation", new SpaceLocation(folder));
        final SimpleFolderBrowserActivity activity = Robolectric.buildActivity(SimpleFolderBrowserActivity.class, intent).setup().get();
        final FolderBrowserStackFragment browser = (FolderBrowserStackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);

        // The folder's detail page, listing its file out of the trash.
        SignedInServer.await(() -> {
            settle(browser.getView());
            // The null check on the view guards the findViewById chain; ">= 2" ends the wait as
            // soon as the rows arrive, and the exact count is asserted afterwards.
            return browser.getFragmentStackManager().getCurrentFragment() instanceof FolderDetailFragment
                    && browser.getFragmentStackManager().getCurrentFragment().getView() != null
                    && ((RecyclerView) browser.getFragmentStackManager().getCurrentFragment().getView().findViewById(R.id.list)).getAdapter().getItemCount() >= 2;
        });
        RecyclerView list = browser.getFragmentStackManager().getCurrentFragment().getView().findViewById(R.id.list);
        // Checking equality after the wait makes an extra row fail here rather than pass the wait.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Forces a measure, layout and draw pass of the view at a fixed 1080x1920 size, so the
     * RecyclerView binds its rows, then runs main-looper tasks due within the next 50 ms.
     */
    private static void settle(View view) {
        // The bitmap matches the measure specs, so the draw covers the whole laid-out area.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        view.draw(canvas);
        // idleFor advances the paused main looper's clock by 50 ms and runs posted and delayed
        // tasks that fall due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
