/*
 * Turns each state change of a preview transfer record into a narrower callback that subclasses
 * override; every hook in this class has an empty body. onStateChanged tests the record's state in
 * a fixed order and calls at most one hook, passing the record's file item and, for most states,
 * its kind. On success it builds preview parameters, either from a remote embedded URL with
 * authentication headers or from the record's local save path.
 */
package com.cybezo.preview.page;

import android.net.Uri;
import android.text.TextUtils;

import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.PreviewType;
import com.cybezo.model.transfer.BaseState;
import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.network.Header;
import com.cybezo.network.NetUtils;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewStateChangeListener implements OnTransferStateChangeListener<PreviewRecord> {
    public void onProgress(FileItem item, long current, long total) {
    }

    public void onRepresentation(FileItem item, DataTypes.Representation representation) {
    }

    public void onCategory(FileItem item, PreviewType.Category category) {
    }

    public void onPreviewParams(FileItem item, PreviewType.Category category, PreviewParams param) {
    }

    public void onPreviewFailure(FileItem item, PreviewType.Category category, NetworkException exception) {
    }

    @Override
    public void onStateChanged(PreviewRecord record, Object type, Object result) {
        // The start state reports through onCategoryReady, while the cancel state further down
        // reports through onCategory, so the two category hooks mean different moments.
        if (record.getState().equals(BaseState.start)) {
            onCategoryReady(record.getFileItem(), record.kind);
            return;
        }
        if (record.getState().equals(PreviewRecord.State.repretation)) {
            onRepresentation(record.getFileItem(), record.getRepresentation());
            return;
        }
        if (record.getState().equals(PreviewRecord.State.repretation_success)) {
            onRepresentationReady(record.getFileItem(), record.getRepresentation());
            return;
        }
        // Stays null when the result is not a Representation or lacks a status or URL; the null
        // then selects the local-file fallback below.
        PreviewParams previewParams;
        if (record.getState().equals(BaseState.success)) {
            if (result instanceof DataTypes.Representation) {
                DataTypes.Representation representation = (DataTypes.Representation) result;
                String url = representation.embedded_url;
                // A representation with status "ok" but an empty embedded_url still counts as
                // unusable, because both fields must be non-empty.
                if (TextUtils.isEmpty(representation.status) || TextUtils.isEmpty(url)) {
                    previewParams = null;
                } else {
                    List<Header> headers = new ArrayList();
                    // The Auth-Token header always comes first, and headers from NetUtils are
                    // appended after it only when that list is non-null and non-empty.
                    headers.add(new Header("Auth-Token", NetworkManager.getAuthToken()));
                    List<Header> thirdHeader = NetUtils.getHeaders();
                    if (!(thirdHeader == null || thirdHeader.isEmpty())) {
                        headers.addAll(thirdHeader);
                    }
                    previewParams = PreviewParams.fromUrl(Uri.parse(url), record.getFileItem().getName(), headers);
                }
            } else {
                previewParams = null;
            }
            // The fallback reads record.fileSaveIn, so a success record is expected to carry a
            // local save path whenever no usable remote URL was supplied.
            if (previewParams == null) {
                previewParams = PreviewParams.fromFile(Uri.fromFile(new File(record.fileSaveIn)));
            }
            onPreviewParams(record.getFileItem(), record.kind, previewParams);
        } else if (record.getState().equals(BaseState.cancel)) {
            onCategory(record.getFileItem(), record.kind);
        } else if (record.getState().equals(BaseState.update)) {
            onProgress(record.getFileItem(), record.current, record.total);
        } else if (record.getState().equals(BaseState.fault) || record.getState().equals(PreviewRecord.State.repretation_fault)) {
            Exception exception = record.getException();
            if (exception instanceof NetworkException) {
                onPreviewFailure(record.getFileItem(), record.kind, (NetworkException) exception);
            } else {
                NetworkException networkException;
                FileItem fileItem = record.getFileItem();
                PreviewType.Category category = record.kind;
                // Other exception types are rewrapped keeping only their message, and a record
                // with no exception passes null, so onPreviewFailure overrides must accept a null
                // exception.
                if (exception != null) {
                    networkException = new NetworkException(exception.getMessage());
                } else {
                    networkException = null;
                }
                onPreviewFailure(fileItem, category, networkException);
            }
        }
    }

    public void onRepresentationReady(FileItem item, DataTypes.Representation representation) {
    }

    public void onCategoryReady(FileItem item, PreviewType.Category category) {
    }
}
