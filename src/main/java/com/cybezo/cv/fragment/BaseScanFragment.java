/*
 * Gives every scanner page access to its hosting activity and to the ScanDataManager that the
 * activity shares with all the pages.
 */
package com.cybezo.cv.fragment;

import com.cybezo.cv.ScanDataInterface;
import com.cybezo.cv.ScanDataManager;
import com.cybezo.framework.BaseFragment;

/**
 * A page of the scanner, hosted by a ScanDataInterface.
 */
public class BaseScanFragment extends BaseFragment {

    /**
     * The hosting activity is cast here, so it must implement ScanDataInterface or this throws
     * ClassCastException.
     */
    protected ScanDataInterface getScanDataInterface() {
        return (ScanDataInterface) getActivity();
    }

    protected ScanDataManager getScanDataManager() {
        return getScanDataInterface().getScanDataManager();
    }
}
