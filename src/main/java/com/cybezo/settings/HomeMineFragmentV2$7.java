package com.cybezo.settings;

import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.UploadItemHelper;

class HomeMineFragmentV2$7 implements Runnable {
    final HomeMineFragmentV2 fragment;

    HomeMineFragmentV2$7(HomeMineFragmentV2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Active uploads plus downloaded offline items. The badge shows a count above zero and
        // hides at zero.
        int i = UploadItemHelper.getActiveRecords().size() + OfflineHelper.getDownloadedItems().size();
        // Guards against a run before onCreateView has created the badge.
        if (this.fragment.badgeView != null) {
            if (i > 0) {
                this.fragment.badgeView.setText(String.valueOf(i));
                this.fragment.badgeView.show();
            } else {
                this.fragment.badgeView.hide();
            }
        }
    }
}
