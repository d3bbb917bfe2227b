/*
 * Carries one page's index, its ScanInfo and its JPEG bytes from a ScanInfoFormatCall to the PDF
 * writer.
 */
package com.cybezo.cv.work;

import com.cybezo.cv.model.ScanInfo;

class GeneratePdfWorkerPool$ScanInfoWrap {
   ScanInfo scanInfo;
   int pageIndex;
   byte[] jpegBytes;

   public GeneratePdfWorkerPool$ScanInfoWrap(int pageIndex, ScanInfo scanInfo, byte[] jpegBytes) {
      this.pageIndex = pageIndex;
      this.scanInfo = scanInfo;
      this.jpegBytes = jpegBytes;
   }
}
