package com.cybezo.upload;

import android.content.Intent;

import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.baseutils.SystemPermissionHelper$RequestResultListener;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BasePageInterface;

/**
 * Opens ScanUploadActivity only after permission is granted. A denied request does nothing.
 */
final class FileUploadPresenter$2 implements SystemPermissionHelper$RequestResultListener {
    final BasePageInterface bpi;
    final SpaceLocation location;

    FileUploadPresenter$2(BasePageInterface basePageInterface, SpaceLocation spaceLocation) {
        this.bpi = basePageInterface;
        this.location = spaceLocation;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            Intent intent = new Intent(bpi.getContext(), ScanUploadActivity.class);
            if (location != null) {
                intent.putExtra("spaceLocation", location);
            }
            // Launched with startActivity, not for a result, so the caller gets nothing back. The
            // location is passed under "spaceLocation" only when it is non-null.
            bpi.getContext().startActivity(intent);
            CybezoAnimationUtils.applyOpenTransition(bpi.getBaseActivity());
        }
    }
}
