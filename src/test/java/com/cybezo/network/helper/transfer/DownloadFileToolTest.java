/*
 * Tests DownloadFileTool.download against the environment's server, recording each listener
 * callback into a one-slot array. The arrays are read right after download returns, with no await,
 * so these tests depend on download having delivered its callbacks by then. With a password, the
 * file lands at the target path, its bytes on disk do not contain the plain text, and it decrypts
 * back with the same password. An unknown id gives resource_not_found, no completion and no file
 * at the target.
 */
package com.cybezo.network.helper.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.HelperTestEnvironment;
import com.network.fransfer.base.KeyValuePair;
import com.network.fransfer.base.OnUpdateChangeListener;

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
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileToolTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HelperTestEnvironment environment;
    /**
     * Index 0 holds the total and index 1 the current count. Each progress call overwrites both,
     * so only the last report is kept.
     */
    private final long[] progress = new long[2];
    private final String[] completed = new String[1];
    private final Exception[] failed = new Exception[1];
    private final OnUpdateChangeListener listener = new OnUpdateChangeListener() {
        @Override
        public void onProgress(long total, long current) {
            progress[0] = total;
            progress[1] = current;
        }

        @Override
        public void onComplete(String url, String filePath, String result) {
            completed[0] = filePath;
        }

        @Override
        public void onError(Exception e) {
            failed[0] = e;
        }
    };

    @Before
    public void setUp() throws Exception {
        environment = new HelperTestEnvironment(folder.getRoot());
    }

    @After
    public void tearDown() {
        environment.stop();
    }

    @Test
    public void aFileDownloadsIntoPlaceEncryptedWithThePassword() throws Exception {
        // The out directory does not exist in the fresh temporary folder. The asserts below read
        // the file at this path, which shows the parent directory gets created during the
        // download.
        String target = new File(folder.getRoot(), "out/notes.txt").getPath();

        new DownloadFileTool().setPassword("key-5000").download(environment.server.getUrl() + "/v1/file/download/5000", target,
                new ArrayList<KeyValuePair>(), listener);

        // The failure, if any, is used as the assertion message, so a failed download shows its
        // exception rather than a bare null mismatch.
        assertEquals(String.valueOf(failed[0]), target, completed[0]);
        // "first notes\n" is 12 bytes, which matches the last progress count.
        assertEquals(12, progress[1]);
        // ISO-8859-1 maps every byte to exactly one char, so any byte sequence reads without
        // error. The plain words being absent shows the stored copy is encrypted.
        assertFalse(new String(Files.readAllBytes(new File(target).toPath()), StandardCharsets.ISO_8859_1).contains("first notes"));
        // Decrypting with the same key gives back the original 12-byte text.
        assertEquals("first notes\n", HelperTestEnvironment.decrypt(target, "key-5000"));
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndReportsTheError() throws Exception {
        File target = new File(folder.getRoot(), "missing.txt");

        new DownloadFileTool().download(environment.server.getUrl() + "/v1/file/download/4040", target.getPath(),
                new ArrayList<KeyValuePair>(), listener);

        assertNotNull(failed[0]);
        assertEquals(NetworkException.NetExcep.resource_not_found, ((NetworkException) failed[0]).getExceptionType());
        assertEquals(null, completed[0]);
        // When the download fails, no file is left at the target path.
        assertFalse(target.exists());
    }
}
