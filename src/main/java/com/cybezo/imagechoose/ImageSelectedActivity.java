/*
 * Lists the device's pictures by name and lets the user choose some before confirming. onCreate
 * queries the media store once and fills paths and the adapter's names in step, so one list
 * position indexes both. Row clicks edit the selected paths. The confirm button wraps each chosen
 * path in an UploadFileBeen and returns the list as the activity's result, and getSelectedImages
 * reads that list back out of a result bundle.
 */
package com.cybezo.imagechoose;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.xmut.R;

import java.util.ArrayList;

/**
 * Picks pictures of the device (the media store's images, newest first): one, or several when
 * "android.intent.extra.ALLOW_MULTIPLE" is set; the confirm button (labelled "confirmText") hands
 * them back under "itemSelectedImage".
 */
public class ImageSelectedActivity extends BaseActionBarActivity {
    /**
     * Full file paths from the DATA column, in the same order as the names shown, so index i of
     * both lists is the same picture.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Chosen paths in click order, which is also the order of the returned list.
     */
    private final ArrayList<String> selected = new ArrayList<>();

    /**
     * A null bundle, or one without the key, gives null. Only the ArrayList part of the cast is
     * checked; the element type is not.
     */
    public static ArrayList<UploadFileBeen> getSelectedImages(Bundle bundle) {
        return bundle == null ? null : (ArrayList<UploadFileBeen>) bundle.getSerializable("itemSelectedImage");
    }

    @Override
    public String getPageName() {
        // Class.toString gives "class " followed by the full class name.
        return ImageSelectedActivity.class.toString();
    }

    @Override
    public boolean setupActionBar() {
        ActionBarHelperNew.setup(this, getString(R.string.photo), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        ListView list = findViewById(R.id.list);
        // Read once and captured by the click handler, so the mode holds for the activity's
        // lifetime.
        final boolean multiple = getIntent().getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        ArrayList<String> names = new ArrayList<>();
        // The projection order fixes the column indexes read below: 0 is DATA (the path) and 1 is
        // DISPLAY_NAME (the shown name).
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves both lists empty, so nothing is shown and confirm never finishes
        // the activity.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
                names.add(cursor.getString(1));
            }
            cursor.close();
        }
        // The adapter sees only names; click positions are looked up in paths.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // In single mode the earlier choice is dropped first, so the remove below finds
                // nothing and the clicked path is always added; clicking the same row again keeps
                // it chosen. In multiple mode a click toggles: the path is removed if present,
                // otherwise appended.
                if (!multiple) {
                    selected.clear();
                }
                if (!selected.remove(path)) {
                    selected.add(path);
                }
            }
        });
        Button confirm = findViewById(R.id.btn_confirm);
        String confirmText = getIntent().getStringExtra("confirmText");
        if (confirmText != null) {
            confirm.setText(confirmText);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing chosen the click is ignored and the activity stays open.
                if (selected.isEmpty()) {
                    return;
                }
                ArrayList<UploadFileBeen> images = new ArrayList<>();
                for (String path : selected) {
                    images.add(new UploadFileBeen(path));
                }
                // The ArrayList goes in as a Serializable extra, which is the form
                // getSelectedImages reads back.
                setResult(Activity.RESULT_OK, new Intent().putExtra("itemSelectedImage", images));
                finish();
            }
        });
    }
}
