package com.cybezo.collab;

import android.os.Bundle;

import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;

import java.util.List;
import java.util.Locale;

/**
 * A page inviting collaborators to a folder: the folder ("ItemInfo"), the signed-in user's own
 * collaborator entry ("collaber_current") and the role the invitees get.
 */
public abstract class BaseCollabActivity extends BaseActionBarActivity {
    protected BaseItem collabItem;
    protected Collaber collabBundle;
    protected CollaberRole collaberRole = CollaberRole.EDITOR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collabItem = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        collabBundle = (Collaber) getIntent().getSerializableExtra("collaber_current");
        if (savedInstanceState != null && savedInstanceState.getSerializable("collaber_roles") != null) {
            collaberRole = CollaberRole.valueOf((String) savedInstanceState.getSerializable("collaber_roles"));
        }
    }

    /**
     * The invitees of one kind as "id:role" joined by commas: groups and departments with
     * groups true, people otherwise; null when there are none of that kind.
     */
    protected String getCollaberIds(List<Collaber> collabers, boolean groups) {
        StringBuilder builder = new StringBuilder();
        for (Collaber collaber : collabers) {
            if (collaber.is_group == groups) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(collaber.getUserID()).append(':').append(collaber.final_role.toLowerCase(Locale.ROOT));
            }
        }
        return builder.length() > 0 ? builder.toString() : null;
    }
}
