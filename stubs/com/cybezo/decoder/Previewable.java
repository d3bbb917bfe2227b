package com.cybezo.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.decoder.utils.FileTypeCheck;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the document renderer engine (not in this tree): shows a file plainly. Text files
 * as text, images as a bitmap; anything else, and a file only reachable by URL, as a line naming
 * the file and its size.
 */
public class Previewable {
    private final PreviewParams params;
    private final View view;

    /**
     * content is the file's plain bytes, or null when the file is only a URL; its name gives its type.
     */
    public Previewable(Context context, PreviewParams params, String name, InputStream content) throws IOException {
        this.params = params;
        byte[] bytes = content != null ? readAll(content) : null;
        String type = FileTypeCheck.getMimeType(name);
        Bitmap bitmap = bytes != null && type.startsWith("image/") ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        if (bitmap != null) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(bitmap);
            view = image;
        } else {
            TextView text = new TextView(context);
            if (bytes != null && type.startsWith("text/")) {
                text.setText(new String(bytes, StandardCharsets.UTF_8));
            } else {
                text.setText(name + (bytes != null ? " (" + bytes.length + " bytes)" : " " + params.getPath()));
            }
            view = text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public PreviewParams getPreviewParams() {
        return params;
    }

    public View getView() {
        return view;
    }
}
