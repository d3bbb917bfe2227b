/*
 * Single-choice role picker for invitations. start sends the current role's name, and onCreate
 * lists every role after the first, with that role checked. A tap returns the picked name and
 * closes the page at once, with no server call.
 */
package com.cybezo.collab.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.collabrole.CollaberRole;

/**
 * Picks the role invitees get; returns its name as "collaber_roles". The owner role is not
 * offered.
 */
public class CollabRoleListActivity extends BaseActionBarActivity {
    public static void start(Activity activity, CollaberRole current, int requestCode) {
        Intent intent = new Intent(activity, CollabRoleListActivity.class);
        intent.putExtra("collaber_roles", current.name());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The array is one shorter than values() and is filled from index 1, so row i holds
        // constant i+1.
        final CollaberRole[] roles = new CollaberRole[CollaberRole.values().length - 1];
        System.arraycopy(CollaberRole.values(), 1, roles, 0, roles.length);
        String[] names = new String[roles.length];
        for (int i = 0; i < roles.length; i++) {
            names[i] = FileIconUtils.getRoleName(this, roles[i]);
        }
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // Rows are shifted by one, so the row to check is ordinal minus 1; ordinal 2, for example,
        // checks row 1. valueOf throws if the extra is missing or is not a role name, so callers
        // must go through start.
        list.setItemChecked(CollaberRole.valueOf(getIntent().getStringExtra("collaber_roles")).ordinal() - 1, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("collaber_roles", roles[position].name()));
                finish();
            }
        });
        setContentView(list);
    }
}
