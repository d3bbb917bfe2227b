/*
 * Starts the pickers and screens of the upload flow and turns their results into calls on a
 * FileUploadHandleInterface. The static start methods build Intents carrying "spaceLocation",
 * "uploadType" and the selected items, then launch them with fixed request codes, some only after
 * a runtime permission is granted. onActivityResult matches those codes and hands the picked path,
 * items, folder or files to the handler, while getSelectedItems and parseUploadArgs read the same
 * bundle keys back on the receiving side. uploadItems queues each file with UploadItemHelper under
 * the location's folder id, asking first about mobile traffic when needed, and then returns the
 * location to the calling activity.
 */
package com.cybezo.upload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.cybezo.MainActivity;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.baseutils.SystemPermissionHelper;
import com.cybezo.baseutils.SystemPermissionHelper$RequestResultListener;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.filepicker.FilePicker$Mode;
import com.cybezo.filepicker.FilePickerActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderselect.file.FileSelectActivity;
import com.cybezo.folderselect.folder.FolderSelectActivity;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.imagechoose.ImageSelectedActivity;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.helper.UploadItemHelper;
import com.cybezo.security.lock.LockManager;
import com.cybezo.upload.external.SelectAndUploadActivity;
import com.cybezo.upload.listener.FileUploadHandleInterface;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

public class FileUploadPresenter extends BaseEventPresenter {
    /**
     * Target for the onActivityResult callbacks. uploadItems never touches it, so a presenter
     * built only to upload can be given null.
     */
    private FileUploadHandleInterface handler;

    public FileUploadPresenter(BasePageInterface page, FileUploadHandleInterface handler) {
        super(page);
        this.handler = handler;
    }

    /**
     * Adds up what SystemHelper.getFileSize reports for each path; for example, files of 3 and 5
     * units give 8. An empty list gives 0, and a null list throws NullPointerException.
     */
    public static long totalFileSize(List<UploadFileBeen> list) {
        long totalSize = 0;
        for (int i = 0; i < list.size(); i++) {
            totalSize += SystemHelper.getFileSize(list.get(i).getPath());
        }
        return totalSize;
    }

    /**
     * Uses the same "uploadType" and "itemSelected" keys that parseUploadArgs and getSelectedItems
     * read back. The location is not included.
     */
    public static Bundle buildUploadArgs(ArrayList<UploadFileBeen> items, UploadType uploadType) {
        Bundle result = new Bundle();
        result.putSerializable("uploadType", uploadType);
        result.putSerializable("itemSelected", items);
        return result;
    }

    /**
     * Checks the image picker key first, then the file picker key (spelled with a capital I), then
     * the generic "itemSelected" key; the first key present wins. Returns null when none is
     * present, and a null bundle throws NullPointerException.
     */
    public static ArrayList<UploadFileBeen> getSelectedItems(Bundle bundle) {
        ArrayList<UploadFileBeen> cachedItems = null;
        if (bundle.containsKey("itemSelectedImage")) {
            cachedItems = ImageSelectedActivity.getSelectedImages(bundle);
        } else if (bundle.containsKey("ItemSelectedFile")) {
            cachedItems = FilePickerActivity.getSelectedFiles(bundle);
        } else if (bundle.containsKey("itemSelected")) {
            cachedItems = (ArrayList<UploadFileBeen>) bundle.getSerializable("itemSelected");
        }
        return cachedItems;
    }

    /**
     * With a null bundle the callback is never called. A missing key reaches the callback as null
     * rather than causing a failure.
     */
    public static void parseUploadArgs(Bundle bundle, UploadArgListener callback) {
        if (bundle != null) {
            SpaceLocation cachedLocation = (SpaceLocation) bundle.getSerializable("spaceLocation");
            ArrayList<UploadFileBeen> cachedItems = getSelectedItems(bundle);
            UploadType uploadType = (UploadType) bundle.getSerializable("uploadType");
            callback.onParseSuccess(cachedLocation, cachedItems, uploadType);
        }
    }

    /**
     * Hands the location back to the launching activity as a RESULT_OK Intent, then finishes with
     * the shared close transition.
     */
    private void finishWithLocation(SpaceLocation location) {
        BaseActivity activity = page.getBaseActivity();
        Intent result = new Intent(activity, MainActivity.class);
        result.putExtra("spaceLocation", location);
        activity.setResult(Activity.RESULT_OK, result);
        activity.supportFinishAfterTransition();
        CybezoAnimationUtils.applyCloseTransition(activity);
    }

    /**
     * The third-party picker opens only if the permission is granted (see OpenThirdPartyPicker).
     */
    public static void startThirdPartyUpload(BasePageInterface page) {
        SystemPermissionHelper.requestPermission(page.getBaseActivity(), new OpenThirdPartyPicker(page));
    }

    /**
     * 扫一扫
     */
    public static void startScanUpload(BasePageInterface page, SpaceLocation location) {
        SystemPermissionHelper.requestPermission(page.getBaseActivity(), new OpenScanUpload(page, location));
    }

    /**
     * A null fileBeen turns into a null list, so startBusinessUpload leaves out the "itemSelected"
     * extra altogether.
     */
    public static void startSingleUpload(BasePageInterface page, SpaceLocation location, UploadFileBeen fileBeen, UploadType uploadType) {
        if (fileBeen != null) {
            ArrayList<UploadFileBeen> list = new ArrayList<>();
            list.add(fileBeen);
            startBusinessUpload(page, location, list, uploadType);
        } else {
            startBusinessUpload(page, location, (ArrayList<UploadFileBeen>) null, uploadType);
        }
    }

    /**
     * The location is optional, and a null or empty list is left out, so the receiver sees the key
     * as absent. uploadType is always put, even when it is null.
     */
    public static void startBusinessUpload(BasePageInterface page, SpaceLocation location, ArrayList<UploadFileBeen> fileBeens, UploadType uploadType) {
        Intent intent = new Intent(page.getContext(), UploadBusinessActivity.class);
        if (location != null) {
            intent.putExtra("spaceLocation", location);
        }
        if (fileBeens != null && !fileBeens.isEmpty()) {
            intent.putExtra("itemSelected", fileBeens);
        }
        intent.putExtra("uploadType", uploadType);
        page.startActivityForResult(intent, 41006);
    }

    /**
     * 选择文件
     */
    public static void startFileSelect(BasePageInterface page, SpaceLocation location, ArrayList<BaseItem> disableList, boolean canSelectMultiple) {
        Intent intent = new Intent(page.getContext(), FileSelectActivity.class);
        if (location != null) {
            intent.putExtra("spaceLocation", location);
        }
        intent.putExtra("allow_multiple", canSelectMultiple);
        if (disableList != null) {
            intent.putExtra("disableList", disableList);
        }
        page.startActivityForResult(intent, 41003);
        CybezoAnimationUtils.applyOpenTransition(page.getBaseActivity());
    }

    /**
     * The upload type selects the picker: image, home_image and collection_image open a
     * multi-select image picker (4100); photo opens the same picker limited to one image (4100);
     * allfiles and collection_upload open the file picker (41001). Any other type launches
     * nothing.
     */
    public static void startPickerForType(BasePageInterface page, Integer confirmText, UploadType type) {
        boolean multiple = true;
        int requestCode = 0;
        Bundle bundle = new Bundle();
        Intent intent = null;
        Context context = page.getContext();
        if (type == UploadType.image || type == UploadType.home_image || type == UploadType.collection_image) {
            intent = new Intent(context, ImageSelectedActivity.class);
            requestCode = 4100;
            bundle.putBoolean("android.intent.extra.ALLOW_MULTIPLE", multiple);
        } else if (type == UploadType.photo) {
            intent = new Intent(context, ImageSelectedActivity.class);
            requestCode = 4100;
            bundle.putBoolean("android.intent.extra.ALLOW_MULTIPLE", false);
        } else if (type == UploadType.allfiles || type == UploadType.collection_upload) {
            intent = FilePickerActivity.newIntent(context, multiple, FilePicker$Mode.file, confirmText);
            requestCode = 41001;
        }
        if (intent != null) {
            // Only the image branches put anything in the bundle; for the file picker it adds
            // nothing.
            intent.putExtras(bundle);
            intent.putExtra("uploadType", type);
            // confirmText is a string resource id and is resolved to text here. When it is null,
            // no "confirmText" extra is added.
            if (confirmText != null) {
                intent.putExtra("confirmText", context.getString(confirmText));
            }
            page.startActivityForResult(intent, requestCode);
            CybezoAnimationUtils.applyOpenTransition(page.getBaseActivity());
        }
    }

    /**
     * 选择并上传
     */
    public static void startSelectAndUpload(BasePageInterface page, ArrayList<UploadFileBeen> fileBeens, UploadType type) {
        BaseActivity activity = page.getBaseActivity();
        Intent intent = new Intent(activity, SelectAndUploadActivity.class);
        intent.putExtras(buildUploadArgs(fileBeens, type));
        page.startActivityForResult(intent, 41005);
        CybezoAnimationUtils.applyModalOpenTransition(page.getBaseActivity());
    }

    /**
     * 选择文件夹
     */
    public static void startFolderSelect(BasePageInterface page) {
        Intent intent = new Intent(page.getContext(), FolderSelectActivity.class);
        page.startActivityForResult(intent, 41004);
        CybezoAnimationUtils.applyOpenTransition(page.getBaseActivity());
    }

    /**
     * True only when getSelectedItems finds a list with at least one entry, under the same key
     * order.
     */
    public static boolean hasUploadItems(Bundle bundle) {
        ArrayList<UploadFileBeen> uploadItems = getSelectedItems(bundle);
        boolean hasUploadItems = uploadItems != null && uploadItems.size() > 0;
        return hasUploadItems;
    }

    /**
     * 移动网络下需要确认时弹出对话框并返回 true
     */
    private boolean confirmMobileTrafficAndUpload(final SpaceLocation location, final ArrayList<UploadFileBeen> list) {
        long totalSize = totalFileSize(list);
        boolean needConfirm = SystemHelper.needConfirmMobileTraffic(getContext(), totalSize);
        if (needConfirm) {
            String content = getString(R.string.tips_network_cost_mobile_traffic);
            String stillContinue = getString(R.string.still_continue);
            String cancel = getString(R.string.cancel);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same steps as the direct path in uploadItems, but run only after the user
                    // confirms.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        for (UploadFileBeen fileBeen : list) {
                            AppDebug.debug("FileUploadPresenter", "==========================>>>>>>>>>  startUpload " + fileBeen.getName());
                            UploadItemHelper.getInstance().addFile(location.getFolderId(), fileBeen);
                        }
                        finishWithLocation(location);
                    }
                }
            };
            SimpleDialogBuilder.Builder builder = SimpleDialogBuilder.builder()
                    .setMessage(content)
                    .setPositiveText(stillContinue)
                    .setNegativeText(cancel)
                    .setOnClickListener(listener);
            builder.build().show(page.getSupportFragmentManager(), "uploadFile");
        }
        return needConfirm;
    }

    /**
     * location must be non-null on both paths, since its folder id is read for each file. The
     * analytics call runs right after the dialog is shown, so files are tracked even if the user
     * later cancels.
     */
    public void uploadItems(SpaceLocation location, ArrayList<UploadFileBeen> list) {
        if (!confirmMobileTrafficAndUpload(location, list)) {
            for (UploadFileBeen fileBeen : list) {
                AppDebug.debug("FileUploadPresenter", "==========================>>>>>>>>>  startUpload " + fileBeen.getName());
                UploadItemHelper.getInstance().addFile(location.getFolderId(), fileBeen);
            }
            finishWithLocation(location);
        }
        AnalysisManager.trackUploadFiles(getContext(), list);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isSuccess = false;
        if (41002 == requestCode && resultCode == Activity.RESULT_OK) {
            // The URI comes from the static field on ThirdPartyRedirect. When it is null, the
            // result still counts as handled but no callback fires.
            if (ThirdPartyRedirect.resultUri != null) {
                Cursor returnCursor = getContext().getContentResolver().query(ThirdPartyRedirect.resultUri, null, null, null, null);
                if (returnCursor != null) {
                    if (returnCursor.moveToFirst()) {
                        // Reads the second column of the first row as the file path, relying on
                        // the provider's column order, since the query passes a null projection.
                        String path = returnCursor.getString(1);
                        this.handler.onExternalFileSelected(path);
                    }
                    // Closed whether or not a row was found.
                    returnCursor.close();
                }
            }
            isSuccess = true;
        } else if (data != null) {
            if (resultCode == Activity.RESULT_OK && requestCode == 41003) {
                this.handler.onItemsSelected(FileSelectActivity.getSelectedItems(data.getExtras()));
                isSuccess = true;
            } else if (resultCode == Activity.RESULT_OK && requestCode == 41004) {
                // A null location skips the callback but still reports the result as handled.
                SpaceLocation location = (SpaceLocation) data.getSerializableExtra("spaceLocation");
                if (location != null) {
                    this.handler.onLocationSelected(location);
                }
                isSuccess = true;
            } else if (resultCode == Activity.RESULT_OK && requestCode == 4100) {
                ArrayList<UploadFileBeen> uploadItems = ImageSelectedActivity.getSelectedImages(data.getExtras());
                if (uploadItems != null) {
                    this.handler.onUploadFilesSelected(uploadItems);
                }
                isSuccess = true;
            } else if (resultCode == Activity.RESULT_OK && requestCode == 41001) {
                ArrayList<UploadFileBeen> uploadItems = FilePickerActivity.getSelectedFiles(data.getExtras());
                if (uploadItems != null) {
                    handler.onUploadFilesSelected(uploadItems);
                }
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * For pages wanting only the paths of what was picked: a file another app made comes as a
     * list of one.
     */
    public abstract static class OnDataLoadedListener implements FileUploadHandleInterface {
        public OnDataLoadedListener(BasePageInterface page) {
        }

        /**
         * Receives the path list built by onExternalFileSelected; the other selection callbacks
         * below do nothing.
         */
        public abstract void onDataLoaded(ArrayList<String> data);

        @Override
        public void onExternalFileSelected(String path) {
            ArrayList<String> data = new ArrayList<>();
            data.add(path);
            onDataLoaded(data);
        }

        @Override
        public void onItemsSelected(ArrayList<FileItem> items) {
        }

        @Override
        public void onLocationSelected(SpaceLocation location) {
        }

        @Override
        public void onUploadFilesSelected(ArrayList<UploadFileBeen> items) {
        }
    }

    /**
     * The Lock manager is told to ignore this activity's class before the redirect, and the
     * picker's result returns under 41002 to onActivityResult.
     */
    static final class OpenThirdPartyPicker implements SystemPermissionHelper$RequestResultListener {
        final BasePageInterface bpi;

        OpenThirdPartyPicker(BasePageInterface basePageInterface) {
            this.bpi = basePageInterface;
        }

        @Override
        public void onPermissionResult(boolean granted) {
            if (granted) {
                LockManager.getInstance().ignoreLockFor(bpi.getBaseActivity().getClass());
                ThirdPartyRedirect.redirect(bpi, 41002);
            }
        }
    }

    /**
     * Opens ScanUploadActivity with startActivity, not for a result, so the scan screen does its
     * own uploading and nothing comes back through onActivityResult.
     */
    static final class OpenScanUpload implements SystemPermissionHelper$RequestResultListener {
        final BasePageInterface bpi;
        final SpaceLocation location;

        OpenScanUpload(BasePageInterface basePageInterface, SpaceLocation spaceLocation) {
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
                bpi.getContext().startActivity(intent);
                CybezoAnimationUtils.applyOpenTransition(bpi.getBaseActivity());
            }
        }
    }
}
