/*
 * Sends one file as a multipart form part through BaseHttpCall's post, reading it in chunks of up
 * to 8192 bytes and reporting progress after each chunk. cancel only sets a flag: the next chunk
 * of writeTo then throws an IOException, and the resulting error is not reported.
 */
package com.cybezo.network.helper.transfer;

import com.cybezo.network.Header;
import com.cybezo.network.base.BaseHttpCall;
import com.network.fransfer.base.KeyValuePair;
import com.network.fransfer.base.OnUpdateChangeListener;
import com.network.fransfer.upload.impl.IUploadCall;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads one file as the form part "name" of a multipart POST through the app's HTTP client
 * (so with its session headers), reporting the bytes sent and the server's answer.
 */
public class UploadFileTools extends BaseHttpCall implements IUploadCall {
    /**
     * volatile so a cancel from another thread is seen by the writing thread; the flag is never
     * reset, so after cancel every later upload of this instance ends without a listener call.
     */
    private volatile boolean cancelled;

    @Override
    public void upload(String url, String filePath, String name, List<KeyValuePair> headers, final OnUpdateChangeListener listener) {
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
                long sent = 0;
                Buffer buffer = new Buffer();
                try (Source source = Okio.source(file)) {
                    // The cancel check comes after a read but before the write, so a cancel stops
                    // the body before the next chunk is sent.
                    for (long n; (n = source.read(buffer, 8192)) != -1; ) {
                        if (cancelled) {
                            throw new IOException("Upload cancelled");
                        }
                        sink.write(buffer, n);
                        sent += n;
                        // Total is read from the file each time; a 20000-byte file reports 8192,
                        // 16384, then 20000.
                        listener.onProgress(file.length(), sent);
                    }
                }
            }
        };
        Header[] extra = new Header[headers.size()];
        for (int i = 0; i < extra.length; i++) {
            extra[i] = new Header(headers.get(i).key, headers.get(i).value);
        }
        try {
            // Checked inside the try, so a missing file reaches onError like any other failure.
            if (!file.isFile()) {
                throw new IOException("No file to upload: " + filePath);
            }
            ResponseBody body = post(url, new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(name, file.getName(), fileBody).build(), extra);
            listener.onComplete(url, filePath, body.string());
        } catch (Exception e) {
            // After cancel, errors are swallowed, so a cancelled upload calls neither onComplete
            // nor onError.
            if (!cancelled) {
                listener.onError(e);
            }
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
