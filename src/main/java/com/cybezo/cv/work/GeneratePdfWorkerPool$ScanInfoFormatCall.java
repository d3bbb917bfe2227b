/*
 * Turns one ScanInfo into JPEG bytes on a pool thread: it reads the image file, applies
 * OpenCvUtils.perspectiveTransform with the scan's data, then encodes the result as JPEG. call()
 * delegates to generatePage, so the executor's Future yields a ScanInfoWrap tagged with this
 * page's index.
 */
package com.cybezo.cv.work;

import com.cybezo.cv.model.ScanInfo;
import com.cybezo.cv.tools.Debug;
import com.cybezo.opencv.OpenCvUtils;

import java.util.concurrent.Callable;

import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * 1、读取图片
 * 2、透视变换
 */
public class GeneratePdfWorkerPool$ScanInfoFormatCall implements Callable {

    private Debug debug = new Debug(GeneratePdfWorkerPool$ScanInfoFormatCall.class.getSimpleName());
    private ScanInfo scanInfo;
    private int pageIndex;

    public GeneratePdfWorkerPool$ScanInfoFormatCall(ScanInfo scanInfo, int pageIndex) {
        this.scanInfo = scanInfo;
        this.pageIndex = pageIndex;
    }

    /**
     * Imgcodecs.imread returns an empty Mat rather than null when the file cannot be read.
     */
    private Mat readImage(String imagePath) {
        return Imgcodecs.imread(imagePath);
    }

    public GeneratePdfWorkerPool$ScanInfoWrap generatePage() {
        this.debug.log(new Object[]{"我开始生成第" + this.pageIndex + "页的pdf"});
        Mat imgMat = null;
        Mat mat = null;
        try {
            // 读取图片
            this.debug.start(String.format("第%d页读取图片", new Object[]{Integer.valueOf(this.pageIndex)}));
            imgMat = readImage(this.scanInfo.getPath());
            this.debug.end(String.format("第%d页读取图片", new Object[]{Integer.valueOf(this.pageIndex)}));
            // 透视变换调整
            this.debug.start(String.format("第%d页透视转换", new Object[]{Integer.valueOf(this.pageIndex)}));
            mat = OpenCvUtils.perspectiveTransform(imgMat, this.scanInfo, this.debug);
            this.debug.end(String.format("第%d页透视转换", new Object[]{Integer.valueOf(this.pageIndex)}));
            // 将mat转换成byte
            this.debug.start(String.format("第%d页mat2byte", new Object[]{Integer.valueOf(this.pageIndex)}));
            MatOfByte matOfByte = new MatOfByte();
            Imgcodecs.imencode(".jpg", mat, matOfByte);
            // toArray copies the encoded bytes into a Java array, so they stay valid after both
            // mats are released below.
            byte[] content = matOfByte.toArray();
            this.debug.end(String.format("第%d页mat2byte", new Object[]{Integer.valueOf(this.pageIndex)}));
            return new GeneratePdfWorkerPool$ScanInfoWrap(this.pageIndex, this.scanInfo, content);
        } finally {
            if (imgMat != null) {
                imgMat.release();
            }
            if (mat != null) {
                mat.release();
            }
        }
    }

    @Override
    public Object call() {
        return this.generatePage();
    }
}
