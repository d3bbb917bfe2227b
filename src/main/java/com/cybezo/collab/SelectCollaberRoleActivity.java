/*
 * Shows a single-choice list of roles for one collaborator, with the collaborator's current role
 * checked at the start. start passes the collaborator, a Param and the caller's own ItemInfo
 * extra. onCreate builds the list, and each tap runs changeRole, which sends a copy of the
 * collaborator with the new role to the server. The page sets RESULT_OK and finishes only when the
 * server accepts the change. On failure it passes the error to handleException and stays open for
 * another pick.
 */
package com.cybezo.collab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.CollabApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Changes a collaborator's role on the folder (the starting page's ItemInfo): the picked role is
 * sent to the server and, once taken, handed back as "collaber_roles".
 */
public class SelectCollaberRoleActivity extends BaseActionBarActivity {
    /**
     * The roles offered (all but the owner's when none are given) and whether one may be picked.
     */
    public static class Param implements Serializable {
        private List<CollaberRole> collaberRoles;
        private boolean editable = true;
        private boolean isOutside;

        public void setCollaberRoles(List<CollaberRole> collaberRoles) {
            this.collaberRoles = collaberRoles;
        }

        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public void setIsOutside(boolean isOutside) {
            this.isOutside = isOutside;
        }
    }

    public static void start(Activity activity, int requestCode, Collaber collaber, Param param) {
        Intent intent = new Intent(activity, SelectCollaberRoleActivity.class);
        intent.putExtra("collaber_info", collaber);
        intent.putExtra("param", param);
        // ItemInfo is forwarded from the calling activity's own intent, so the caller must itself
        // have been started with the folder; changeRole needs its id.
        intent.putExtra("ItemInfo", activity.getIntent().getSerializableExtra("ItemInfo"));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public String getPageName() {
        return SelectCollaberRoleActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Collaber collaber = (Collaber) getIntent().getSerializableExtra("collaber_info");
        final BaseItem item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        Param param = (Param) getIntent().getSerializableExtra("param");
        // subList(1, n) drops the first role constant, and wrapping it in a new ArrayList gives a
        // standalone list rather than a view over the array; with four constants the default
        // offers constants 1 to 3.
        final List<CollaberRole> roles = param.collaberRoles != null ? param.collaberRoles
                : new ArrayList<>(Arrays.asList(CollaberRole.values()).subList(1, CollaberRole.values().length));
        List<String> names = new ArrayList<>();
        for (CollaberRole role : roles) {
            names.add(FileIconUtils.getRoleName(this, role));
        }
        ListView list = new ListView(this);
        list.setId(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // If the collaborator's role is not in the offered list, indexOf gives -1 and no row
        // appears checked.
        list.setItemChecked(roles.indexOf(CollaberRole.create(collaber.final_role)), true);
        // With editable false the whole list is disabled, so taps never reach changeRole and the
        // current role is only shown.
        list.setEnabled(param.editable);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeRole(item, collaber, roles.get(position));
            }
        });
        setContentView(list);
    }

    void changeRole(BaseItem item, Collaber collaber, final CollaberRole role) {
        Collaber changed;
        try {
            // Only a clone is changed and sent, so the collaborator this page holds keeps its old
            // role if the request fails.
            changed = collaber.clone();
        } catch (CloneNotSupportedException e) {
            // A collaborator that cannot be cloned ends the page with an unchecked exception
            // rather than a handled error.
            throw new IllegalStateException(e);
        }
        // The server is sent the lower-case enum name; for example, EDITOR goes out as "editor".
        changed.final_role = role.name().toLowerCase(Locale.ROOT);
        NetEngine.request(CollabApi.editCollabRoles(item.id, changed)).enqueue(new NetCallBack<DataTypes.CollabEditResponse>() {
            @Override
            public void onSuccess(DataTypes.CollabEditResponse result) {
                // Both callbacks post to the UI thread, because setResult, finish and
                // handleException act on the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result carries the upper-case enum name, ready for
                        // CollaberRole.valueOf on the caller's side.
                        setResult(RESULT_OK, new Intent().putExtra("collaber_roles", role.name()));
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleException(exception);
                    }
                });
            }
        });
    }
}
