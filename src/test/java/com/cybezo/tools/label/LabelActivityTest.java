/*
 * Drives a file's label page from end to end. The test signs in, walks to a folder and opens the
 * label page from notes.txt's item menu. It adds two labels through the name field and the confirm
 * button, then removes one by tapping its row. After each change it reads the file's tags back
 * from the server, so the list on screen and the stored labels are checked against each other.
 */
package com.cybezo.tools.label;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.cybezo.folderlist.home.FilesTab;
import com.cybezo.model.Tag;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A file's labels from the item menu of the files tab's folder pages, kept by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelActivityTest {
    private FilesTab files;

    @After
    public void tearDown() {
        files.stop();
    }

    /**
     * Records the row count before confirming and waits until the count has grown by exactly one,
     * so each call returns only once that label shows in the list.
     */
    private static void add(LabelActivity page, String name) throws Exception {
        final ListView list = page.findViewById(R.id.list);
        final int count = list.getAdapter().getCount();
        ((EditText) page.findViewById(R.id.name_input)).setText(name);
        page.findViewById(R.id.btn_confirm).performClick();
        SignedInServer.await(() -> list.getAdapter().getCount() == count + 1);
    }

    /**
     * Fetches file 5000 again from the server and joins its tag names in their stored order, for
     * example "[urgent, draft]".
     */
    private static String serverLabels() throws Exception {
        List<String> names = new ArrayList<>();
        for (Tag tag : NetEngine.request(FileFolderApi.getFileInfo(5000)).execute().tags) {
            names.add(tag.name);
        }
        return names.toString();
    }

    @Test
    public void labelsAreAddedToTheFileAndTakenOff() throws Exception {
        files = new FilesTab("ada@example.test", "ada-pass");
        files.tapRow("Personal space");
        files.tapRow("Ada's files");
        files.page().itemEventProcesser.handleMenuAction(files.item("notes.txt"), files.activity.getString(R.string.label));
        LabelActivity page = files.opened(LabelActivity.class);
        // The file's labels come in first: a label added before them would be replaced.
        SignedInServer.settle();
        add(page, "urgent");
        add(page, "draft");
        assertEquals("[urgent, draft]", serverLabels());

        final ListView list = page.findViewById(R.id.list);
        // Tapping the first row, "urgent", is expected to take that label off, so the wait is for
        // the list to shrink to one row.
        list.performItemClick(null, 0, 0);
        SignedInServer.await(() -> list.getAdapter().getCount() == 1);
        assertEquals("draft", list.getAdapter().getItem(0));
        assertEquals("[draft]", serverLabels());
    }
}
