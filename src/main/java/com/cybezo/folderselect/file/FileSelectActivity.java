package com.cybezo.folderselect.file;

import android.os.Bundle;

import com.cybezo.model.item.FileItem;

import java.util.ArrayList;

/**
 * The cloud file picker's result: the files under "ItemSelected". The page comes with its own
 * area; it is looked up by name when opened.
 */
public class FileSelectActivity {

    public static ArrayList<FileItem> getSelectedItems(Bundle bundle) {
        return bundle == null ? null : (ArrayList<FileItem>) bundle.getSerializable("ItemSelected");
    }
}
