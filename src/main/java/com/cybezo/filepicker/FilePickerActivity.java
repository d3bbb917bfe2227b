package com.cybezo.filepicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.model.UploadFileBeen;

import java.util.ArrayList;

/**
 * The local file picker's way in and its result (the files under "ItemSelectedFile"). The page
 * comes with its own area; it is looked up by name when opened.
 */
public class FilePickerActivity {

    public static Intent newIntent(Context context, boolean multiple, FilePicker$Mode mode, Integer confirmText) {
        return new Intent().setClassName(context, FilePickerActivity.class.getName())
                .putExtra("android.intent.extra.ALLOW_MULTIPLE", multiple).putExtra("mode", mode);
    }

    public static ArrayList<UploadFileBeen> getSelectedFiles(Bundle bundle) {
        return bundle == null ? null : (ArrayList<UploadFileBeen>) bundle.getSerializable("ItemSelectedFile");
    }
}
