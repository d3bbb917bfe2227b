package com.cybezo.preview.processor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.cybezo.utils.SystemHelper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * Saves a picture file into the device's photo album (MediaStore) in the background; the outcome
 * (true when saved) is shown by PreviewEventProcessor$2$1.
 */
class PreviewEventProcessor$2 extends BaseProcessable<Boolean> {
    final PreviewEventProcessor processor;
    private final String path;
    private final String mime;

    PreviewEventProcessor$2(PreviewEventProcessor processor, String path, String mime) {
        this.processor = processor;
        this.path = path;
        this.mime = mime;
    }

    @Override
    protected Boolean process(ProcessParam param) throws Exception {
        ContentResolver resolver = processor.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, SystemHelper.getFileName(path));
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            resolver.delete(uri, null, null);
            throw e;
        }
        return true;
    }

    @Override
    protected void onSuccess(ProcessParam param, Boolean result) {
        processor.runOnUiThread(new PreviewEventProcessor$2$1(this, result));
    }

    @Override
    protected void onFailure(Exception e) {
        processor.runOnUiThread(new PreviewEventProcessor$2$1(this, Boolean.FALSE));
    }
}
