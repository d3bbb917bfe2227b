/*
 * Builds a plain ListView in code and asks HistoryVersionEventPresenter to load the versions of
 * the FileItem passed as ItemInfo. The list fills in when the presenter calls back. Two lists are
 * kept side by side: versions holds the FileVersion objects and the adapter holds their display
 * strings, so one tap position indexes both.
 */
package com.cybezo.folderlist.originversion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.DataTypes.FileVersion;
import com.cybezo.model.item.FileItem;
import com.cybezo.preview.SimpleBrowserActivity;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The history versions of a file (extra ItemInfo), newest first, as "V<n> name"; a tap previews
 * that version.
 */
public class HistoryVersionListActivity extends BaseActionBarActivity implements IHistoryVersionEvent {
    /**
     * Must keep the same length and order as the adapter's items, because clicks look up a version
     * by list position.
     */
    private final List<FileVersion> versions = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.originversion);
        ListView list = new ListView(this);
        list.setId(R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(HistoryVersionListActivity.this, SimpleBrowserActivity.class)
                        .putExtra("FileOriginVersion", versions.get(position)));
            }
        });
        setContentView(list);
        // The activity serves as both page and view, so the loaded versions come back through
        // onVersionsLoaded.
        new HistoryVersionEventPresenter(this, this).loadHistoryVersions((FileItem) getIntent().getSerializableExtra("ItemInfo"));
    }

    @Override
    public void onVersionEvent(String eventType, long versionId) {
    }

    @Override
    public void onVersionsLoaded(final List<FileVersion> fileVersions) {
        // The callback may arrive off the UI thread, and the adapter may only be changed on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both lists are cleared together so a reload replaces the rows instead of
                // appending to them. A null result leaves the list empty.
                versions.clear();
                adapter.clear();
                if (fileVersions != null) {
                    for (FileVersion version : fileVersions) {
                        versions.add(version);
                        // For example, version 3 named report.docx shows as "V3 report.docx".
                        adapter.add("V" + version.version + " " + version.name);
                    }
                }
            }
        });
    }
}
