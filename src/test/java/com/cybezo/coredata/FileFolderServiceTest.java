/*
 * Exercises FileFolderService on a database with FileItem and FolderItem registered. Items are
 * saved per space and listed per space, and top-level items are queried by parent 0 and the
 * space's database type. Updates keep an item's space, comment counts can be written by id, and a
 * folder can be removed. The names helper turns a listing into one space-separated string, so each
 * check compares both content and order.
 */
package com.cybezo.coredata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cybezo.model.Enterprise;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.zenverel.core.CoreData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileFolderServiceTest {
    private FileFolderService service;

    @Before
    public void open() {
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name(MainDatabase.NAME)
                .register(new Class[]{FileItem.class, FolderItem.class}).version(1));
        service = FileFolderService.getInstance();
    }

    /**
     * Sets the type from the runtime class, so the id, parent and name are the only differences
     * between items.
     */
    private static <T extends BaseItem> T item(T item, long id, long parentId, String name) {
        item.id = id;
        item.parent_folder_id = parentId;
        item.name = name;
        item.type = item instanceof FolderItem ? BaseItem.FOLDER : BaseItem.FILE;
        return item;
    }

    private static SpaceType enterprise(long id) {
        Enterprise enterprise = new Enterprise();
        enterprise.id = id;
        return new SpaceType(enterprise);
    }

    /**
     * Joins the names with single spaces. trim drops the trailing space, and an empty list gives
     * "".
     */
    private static String names(List<BaseItem> items) {
        StringBuilder names = new StringBuilder();
        for (BaseItem item : items) {
            names.append(item.name).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void itemsSavedForASpaceAreListedForIt() {
        service.saveItems(Arrays.<BaseItem>asList(item(new FileItem(), 1, 50, "a.txt"), item(new FolderItem(), 2, 50, "docs")), enterprise(7));
        service.saveItems(Collections.<BaseItem>singletonList(item(new FolderItem(), 3, 60, "other")), enterprise(8));

        // The file was saved first, yet the folder is listed first, so the listing order is not
        // the save order.
        assertEquals("docs a.txt", names(service.getItems(enterprise(7))));
        // Items saved under enterprise 8 stay out of enterprise 7's listing, and the reverse.
        assertEquals("other", names(service.getItems(enterprise(8))));
    }

    @Test
    public void topLevelItemsAreKeptUnderTheirOwnSpace() {
        FolderItem top = item(new FolderItem(), 2, 0, "shared");
        top.full_space = new SpaceType(SpaceType.Type.collab_space);
        FileItem inner = item(new FileItem(), 4, 2, "inner.txt");
        inner.full_space = new SpaceType(SpaceType.Type.collab_space);
        // With no space argument, each item is stored under its own full_space.
        service.saveItems(Arrays.<BaseItem>asList(top, inner));

        // Only parent 0 is queried, so the inner file, whose parent is 2, is left out.
        assertEquals("shared", names(service.queryItems(0, new SpaceType(SpaceType.Type.collab_space).getDbType())));
    }

    @Test
    public void updatesKeepTheSpaceAndCommentCountsAreStored() {
        service.saveItems(Arrays.<BaseItem>asList(item(new FileItem(), 1, 50, "a.txt")), enterprise(7));
        // A copy from the server knows nothing of the local space.
        service.updateItem(item(new FileItem(), 1, 50, "renamed.txt"));
        // Id 1 exists and receives the count. Id 99 was never saved, and the update does not
        // create it.
        service.updateCommentCount(1, 5);
        service.updateCommentCount(99, 5);

        // The renamed item still lists under enterprise 7.
        assertEquals("renamed.txt", names(service.getItems(enterprise(7))));
        assertEquals(5, service.queryFileItem(1).getComments_count());
        assertNull(service.queryFileItem(99));
    }

    @Test
    public void removedFolderIsGone() {
        service.saveItems(Arrays.<BaseItem>asList(item(new FolderItem(), 2, 50, "docs"), item(new FolderItem(), 3, 50, "keep")), enterprise(7));
        // Removing folder 2 leaves folder 3 in the same space.
        service.removeFolder(2);
        assertEquals("keep", names(service.getItems(enterprise(7))));
    }
}
