/*
 * Shows one directory at a time in a list, starting at the external storage root, and keeps the
 * current directory and its sorted entries in fields that the row click handler indexes by
 * position. Picked file paths collect in a list that survives moving between directories, and rows
 * are re-checked from it each time a directory is shown. The confirm button turns the paths into
 * UploadFileBeen objects and finishes with RESULT_OK; getSelectedFiles reads them back from the
 * result extras.
 */
package com.cybezo.filepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.xmut.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Picks local files: lists a directory of the device storage (folders first), a folder row opens
 * it and back goes up; file rows are checked (one at a time unless ALLOW_MULTIPLE), and the confirm
 * button (labelled "confirmText") returns them under "ItemSelectedFile".
 */
public class FilePickerActivity extends BaseActionBarActivity {
    private final File root = Environment.getExternalStorageDirectory();
    private File directory;
    private File[] entries;
    /**
     * Full paths of the picked files in pick order; the list's checked state is rebuilt from this,
     * not the other way round.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private ListView list;

    public static Intent newIntent(Context context, boolean multiple, FilePicker$Mode mode, Integer confirmText) {
        return new Intent(context, FilePickerActivity.class)
                .putExtra("android.intent.extra.ALLOW_MULTIPLE", multiple).putExtra("mode", mode);
    }

    public static ArrayList<UploadFileBeen> getSelectedFiles(Bundle bundle) {
        // A null bundle, such as a result with no extras, gives null instead of throwing.
        return bundle == null ? null : (ArrayList<UploadFileBeen>) bundle.getSerializable("ItemSelectedFile");
    }

    @Override
    public String getPageName() {
        return FilePickerActivity.class.toString();
    }

    @Override
    public boolean setupActionBar() {
        ActionBarHelperNew.setup(this, getString(R.string.uploadfile), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        list = findViewById(R.id.list);
        final boolean multiple = getIntent().getBooleanExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        // Single choice mode keeps the list showing one check, matching the clearing of selected
        // in single mode below.
        list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // entries lines up with the adapter rows because show sorts it before building the
                // names, so position indexes it directly.
                if (entries[position].isDirectory()) {
                    show(entries[position]);
                    return;
                }
                String path = entries[position].getPath();
                // In single mode the earlier pick is dropped first, so tapping the file already
                // picked clears it and then adds it back rather than unpicking it: selected [a],
                // tap a, cleared to [], remove finds nothing, a is added again.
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
                // With nothing picked the button does nothing and the page stays open.
                if (selected.isEmpty()) {
                    return;
                }
                ArrayList<UploadFileBeen> files = new ArrayList<>();
                for (String path : selected) {
                    files.add(new UploadFileBeen(path));
                }
                setResult(Activity.RESULT_OK, new Intent().putExtra("ItemSelectedFile", files));
                finish();
            }
        });
        show(root);
    }

    /**
     * Lists the directory, folders before files, each group by name; picks made elsewhere stay.
     */
    private void show(File dir) {
        directory = dir;
        File[] files = dir.listFiles();
        // listFiles gives null for a directory it cannot read; an empty array then shows an empty
        // list.
        entries = files == null ? new File[0] : files;
        Arrays.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders sort before files; within each group names compare without case, so
                // "b.txt" follows "A.txt".
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        ArrayList<String> names = new ArrayList<>();
        for (File entry : entries) {
            // A trailing slash marks folders in the shown name.
            names.add(entry.isDirectory() ? entry.getName() + "/" : entry.getName());
        }
        // Checks are cleared before the new adapter is set so checks from the previous directory
        // do not carry over by position.
        list.clearChoices();
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < entries.length; i++) {
            list.setItemChecked(i, selected.contains(entries[i].getPath()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back climbs one level at a time up to the starting root and only then leaves the page;
        // directory is always root or below it, since show is only called with root, a listed
        // subfolder or the parent of a non-root directory.
        if (!directory.equals(root)) {
            show(directory.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
