/*
 * Reads the location and kind from the intent, filling in defaults, then on confirm checks the
 * trimmed name and sends one of two server requests. The callback either hands the created item
 * back through setResult and closes the page, or shows the failure. Folder creation carries the
 * location's department; the document call carries only the folder id and the kind's enum name.
 * Both outcomes go through runOnUiThread before they touch the activity.
 */
package com.cybezo.creatfolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.creatfolder.presenter.CreateType;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.tools.rename.RenameActivity;
import com.cybezo.xmut.R;

/**
 * Makes a folder, or an online document or sheet ("create_type"), in "spaceLocation" (none: the
 * personal space) under the name typed, and hands it back under "ItemInfo" with its location and
 * type (request 39).
 */
public class CreateFolderActivity extends BaseActionBarActivity {
    /**
     * Set in onCreate, used by create, and sent back unchanged in the result.
     */
    private SpaceLocation location;
    private CreateType type;
    private EditText nameInput;

    @Override
    public String getPageName() {
        return CreateFolderActivity.class.toString();
    }

    @Override
    public boolean setupActionBar() {
        // ydoc gets the document title and yxls the sheet title; every other kind, newFolder
        // included, gets the folder title.
        int title = type == CreateType.ydoc ? R.string.yiqixie_doc : type == CreateType.yxls ? R.string.yiqixie_excel : R.string.create_folder;
        ActionBarHelperNew.setup(this, getString(title), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_edit);
        location = (SpaceLocation) getIntent().getSerializableExtra("spaceLocation");
        // With no location extra, the item goes into the personal space.
        if (location == null) {
            location = new SpaceLocation(new SpaceType(SpaceType.Type.personal_space));
        }
        type = (CreateType) getIntent().getSerializableExtra("create_type");
        // With no kind extra, a plain folder is made.
        if (type == null) {
            type = CreateType.newFolder;
        }
        nameInput = findViewById(R.id.name_input);
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before checking, so "  a " is checked and sent as "a".
                create(nameInput.getText().toString().trim());
            }
        });
    }

    private void create(String name) {
        // A rejected name sends no request.
        if (!RenameActivity.isNameAccepted(this, name)) {
            return;
        }
        if (type == CreateType.newFolder) {
            Department department = location.getDepartment();
            // The department id is -1 when the location lies outside departments.
            NetEngine.request(FileFolderApi.createFolder(location.getFolderId(), department == null ? -1 : department.getId(), name, null))
                    .enqueue(new NetCallBack<FolderItem>() {
                        @Override
                        public void onSuccess(FolderItem result) {
                            onCreated(result);
                        }

                        @Override
                        public void onFailure(NetworkException exception) {
                            onFailed(exception);
                        }
                    });
        } else {
            // The kind goes to the server by its enum name, for example "ydoc" or "yxls".
            NetEngine.request(FileFolderApi.createYiqixieDocument(location.getFolderId(), type.name(), name))
                    .enqueue(new NetCallBack<DataTypes.YiqixieFileBundle>() {
                        @Override
                        public void onSuccess(DataTypes.YiqixieFileBundle result) {
                            // The bundle's file is the created item that gets handed back.
                            onCreated(result.file);
                        }

                        @Override
                        public void onFailure(NetworkException exception) {
                            onFailed(exception);
                        }
                    });
        }
    }

    private void onCreated(final BaseItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result repeats the location and kind so the caller knows where the item went
                // and what it is.
                setResult(Activity.RESULT_OK, new Intent().putExtra("ItemInfo", item)
                        .putExtra("spaceLocation", location).putExtra("create_type", type));
                finish();
            }
        });
    }

    private void onFailed(final NetworkException exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finish is not called, so the page stays open with the typed name after a
                // failure.
                handleException(exception);
            }
        });
    }
}
