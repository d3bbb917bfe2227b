package com.cybezo.imagechoose;

import android.os.Bundle;

import com.cybezo.model.UploadFileBeen;

import java.util.ArrayList;

/**
 * The image picker's result: the images under "itemSelectedImage". The page comes with its own
 * area; it is looked up by name when opened.
 */
public class ImageSelectedActivity {

    public static ArrayList<UploadFileBeen> getSelectedImages(Bundle bundle) {
        return bundle == null ? null : (ArrayList<UploadFileBeen>) bundle.getSerializable("itemSelectedImage");
    }
}
