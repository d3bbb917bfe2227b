package com.cybezo.baseutils.update;

import com.cybezo.model.UpdateResponse;

/**
 * Told the result of a version check: status 0 with the newer version, 1 when there is none
 * (or the check failed).
 */
public interface CybezoUpdateListener {
    void onUpdateChecked(int statusCode, UpdateResponse updateResponse);
}
