package com.cybezo.preview.page;

import android.net.Uri;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.fileload.LoadPreviewRequest;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.network.helper.BasePreviewHelper;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.PreviewFileHelper;
import com.cybezo.network.helper.PreviewYiqixieHelper;
import com.cybezo.utils.SystemHelper;

import java.io.File;

/**
 * Loads one page's file and reports to the page: the stored offline copy of that version when
 * there is one, the editor URL of a Yiqixie document, else a preview copy through
 * PreviewFileHelper, whose record states $1 turns into progress, the file or the error.
 */
public class PreviewPageloadPresenter {
    final BasePreviewFragment fragment;
    final LoadPreviewRequest request;
    private final PreviewStateChangeListener listener = new PreviewPageloadPresenter$1(this);

    public PreviewPageloadPresenter(BasePreviewFragment fragment, LoadPreviewRequest request) {
        this.fragment = fragment;
        this.request = request;
    }

    FileItem getItem() {
        return request.fileItem;
    }

    String getString(int resId, Object... args) {
        return fragment.getString(resId, args);
    }

    public void load() {
        FileItem item = getItem();
        PreviewType.Category category = BasePreviewHelper.getCategory(item);
        OfflineItem offline = OfflineHelper.findOfflineItem(item);
        if (offline != null && offline.isSucceed() && String.valueOf(item.getFile_version_key()).equals(offline.file_version_key)
                && SystemHelper.fileExists(offline.fileSaveIn)) {
            fragment.loadLocalSource(request, PreviewParams.fromFile(Uri.fromFile(new File(offline.fileSaveIn))));
        } else if (category == PreviewType.Category.yiqixie) {
            PreviewYiqixieHelper.getInstance().requestUrl(item, request.fileVersion != null ? request.fileVersion.id : -1, null, new PreviewPageloadPresenter$2(this));
        } else {
            PreviewFileHelper helper = PreviewFileHelper.getInstance();
            helper.getUpdater().addListener(item, listener);
            if (request.fileVersion != null) {
                helper.previewWithVersion(item, category, request.fileVersion);
            } else if (request.reviewId > 0) {
                helper.previewWithSize(item, category, request.reviewId);
            } else {
                helper.previewWithCategory(item, category);
            }
        }
    }

    public void release() {
        PreviewFileHelper.getInstance().getUpdater().removeListener(listener);
        PreviewYiqixieHelper.removeCallback(getItem());
    }
}
