/*
 * Writes the finished pages into one PDF at outputPath by draining the list of page futures in
 * order. Each future is awaited, and its JPEG becomes an iText Image that is rotated, fitted to A4
 * and centred on a new page. After the document and writer are closed, the worker reports back to
 * the pool through notifyFinished.
 */
package com.cybezo.cv.work;

import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.Debug;
import com.cybezo.cv.tools.Utils;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * 写入pdf
 */
public class GeneratePdfWorkerPool$PdfWriteWorker extends Worker {

    private Debug debug = new Debug(GeneratePdfWorkerPool$PdfWriteWorker.class.getSimpleName());
    private List<Future<GeneratePdfWorkerPool$ScanInfoWrap>> futures;
    private GeneratePdfWorkerPool pool;
    private String outputPath;

    public GeneratePdfWorkerPool$PdfWriteWorker(GeneratePdfWorkerPool pool, List<Future<GeneratePdfWorkerPool$ScanInfoWrap>> futures, String outputPath) {
        this.pool = pool;
        this.outputPath = outputPath;
        this.futures = futures;
    }

    @Override
    public void work() {
        Document document = null;
        PdfWriter writer = null;
        try {
            document = new Document();
            Utils.prepareFile(this.outputPath);
            writer = PdfWriter.getInstance(document, new FileOutputStream(this.outputPath));
            document.open();
            Rectangle rectangle = PageSize.A4;
            // Always takes the head of the list and blocks on it, so pages land in submission
            // order even when later pages finish first. The list shrinks by one each round.
            while (!this.futures.isEmpty()) {
                Future<GeneratePdfWorkerPool$ScanInfoWrap> future = this.futures.get(0);
                try {
                    GeneratePdfWorkerPool$ScanInfoWrap scanInfoWrap = future.get();
                    int i = scanInfoWrap.pageIndex;
                    ScanInfo scanInfo = scanInfoWrap.scanInfo;
                    this.debug.start(String.format("第%d页生成Image", i));
                    // 生成iText的Image
                    Image headImage = Image.getInstance(scanInfoWrap.jpegBytes);
                    this.debug.end(String.format("第%d页生成Image", i));
                    this.debug.start(String.format("第%d页写入pdf", i));
                    // 旋转图片，按页面尺寸缩放并居中
                    headImage.setAlignment(1);
                    headImage.setRotationDegrees(-scanInfo.getRotation().getValue());
                    // Fits the image inside A4 (595 x 842 points) while keeping its aspect ratio,
                    // then centres it: a 1000 x 500 image scales by 0.595 to 595 x 297.5 and sits
                    // at (0, 272.25).
                    headImage.scaleToFit(rectangle.getWidth(), rectangle.getHeight());
                    headImage.setAbsolutePosition((rectangle.getWidth() - headImage.getScaledWidth()) / 2, (rectangle.getHeight() - headImage.getScaledHeight()) / 2);
                    document.newPage();
                    document.add(headImage);
                    this.debug.end(String.format("第%d页写入pdf", i));
                } catch (InterruptedException | ExecutionException | IOException e) {
                    e.printStackTrace();
                }
                this.futures.remove(0);
            }
        } catch (DocumentException | FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (document != null) {
                document.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
        // Runs after the finally block, so the callback fires even when the file could not be
        // opened or written.
        pool.notifyFinished();
    }
}
