// Stand-in for the HP mobile print SDK (a device SDK not to be had here): it takes the print job
// and hands it to Android's PrintManager, with only the members the app calls.
package com.hp.mss.hpprint.model.asset;

import android.net.Uri;

/** A PDF file given by its content URI. */
public class PDFAsset {
    public final Uri uri;

    /** The flag the app passes (false) changes nothing here. */
    public PDFAsset(Uri uri, boolean flag) {
        this.uri = uri;
    }
}
