/*
 * Handles preview-page actions for a file item: update, feeds, print, switching the preview mode,
 * and history-version actions, with any other action text handed to the base item event handling.
 * It also checks whether the offline copy has a newer server version and offers an update dialog,
 * and saves images into the photo album on a background task whose outcome is shown on the UI
 * thread. The printer, update and history presenters arrive through setters after construction and
 * are used without null checks, so they must be set before print, update or onActionClicked runs.
 */
package com.cybezo.preview.processor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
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

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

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
     * Returns true only when an offline copy exists for the id, it has a file item, its stored
     * version key differs from that file item's version key, and the user has not chosen to ignore
     * new versions.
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

    /**
     * The dialog is posted to the UI thread and appears only when a newer version exists and a
     * fragment manager was given; otherwise nothing happens and the listener is never called.
     */
    public void checkNewVersion(FragmentManager manager, FileItem item, NewVersionFoundListener listener) {
        if (isNewVersionAvailable(item.getId()) && manager != null) {
            activity.runOnUiThread(new ShowNewVersionDialog(this, listener, item, manager));
        }
    }

    public void setHistoryVersionPresenter(HistoryVersionEventPresenter historyVersionPresenter) {
        this.historyVersionPresenter = historyVersionPresenter;
    }

    /**
     * Printing needs Android 4.4 (KITKAT) or later; older systems only get an explanatory dialog.
     * It also needs a preview fragment for the item whose current previewable has preview
     * parameters, and returns silently when any of these is missing.
     */
    public void print(FileItem item) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            BasePreviewFragment fragment = this.eventManagerView.getPreviewFragment(item);
            if (fragment != null) {
                Previewable previewable = fragment.getCurrentPreviewable();
                if (previewable != null && previewable.getPreviewParams() != null) {
                    PreviewParams param = previewable.getPreviewParams();
                    long fileSize = item.size != 0 ? item.size : 0;
                    // Compares the file size with free device storage, so a 500 MB file with 300
                    // MB free shows the storage dialog and prints nothing.
                    if (fileSize > SystemHelper.getAvailableSpace()) {
                        SimpleDialogBuilder.builder().setMessage(getString(R.string.phone_storage_not_enough)).setNegativeText(getString(R.string.know)).build().show(getActivity().getSupportFragmentManager(), "phone_storage_not_enough");
                        return;
                    } else if (CybezoFileCache.isImage(item)) {
                        // Images go to the print cache keyed by the file version key, printable
                        // documents are printed with the fragment's decrypt password, and any
                        // other file type is ignored without a message.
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
        this.updateEventPresenter.updateItem(item, file);
    }

    /**
     * Encrypted files are refused with a toast before any loading dialog is shown; otherwise the
     * loading dialog stays up until ShowSaveResult replaces it with a success or failure dialog.
     */
    public void saveImageToAlbum(FileItem item, String path, String mime) {
        if (item.is_encrypted) {
            MessageToast.show(getContext(), getString(R.string.encrypted_not_support_save));
            return;
        }
        LoadingBuilder.builder().setMessage(getString(R.string.image_saving_to_photo_album)).build().show(getActivity().getSupportFragmentManager());
        TaskBuilder.getInstance().execute(new SaveToAlbumTask(this, path, mime));
    }

    public void setPrinterPresenter(PrinterEventPresenter printerPresenter) {
        this.printerPresenter = printerPresenter;
    }

    public void setUpdateEventPresenter(UpdateEventPresenter updateEventPresenter) {
        this.updateEventPresenter = updateEventPresenter;
    }

    public void showHistoryVersions(FileItem item) {
        this.historyVersionPresenter.showHistory(item);
    }

    /**
     * Null items and empty text are ignored, and the history presenter gets the first chance at
     * the action; only when it returns false is the text compared with the localized menu labels
     * below.
     */
    public void onActionClicked(FileItem item, String text) {
        if (item != null && !TextUtils.isEmpty(text) && !this.historyVersionPresenter.handleAction(item, text)) {
            if (getString(R.string.update).equals(text)) {
                // Passes null as the second file to the update presenter.
                update(item, null);
            } else if (getString(R.string.see_feeds).equals(text)) {
                CybezoRedirector.openFeeds(getActivity().getBaseActivity(), item, true, false);
            } else if (getString(R.string.print).equals(text)) {
                // Encrypted files cannot be printed, and the print analytics event is logged only
                // after a print attempt for an unencrypted file.
                if (item.is_encrypted) {
                    MessageToast.show(getContext(), getString(R.string.encrypted_not_support_print));
                    return;
                } else {
                    print(item);
                    AnalysisManager.onEvent(getContext(), EventType.Print_preview_click);
                }
            } else if (getString(R.string.switch_preivew_mode).equals(text)) {
                if (this.eventManagerView != null) {
                    this.eventManagerView.switchPreviewMode(item);
                }
            } else {
                super.handleMenuAction((BaseItem) item, text);
            }
        }
    }

    /**
     * Carries everything the update dialog needs from the calling thread to the UI thread, where
     * run shows it.
     */
    static class ShowNewVersionDialog implements Runnable {
        final PreviewEventProcessor processor;
        final NewVersionFoundListener listener;
        final FileItem item;
        final FragmentManager manager;

        ShowNewVersionDialog(PreviewEventProcessor previewEventProcessor, NewVersionFoundListener newVersionFoundListener, FileItem fileItem, FragmentManager fragmentManager) {
            this.processor = previewEventProcessor;
            this.listener = newVersionFoundListener;
            this.item = fileItem;
            this.manager = fragmentManager;
        }

        @Override
        public void run() {
            // Shows the dialog under the new_version_found tag. The button choice goes to
            // NewVersionDialogClick.
            SimpleDialogBuilder.builder().setMessage(this.processor.getString(R.string.preview_has_newversion_confirm_update)).setPositiveText(this.processor.getString(R.string.update)).setNegativeText(this.processor.getString(R.string.update_temporarily_not_update)).setOnClickListener(new NewVersionDialogClick(this)).build().show(this.manager, "new_version_found");
        }
    }

    /**
     * Handles the update dialog's buttons: confirming starts the update through the listener,
     * declining marks the offline copy so it is not offered again.
     */
    static class NewVersionDialogClick implements DialogInterface.OnClickListener {
        final ShowNewVersionDialog parent;

        NewVersionDialogClick(ShowNewVersionDialog showNewVersionDialog) {
            this.parent = showNewVersionDialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 and -2 are Android's standard positive and negative button ids; any other button
            // only dismisses the dialog.
            if (which == -1) {
                this.parent.listener.onUpdateConfirmed();
            } else if (which == -2) {
                // The offline copy is looked up again by id and saved only when it exists and is
                // not already marked, so isNewVersionAvailable returns false for it afterwards.
                OfflineItem lastItem = OfflineItemService.getInstance().findByFileId(this.parent.item.id);
                if (lastItem != null && !lastItem.isIgnoreNewVersion()) {
                    lastItem.setIgnoreNewVersion(true);
                    OfflineItemService.getInstance().update(lastItem);
                }
            }
            // Runs for every button so the dialog always closes.
            dialog.dismiss();
        }
    }

    /**
     * Saves a picture file into the device's photo album (MediaStore) in the background; the outcome
     * (true when saved) is shown by ShowSaveResult.
     */
    static class SaveToAlbumTask extends BaseProcessable<Boolean> {
        final PreviewEventProcessor processor;
        private final String path;
        private final String mime;

        SaveToAlbumTask(PreviewEventProcessor processor, String path, String mime) {
            this.processor = processor;
            this.path = path;
            this.mime = mime;
        }

        @Override
        protected Boolean process(ProcessParam param) throws Exception {
            ContentResolver resolver = processor.getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, SystemHelper.getFileName(path));
            values.put(MediaStore.Images.Media.MIME_TYPE, mime);
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            // Copies the file in 8 KB chunks until read returns no more bytes; on any error the
            // inserted entry is deleted, so no empty album entry is left, and the error is
            // rethrown to the task framework.
            try (InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                resolver.delete(uri, null, null);
                throw e;
            }
            return true;
        }

        @Override
        protected void onSuccess(ProcessParam param, Boolean result) {
            processor.runOnUiThread(new ShowSaveResult(this, result));
        }

        @Override
        protected void onFailure(Exception e) {
            processor.runOnUiThread(new ShowSaveResult(this, Boolean.FALSE));
        }
    }

    /**
     * Runs on the UI thread and shows a success or failure dialog; result is held as Object but
     * always receives a Boolean, which run casts back.
     */
    static class ShowSaveResult implements Runnable {
        final SaveToAlbumTask task;
        final Object result;

        ShowSaveResult(SaveToAlbumTask saveToAlbumTask, Object obj) {
            this.task = saveToAlbumTask;
            this.result = obj;
        }

        @Override
        public void run() {
            if (((Boolean) this.result).booleanValue()) {
                LoadingBuilder.builder().setMessage(this.task.processor.getString(R.string.image_save_to_photo_album_success)).setType(LoadingBuilder.Type.success).build().show(this.task.processor.getActivity().getSupportFragmentManager());
            } else {
                LoadingBuilder.builder().setMessage(this.task.processor.getString(R.string.image_save_to_photo_album_fail)).setType(LoadingBuilder.Type.fail).build().show(this.task.processor.getActivity().getSupportFragmentManager());
            }
        }
    }
}
