/*
 * Runs UploadItemHelper end to end. Each test writes a local file into the temporary folder,
 * queues it for a folder id, and polls until its UploadRecord leaves the waiting and in-progress
 * states. The updater listener collects every record reported with the update state, and the last
 * entry gives the final progress count. For folder 1000 the record succeeds, and the server
 * reports the stored file under that folder with the written size. For folder 999 the record ends
 * in fault carrying the server's error.
 */
package com.cybezo.network.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.BaseState;
import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UploadItemHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HelperTestEnvironment environment;
    /**
     * A CopyOnWriteArrayList lets the listener append entries while the test thread reads the
     * list.
     */
    private final List<UploadRecord> progress = new CopyOnWriteArrayList<>();
    private final OnTransferStateChangeListener<UploadRecord> listener = new OnTransferStateChangeListener<UploadRecord>() {
        @Override
        public void onStateChanged(UploadRecord record, Object state, Object data) {
            // Only update states are kept, so the list traces progress and leaves out other
            // transitions.
            if (BaseState.update.equals(state)) {
                progress.add(record);
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        environment = new HelperTestEnvironment(folder.getRoot());
        // The helper is a singleton, so records left by an earlier test would otherwise still be
        // present. Clearing them keeps the get(0) in upload pointing at this test's record.
        UploadItemHelper.getInstance().clearRecords();
        UploadItemHelper.getUpdater().addListener(listener);
    }

    @After
    public void tearDown() {
        // The listener is removed before the environment stops, so updates from later tests do not
        // land in this instance's list.
        UploadItemHelper.getUpdater().removeListener(listener);
        environment.stop();
    }

    private UploadRecord upload(long folderId, String name, String content) throws Exception {
        File local = folder.newFile(name);
        Files.write(local.toPath(), content.getBytes(StandardCharsets.UTF_8));
        UploadItemHelper.getInstance().addFile(folderId, new UploadFileBeen(local.getPath()));
        // Taking the first record in the folder works because setUp cleared the helper and each
        // test uploads only one file per folder.
        final UploadRecord record = UploadItemHelper.getRecordsInFolder(folderId).get(0);
        // The record has ended once it is neither waiting nor in progress. The caller then checks
        // whether it succeeded or failed.
        HelperTestEnvironment.await(() -> !record.isWait() && !record.isInProgress());
        return record;
    }

    @Test
    public void aFileUploadsIntoTheFolderWithProgress() throws Exception {
        UploadRecord record = upload(1000, "plan.txt", "the plan, in full\n");

        assertTrue(record.isSucceed());
        assertEquals("plan.txt", record.fileItem.getName());
        // "the plan, in full\n" is 17 characters plus a newline, which is 18 UTF-8 bytes, so the
        // last update reports current = 18.
        assertEquals(18, progress.get(progress.size() - 1).current);
        // The file is fetched back by the id the record received, to confirm where the server
        // stored it and at what size.
        FileItem stored = NetEngine.request(FileFolderApi.getFileInfo(record.getFile_id())).execute();
        assertEquals(1000, stored.parent_folder_id);
        assertEquals(18, stored.size);
    }

    @Test
    public void aRefusedPresignFailsTheRecord() throws Exception {
        // The server refuses to presign into folder 999. The record therefore ends in fault, with
        // the server's resource_not_found as its exception.
        UploadRecord record = upload(999, "lost.txt", "nowhere to go");

        assertTrue(record.isFault());
        assertEquals(NetworkException.NetExcep.resource_not_found, ((NetworkException) record.getException()).getExceptionType());
    }
}
