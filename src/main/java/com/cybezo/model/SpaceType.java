package com.cybezo.model;

import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.User;

import java.io.Serializable;

/**
 * The space an item lives in: personal, collaboration, a department's, an external
 * enterprise's or user's, and the client's own offline and trash lists.
 */
public class SpaceType implements Serializable, IBookMarkBean {
    private static final long serialVersionUID = 1L;

    /**
     * A Type name.
     */
    public String type;
    public Department department;
    public Enterprise enterprise;
    public User user;
    private boolean marked;
    private int itemCount;

    public SpaceType() {
    }

    public SpaceType(Type type) {
        this.type = type.name();
    }

    public SpaceType(Department department) {
        this(Type.department_space);
        this.department = department;
    }

    public SpaceType(Enterprise enterprise) {
        this(Type.external_space);
        this.enterprise = enterprise;
    }

    public SpaceType(User user) {
        this(Type.external_space);
        this.user = user;
    }

    public boolean isType(Type type) {
        return type.name().equals(this.type);
    }

    /**
     * Key under which the items of this space are kept locally: the type, then the department,
     * enterprise or user it belongs to, e.g. "department_space_12".
     */
    public String getDbType() {
        if (department != null) {
            return type + "_" + department.id;
        }
        if (enterprise != null) {
            return type + "_enterprise_" + enterprise.id;
        }
        if (user != null) {
            return type + "_user_" + user.id;
        }
        return type;
    }

    /**
     * The folder_type the server filters a folder list by: the type name without "_space", none
     * for all.
     */
    public String getNetType() {
        if (type == null || Type.all.name().equals(type)) {
            return null;
        }
        return type.endsWith("_space") ? type.substring(0, type.length() - "_space".length()) : type;
    }

    @Override
    public boolean isMarked() {
        return marked;
    }

    @Override
    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public enum Type {
        all, personal_space, collab_space, department_space, external_space, offline_space, trash_space
    }
}
