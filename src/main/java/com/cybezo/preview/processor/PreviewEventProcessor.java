package com.cybezo.preview.processor;

import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.cybezo.CybezoRedirector;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.coredata.OfflineItemService;
import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.originversion.HistoryVersionEventPresenter;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.preview.page.BasePreviewFragment;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;

import taskpoll.execute.TaskBuilder;

public class PreviewEventProcessor extends ItemEventProcesser {
    private PrinterEventPresenter printerPresenter;
    private UpdateEventPresenter updateEventPresenter;
    BaseActivity activity2;
    private HistoryVersionEventPresenter historyVersionPresenter;
    private PreviewEventManagerView eventManagerView;

    public PreviewEventProcessor(BasePageInterface page, PreviewEventManagerView eventManagerView) {
        super(page, eventManagerView);
        this.eventManagerView = eventManagerView;
        this.activity2 = page.getBaseActivity();
    }

    /**
     * True only if an offline copy exists, its file item is set, its version key differs from the
     * file's, and the user has not chosen to ignore new versions.
     */
    private boolean isNewVersionAvailable(long fileId) {
        if (OfflineItemService.getInstance().exists(fileId)) {
            OfflineItem offlineItem = OfflineItemService.getInstance().findByFileId(fileId);
            if (offlineItem.getFileItem() != null && !offlineItem.file_version_key.equals(offlineItem.getFileItem().getFile_version_key()) && !offlineItem.isIgnoreNewVersion()) {
                return true;
            }
        }
        return false;
    }

    public void checkNewVersion(FragmentManager manager, FileItem item, NewVersionFoundListener listener) {
        // A null manager skips the prompt. The dialog is posted to the UI thread because this
        // check may run off it.
        if (isNewVersionAvailable(item.getId()) && manager != null) {
            activity.runOnUiThread(new PreviewEventProcessor$1(this, listener, item, manager));
        }
    }

    public void setHistoryVersionPresenter(HistoryVersionEventPresenter historyVersionPresenter) {
        this.historyVersionPresenter = historyVersionPresenter;
    }

    /**
     * The Android print framework needs API 19. Older systems only get a not supported dialog.
     */
    public void print(FileItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BasePreviewFragment fragment = this.eventManagerView.getPreviewFragment(item);
            // No fragment, previewable or preview params means printing quietly does nothing.
            if (fragment != null) {
                Previewable previewable = fragment.getCurrentPreviewable();
                if (previewable != null && previewable.getPreviewParams() != null) {
                    PreviewParams param = previewable.getPreviewParams();
                    long fileSize = item.size != 0 ? item.size : 0;
                    // The whole file size must fit in the free storage before anything is copied
                    // for printing.
                    if (fileSize > SystemHelper.getAvailableSpace()) {
                        SimpleDialogBuilder.builder().setMessage(getString(R.string.phone_storage_not_enough)).setNegativeText(getString(R.string.know)).build().show(getActivity().getSupportFragmentManager(), "phone_storage_not_enough");
                        return;
                    } else if (CybezoFileCache.isImage(item)) {
                        this.printerPresenter.saveToPrintCache(item.getFile_version_key(), param.getPath());
                        return;
                    } else if (CybezoFileCache.isPrintableDocument(item)) {
                        this.printerPresenter.printFile(item.getFile_version_key(), fragment.getDecryptPassword(), param.getPath());
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            return;
        }
        SimpleDialogBuilder.builder().setMessage(getString(R.string.os_version_low_not_support_print)).setNegativeText(getString(R.string.know)).build().show(getActivity().getSupportFragmentManager(), "os_version_not_support_print");
    }

    public void update(FileItem item, FileItem file) {
        // updateEventPresenter must be set before this is called.
        this.updateEventPresenter.updateItem(item, file);
    }

    public void saveImageToAlbum(FileItem item, String path, String mime) {
        // Encrypted files are never written to the photo album.
        if (item.is_encrypted) {
            MessageToast.show(getContext(), getString(R.string.encrypted_not_support_save));
            return;
        }
        // The loading dialog is shown before the background save starts. The task's result later
        // replaces it with a success or failure dialog.
        LoadingBuilder.builder().setMessage(getString(R.string.image_saving_to_photo_album)).build().show(getActivity().getSupportFragmentManager());
        TaskBuilder.getInstance().execute(new PreviewEventProcessor$2(this, path, mime));
    }

    public void setPrinterPresenter(PrinterEventPresenter printerPresenter) {
        this.printerPresenter = printerPresenter;
    }

    public void setUpdateEventPresenter(UpdateEventPresenter updateEventPresenter) {
        this.updateEventPresenter = updateEventPresenter;
    }

    public void showHistoryVersions(FileItem item) {
        // historyVersionPresenter must be set before this and before onActionClicked.
        this.historyVersionPresenter.showHistory(item);
    }

    public void onActionClicked(FileItem item, String text) {
        // A null item or empty text is ignored. The history presenter handles the action first,
        // and the checks below run only if it declines.
        if (item != null && !TextUtils.isEmpty(text) && !this.historyVersionPresenter.handleAction(item, text)) {
            // Actions are matched against the displayed localized strings, so labels and these
            // resources must stay in step.
            if (getString(R.string.update).equals(text)) {
                update(item, null);
            } else if (getString(R.string.see_feeds).equals(text)) {
                CybezoRedirector.openFeeds(getActivity().getBaseActivity(), item, true, false);
            } else if (getString(R.string.print).equals(text)) {
                if (item.is_encrypted) {
                    MessageToast.show(getContext(), getString(R.string.encrypted_not_support_print));
                    return;
                } else {
                    print(item);
                    // The print event is logged only for unencrypted files, after print has been
                    // attempted.
                    AnalysisManager.onEvent(getContext(), EventType.Print_preview_click);
                }
            } else if (getString(R.string.switch_preivew_mode).equals(text)) {
                if (this.eventManagerView != null) {
                    this.eventManagerView.switchPreviewMode(item);
                }
            } else {
                // Unmatched actions go to the general item event handling.
                super.handleMenuAction((BaseItem) item, text);
            }
        }
    }
}
