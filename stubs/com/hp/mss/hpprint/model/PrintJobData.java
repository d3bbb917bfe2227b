// Stand-in for the HP mobile print SDK (a device SDK not to be had here): it takes the print job
// and hands it to Android's PrintManager, with only the members the app calls.
package com.hp.mss.hpprint.model;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** A print job: the items to print, the first given at creation. */
public class PrintJobData {
    public final Activity activity;
    public final List<PrintItem> items = new ArrayList<>();

    public PrintJobData(Activity activity, PrintItem item) {
        this.activity = activity;
        items.add(item);
    }

    /** Adds an item to the job (once: an item already held is not added again). */
    public void b(PrintItem item) {
        if (!items.contains(item)) {
            items.add(item);
        }
    }
}
