/*
 * Opens the department contact activity for a department with id 10 and checks the member list it
 * shows, against a signed-in server that is stopped after the test. The list page is reached
 * through the BaseStackFragment in the container, whose stack manager holds it on top. The test
 * waits until the adapter holds four rows, then reads a name, the current user's tag and an email
 * from rows 1 to 3.
 */
package com.cybezo.department.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybezo.contacts.DepartmentContactMainActivity;
import com.cybezo.framework.fragmentstack.BaseStackFragment;
import com.cybezo.model.department.Department;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DepartmentMemberListFragmentTest {
    /**
     * Assigned inside the test, not in a setUp method; tearDown stops it, so the test must assign
     * it before anything can fail.
     */
    private SignedInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aDepartmentOpensItsMembersAndThoseOfTheDepartmentsBelowIt() throws Exception {
        server = new SignedInServer("ben@example.test", "ben-pass");
        Department headOffice = new Department();
        headOffice.id = 10;
        headOffice.name = "Head Office";
        // The contacts page's department row opens this activity.
        DepartmentContactMainActivity activity = Robolectric.buildActivity(DepartmentContactMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DepartmentContactMainActivity.class).putExtra("department", headOffice)).setup().get();
        // Runs the main-thread work posted while the activity started, so the fragment stack has
        // its current page before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        final DepartmentMemberListFragment page = (DepartmentMemberListFragment) ((BaseStackFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getFragmentStackManager().getCurrentFragment();
        // The department below it (Design) comes first.
        SignedInServer.await(() -> page.adapter.getItemCount() == 4);
        RecyclerView list = page.recyclerView;
        assertEquals("Ada Admin", ((TextView) SignedInServer.row(list, 1).findViewById(R.id.name)).getText().toString());
        // Row 2 is the signed-in user's own entry, marked by (me) in its tag text.
        TextView me = SignedInServer.row(list, 2).findViewById(R.id.tag);
        assertTrue(me.getText().toString().contains("(me)"));
        assertEquals("cy@example.test", ((TextView) SignedInServer.row(list, 3).findViewById(R.id.info)).getText().toString());
    }
}
