/*
 * Receives the generated PDF's path once the PDF writer finishes.
 */
package com.cybezo.cv.work;

public interface GeneratePdfWorkerPool$CallBack {
   void onComplete(String path);
}
