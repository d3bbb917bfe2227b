/*
 * Builds NetParams requests for the department directory: the root tree and the user's own
 * departments, paged or unpaged member lists, department info, keyword search and per-department
 * item counts. The two user_list methods share a path and differ in paging. One sends page_number
 * and an optional search string, and the other sets no_pagination and sends neither.
 */
package com.cybezo.network.restful;

import android.text.TextUtils;

import com.cybezo.model.DataTypes;
import com.cybezo.network.scene.NetApi;
import com.cybezo.network.scene.NetParams;
import com.serverconfig.ServiceConfig;

import java.util.List;

public class DepartmentApi extends NetApi {

    public static NetParams<DataTypes.UserRootDepartmentBundle> getRootDepartment() {
        return NetParams.newBuilder()
                .setBaseUrl("/department/find_user_in_departments_tree")
                .get()
                .setResultType(DataTypes.UserRootDepartmentBundle.class)
                .build();
    }

    /**
     * page_number is forwarded as given, with no check on its range.
     */
    public static NetParams<DataTypes.DepartmentContactsBundle> getDepartmentUsers(long departmentId, String searchString, boolean direct, int pageNumber) {
        NetParams.Post.ParamsBuilder builder = NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/department/user_list")
                .post()
                .param("direct", direct)
                .param("department_id", departmentId)
                .param("page_number", pageNumber);

        // search_string is added only when non-null and non-empty, so null and "" both send no
        // filter.
        if (!TextUtils.isEmpty(searchString)) {
            builder.param("search_string", searchString);
        }
        return builder.setResultType(DataTypes.DepartmentContactsBundle.class)
                .build();
    }

    /**
     * Sends no page_number or search_string, and no_pagination is true.
     */
    public static NetParams<DataTypes.DepartmentContactsBundle> getDepartmentUsersNoPaging(long departmentId, boolean direct) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/department/user_list")
                .post()
                .param("no_pagination", true)
                .param("direct", direct)
                .param("department_id", departmentId)
                .setResultType(DataTypes.DepartmentContactsBundle.class)
                .build();
    }

    /**
     * permissionF is sent unchanged as permission_filter.
     */
    public static NetParams<DataTypes.DepartmentInfoBundle> getDepartmentInfo(long departmentId, boolean permissionF) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/department/info")
                .post()
                .param("department_id", departmentId)
                .param("permission_filter", permissionF)
                .setResultType(DataTypes.DepartmentInfoBundle.class)
                .build();
    }

    public static NetParams<DataTypes.UserDepartmentsResponse> getUserDepartments() {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/department/get_user_departments")
                .get()
                .setResultType(DataTypes.UserDepartmentsResponse.class)
                .build();
    }

    /**
     * A GET with the input under keywords. Unlike search_string in getDepartmentUsers, null or
     * empty input is not filtered out here.
     */
    public static NetParams<DataTypes.DepartmentSearchBundle> searchDepartments(String input) {
        return NetParams.newBuilder()
                .setApi(ServiceConfig.getApiHost())
                .setBaseUrl("/department/search")
                .get()
                .addParam("keywords", input)
                .setResultType(DataTypes.DepartmentSearchBundle.class)
                .build();
    }

    /**
     * Posts the whole id list as department_ids in a single request.
     */
    public static NetParams<DataTypes.SpaceItemCountResponse> getDepartmentsItemCount(List<Long> pushIdList) {
        return NetParams.newBuilder()
                .setBaseUrl("/department/get_departments_item_count")
                .post()
                .param("department_ids", pushIdList)
                .setResultType(DataTypes.SpaceItemCountResponse.class)
                .build();
    }
}
