/*
 * Prepares files for printing and hands them to the HP print library. Pictures are copied into an
 * app cache folder and printed as bitmaps. PDFs are rewritten without their password on a
 * background task and then printed through a content URI. printFile shows a progress dialog, keeps
 * the dialog's ProgressHolder and the running task in fields, and starts the task. The task
 * reports page progress through updateProgress, and its success or failure callbacks dismiss or
 * replace the dialog tagged by dialogTag on the UI thread.
 */
package com.cybezo.preview.processor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.dialog.ProgressHolder;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;
import com.hp.mss.hpprint.model.ImagePrintItem;
import com.hp.mss.hpprint.model.PDFPrintItem;
import com.hp.mss.hpprint.model.PrintItem;
import com.hp.mss.hpprint.model.PrintJobData;
import com.hp.mss.hpprint.model.asset.ImageAsset;
import com.hp.mss.hpprint.model.asset.PDFAsset;
import com.hp.mss.hpprint.util.PrintUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class PrinterEventPresenter extends BaseEventPresenter {
    /**
     * Shared tag for the loading and fault dialogs, so onResult and onFailure can dismiss
     * whichever one is showing.
     */
    private final String dialogTag = "print_dialog";

    public PrinterEventPresenter(BasePageInterface pageInterface) {
        super(pageInterface);
    }

    /**
     * Builds a path for name inside a "print" subfolder of the cache directory, creating that
     * folder if absent; the file at the returned path is not created here, callers write to it.
     */
    private String makePrintPath(String name) {
        File file = new File(String.format("%s/%s", getContext().getCacheDir(), "print"));
        if (!file.exists()) {
            file.mkdir();
        }
        return String.format("%s/%s/%s", getContext().getCacheDir(), "print", name);
    }

    /**
     * The running password-removal task, kept so the dialog's cancel button can stop it.
     */
    PrinterEventPresenter.RemoveDecoderPasswordTask task;
    /**
     * Progress view in the current dialog; it is set to null when the user cancels, which turns
     * updateProgress into a no-op.
     */
    ProgressHolder progressHolder;

    private void updateProgress(int key, int total) {
        if (progressHolder != null) {
            // Page count turned into a whole percentage, e.g. page 3 of 12 gives 3 * 100 / 12 =
            // 25; multiplying before dividing keeps integer division from rounding to 0.
            int progress = key * 100 / total;
            // Only rises are posted, so pages that don't move the percentage are skipped: with 300
            // pages, pages 1 and 2 both give 0 and page 3 gives 1.
            if (progress > progressHolder.getProgress()) {
                final int finalProgress = progress;
                // Captured in a final local so the posted Runnable updates this dialog's holder
                // even if the field is cleared or replaced before it runs.
                final ProgressHolder holder = progressHolder;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.setProgress(finalProgress);
                        holder.setProgressVisible(true);
                    }
                });
            }
        }
    }

    public static void printImage(Activity activity, String file_path) {
        Bitmap bitmap = BitmapFactory.decodeFile(file_path);
        // The bitmap's pixel width and height are passed as the asset size, with inches as the
        // unit.
        ImageAsset imageAsset = new ImageAsset(activity, bitmap, ImageAsset.MeasurementUnits.INCHES, bitmap.getWidth(), bitmap.getHeight());
        ImagePrintItem printItem = new ImagePrintItem(PrintItem.ScaleType.CENTER, imageAsset);
        PrintUtil.a(activity,
                new PrintJobData(activity, printItem));
    }

    public static void printPdf(Activity activity, String url) {
        try {
            File file = new File(url);
            // The app's FileProvider, with authority package name plus ".fileProvider", exposes
            // the private cache file to the print framework; any failure here, such as a path
            // outside the provider's roots, is only printed.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
            PDFAsset pdfAsset = new PDFAsset(uri, false);
            PDFPrintItem printItem = new PDFPrintItem(PrintItem.ScaleType.CENTER, pdfAsset);
            // Creating a print job with the new PDF item
            PrintJobData printJobData = new PrintJobData(activity, printItem);
            printJobData.b(printItem);
            PrintUtil.a(activity, printJobData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a non-empty path to an existing file starts anything; the dialog can't be dismissed by
     * touch or back, so its cancel button is the only way out.
     */
    public void printFile(String title, String password, final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        final Resources resources = getContext().getResources();
        boolean isDecoderPdf = SystemHelper.fileExists(filePath);
        if (isDecoderPdf) {
            // The new ProgressHolder is stored in the field inside the builder chain, before the
            // task starts, so updateProgress finds it from the first page.
            DialogBuilder.builder().setNegativeText(getString(R.string.cancel)).
                    setMessage(resources.getString(R.string.loading_printable_file)).
                    setCancelable(false).setCanceledOnTouchOutside(false).setContent(progressHolder = new ProgressHolder(getContext())).build().show(getPageInterface().getSupportFragmentManager(), dialogTag).setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling the task and clearing progressHolder stops further progress
                    // updates and lets the task drop its result.
                    if (task != null) {
                        task.cancel();
                    }
                    if (progressHolder != null) {
                        progressHolder = null;
                    }
                }
            });
            // The output file is named by title, so repeated prints of the same title reuse one
            // path; the task deletes any old file there first.
            task = new RemoveDecoderPasswordTask(filePath, makePrintPath(title), password);
            TaskBuilder.getInstance().execute(task);
        }
    }

    public void saveToPrintCache(String name, String sourcePath) {
        try {
            String print_path = makePrintPath(name);
            // The success event is logged after the copy, but a later printing exception also logs
            // the fail event.
            SystemHelper.copyFile(sourcePath, print_path);
            AnalysisManager.onEvent(getContext(), EventType.Print_transfer_success);
            // The copied picture is printed as an image.
            printImage(getPageInterface().getBaseActivity(), print_path);
        } catch (Exception e) {
            AnalysisManager.onEvent(getContext(), EventType.Print_transfer_fail);
            e.printStackTrace();
        }
    }

    /**
     * Background job that opens sourcePath with password and writes an unprotected copy to
     * outputPath. document and outputStream are fields so cancel, called from the dialog, can
     * close them while process is still writing, which makes the copy loop throw and stop.
     */
    class RemoveDecoderPasswordTask extends BaseProcessable {
        private String sourcePath;
        private String outputPath;
        private String password;
        Document document;
        FileOutputStream outputStream;
        final PrinterEventPresenter presenter = PrinterEventPresenter.this;

        public RemoveDecoderPasswordTask(final String sourcePath, final String outputPath, String password) {
            this.sourcePath = sourcePath;
            this.outputPath = outputPath;
            this.password = password;
        }

        @Override
        protected Object process(ProcessParam processParam) throws DocumentException, IOException {
            return removePassword(processParam);
        }

        @Override
        public void cancel() {
            super.cancel();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (document != null) {
                try {
                    document.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (SystemHelper.fileExists(outputPath)) {
                SystemHelper.deleteFile(outputPath);
            }

        }

        @Override
        protected void onFailure(Exception e) {
            AnalysisManager.onEvent(presenter.getContext(), EventType.Print_transfer_fail);
            presenter.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int oldProgress = 0;
                    if (progressHolder != null) {
                        oldProgress = progressHolder.getProgress();
                    }
                    DialogBuilder.dismissDialog(presenter.getPageInterface().getSupportFragmentManager(), dialogTag);
                    progressHolder = new ProgressHolder(presenter.getContext());
                    final Resources resources = presenter.getContext().getResources();
                    DialogBuilder.builder().setNegativeText(presenter.getString(R.string.cancel)).
                            setMessage(resources.getString(R.string.loading_printable_file_fault)).
                            setCancelable(false).setCanceledOnTouchOutside(false).setContent(progressHolder).build().show(presenter.getPageInterface().getSupportFragmentManager(), dialogTag);
                    progressHolder.setProgressVisible(false);
                    progressHolder.setProgress(oldProgress);
                }
            });
        }

        @Override
        protected void onSuccess(ProcessParam processParam, Object o) {
            onResult(processParam, (String) o);
        }

        protected void onResult(ProcessParam processParam, final String result) {
            // removePassword returns null after a cancel, so a cancelled run throws here instead
            // of reaching the print step.
            if (result == null) {
                throw new NullPointerException("result");
            }
            presenter.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogBuilder.dismissDialog(presenter.getPageInterface().getSupportFragmentManager(), dialogTag);
                    // isCanceled is checked again so a result that finishes just as the user
                    // cancels is not printed.
                    if (!isCanceled() && SystemHelper.isFileValid(result)) {
                        AnalysisManager.onEvent(presenter.getContext(), EventType.Print_transfer_success);
                        printPdf(presenter.getPageInterface().getBaseActivity(), result);
                    }
                }
            });
        }

        // Copies every page of the protected PDF into a new file written without the password.
        protected String removePassword(ProcessParam processParam) throws DocumentException, IOException {
            PdfReader reader = null;
            try {
                // Removes output left by an earlier print with the same title before writing.
                if (SystemHelper.fileExists(outputPath)) {
                    SystemHelper.deleteFile(outputPath);
                }
                reader = new PdfReader(sourcePath, password.getBytes());
                int n = reader.getNumberOfPages();
                int i = 0;
                // PdfReader pages are 1-based; the pre-increment sets i to 1 so the document opens
                // with the first page's size and the loop starts at page 1.
                document = new Document(reader.getPageSize(++i));
                outputStream = new FileOutputStream(outputPath);
                PdfWriter writer = PdfWriter.getInstance(document, outputStream);
                document.open();
                PdfContentByte cb = writer.getDirectContent();
                while (i <= n) {
                    // Setting the size before newPage gives each output page its source page's
                    // size, so mixed portrait and landscape pages keep their own dimensions.
                    document.setPageSize(reader.getPageSize(i));
                    document.newPage();
                    PdfImportedPage page = writer.getImportedPage(reader, i);
                    // The imported page is drawn at the origin without scaling, so content lands
                    // exactly as in the source.
                    cb.addTemplate(page, 0, 0);
                    // Reported after each page, so the last page gives 100.
                    updateProgress(i, n);
                    i++;
                }
                outputStream.flush();
                return outputPath;
            } catch (Exception e) {
                // Errors go on to onFailure only when not cancelled; after a cancel the closed
                // stream's error is expected and ends the task quietly.
                if (!isCanceled()) {
                    throw e;
                }
                return null;
            } finally {
                // The document is closed before the stream because closing it writes the rest of
                // the PDF through that stream.
                if (document != null) {
                    try {
                        document.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    reader.close();
                }
            }
        }
    }
}
