// Stand-in for the HP mobile print SDK (a device SDK not to be had here): it takes the print job
// and hands it to Android's PrintManager, with only the members the app calls.
package com.hp.mss.hpprint.model;

/** One thing to print: a picture or a PDF, with how it sits on the page. */
public abstract class PrintItem {
    public enum ScaleType { CENTER }

    public final ScaleType scaleType;

    protected PrintItem(ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
