package com.cybezo.coredata;

import android.content.Context;

import com.cybezo.model.department.Department;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored departments, one row per department id. Each row also holds its children with their
 * whole subtree, as the server gave them.
 */
public class DepartmentService extends CoreDataBaseService<Department> {

    private static DepartmentService instance = null;

    protected DepartmentService(Context context) {
    }

    /**
     * The context is not kept, so any context, including null, gives the same instance.
     */
    public static synchronized DepartmentService getInstance(Context context) {
        if (instance == null) {
            instance = new DepartmentService(context);
        }
        return instance;
    }

    @Override
    protected Class<Department> getEntityClass() {
        return Department.class;
    }

    public Department getDepartment(long id) {
        return getDao().queryByKey(id);
    }

    public List<Department> queryByIds(Long[] ids) {
        return getDao().queryByKeys((Object[]) ids);
    }

    public void saveDepartment(Department department) {
        update(department);
    }

    public void saveDepartments(List<Department> departments) {
        if (departments != null) {
            getDao().replace(departments);
        }
    }

    /**
     * The user's department tree replaces everything stored, so departments no longer in it drop
     * out; an empty list leaves no department stored.
     */
    public void saveRootDepartments(List<Department> departments) {
        getDao().deleteAll();
        getDao().replace(departments);
    }

    /**
     * Puts the stored copy of the department in place of the older copies held in the children of
     * the other stored departments.
     */
    public void refreshDepartment(long id) {
        Department department = getDepartment(id);
        if (department == null) {
            return;
        }
        List<Department> changed = new ArrayList<>();
        for (Department stored : findAll()) {
            if (stored.id != id && replaceChild(stored, department)) {
                changed.add(stored);
            }
        }
        getDao().replace(changed);
    }

    private static boolean replaceChild(Department parent, Department department) {
        boolean replaced = false;
        if (parent.children != null) {
            for (int i = 0; i < parent.children.size(); i++) {
                Department child = parent.children.get(i);
                if (child.id == department.id) {
                    parent.children.set(i, department);
                    replaced = true;
                } else if (replaceChild(child, department)) {
                    replaced = true;
                }
            }
        }
        return replaced;
    }
}
