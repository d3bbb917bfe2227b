package com.cybezo.model.department;

import com.zenverel.annotation.Entity;
import com.cybezo.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A department; it stands among users with is_group set, and mentions name it by group_id.
 */
@Entity
public class Department extends User {
    private static final long serialVersionUID = 1L;

    public long group_id;
    public int user_count;
    /**
     * Full path from the root department, names joined by "/".
     */
    public String path;
    public List<String> permissions;
    public List<Department> children;
    public User director;
    public int direct_item_count;

    public Department() {
        is_group = true;
    }

    public long getGroup_id() {
        return group_id;
    }

    /**
     * This department and all departments below it, parents before their children.
     */
    public List<Department> getTreeList() {
        List<Department> list = new ArrayList<>();
        list.add(this);
        if (children != null) {
            for (Department child : children) {
                list.addAll(child.getTreeList());
            }
        }
        return list;
    }

    public int getUser_count() {
        return user_count;
    }

    public String getPath() {
        return path;
    }

    public String[] getPathArray() {
        return path == null ? new String[0] : path.split("/");
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public boolean is_frequently_used() {
        return is_frequently_used;
    }

    public User getDirector() {
        return director;
    }

    public void setDirect_item_count(int direct_item_count) {
        this.direct_item_count = direct_item_count;
    }
}
