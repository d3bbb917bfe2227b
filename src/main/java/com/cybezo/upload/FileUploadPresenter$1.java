package com.cybezo.upload;

import com.cybezo.baseutils.SystemPermissionHelper$RequestResultListener;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.security.lock.LockManager;

final class FileUploadPresenter$1 implements SystemPermissionHelper$RequestResultListener {
    final BasePageInterface bpi;

    FileUploadPresenter$1(BasePageInterface basePageInterface) {
        this.bpi = basePageInterface;
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            // Tells LockManager to skip locking for this activity class before it leaves for the
            // third-party app; the result returns as 41002.
            LockManager.getInstance().ignoreLockFor(bpi.getBaseActivity().getClass());
            ThirdPartyRedirect.redirect(bpi, 41002);
        }
    }
}
