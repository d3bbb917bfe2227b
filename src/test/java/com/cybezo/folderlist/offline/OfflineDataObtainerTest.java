/*
 * Checks OfflineDataObtainer against downloads stored through OfflineItemService in a
 * HelperTestEnvironment rooted in a temporary folder. Three downloads are saved, then obtain runs
 * with an anonymous IOfflineListView. The list handed to showOfflineItems is checked for
 * newest-first order, and the trashed entry must be missing from both the list and the store.
 */
package com.cybezo.folderlist.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cybezo.coredata.OfflineItemService;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.network.helper.HelperTestEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineDataObtainerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Created fresh for each test in setUp and stopped in tearDown.
     */
    HelperTestEnvironment env;

    @Before
    public void setUp() throws Exception {
        env = new HelperTestEnvironment(folder.getRoot());
    }

    @After
    public void tearDown() {
        env.stop();
    }

    static OfflineItem offline(long id, String name, boolean inTrash, long updateTime) {
        FileItem file = new FileItem();
        file.id = id;
        file.type = "file";
        file.name = name;
        file.in_trash = inTrash;
        OfflineItem item = new OfflineItem(file, PreviewType.Category.values()[0]);
        // file_id mirrors the file's id, so exists(id) can find the stored entry later.
        item.file_id = id;
        item.setUpdateTime(updateTime);
        return item;
    }

    @Test
    public void downloadedFilesComeNewestFirstAndTrashedOnesAreDropped() throws Exception {
        OfflineItemService.getInstance().update(offline(1, "old.txt", false, 100));
        OfflineItemService.getInstance().update(offline(2, "gone.txt", true, 300));
        OfflineItemService.getInstance().update(offline(3, "new.txt", false, 200));
        // A one-slot array lets the anonymous callback keep the list it receives. It stays null
        // until showOfflineItems runs, and that null is what await polls on.
        final List<?>[] shown = new List<?>[1];
        BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new OfflineDataObtainer(page, new IOfflineListView() {
            @Override
            public void hideLoading() {
            }

            @Override
            public void showOfflineItems(List<OfflineItem> items) {
                shown[0] = items;
            }
        }).obtain(true, false);
        HelperTestEnvironment.await(() -> shown[0] != null);

        // The update times are 100, 300 and 200. Id 2 is dropped because it is in the trash, so
        // 200 (new.txt) comes before 100 (old.txt).
        assertEquals(2, shown[0].size());
        assertEquals("new.txt", ((OfflineItem) shown[0].get(0)).fileItem.name);
        assertEquals("old.txt", ((OfflineItem) shown[0].get(1)).fileItem.name);
        // The trashed entry is removed from the service too, not only left out of the list.
        assertFalse(OfflineItemService.getInstance().exists(2));
    }
}
