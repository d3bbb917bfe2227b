package com.cybezo.preview.exportfile;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.cybezo.decoder.utils.FileTypeCheck;
import com.cybezo.xmut.R;

import java.io.File;

/**
 * Opens the saved file in an external viewer. On API 24 and up it uses a FileProvider URI with the
 * authority "<package>.fileProvider", and below that a file URI.
 */
class FileDownloadActivity$12 implements Runnable {
    final FileDownloadActivity activity;
    final String filePath;

    FileDownloadActivity$12(FileDownloadActivity activity, String str) {
        this.activity = activity;
        this.filePath = str;
    }

    @Override
    public void run() {
        Uri uri;
        this.activity.dismissDialogs();
        String type = FileTypeCheck.getMimeType(this.filePath);
        File file = new File(this.filePath);
        Intent intent = new Intent("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setDataAndType(uri, type);
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            intent.setDataAndType(uri, "*/*");
            try {
                this.activity.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(this.activity, R.string.no_app_to_open_file, Toast.LENGTH_LONG).show();
            }
        }
        this.activity.finishDownloadUi();
    }
}
