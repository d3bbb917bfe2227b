/*
 * Checks that a file written through ConcealUtils' encrypting stream comes back byte for byte
 * through decryption into the temp cache, and that a different key yields nothing. Before each
 * test, the cache root is pointed at a per-test temporary folder, ConcealUtils is initialised with
 * the Robolectric application, and 5000 seeded random bytes are written encrypted under one key.
 * Both tests then read that same file, one with the matching key and one with another.
 */
package com.cybezo.conceal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cybezo.config.CybezoConfiguration;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConcealUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] data = new byte[5000];
    private String encrypted;

    @Before
    public void encryptAFile() throws Exception {
        // The cache root is the rule's folder, so any file the tests create is removed along with
        // it after each test.
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        CybezoConfiguration.tempDir = "Cybezo-Temp";
        ConcealUtils.init(RuntimeEnvironment.getApplication());
        new Random(1).nextBytes(data);
        encrypted = new File(folder.getRoot(), "report.pdf").getPath();
        // Closing the stream with try-with-resources completes the encrypted file before any test
        // reads it.
        try (OutputStream out = ConcealUtils.getEncryptedOutputStream(encrypted, "version-key")) {
            out.write(data);
        }
    }

    @Test
    public void anEncryptedFileIsDecryptedIntoTheTempCache() throws Exception {
        // Decryption reports its end through a callback, so the latch lets the test wait, for at
        // most 10 seconds, until onDecrypted has run.
        final CountDownLatch done = new CountDownLatch(1);
        // One-element arrays let the anonymous listener store values that the assertions read
        // afterwards.
        final long[] last = new long[2];
        final String[] decrypted = new String[1];
        ConcealUtils.decryptToTmpCache(encrypted, "version-key", new ConcealUtils.OnDecryptingStateUpdateListener() {
            @Override
            public void onProgress(long total, int progress) {
                last[0] = total;
                last[1] = progress;
            }

            @Override
            public void onDecrypted(String filePath) {
                decrypted[0] = filePath;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(new File(decrypted[0]).toPath()));
        // The last progress call counts two different things: total is the size of the encrypted
        // file on disk, while progress is the count of plain bytes written, 5000 here.
        assertEquals(new File(encrypted).length(), last[0]);
        assertEquals(data.length, last[1]);
    }

    @Test
    public void aWrongPasswordDecryptsNothing() {
        // With the wrong key, no decrypting stream is handed out at all.
        assertNull(ConcealUtils.getDecryptedInputStream(encrypted, "other-key"));
        String tmp = new File(folder.getRoot(), "copy").getPath();
        final boolean[] decrypted = {false};
        // run() is called directly rather than start(), so the work happens on the test thread and
        // has finished before the assertions below.
        new DecryptingThread(tmp, new ConcealUtils.OnDecryptingStateUpdateListener() {
            @Override
            public void onProgress(long total, int progress) {
            }

            @Override
            public void onDecrypted(String filePath) {
                decrypted[0] = true;
            }
        }, encrypted, "other-key").run();
        assertFalse(decrypted[0]);
        // A failed decryption must neither call onDecrypted nor leave a partial file at the target
        // path.
        assertFalse(new File(tmp).exists());
    }
}
