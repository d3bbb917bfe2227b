/*
 * Checks that UserDetailService fills a stored user detail from the stored contact with the same
 * id. The contact's name and phone override the detail's, the detail's own delete flag is kept,
 * and an id with no stored detail gives null.
 */
package com.cybezo.coredata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.zenverel.core.CoreData;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDetailServiceTest {
    @Before
    public void open() {
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name(MainDatabase.NAME)
                .register(new Class[]{Contact.class, UserDetail.class}).version(1));
    }

    @Test
    public void storedDetailIsFilledFromTheStoredContact() {
        UserDetail detail = new UserDetail();
        detail.id = 5;
        detail.name = "Old name";
        detail.delete_allowed = true;
        UserDetailService.getInstance().saveUserDetail(detail);
        Contact contact = ContactServiceTest.contact(5, "New name", false);
        contact.phone = "123";
        // Called here with a null context, while ContactServiceTest passes the application.
        ContactService.getInstance(null).saveContacts(Collections.singletonList(contact));

        UserDetail read = UserDetailService.getInstance().getUserDetailWithContact(5);
        // The name comes from the contact, not from the detail saved earlier.
        assertEquals("New name", read.name);
        assertEquals("123", read.phone);
        assertTrue(read.isDelete_allowed());
        assertNull(UserDetailService.getInstance().getUserDetailWithContact(6));
    }
}
