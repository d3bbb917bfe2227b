/*
 * Opens the property page for a folder and then for a file through the item menu. It compares
 * every line the page lists with the seeded values. Dates go through Utils.formatDateTime, so the
 * expected text uses the same format and time zone as the page.
 */
package com.cybezo.tools.property;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.cybezo.folderlist.home.FilesTab;
import com.cybezo.utils.Utils;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The properties of a folder and a file from the item menu of the files tab's folder pages.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyActivityTest {
    private FilesTab files;

    @After
    public void tearDown() {
        files.stop();
    }

    /**
     * Each call opens a new property page for the named row of the current folder page. It returns
     * the page's adapter items in order, so the caller can compare the whole list as one string.
     */
    private List<String> properties(String name) throws Exception {
        files.page().itemEventProcesser.handleMenuAction(files.item(name), files.activity.getString(R.string.property));
        ListView list = files.opened(PropertyActivity.class).findViewById(R.id.list);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            lines.add((String) list.getAdapter().getItem(i));
        }
        return lines;
    }

    @Test
    public void showWhatTheFolderAndTheFileHold() throws Exception {
        files = new FilesTab("ada@example.test", "ada-pass");
        files.tapRow("Personal space");
        // The seeded times, as the page writes them.
        assertEquals("[Name: Ada's files, Owner: Ada Admin, Created: " + Utils.formatDateTime(1699900000000L) + ", Modified: "
                + Utils.formatDateTime(1699903600000L) + "]", properties("Ada's files").toString());

        files.tapRow("Ada's files");
        // A file adds size, location and version lines that the folder's list does not have.
        assertEquals("[Name: notes.txt, Size: 12 B, Owner: Ada Admin, Created: " + Utils.formatDateTime(1699950000000L)
                + ", Modified: " + Utils.formatDateTime(1699953600000L) + ", Location: /Ada's files, Version: 2]", properties("notes.txt").toString());
    }
}
