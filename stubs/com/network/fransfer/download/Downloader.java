/*
 * Stand-in for the fransfer library's Downloader: starts downloads on background threads, keeps the
 * running ones by task id and URL, cancels them and reports their state to a StateChangeListener.
 * The work is done by the Builder's file tool; without one, an OkHttp 3 download into a temp file
 * that is moved into place when complete.
 */
package com.network.fransfer.download;

import com.network.fransfer.base.KeyValuePair;
import com.network.fransfer.base.OnUpdateChangeListener;
import com.network.fransfer.base.StateChangeListener;
import com.network.fransfer.download.impl.IDownloadCall;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Downloader {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "fransfer-download");
        t.setDaemon(true);
        return t;
    });

    public static DownloadRequest getRequest(String url) {
        for (DownloadRequest request : RUNNING.values()) {
            if (request.url.equals(url)) return request;
        }
        return null;
    }

    public static boolean isDownloading(String url) {
        return getRequest(url) != null;
    }

    public static void cancel(int taskId) {
        cancel(RUNNING.get(taskId));
    }

    public static void cancel(String url) {
        cancel(getRequest(url));
    }

    private static void cancel(DownloadRequest request) {
        if (request != null) {
            request.cancelled = true;
            request.tool.cancel();
        }
    }

    static void run(final DownloadRequest request, final StateChangeListener listener) {
        final int id = request.id;
        final boolean[] ended = {false};
        try {
            if (listener != null) listener.onStarted(id);
            request.tool.download(request.url, request.savePath, new ArrayList<KeyValuePair>(), new OnUpdateChangeListener() {
                @Override
                public void onProgress(long total, long current) {
                    if (listener != null && !request.cancelled) listener.onProgress(id, total, current);
                }

                @Override
                public void onComplete(String url, String filePath, String result) {
                    if (ended[0] || request.cancelled) return;
                    ended[0] = true;
                    if (listener != null) listener.onSuccess(id, filePath);
                }

                @Override
                public void onError(Exception e) {
                    if (ended[0] || request.cancelled) return;
                    ended[0] = true;
                    if (listener != null) listener.onFailure(id, e);
                }
            });
        } catch (RuntimeException e) {
            if (!ended[0] && !request.cancelled) {
                ended[0] = true;
                if (listener != null) listener.onFailure(id, e);
            }
        } finally {
            RUNNING.remove(id);
        }
        if (!ended[0] && listener != null) {
            if (request.cancelled) {
                listener.onCancel(id);
            } else {
                listener.onFailure(id, new IOException("Download did not finish: " + request.url));
            }
        }
    }

    public static class Builder {
        private final int taskId = NEXT_ID.getAndIncrement();
        private String url;
        private String savePath;
        private StateChangeListener listener;
        private IDownloadCall tool;

        public int getTaskId() {
            return taskId;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder saveTo(String dir, String fileName) {
            this.savePath = new File(dir, fileName).getPath();
            return this;
        }

        public Builder listener(StateChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder fileTool(IDownloadCall tool) {
            this.tool = tool;
            return this;
        }

        /**
         * Starts the download in the background and returns its task id.
         */
        public int start() {
            final DownloadRequest request = new DownloadRequest(taskId, url, savePath, tool != null ? tool : new OkHttpDownloadCall());
            RUNNING.put(taskId, request);
            EXECUTOR.execute(() -> run(request, listener));
            return taskId;
        }
    }

    private static final class OkHttpDownloadCall implements IDownloadCall {
        private static final OkHttpClient CLIENT = new OkHttpClient();
        private volatile Call call;
        private volatile boolean cancelled;

        @Override
        public void download(String url, String filePath, java.util.List<KeyValuePair> headers, OnUpdateChangeListener listener) {
            File target = new File(filePath);
            File tmp = new File(filePath + ".download");
            Request.Builder rb = new Request.Builder().url(url);
            for (KeyValuePair h : headers) rb.addHeader(h.key, h.value);
            try {
                if (target.getParentFile() != null) target.getParentFile().mkdirs();
                call = CLIENT.newCall(rb.build());
                if (cancelled) return;
                try (Response response = call.execute()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
                    ResponseBody body = response.body();
                    long total = body.contentLength();
                    long loaded = 0;
                    byte[] buf = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = Files.newOutputStream(tmp.toPath())) {
                        int n;
                        while (!cancelled && (n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            loaded += n;
                            listener.onProgress(total, loaded);
                        }
                    }
                }
                if (cancelled) return;
                Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                listener.onComplete(url, filePath, null);
            } catch (IOException e) {
                if (!cancelled) listener.onError(e);
            } finally {
                tmp.delete();
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
            Call c = call;
            if (c != null) c.cancel();
        }
    }
}
