package com.cybezo.cv;

/**
 * What the scanner asks of the page hosting it.
 */
public interface ScanDataInterface {
    ScanDataManager getScanDataManager();

    void showCameraError(Exception e);

    /** The PDF of the scanned pages is written at filePath. */
    void onScanFinished(String filePath);

    void showProgress(boolean isShow, String msg);

    void showToast(String msg);
}
