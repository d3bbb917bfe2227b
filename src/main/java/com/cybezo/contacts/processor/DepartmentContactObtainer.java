/*
 * Loads every member of a department in one unpaged request on a background task and stores a
 * successful result in the local contact store. loadInBackground calls fetchDepartmentContacts,
 * which gets the department from the subclass through getDepartment, sends the request through
 * NetEngine, and saves the users only when the response reports success. Network failures are
 * passed to the page through handleError.
 */
package com.cybezo.contacts.processor;

import com.cybezo.coredata.ContactService;
import com.cybezo.department.model.DepartmentGetInterface;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.dataObtainer.ObtainerRegisterable;
import com.cybezo.framework.dataObtainer.TaskDataObtainer;
import com.cybezo.model.DataTypes.DepartmentContactsBundle;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.DepartmentApi;
import com.cybezo.network.scene.NetEngine;

public abstract class DepartmentContactObtainer extends TaskDataObtainer
		implements DepartmentGetInterface, ObtainerRegisterable {

	public DepartmentContactObtainer(BasePageInterface context) {
		super(context);
	}

	/**
	 * Returns null here, so getResult yields null unless a subclass overrides this method.
	 */
	public DepartmentContactsBundle getContactsBundle() {
		return null;
	}

	@Override
	public void handleError(NetworkException e) {
		pageInterface.handleException(e);
	}

	public DepartmentContactsBundle fetchDepartmentContacts() {
		DepartmentContactsBundle contactsBundle = null;
		try {
			contactsBundle = (DepartmentContactsBundle) NetEngine
					.request(DepartmentApi.getDepartmentUsersNoPaging(getDepartment().getId(), true)).execute();
			if (contactsBundle.success) {
				ContactService.getInstance(getContext()).saveContacts(contactsBundle.users);
			}
		} catch (NetworkException e) {
			// After a network failure the method still returns normally, giving null to its
			// caller.
			handleError(e);
		}
		return contactsBundle;
	}

	@Override
	public Object loadInBackground() {
		return fetchDepartmentContacts();
	}

	@Override
	public Object getResult() {
		return getContactsBundle();
	}
}
