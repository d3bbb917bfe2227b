/*
 * Loads the item's current state from the server, copies its tags into tags and rebuilds the
 * adapter's names list from them, so the screen always shows what the server last answered. Adding
 * sends the trimmed name with the item's typed id and appends the tag the server returns; tapping
 * a row deletes that tag by its id. Every callback moves to the UI thread before touching the
 * lists, because names backs the adapter and tags is read by the click handler.
 */
package com.cybezo.tools.label;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Tag;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.restful.TagApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The labels of the item in "ItemInfo", as the server holds them: the one typed is added, a label
 * tapped is taken off.
 */
public class LabelActivity extends BaseActionBarActivity {
    private BaseItem item;
    /**
     * The list of record: names is rebuilt from it in the same order, so a row's position is also
     * its index here.
     */
    private final List<Tag> tags = new ArrayList<>();
    /**
     * Backing list of the adapter; changed only in show, which then calls notifyDataSetChanged.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText nameInput;

    @Override
    public String getPageName() {
        return LabelActivity.class.toString();
    }

    @Override
    public boolean setupActionBar() {
        ActionBarHelperNew.setup(this, getString(R.string.label), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label);
        // The item is dereferenced by load and by both requests, so the "ItemInfo" extra must be
        // present.
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        nameInput = findViewById(R.id.name_input);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes tags because show fills names in tags order; the row stays
                // until the server confirms the delete.
                remove(tags.get(position));
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                // The text is trimmed first, so input of only spaces counts as empty and no
                // request is sent.
                if (TextUtils.isEmpty(name)) {
                    showToast(getString(R.string.name_cant_be_empty));
                } else {
                    add(name);
                }
            }
        });
        // First fill of the list; until the server answers, the list is empty.
        load();
    }

    /**
     * The item as the server has it now, for its labels.
     */
    private void load() {
        // The folder or file endpoint is picked by the item's kind; the raw cast lets either
        // request stand as a NetParams of BaseItem.
        NetParams<BaseItem> params = (NetParams) (item.isFolder() ? FileFolderApi.getFolderInfo(item.id) : FileFolderApi.getFileInfo(item.id));
        NetEngine.request(params).enqueue(new NetCallBack<BaseItem>() {
            @Override
            public void onSuccess(final BaseItem result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first makes a reload replace the labels instead of appending;
                        // null tags on the result means no labels.
                        tags.clear();
                        if (result.tags != null) {
                            tags.addAll(result.tags);
                        }
                        show();
                    }
                });
            }

            @Override
            public void onFailure(NetworkException exception) {
                onFailed(exception);
            }
        });
    }

    private void add(String name) {
        NetEngine.request(TagApi.addTag(item.getItemTypedId(), name)).enqueue(new NetCallBack<Tag>() {
            @Override
            public void onSuccess(final Tag result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The input is cleared only on success, so a failed add leaves the typed
                        // name for another try; the server's tag is kept because its id is needed
                        // to delete it.
                        nameInput.setText("");
                        tags.add(result);
                        show();
                    }
                });
            }

            @Override
            public void onFailure(NetworkException exception) {
                onFailed(exception);
            }
        });
    }

    private void remove(final Tag tag) {
        NetEngine.request(TagApi.deleteTag(item.getItemTypedId(), tag.id)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag captured when tapped is removed with remove(Object), not by
                        // position, so a list that changed during the request still loses the
                        // right entry.
                        tags.remove(tag);
                        show();
                    }
                });
            }

            @Override
            public void onFailure(NetworkException exception) {
                onFailed(exception);
            }
        });
    }

    /**
     * Rebuilds names wholly from tags, keeping both lists the same length and order.
     */
    private void show() {
        names.clear();
        for (Tag tag : tags) {
            names.add(tag.name);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Failures of all three requests end here and are passed to the page's handleException on the
     * UI thread.
     */
    private void onFailed(final NetworkException exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleException(exception);
            }
        });
    }
}
