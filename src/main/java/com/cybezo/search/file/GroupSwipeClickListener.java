package com.cybezo.search.file;

import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;

/**
 * A swipe button of a department row: on the department itself or on one of its spaces.
 */
public interface GroupSwipeClickListener {
    void departmentMenuClicked(Department department, int position);

    void spaceMenuClicked(Department department, SpaceType spaceInfo, int position);
}
