/*
 * Row holder that shows an upload file's name in an editable field next to its thumbnail, and
 * writes edits back into the bound UploadFileBeen. bind() stores the item, sets the text with the
 * holder's own TextWatcher detached, reattaches it, and then loads the thumbnail. Each later edit
 * sets the item's name in afterTextChanged and notifies the rename listener, if one was set
 * through setRenameListener.
 */
package com.cybezo.upload.external.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.folderlist.holder.BaseItemHolder;
import com.cybezo.model.FileType;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.upload.external.common.OnFileBeenRenameListener;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

public class ExtersionUploadItemHolder extends BaseItemHolder implements TextWatcher {
    @ViewBind(R.id.album_name)
    private EditText album_name;
    @ViewBind(R.id.album_date)
    private TextView album_date;
    @ViewBind(R.id.album_thumb)
    private ImageView album_thumb;
    OnFileBeenRenameListener renameListener;
    private Context context;
    public ExtersionUploadItemHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        ViewBinder.bind(this,itemView);
    }
    private UploadFileBeen uploadFile;
    public void bind(UploadFileBeen item){
        this.uploadFile = item;
        if(album_name != null) {
            // Detaching first stops setText from reaching afterTextChanged. Otherwise the new
            // item, already stored above, would be given its own name again and reported as
            // renamed.
            album_name.removeTextChangedListener(this);
            album_name.setText(item.getName());
            album_name.addTextChangedListener(this);
        }
        if(album_thumb != null){
            loadThumb(item.getPath());
        }
    }
    public void setRenameListener(OnFileBeenRenameListener listener){
        this.renameListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for user edits after bind; clearing the field stores an empty name, which the
        // rename listener sees.
        uploadFile.setName(s.toString());
        if(renameListener != null)
            renameListener.onRename(uploadFile);
    }

    public void loadThumb(String path) {
        // The error image is chosen from the path's file icon. It serves as the fallback for a
        // failed load and as the fixed image for files the device cannot show as images.
        int errorRes = ImageLoaderHelper.getErrorImageRes(FileIconUtils.getFileIcon(path));
        if (FileType.isImageDeviceSupport(FileIconUtils.getExtension(path))) {
            ImageLoaderHelper.getInstance(context).loadImage(album_thumb, path, errorRes);
        } else {
            // Any pending load on this view is cancelled before the icon is set, so an earlier
            // request for this recycled row cannot replace it.
            ImageLoaderHelper.getInstance(context).cancelDisplay(album_thumb);
            album_thumb.setImageResource(errorRes);
        }
    }

}
