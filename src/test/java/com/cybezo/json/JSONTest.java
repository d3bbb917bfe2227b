/*
 * Checks how JSON reads item lists declared as BaseItem. The first test parses inline text in
 * which each item's "type" field selects FileItem or FolderItem, while an item without it stays a
 * plain BaseItem. It then writes the result out and reads it again. The second test reads the
 * collaboration list from a signed-in stub server, which is stopped in finally.
 */
package com.cybezo.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JSONTest {
    @Test
    public void itemsDeclaredAsBaseItemAreReadAsTheirType() {
        DataTypes.BaseItems bundle = JSON.fromJson("{\"items\":[{\"type\":\"file\",\"id\":1,\"name\":\"a.txt\"},"
                + "{\"type\":\"folder\",\"id\":2,\"name\":\"Docs\"},{\"id\":3}]}", DataTypes.BaseItems.class);
        assertTrue(bundle.items.get(0) instanceof FileItem);
        assertEquals("Docs", ((FolderItem) bundle.items.get(1)).name);
        // This uses getClass rather than instanceof, since every subtype would pass instanceof
        // BaseItem.
        assertEquals(BaseItem.class, bundle.items.get(2).getClass());
        // Written back as what it is, it reads back the same.
        DataTypes.BaseItems again = JSON.fromJson(JSON.toJson(bundle), DataTypes.BaseItems.class);
        assertTrue(again.items.get(1) instanceof FolderItem);
    }

    @Test
    public void theCollaborationListArrivesAsFolders() throws Exception {
        SignedInServer server = new SignedInServer("ada@example.test", "ada-pass");
        try {
            DataTypes.CollaberItemBundle bundle = NetEngine.request(FileFolderApi.getCollabFileList(0, 20)).execute();
            assertEquals(1, bundle.children_count);
            assertEquals("Launch plan", ((FolderItem) bundle.items.get(0)).name);
            // The second call differs from the first only in its first argument, and it must get
            // an empty list rather than null.
            assertEquals(Collections.emptyList(), NetEngine.request(FileFolderApi.getCollabFileList(1, 20)).execute().items);
        } finally {
            server.stop();
        }
    }
}
