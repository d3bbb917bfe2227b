package com.cybezo.department.model;

import com.cybezo.model.department.Department;

/**
 * Something that works on one department.
 */
public interface DepartmentGetInterface {
    Department getDepartment();
}
