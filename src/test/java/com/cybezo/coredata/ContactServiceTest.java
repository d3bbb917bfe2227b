/*
 * Exercises ContactService on a database opened under MainDatabase.NAME with only Contact
 * registered. It covers saving, reading back by id, replacing by id, the marked subset, clearing
 * and deleting. open() re-inits CoreData before fetching the service, so the service is obtained
 * after the database it should use.
 */
package com.cybezo.coredata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.zenverel.core.CoreData;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactServiceTest {
    private ContactService service;

    @Before
    public void open() {
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name(MainDatabase.NAME)
                .register(new Class[]{Contact.class}).version(1));
        service = ContactService.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Package-private so UserDetailServiceTest can build contacts the same way.
     */
    static Contact contact(long id, String name, boolean marked) {
        Contact contact = new Contact();
        contact.id = id;
        contact.name = name;
        contact.setMarked(marked);
        return contact;
    }

    @Test
    public void savedContactsAreReadBack() {
        Contact ann = contact(1, "Ann", false);
        ann.email = "ann@example.com";
        Department sales = new Department();
        sales.id = 9;
        sales.name = "Sales";
        ann.departments = Collections.singletonList(sales);
        service.saveContacts(Arrays.asList(ann, contact(2, "Bob", false)));
        // Saving id 2 again replaces that contact instead of adding one, so the count below stays
        // 2.
        service.saveContacts(Collections.singletonList(contact(2, "Bob B.", false)));

        Contact read = service.getContact(1);
        assertEquals("ann@example.com", read.email);
        // The nested department list is stored with the contact and read back.
        assertEquals("Sales", read.departments.get(0).name);
        assertEquals("Bob B.", service.getContact(2).name);
        assertEquals(2, service.getContacts().size());
    }

    @Test
    public void markedContactsAreTheFrequentlyUsedOnesAndClearingDropsTheUnmarked() {
        service.saveContacts(Arrays.asList(contact(1, "Ann", true), contact(2, "Bob", false), contact(3, "Cy", true)));
        // Two of the three saved contacts are marked.
        assertEquals(2, service.getMarkedContacts().size());

        // As the marked list refreshes: cleared, then the server's marked users saved.
        service.clearContacts();
        service.saveContacts(Collections.singletonList(contact(3, "Cy", true)));
        // Contact 1 was also marked but no longer appears after the clear, so only the re-saved
        // contact counts.
        assertEquals(1, service.getMarkedContacts().size());
        assertEquals("Cy", service.getMarkedContacts().get(0).name);
    }

    @Test
    public void deletedContactIsGone() {
        service.saveContacts(Arrays.asList(contact(1, "Ann", false), contact(2, "Bob", false)));
        service.deleteContact(1);
        // A deleted id reads back as null.
        assertNull(service.getContact(1));
        assertEquals(1, service.getContacts().size());
    }
}
