/*
 * Turns the item's fields into "Label: value" strings in a fixed order and shows them in a plain
 * list. Each line goes through addLine, which drops null or empty values, so a field that is
 * missing, zero or unknown simply produces no line.
 */
package com.cybezo.tools.property;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.utils.Utils;
import com.cybezo.xmut.R;

import java.util.ArrayList;

/**
 * What the item in "ItemInfo" holds: name, size, owner, created and modified, location and (for a
 * file) version, a line each; what the item lacks is left out.
 */
public class PropertyActivity extends BaseActionBarActivity {
    private final ArrayList<String> lines = new ArrayList<>();

    @Override
    public String getPageName() {
        return PropertyActivity.class.toString();
    }

    @Override
    public boolean setupActionBar() {
        ActionBarHelperNew.setup(this, getString(R.string.property), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property);
        BaseItem item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        addLine(R.string.file_name, item.getName());
        // Folders get no size line.
        if (!item.isFolder()) {
            addLine(R.string.size, Utils.formatFileSize(item.size));
        }
        addLine(R.string.property_owner, item.owned_by == null ? null : item.owned_by.getName());
        // created_at is taken as seconds: times 1000L gives milliseconds in a long; a value of 0
        // or less becomes null, so addLine skips it.
        addLine(R.string.property_created, item.created_at > 0 ? Utils.formatDateTime(item.created_at * 1000L) : null);
        addLine(R.string.property_modified, item.modified_at > 0 ? Utils.formatDateTime(item.modified_at * 1000L) : null);
        addLine(R.string.property_location, location(item));
        // The version line depends on the item being a FileItem, not on isFolder.
        if (item instanceof FileItem) {
            addLine(R.string.property_version, String.valueOf(((FileItem) item).getVersion()));
        }
        ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    /**
     * A null or empty value adds nothing, so callers pass null to skip a line.
     */
    private void addLine(int label, String value) {
        if (!TextUtils.isEmpty(value)) {
            lines.add(getString(label) + ": " + value);
        }
    }

    /**
     * The folders above the item, else the space it lies in.
     */
    private String location(BaseItem item) {
        // Each folder name is prefixed by a slash, so a path of A then B gives "/A/B"; with no
        // path the space name is used, and with neither the result is null and no line is shown.
        if (item.path != null && !item.path.isEmpty()) {
            StringBuilder path = new StringBuilder();
            for (BaseItem folder : item.path) {
                path.append("/").append(folder.getName());
            }
            return path.toString();
        }
        return item.full_space == null ? null : ItemHolderTools.getSpaceName(this, item.full_space);
    }
}
