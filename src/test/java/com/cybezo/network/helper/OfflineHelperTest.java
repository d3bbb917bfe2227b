/*
 * Drives OfflineHelper against the signed-in server from HelperTestEnvironment, which each test
 * builds under its own temporary folder and stops afterwards. One test follows a pdf file through
 * the repretation state to success and checks that the saved copy is encrypted with the file's
 * version key. The other starts a file with no preview category set and sees it end in
 * repretation_fault with no stored item.
 */
package com.cybezo.network.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cybezo.coredata.OfflineItemService;
import com.cybezo.coredata.OfflineRecordService;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.BaseState;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfflineHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HelperTestEnvironment environment;

    @Before
    public void setUp() throws Exception {
        // The rule's folder is new for each test, so the cache and download folders are not shared
        // between tests.
        environment = new HelperTestEnvironment(folder.getRoot());
    }

    @After
    public void tearDown() {
        environment.stop();
    }

    @Test
    public void anOfflineCopyWaitsForTheRepresentationAndIsStoredEncrypted() throws Exception {
        // Preview category and version key are set on the fetched item before the download starts;
        // the key is later the password that decrypts the saved copy.
        final FileItem file = NetEngine.request(FileFolderApi.getFileInfo(5000)).execute();
        file.setPreview_category("pdf");
        file.setFile_version_key("key-5000");
        // A copy-on-write list lets the await condition read the states while the listener adds to
        // them.
        final List<Object> states = new CopyOnWriteArrayList<>();
        OfflineHelper.getInstance().getUpdater().addListener(file, new OnTransferStateChangeListener<OfflineItem>() {
            @Override
            public void onStateChanged(OfflineItem record, Object state, Object data) {
                states.add(state);
            }
        });

        OfflineHelper.getInstance().startOfflineDownload(file);
        // The file already counts as having an offline copy once the download is started, before
        // it finishes.
        assertTrue(OfflineHelper.hasOfflineFile(file));
        // Waits until the offline item for id 5000 is stored and success has been reported.
        HelperTestEnvironment.await(() -> OfflineItemService.getInstance().exists(5000) && states.contains(BaseState.success));

        OfflineItem item = OfflineHelper.findOfflineItem(file);
        assertTrue(item.isSucceed());
        assertTrue(states.contains(PreviewRecord.State.repretation));
        assertEquals(BaseState.success, states.get(states.size() - 1));
        // Reading the saved bytes as ISO_8859_1 turns each byte into one character, so the search
        // works on any content; not finding the plain text shows it was not saved as is.
        assertFalse(new String(Files.readAllBytes(Paths.get(item.fileSaveIn)), StandardCharsets.ISO_8859_1).contains("first notes"));
        assertEquals("first notes\n", HelperTestEnvironment.decrypt(item.fileSaveIn, "key-5000"));
        assertEquals("key-5000", OfflineItemService.getInstance().findByFileId(5000).file_version_key);
        // The single download leaves exactly one OfflineRecord.
        assertEquals(1, OfflineRecordService.getInstance().findAll().size());
        assertNotNull(OfflineHelper.getDownloadedItems());
    }

    @Test
    public void aFileWithoutAPreviewKindFailsWithoutARequest() throws Exception {
        FileItem file = NetEngine.request(FileFolderApi.getFileInfo(5001)).execute();
        file.setFile_version_key("key-5001");

        OfflineHelper.getInstance().startOfflineDownload(file);
        // Waits until the file no longer counts as having an offline copy, which is how the
        // failure shows here.
        HelperTestEnvironment.await(() -> !OfflineHelper.hasOfflineFile(file));

        OfflineItem item = OfflineHelper.findOfflineItem(file);
        // findOfflineItem still returns the failed item in repretation_fault, although no offline
        // item is stored under 5001.
        assertEquals(PreviewRecord.State.repretation_fault, item.getState());
        assertFalse(OfflineItemService.getInstance().exists(5001));
    }
}
