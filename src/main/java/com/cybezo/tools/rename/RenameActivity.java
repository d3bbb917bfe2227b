/*
 * Shows the item's current name for editing; on confirm the trimmed name is checked by
 * isNameAccepted, then sent to the folder or file rename endpoint by the item's kind. On success
 * the server's item is returned as RESULT_OK and the page closes; on failure the page stays open
 * and handleException reports the error. isNameAccepted is static and takes the page, so other
 * pages can use the same checks and toasts.
 */
package com.cybezo.tools.rename;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.Utils;
import com.cybezo.xmut.R;

/**
 * Renames the file or folder in "ItemInfo" and hands the renamed item back under "ItemInfo"
 * (request 38).
 */
public class RenameActivity extends BaseActionBarActivity {
    private BaseItem item;
    private EditText nameInput;

    @Override
    public String getPageName() {
        return RenameActivity.class.toString();
    }

    @Override
    public boolean setupActionBar() {
        ActionBarHelperNew.setup(this, getString(R.string.rename), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name_edit);
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        nameInput = findViewById(R.id.name_input);
        // Prefilled with the current name, so the user edits rather than retypes it.
        nameInput.setText(item.getName());
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming before the check means surrounding spaces are never sent and a name of
                // only spaces is rejected as empty.
                rename(nameInput.getText().toString().trim());
            }
        });
    }

    /**
     * Whether the name may be given to an item; if not, the page says why.
     */
    public static boolean isNameAccepted(BaseActivity page, String name) {
        // Empty is checked before the characters, so an empty name gets only the empty-name toast.
        if (TextUtils.isEmpty(name)) {
            page.showToast(page.getString(R.string.name_cant_be_empty));
            return false;
        }
        if (!Utils.isValidFileName(name)) {
            // The toast joins two string resources with a space.
            page.showToast(page.getString(R.string.name_cant_contain_characters) + " " + page.getString(R.string.user_name_not_support_characters));
            return false;
        }
        return true;
    }

    private void rename(String name) {
        if (!isNameAccepted(this, name)) {
            return;
        }
        // One callback serves both requests; the raw casts at enqueue let it fit whichever
        // response type each rename request declares.
        NetCallBack<BaseItem> callBack = new NetCallBack<BaseItem>() {
            @Override
            public void onSuccess(final BaseItem result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The item handed back is the server's answer, not the local item with the
                        // new name.
                        setResult(Activity.RESULT_OK, new Intent().putExtra("ItemInfo", result));
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page is not finished on failure, so the user can correct the name
                        // and confirm again.
                        handleException(exception);
                    }
                });
            }
        };
        if (item.isFolder()) {
            NetEngine.request(FileFolderApi.renameFolder(item.id, name)).enqueue((NetCallBack) callBack);
        } else {
            NetEngine.request(FileFolderApi.renameFile(item.id, name)).enqueue((NetCallBack) callBack);
        }
    }
}
