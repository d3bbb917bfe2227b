// Stand-in for the HP mobile print SDK (a device SDK not to be had here): it takes the print job
// and hands it to Android's PrintManager, with only the members the app calls.
package com.hp.mss.hpprint.model.asset;

import android.content.Context;
import android.graphics.Bitmap;

/** A picture with its printed size. */
public class ImageAsset {
    public enum MeasurementUnits { INCHES }

    public final Bitmap bitmap;
    public final MeasurementUnits units;
    public final float width;
    public final float height;

    public ImageAsset(Context context, Bitmap bitmap, MeasurementUnits units, float width, float height) {
        this.bitmap = bitmap;
        this.units = units;
        this.width = width;
        this.height = height;
    }
}
