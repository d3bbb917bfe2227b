// Stand-in for the HP mobile print SDK (a device SDK not to be had here): it takes the print job
// and hands it to Android's PrintManager, with only the members the app calls.
package com.hp.mss.hpprint.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v4.print.PrintHelper;

import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PDFPrintItem;
import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Starts printing a job through the system's print framework. */
public class PrintUtil {

    /** Prints each item of the job: pictures through PrintHelper, PDFs as a print document. */
    public static void a(Activity activity, PrintJobData data) {
        String jobName = String.valueOf(activity.getTitle());
        for (PrintItem item : data.items) {
            if (item instanceof ImagePrintItem) {
                PrintHelper helper = new PrintHelper(activity);
                helper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                helper.printBitmap(jobName, ((ImagePrintItem) item).asset.bitmap);
            } else if (item instanceof PDFPrintItem) {
                PrintManager manager = (PrintManager) activity.getSystemService(Context.PRINT_SERVICE);
                manager.print(jobName, new PdfDocumentAdapter(activity, (PDFPrintItem) item, jobName), null);
            }
        }
    }

    /** Hands the PDF's bytes, read from its content URI, to the print framework as they are. */
    static class PdfDocumentAdapter extends PrintDocumentAdapter {
        private final Activity activity;
        private final PDFPrintItem item;
        private final String name;

        PdfDocumentAdapter(Activity activity, PDFPrintItem item, String name) {
            this.activity = activity;
            this.item = item;
            this.name = name;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle extras) {
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            callback.onLayoutFinished(new PrintDocumentInfo.Builder(name)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {
            try (InputStream in = activity.getContentResolver().openInputStream(item.asset.uri);
                 OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0 && !cancellationSignal.isCanceled()) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                callback.onWriteFailed(e.getMessage());
                return;
            }
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }
        }
    }
}
