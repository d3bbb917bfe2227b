package com.network.fransfer.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.network.fransfer.base.OnUpdateChangeListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Uploads to a small server on 127.0.0.1 (until the app's server stand-in is in the build).
 */
public class UploaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFileUploadsAsAFormPartWithProgress() throws Exception {
        File file = folder.newFile("photo.jpg");
        byte[] data = new byte[30000];
        Arrays.fill(data, (byte) 'x');
        Files.write(file.toPath(), data);
        AtomicReference<String> received = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> {
            received.set(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] answer = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        try {
            CountDownLatch ended = new CountDownLatch(1);
            AtomicLong progress = new AtomicLong();
            AtomicReference<String> result = new AtomicReference<>();
            new Uploader.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/upload")
                    .file(file.getPath(), "profile_pic").callback(new OnUpdateChangeListener() {
                        @Override
                        public void onProgress(long total, long current) {
                            assertEquals(30000, total);
                            progress.set(current);
                        }

                        @Override
                        public void onComplete(String url, String filePath, String answer) {
                            result.set(answer);
                            ended.countDown();
                        }

                        @Override
                        public void onError(Exception e) {
                            result.set(e.toString());
                            ended.countDown();
                        }
                    }).start();
            assertTrue(ended.await(10, TimeUnit.SECONDS));
            assertEquals("{\"success\":true}", result.get());
            assertEquals(30000, progress.get());
            String body = received.get();
            assertTrue(body.contains("name=\"profile_pic\"; filename=\"photo.jpg\""));
            assertTrue(body.contains(new String(data, StandardCharsets.ISO_8859_1)));
        } finally {
            server.stop(0);
        }
    }
}
