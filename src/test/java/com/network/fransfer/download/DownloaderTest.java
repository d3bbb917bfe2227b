package com.network.fransfer.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.network.fransfer.base.StateChangeListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Downloads from a small server on 127.0.0.1 (until the app's server stand-in and DownloadFileTool
 * are in the build).
 */
public class DownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private final byte[] data = new byte[50000];

    @Before
    public void startServer() throws Exception {
        new Random(3).nextBytes(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", ex -> {
            ex.sendResponseHeaders(200, data.length);
            ex.getResponseBody().write(data);
            ex.close();
        });
        server.createContext("/missing", ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static class Listener implements StateChangeListener {
        final CountDownLatch ended = new CountDownLatch(1);
        final AtomicLong lastProgress = new AtomicLong(-1);
        final AtomicReference<Object> outcome = new AtomicReference<>();

        @Override
        public void onProgress(int taskId, long total, long current) {
            assertEquals(50000, total);
            lastProgress.set(current);
        }

        @Override
        public void onSuccess(int taskId, String savePath) {
            outcome.set(savePath);
            ended.countDown();
        }

        @Override
        public void onFailure(int taskId, Exception e) {
            outcome.set(e);
            ended.countDown();
        }
    }

    @Test
    public void aFileDownloadsWithProgressIntoPlace() throws Exception {
        Listener listener = new Listener();
        new Downloader.Builder().url(url("/file")).saveTo(folder.getRoot().getPath(), "a.bin").listener(listener).start();
        assertTrue(listener.ended.await(10, TimeUnit.SECONDS));
        File saved = new File(folder.getRoot(), "a.bin");
        assertEquals(saved.getPath(), listener.outcome.get());
        assertEquals(50000, listener.lastProgress.get());
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        assertEquals(1, folder.getRoot().list().length);
        assertFalse(Downloader.isDownloading(url("/file")));
    }

    @Test
    public void aFailedDownloadLeavesNoFile() throws Exception {
        Listener listener = new Listener();
        new Downloader.Builder().url(url("/missing")).saveTo(folder.getRoot().getPath(), "b.bin").listener(listener).start();
        assertTrue(listener.ended.await(10, TimeUnit.SECONDS));
        assertTrue(listener.outcome.get() instanceof Exception);
        assertEquals(0, folder.getRoot().list().length);
    }
}
