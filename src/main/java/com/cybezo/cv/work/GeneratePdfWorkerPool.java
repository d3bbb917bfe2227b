/*
 * Builds a multi-page PDF from a list of scans. generate() submits one ScanInfoFormatCall per scan
 * to a fixed thread pool, collects the futures in scan order, and hands them to a single
 * PdfWriteWorker that writes each page as it becomes ready. The output path is fixed in the
 * constructor, and the writer calls notifyFinished to pass it to the callback. stop() halts the
 * writer and shuts down the executor, printing rather than throwing any exception from either
 * step.
 */
package com.cybezo.cv.work;

import android.content.Context;

import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.Debug;
import com.cybezo.cv.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 使用多线程生成pdf
 */

public class GeneratePdfWorkerPool {

    private Debug debug = new Debug(GeneratePdfWorkerPool.class.getSimpleName());
    private List<ScanInfo> scanInfos;
    private ExecutorService executor;
    private GeneratePdfWorkerPool$PdfWriteWorker pdfWriteWorker;
    private Context context;
    private String outputPath;
    private GeneratePdfWorkerPool$CallBack callBack;

    public GeneratePdfWorkerPool(Context context, List<ScanInfo> scanInfos, final int stringFormatRes) {
        this.context = context;
        this.scanInfos = scanInfos;
        // 指定生成pdf的路径
        outputPath = Utils.getFilePath(this.context, this.context.getString(stringFormatRes, new SimpleDateFormat("yyyyMMddHHmmssS", Locale.getDefault()).format(System.currentTimeMillis())));
        // 设置要用到的cpu核心数目
        int coreCount = Runtime.getRuntime().availableProcessors();
        debug.log("可用的cpu核心数量：", coreCount);
        // Clamps the thread count to between 4 and 8: 2 cores give 4 threads, 6 give 6, and 12
        // give 8.
        coreCount = Math.min(coreCount, 8);
        coreCount = Math.max(coreCount, 4);
        executor = Executors.newFixedThreadPool(coreCount);
    }

    public void stop() {
        try {
            pdfWriteWorker.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成pdf
     */
    public void generate(GeneratePdfWorkerPool$CallBack callBack) {
        this.callBack = callBack;
        List<Future<GeneratePdfWorkerPool$ScanInfoWrap>> futures = new ArrayList<>();
        for (int i = 0; i < scanInfos.size(); i++) {
            ScanInfo scanInfo = scanInfos.get(i);
            // The index i follows list order and travels with the page, so the writer's page order
            // matches scanInfos.
            futures.add(executor.submit(new GeneratePdfWorkerPool$ScanInfoFormatCall(scanInfo, i)));
        }
        // The writer is created only after every task is submitted, so it receives the complete
        // futures list.
        pdfWriteWorker = new GeneratePdfWorkerPool$PdfWriteWorker(this, futures, outputPath);
        pdfWriteWorker.start();
    }

    void notifyFinished() {
        if (this.callBack != null) {
            this.callBack.onComplete(this.outputPath);
        }
    }
}
