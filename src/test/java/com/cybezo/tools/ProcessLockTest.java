/*
 * Checks that ProcessLock keeps a second holder of the same lock file blocked until the first
 * holder releases it. The main thread holds the lock. A second thread acquires and releases it,
 * then counts down a latch, and the latch shows whether that thread has got in.
 */
package com.cybezo.tools;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProcessLockTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSecondHolderWaitsUntilTheFirstReleases() throws Exception {
        File file = new File(folder.getRoot(), "locks/sync.lock");
        ProcessLock first = ProcessLock.acquire(file);
        // The locks directory does not exist in the fresh temporary folder, so acquire must create
        // it as well as the file.
        assertTrue(file.exists());
        CountDownLatch acquired = new CountDownLatch(1);
        Thread other = new Thread(() -> {
            try {
                ProcessLock.acquire(file).release();
                acquired.countDown();
            } catch (Exception ignored) {
            }
        });
        other.start();
        // A false result from await after 200 ms means the second thread is still blocked inside
        // acquire.
        assertTrue("must wait while the lock is held", !acquired.await(200, TimeUnit.MILLISECONDS));
        first.release();
        assertTrue(acquired.await(5, TimeUnit.SECONDS));
    }
}
