/*
 * Static helpers that load departments from the server and write them into the DepartmentService
 * cache. fetchDepartment does this on the calling thread and throws on network errors.
 * fetchDepartmentAsync sends the same request as an enqueued call and hands its result to a
 * NetCallBack through CallBackAdapter. Both single-department helpers yield null when the response
 * is missing or unsuccessful. loadRootDepartments runs the root department request in a
 * TaskBuilder task, caches the flattened tree and passes the departments to an OperatorCallBack.
 */
package com.cybezo.contacts.business;

import android.content.Context;

import com.cybezo.coredata.DepartmentService;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.DepartmentApi;
import com.cybezo.network.scene.CallBackAdapter;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;

import java.util.ArrayList;
import java.util.List;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class ContactOperatorHelper {
    /**
     * Runs the request with execute and returns the department from the response; a
     * NetworkException from the request passes to the caller.
     */
    public static Department fetchDepartment(Context context, long id, boolean withUserlist) throws NetworkException
    {
        DataTypes.DepartmentInfoBundle resultFilter = NetEngine.request(DepartmentApi.getDepartmentInfo(id,withUserlist)).execute();
        Department department = null;
        // A null or unsuccessful response leaves department null and writes nothing to the cache.
        if(resultFilter != null && resultFilter.success) {
            department = resultFilter.department;
            // In order: the department is saved, refreshed by id, and then its subtree is saved.
            DepartmentService.getInstance(context).saveDepartment(department);
            DepartmentService.getInstance(context).refreshDepartment(id);
            //将子部门也加入缓存
            DepartmentService.getInstance(context).saveDepartments(resultFilter.department.getTreeList());
        }
        return department;
    }

    /**
     * Same request and caching as fetchDepartment, but enqueued; deal turns the bundle into the
     * Department handed to callBack.
     */
    public static void fetchDepartmentAsync(final Context context, final long id, boolean withUserlist, NetCallBack<Department> callBack)
    {
        NetEngine.newPostTarget().request(DepartmentApi.getDepartmentInfo(id,withUserlist)).enqueue(
                new CallBackAdapter<DataTypes.DepartmentInfoBundle, Department>(context ,callBack) {
                    @Override
                    protected Department deal(DataTypes.DepartmentInfoBundle result) {
                        if(result != null && result.success) {
                            DepartmentService.getInstance(context).saveDepartment(result.department);
                            DepartmentService.getInstance(context).refreshDepartment(id);
                            //将子部门也加入缓存
                            DepartmentService.getInstance(context).saveDepartments(result.department.getTreeList());
                            return result.department;
                        }
                        // The callback gets null when the response is missing or unsuccessful.
                        return null;
                    }
                });
    }

    public static void loadRootDepartments(final Context context, final OperatorCallBack<Department> callBack)
    {
        // Nothing runs, and the callback hears nothing, when it is null or isValid returns false.
        if(callBack != null && callBack.isValid())
        {
            TaskBuilder.getInstance().execute(new BaseProcessable() {
                @Override
                protected Object process(ProcessParam param) {
                    return fetchRootDepartments(param);
                }

                protected void deliverDepartments(ProcessParam param, DataTypes.UserRootDepartmentBundle resultFilter)
                {
                    // Delivers whenever a bundle came back, without checking its success flag;
                    // after a network error the bundle is null and onSuccess is not called.
                    if(resultFilter!=null) callBack.onSuccess(resultFilter.departments);
                }

                @Override
                protected void onSuccess(ProcessParam param, Object result) {
                    deliverDepartments(param, (DataTypes.UserRootDepartmentBundle) result);
                }

                protected DataTypes.UserRootDepartmentBundle fetchRootDepartments(ProcessParam param)
                {
                    DataTypes.UserRootDepartmentBundle departMentBundle = null;
                    try {
                        departMentBundle = NetEngine.request(DepartmentApi.getRootDepartment()).execute();
                    } catch (NetworkException e)
                    {
                        // The failure is reported here, inside process, and the method then goes
                        // on to return null.
                        callBack.onFailed(e);
                    }

                    if (departMentBundle!=null)
                    {
                        List<Department> departmentList = new ArrayList<>();
                        // With no departments, an empty list is still saved as the root list.
                        if (departMentBundle.departments!=null)
                            departmentList.addAll(departMentBundle.departments.getTreeList());
                        DepartmentService.getInstance(context).saveRootDepartments(departmentList);
                    }
                    return departMentBundle;
                }
            });
        }
    }


}
