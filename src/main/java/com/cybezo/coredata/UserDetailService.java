/*
 * Reads and writes UserDetail rows through the CoreData DAO behind one eagerly created shared
 * instance. getUserDetailWithContact adds contact data to a stored user: a failed query is printed
 * and treated as not found, giving null, and only a found user is updated from the ContactService
 * contact with the same id.
 */
package com.cybezo.coredata;

import android.content.Context;

import com.zenverel.core.CoreData;
import com.cybezo.model.user.UserDetail;

public class UserDetailService {

    private final static UserDetailService instance = new UserDetailService();

    private UserDetailService() {

    }

    public static synchronized UserDetailService getInstance() {

        return instance;
    }

    public UserDetail getUserDetail(long userId) {
        return CoreData.getInstance().dao(UserDetail.class).queryByKey(userId);
    }

    public void saveUserDetail(UserDetail user) {
        CoreData.getInstance().dao(UserDetail.class).replace(user);
    }

    public UserDetail getUserDetailWithContact(long userId) {
        UserDetail userDetail = null;
        try {
            userDetail = getUserDetail(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userDetail != null) {
            userDetail.updateByContact(ContactService.getInstance((Context) null).getContact(userId));
        }
        return userDetail;
    }
}
