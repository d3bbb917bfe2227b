/*
 * Checks the item model using small hand-built items. It covers how a folder is recognised, either
 * from the item or from a typed id of the form type_id, and how update copies another item into
 * this one. It also covers that equality and hash rest on type and id, that stored permission
 * names become Permissions constants, and that comma-separated text reads back as a string array.
 */
package com.cybezo.model.item;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cybezo.model.permission.Permissions;

import org.junit.Test;

public class BaseItemTest {

    @Test
    public void foldersAreKnownByTypeAndTypedId() {
        assertTrue(FolderItem.createRoot("root").isFolder());
        FileItem file = new FileItem();
        file.type = "file";
        file.id = 12;
        assertFalse(file.isFolder());
        // The typed id joins type and id with an underscore, so type "file" and id 12 give
        // "file_12".
        assertEquals("file_12", file.getItemTypedId());
        assertTrue(BaseItem.ItemType.isTypeIdFolder("folder_12"));
        assertFalse(BaseItem.ItemType.isTypeIdFolder("file_12"));
        assertFalse(BaseItem.ItemType.isTypeIdFolder(null));
    }

    @Test
    public void updateTakesTheOtherCopyAndFileFieldsOnlyFromAFile() {
        FileItem file = new FileItem();
        file.name = "old";
        file.setFile_version_key("k1");
        FileItem newer = new FileItem();
        newer.name = "new";
        newer.setFile_version_key("k2");
        // The other item is a FileItem, so update takes both its name and its version key "k2".
        file.update(newer);
        assertEquals("new", file.name);
        assertEquals("k2", file.getFile_version_key());

        BaseItem plain = new BaseItem();
        plain.name = "plain";
        // A plain BaseItem has no file fields, so update takes its name but leaves the version key
        // "k2" from the earlier update.
        file.update(plain);
        assertEquals("plain", file.name);
        assertEquals("k2", file.getFile_version_key());
    }

    @Test
    public void sameTypeAndIdMakeTheSameItem() {
        FileItem a = new FileItem();
        a.type = "file";
        a.id = 3;
        FileItem b = new FileItem();
        b.type = "file";
        b.id = 3;
        b.name = "other";
        FolderItem folder = new FolderItem();
        folder.type = "folder";
        folder.id = 3;
        // b has a different name and still equals a, because only type and id are compared; the
        // folder shares id 3 but not the type, so it is not equal.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertFalse(a.equals(folder));
    }

    @Test
    public void permissionsSkipUnknownNames() {
        BaseItem item = new BaseItem();
        // With no permissions set, parsing gives an empty array rather than null.
        assertEquals(0, item.parsePermissions().length);
        item.permissions = new String[]{"item_share", "item_unknown", "item_preview"};
        // "item_unknown" matches no constant and is dropped, and the other two keep their order.
        assertArrayEquals(new Permissions[]{Permissions.item_share, Permissions.item_preview}, item.parsePermissions());
    }

    @Test
    public void permissionsTextReadsBackAsArray() {
        BaseItem.StringArrayConverter converter = new BaseItem.StringArrayConverter();
        assertArrayEquals(new String[]{"a", "b"}, converter.convertToValue("a,b"));
        // Empty text gives an empty array, while null text stays null.
        assertEquals(0, converter.convertToValue("").length);
        assertNull(converter.convertToValue((String) null));
    }
}
