/*
 * Stand-in for the fransfer library's Uploader. An Uploader subclass uploads a record; the Builder
 * makes an UploadTask (or starts one) that sends one file as a multipart form part, in the
 * background, through the given transfer tool, or without one through OkHttp 3, with progress and
 * the server's answer going to the callback.
 */
package com.network.fransfer.upload;

import com.network.fransfer.base.KeyValuePair;
import com.network.fransfer.base.OnUpdateChangeListener;
import com.network.fransfer.upload.impl.IUploadCall;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public abstract class Uploader<T> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "fransfer-upload");
        t.setDaemon(true);
        return t;
    });

    public abstract void upLoad(T record, ProgressListener listener) throws Exception;

    public interface ProgressListener {
        void onProgress(long total, long current);
    }

    public static class UploadTask<T> {
        private final int taskId;
        private final String url;
        private final String filePath;
        private final String name;
        private final IUploadCall tool;
        private final OnUpdateChangeListener callback;

        UploadTask(int taskId, String url, String filePath, String name, IUploadCall tool, OnUpdateChangeListener callback) {
            this.taskId = taskId;
            this.url = url;
            this.filePath = filePath;
            this.name = name;
            this.tool = tool;
            this.callback = callback;
        }

        public int getTaskId() {
            return taskId;
        }

        public void start() {
            EXECUTOR.execute(() -> tool.upload(url, filePath, name, new ArrayList<KeyValuePair>(), callback));
        }

        public void cancel() {
            tool.cancel();
        }
    }

    public static class Builder {
        private final int taskId = NEXT_ID.getAndIncrement();
        private String url;
        private String filePath;
        private String name;
        private IUploadCall tool;
        private OnUpdateChangeListener callback;

        public int getTaskId() {
            return taskId;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder file(String filePath, String name) {
            this.filePath = filePath;
            this.name = name;
            return this;
        }

        public Builder transferTools(IUploadCall tool) {
            this.tool = tool;
            return this;
        }

        public Builder callback(OnUpdateChangeListener callback) {
            this.callback = callback;
            return this;
        }

        public <T> UploadTask<T> build() {
            return new UploadTask<T>(taskId, url, filePath, name, tool != null ? tool : new OkHttpUploadCall(), callback);
        }

        public int start() {
            build().start();
            return taskId;
        }
    }

    private static final class OkHttpUploadCall implements IUploadCall {
        private static final OkHttpClient CLIENT = new OkHttpClient();
        private volatile Call call;
        private volatile boolean cancelled;

        @Override
        public void upload(String url, final String filePath, String name, List<KeyValuePair> headers, final OnUpdateChangeListener listener) {
            final File file = new File(filePath);
            RequestBody fileBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return MediaType.parse("application/octet-stream");
                }

                @Override
                public long contentLength() {
                    return file.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    long total = contentLength();
                    long sent = 0;
                    Buffer buffer = new Buffer();
                    try (Source source = Okio.source(file)) {
                        long n;
                        while ((n = source.read(buffer, 8192)) != -1) {
                            sink.write(buffer, n);
                            sent += n;
                            if (listener != null) listener.onProgress(total, sent);
                        }
                    }
                }
            };
            Request.Builder rb = new Request.Builder().url(url).post(new MultipartBody.Builder()
                    .setType(MultipartBody.FORM).addFormDataPart(name, file.getName(), fileBody).build());
            for (KeyValuePair h : headers) rb.addHeader(h.key, h.value);
            try {
                if (!file.isFile()) throw new IOException("No file to upload: " + filePath);
                call = CLIENT.newCall(rb.build());
                if (cancelled) return;
                try (Response response = call.execute()) {
                    String body = response.body() != null ? response.body().string() : null;
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + url);
                    if (listener != null) listener.onComplete(url, filePath, body);
                }
            } catch (IOException e) {
                if (!cancelled && listener != null) listener.onError(e);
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
