package com.cybezo.cv;

import android.support.v4.app.FragmentManager;

import com.cybezo.cv.fragment.CameraScanFragment;
import com.cybezo.cv.model.ScanInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * The pages of a scan and its mode (auto: a page is taken as soon as it is found; manual: on a
 * tap); observers hear "auto_scan_changed" when the mode changes.
 */
public class ScanDataManager extends Observable {
    private final List<ScanInfo> pages = new ArrayList<>();
    private boolean autoScan;
    private FragmentManager fragmentManager;
    private int containerId;

    public ScanDataManager(boolean autoScan) {
        this.autoScan = autoScan;
    }

    public void attach(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /** Shows the camera page in the container, once. */
    public void start() {
        if (fragmentManager.findFragmentById(containerId) == null) {
            fragmentManager.beginTransaction().add(containerId, new CameraScanFragment()).commitNow();
        }
    }

    public boolean isAutoScan() {
        return autoScan;
    }

    public void setAutoScan(boolean autoScan) {
        this.autoScan = autoScan;
        setChanged();
        notifyObservers("auto_scan_changed");
    }

    public int getPageCount() {
        return pages.size();
    }

    public List<ScanInfo> getPages() {
        return pages;
    }

    /** False when the scan has as many pages as it may. */
    public boolean addPage(ScanInfo page) {
        if (pages.size() >= DocumentScan.getMaxPageCount()) {
            return false;
        }
        pages.add(page);
        return true;
    }
}
