// Stand-in for the HP mobile print SDK (a device SDK not to be had here): it takes the print job
// and hands it to Android's PrintManager, with only the members the app calls.
package com.hp.mss.hpprint.model;

import com.hp.mss.hpprint.model.asset.ImageAsset;

/** A picture to print. */
public class ImagePrintItem extends PrintItem {
    public final ImageAsset asset;

    public ImagePrintItem(ScaleType scaleType, ImageAsset asset) {
        super(scaleType);
        this.asset = asset;
    }
}
