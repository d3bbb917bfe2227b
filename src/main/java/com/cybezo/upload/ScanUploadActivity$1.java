package com.cybezo.upload;

import com.cybezo.cv.ResReplacement;
import com.cybezo.cv.ResType;
import com.cybezo.xmut.R;

/**
 * Maps the scan library's ResType keys to this app's string resources.
 */
class ScanUploadActivity$1 implements ResReplacement {
    final ScanUploadActivity activity;

    ScanUploadActivity$1(ScanUploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public int resolveStringRes(ResType type) {
        switch (type) {
            case string_cancel:
                return R.string.cancel;
            case string_identifying:
                return R.string.identifying;
            case string_scanning:
                return R.string.scanning;
            case string_max_page_tip:
                return R.string.max_page_tip;
            case string_crop:
                return R.string.crop;
            case string_optimize:
                return R.string.optimize;
            case string_restore:
                return R.string.restore;
            case string_rotate:
                return R.string.rotate;
            case string_delete:
                return R.string.delete;
            case string_complete:
                return R.string.complete;
            case string_edit_over:
                return R.string.edit_over;
            case string_generating:
                return R.string.generating;
            case string_pdf_name:
                return R.string.pdf_name;
            case string_auto_scan:
                return R.string.auto_scan;
            // The mode keys reuse the same strings as the mode toast shown in onPostCreate.
            case string_mode_auto:
                return R.string.current_mode_is_auto;
            case string_mode_manual:
                return R.string.current_mode_is_manual;
        }
        // Any type not listed returns 0, which is not a valid resource id.
        return 0;
    }
}
