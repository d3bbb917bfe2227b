/*
 * Signs in to a fresh SignedInServer before each test and stops it afterwards. The test fetches
 * department contacts through UserApi and NetEngine and checks that at least one department comes
 * back.
 */
package com.cybezo.network.restful;

import static org.junit.Assert.assertFalse;

import com.cybezo.model.DataTypes;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * Ada's contacts requests against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
    }

    @After
    public void tearDown() {
        // The server is stopped after each test, so the next one signs in to a new instance.
        server.stop();
    }

    @Test
    public void departmentContactsListTheDepartments() throws Exception {
        // The request passes an empty parameter map along with null, false and 1. Only a non-empty
        // department list is checked.
        DataTypes.ContactsItemBundle bundle = NetEngine.request(UserApi.getDepartmentContacts(new HashMap<String, Object>(), null, false, 1)).execute();
        assertFalse(bundle.departments.isEmpty());
    }
}
