/*
 * Walks to a colleague's detail page by two routes: the contacts page reached from the mine tab,
 * and a department's member list built directly. openContacts points the cache folders at a
 * temporary folder, starts SignedInServer for the given login, initialises CoreData, clicks the
 * mine tab's contacts row and builds HomeContactActivity. start then checks each next queued
 * intent's target before building that page. The tests star and unstar a colleague and confirm it
 * with the server; open a detail page from a department; and, as an administrator, delete a
 * colleague and pass each page's result back by hand until the contacts list drops the row.
 */
package com.cybezo.contacts.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.contacts.DepartmentContactMainActivity;
import com.cybezo.contacts.HomeContactActivity;
import com.cybezo.contacts.InviteSearchActivity;
import com.cybezo.contacts.admin.ContactManagerDetail;
import com.cybezo.model.department.Department;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.network.restful.Bookmark_UserApi;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.settings.HomeMineFragmentV2;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import adapterdelegates.adapter.ListDelegationAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A colleague's detail page, opened from the mine tab's contacts and from a department's members.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {
    private SignedInServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        server.stop();
    }

    /** The contacts page, from the mine tab's contacts row. */
    private FragmentActivity openContacts(String login, String password) throws Exception {
        // Every navigation in these tests must target an activity declared in the manifest, or
        // Robolectric throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // All cache, download and temp folders live under the rule's folder, so nothing outlives
        // the test.
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        CybezoConfiguration.cacheDir = "cache";
        CybezoConfiguration.downloadDir = "download";
        CybezoConfiguration.tempDir = "temp";
        server = new SignedInServer(login, password);
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("contact_detail_test.db").version(1)
                .register(new Class[]{OfflineItem.class, OfflineRecord.class, Contact.class, UserDetail.class}));
        SignedInServer.show(new HomeMineFragmentV2()).getView().findViewById(R.id.lin_contacts).performClick();
        return (FragmentActivity) start(HomeContactActivity.class);
    }

    /**
     * Takes the next queued intent and fails with both class names if it targets another page,
     * rather than failing later on a cast. Because the intent is consumed, the next call sees the
     * intent queued after it.
     */
    static Activity start(Class<? extends Activity> page) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** Taps the colleague's row of the contacts list; the row's position in the list. */
    static int tapColleague(Activity contacts, String name) throws Exception {
        RecyclerView list = contacts.findViewById(R.id.list);
        SignedInServer.await(() -> ((ListDelegationAdapter<?>) list.getAdapter()).getItems().size() > 5);
        List<?> items = ((ListDelegationAdapter<?>) list.getAdapter()).getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Contact && name.equals(((Contact) items.get(i)).getName())) {
                SignedInServer.row(list, i).performClick();
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Reads the starred users straight from the server, independently of what the page shows.
     */
    private static List<Contact> marked() throws Exception {
        return NetEngine.request(Bookmark_UserApi.getMarkedUserList()).execute().users;
    }

    @Test
    public void aColleagueFromContactsIsStarredAndUnstarred() throws Exception {
        Activity contacts = openContacts("ben@example.test", "ben-pass");
        // The search row opens the colleague search.
        RecyclerView list = contacts.findViewById(R.id.list);
        SignedInServer.await(() -> SignedInServer.row(list, 0) != null);
        SignedInServer.row(list, 0).findViewById(R.id.search_layout).performClick();
        // The search page's intent must be taken from the queue here, so the next start() sees the
        // detail page's intent.
        start(InviteSearchActivity.class);
        tapColleague(contacts, "Cy Secure");
        Activity detail = start(ContactDetailActivity.class);
        ViewGroup departments = detail.findViewById(R.id.department_list);
        // The detail page is ready once its first department entry shows the colleague's
        // department.
        SignedInServer.await(() -> departments.getChildCount() > 0 && "Head Office".equals(((TextView) departments.getChildAt(0)).getText().toString()));
        assertEquals("Cy Secure", text(detail, R.id.title));
        assertEquals("cy@example.test", text(detail, R.id.email));
        // Ben is no administrator: no way to the management page.
        assertEquals(View.GONE, detail.findViewById(R.id.manage).getVisibility());
        assertEquals("Star", text(detail, R.id.mark));
        detail.findViewById(R.id.mark).performClick();
        // The label changes only after the server answers, so it is polled rather than read at
        // once.
        SignedInServer.await(() -> "Unstar".equals(text(detail, R.id.mark)));
        // The server's starred list must then begin with this colleague.
        assertEquals("Cy Secure", marked().get(0).getName());
        detail.findViewById(R.id.mark).performClick();
        SignedInServer.await(() -> "Star".equals(text(detail, R.id.mark)));
        assertTrue(marked().isEmpty());
    }

    @Test
    public void aColleagueOfADepartmentOpensTheirDetail() throws Exception {
        // This route skips the mine tab: the department page is built directly with a Department
        // extra, and no CoreData set-up is needed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new SignedInServer("ben@example.test", "ben-pass");
        Department headOffice = new Department();
        headOffice.id = 10;
        headOffice.name = "Head Office";
        Activity members = Robolectric.buildActivity(DepartmentContactMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DepartmentContactMainActivity.class).putExtra("department", headOffice)).setup().get();
        RecyclerView list = members.findViewById(R.id.list);
        // The department below Head Office comes first, then its colleagues.
        SignedInServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // The first item is the sub-department, so position 3 is a colleague row.
        assertTrue(((ListDelegationAdapter<?>) list.getAdapter()).getItems().get(0) instanceof Department);
        SignedInServer.row(list, 3).performClick();
        Activity detail = start(ContactDetailActivity.class);
        assertEquals("Cy Secure", text(detail, R.id.title));
    }

    @Test
    public void anAdministratorDeletesAColleagueAndTheRowGoes() throws Exception {
        FragmentActivity contacts = openContacts("ada@example.test", "ada-pass");
        int row = tapColleague(contacts, "Cy Secure");
        // peek leaves the intent queued for start() and keeps it so the detail page's result can
        // be routed back to the contacts page later.
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        Activity detail = start(ContactDetailActivity.class);
        detail.findViewById(R.id.manage).performClick();
        // Kept for the same reason: the management page's result goes back to the detail page.
        Intent managerIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        FragmentActivity manager = (FragmentActivity) start(ContactManagerDetail.class);
        // The delete action appears only once the management page has loaded the colleague.
        SignedInServer.await(() -> manager.findViewById(R.id.lin_delete).getVisibility() == View.VISIBLE);
        manager.findViewById(R.id.lin_delete).performClick();
        // Idling lets the confirmation dialog attach before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // Cy is active: the deletion is asked first.
        DialogFragment confirm = (DialogFragment) manager.getSupportFragmentManager().findFragmentByTag("admin_delete");
        clickText(confirm, "Delete");
        // The loading dialog is dismissed as soon as it shows "Deleted", so the management page
        // can go on to finish.
        SignedInServer.await(() -> {
            DialogFragment loading = (DialogFragment) manager.getSupportFragmentManager().findFragmentByTag("loading_dialog");
            if (loading != null && loading.getView() != null && "Deleted".equals(((TextView) loading.getView().findViewById(R.id.content)).getText().toString())) {
                loading.dismiss();
                return true;
            }
            return false;
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isFinishing());
        // The server's contact list must no longer include the deleted colleague.
        assertFalse(NetEngine.request(UserApi.getContactUsers(false)).execute().contacts.toString().contains("Cy Secure"));
        // The answer goes back through the detail page to the contacts list, whose row goes.
        shadowOf(detail).receiveResult(managerIntent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        // The detail page closes itself once it receives the management page's result.
        assertTrue(detail.isFinishing());
        shadowOf(contacts).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        RecyclerView list = contacts.findViewById(R.id.list);
        // Done when the list has shrunk to exactly row items, or when the item at row is no longer
        // that colleague. For example, if the colleague was at position 7, the list ending at 7
        // items also counts as the row being gone.
        SignedInServer.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            List<?> items = ((ListDelegationAdapter<?>) list.getAdapter()).getItems();
            return items.size() == row || !(items.get(row) instanceof Contact && "Cy Secure".equals(((Contact) items.get(row)).getName()));
        });
    }

    /**
     * findViewsWithText collects views whose text contains the label, ignoring case, so only views
     * whose text equals the label exactly are clicked. Each match is treated as a TextView.
     */
    static void clickText(DialogFragment dialog, String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (label.equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
    }
}
