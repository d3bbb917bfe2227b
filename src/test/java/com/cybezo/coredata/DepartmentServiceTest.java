/*
 * Exercises DepartmentService on a database with only Department registered. It covers single and
 * list saves, permissions and director read back, lookup by a set of ids, and replacing the stored
 * roots. It also checks that a refreshed department's new data shows up inside the trees of its
 * stored ancestors. Each test re-inits CoreData in open() before fetching the service.
 */
package com.cybezo.coredata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cybezo.model.department.Department;
import com.cybezo.model.user.User;
import com.zenverel.core.CoreData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DepartmentServiceTest {
    private DepartmentService service;

    @Before
    public void open() {
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name(MainDatabase.NAME)
                .register(new Class[]{Department.class}).version(1));
        service = DepartmentService.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The children are copied into a fresh ArrayList, so the list is mutable and independent of
     * the varargs array.
     */
    private static Department department(long id, String name, Department... children) {
        Department department = new Department();
        department.id = id;
        department.name = name;
        department.children = new ArrayList<>(Arrays.asList(children));
        return department;
    }

    @Test
    public void savedDepartmentsAreQueriedByIds() {
        Department sales = department(1, "Sales");
        sales.permissions = Arrays.asList("delete_folder");
        sales.director = new User();
        sales.director.name = "Dana";
        service.saveDepartment(sales);
        service.saveDepartments(Arrays.asList(department(2, "Ops"), department(3, "HR")));

        assertEquals(Arrays.asList("delete_folder"), service.getDepartment(1).getPermissions());
        assertEquals("Dana", service.getDepartment(1).getDirector().name);
        // Id 7 was never saved, so only 1 and 3 are returned. Missing ids are skipped rather than
        // returned as nulls.
        List<Department> found = service.queryByIds(new Long[]{1L, 3L, 7L});
        assertEquals(2, found.size());
    }

    @Test
    public void rootDepartmentsReplaceWhatWasStored() {
        service.saveDepartment(department(8, "Gone"));
        Department root = department(1, "Root", department(2, "Sales"));
        // getTreeList flattens the root with its subtree. Saving those as roots removes department
        // 8, which was stored before.
        service.saveRootDepartments(root.getTreeList());

        assertNull(service.getDepartment(8));
        assertEquals("Sales", service.getDepartment(2).name);
        // The root is stored together with its children.
        assertEquals("Sales", service.getDepartment(1).children.get(0).name);
    }

    @Test
    public void refreshedDepartmentReplacesItsCopiesInTheStoredTrees() {
        Department root = department(1, "Root", department(2, "Sales", department(3, "East")));
        service.saveRootDepartments(root.getTreeList());

        // As a fetch of department 3 does: save it, refresh it, save its subtree.
        Department east = department(3, "East Coast", department(4, "Boston"));
        service.saveDepartment(east);
        service.refreshDepartment(3);
        service.saveDepartments(east.getTreeList());

        // The copy of department 3 held under department 2 now carries the new name.
        assertEquals("East Coast", service.getDepartment(2).children.get(0).name);
        // Walks four levels: 1, then 2, then 3, then 4. The subtree saved last reaches the root's
        // stored tree.
        assertEquals("Boston", service.getDepartment(1).children.get(0).children.get(0).children.get(0).name);
        assertEquals("Boston", service.getDepartment(4).name);
    }
}
