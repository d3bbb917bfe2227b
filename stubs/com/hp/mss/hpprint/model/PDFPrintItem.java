// Stand-in for the HP mobile print SDK (a device SDK not to be had here): it takes the print job
// and hands it to Android's PrintManager, with only the members the app calls.
package com.hp.mss.hpprint.model;

import com.hp.mss.hpprint.model.asset.PDFAsset;

/** A PDF to print. */
public class PDFPrintItem extends PrintItem {
    public final PDFAsset asset;

    public PDFPrintItem(ScaleType scaleType, PDFAsset asset) {
        super(scaleType);
        this.asset = asset;
    }
}
