/*
 * Drives the invite flow end to end under Robolectric: each test signs in to a fresh server
 * session, opens the contacts activity, clicks its "Invite" view, and then follows either the
 * started UserInviteActivity or a dialog on the contacts page. The first test reads the invite
 * code through NetEngine and checks that the page shows it. It then waits for the QR image, sets a
 * one-hour expiry and deletes the link, confirming each effect with a new request. The second test
 * pushes the shown link's due time into the past before sending, and the third makes the server
 * report used-up seats.
 */
package com.cybezo.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.contacts.HomeContactActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.EnterpriseApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Ada, who may invite, sends the enterprise's invite link from the contacts page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInviteActivityTest {
    /**
     * Created before each test and stopped after it; the tests use its await polling helper and
     * its inner server's controls.
     */
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        // With checkActivities on, Robolectric fails when an activity is started that the manifest
        // does not declare, so the started invite page must be a declared activity.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server = new SignedInServer("ada@example.test", "ada-pass");
        // The local database is set up with Contact and UserDetail registered before any activity
        // is built, because the contacts page is created only inside the tests.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("invite_test.db").version(1)
                .register(new Class[]{Contact.class, UserDetail.class}));
    }

    @After
    public void tearDown() {
        // Stopping in tearDown runs even when a test fails, so one test's server does not outlive
        // it.
        server.stop();
    }

    /** Taps the contacts page's "Invite". */
    private static FragmentActivity tapInvite() throws Exception {
        FragmentActivity contacts = Robolectric.buildActivity(HomeContactActivity.class).setup().get();
        // Idling the main looper for 500 ms lets delayed posts run so the "Invite" view exists
        // before the search; found.get(0) throws IndexOutOfBoundsException if nothing matches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so whichever view matches
        // first is the one clicked.
        contacts.getWindow().getDecorView().findViewsWithText(found, "Invite", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return contacts;
    }

    /**
     * Clicks only views whose text equals the label exactly, because findViewsWithText also
     * returns views that merely contain it; every exact match is clicked, and each match is cast
     * to TextView.
     */
    private static void click(DialogFragment dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (label.equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
    }

    @Test
    public void theLinkIsSentWithItsQrCodeItsExpiryChangedAndRevoked() throws Exception {
        // The code is fetched straight from the API first so the link the page displays can be
        // compared with it.
        String code = NetEngine.request(EnterpriseApi.getInviteLink()).execute().invite_link.code;
        FragmentActivity contacts = tapInvite();
        // The invite page is started only after the click's work completes, so the test polls
        // until an intent is recorded; getNextStartedActivity then consumes that intent.
        SignedInServer.await(() -> shadowOf(contacts).peekNextStartedActivity() != null);
        Intent intent = shadowOf(contacts).getNextStartedActivity();
        UserInviteActivity page = Robolectric.buildActivity(UserInviteActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the "/invite/<code>" suffix is compared, so the host part of the displayed link
        // does not affect the check.
        assertTrue(((TextView) page.findViewById(R.id.invite_link)).getText().toString().endsWith("/invite/" + code));
        // Shown, the page offers the ways to send the link and draws its QR code.
        DialogFragment chooser = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("inviteChoose");
        // After "Copy link" is chosen, the QR container is awaited until it holds exactly one
        // ImageView whose drawable is a BitmapDrawable.
        click(chooser, "Copy link");
        SignedInServer.await(() -> {
            ViewGroup qr = page.findViewById(R.id.QR_image);
            return qr.getChildCount() == 1 && ((ImageView) qr.getChildAt(0)).getDrawable() instanceof BitmapDrawable;
        });

        page.findViewById(R.id.lin_inviteLink_endTime).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment expiry = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ExpireTimeSet");
        expiry.getView().findViewById(R.id.oneHour).performClick();
        // Idling 200 ms lets the click's posted work start; the loading dialog's removal then
        // marks the expiry request as finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
        long due = NetEngine.request(EnterpriseApi.getInviteLink()).execute().invite_link.due_time;
        // due_time is in seconds, so a one-hour expiry lands near now plus 3600; the 60-second
        // tolerance absorbs request time. For example, now = 1,000,000 s expects due within 60 of
        // 1,003,600.
        assertTrue(Math.abs(due - System.currentTimeMillis() / 1000 - 3600) < 60);

        page.findViewById(R.id.deleteInviteLink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("delete_invite_link"), "OK");
        // Awaiting isFinishing orders the lookup below after the delete has gone through.
        SignedInServer.await(page::isFinishing);
        try {
            // A successful request would mean the link survived; the expected outcome is a
            // NetworkException of type invite_link_not_exist.
            NetEngine.request(EnterpriseApi.getInviteLink()).execute();
            throw new AssertionError("The link is still there");
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.invite_link_not_exist, e.getExceptionType());
        }
    }

    @Test
    public void aLinkThatExpiredWhileShownIsReportedExpiredOnSend() throws Exception {
        FragmentActivity contacts = tapInvite();
        SignedInServer.await(() -> shadowOf(contacts).peekNextStartedActivity() != null);
        UserInviteActivity page = Robolectric.buildActivity(UserInviteActivity.class, shadowOf(contacts).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        click((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("inviteChoose"), "Copy link");
        TextView endTime = page.findViewById(R.id.inviteLink_endtime);
        // Checking that the end time is not yet "Expired" shows that the later change comes from
        // the send click rechecking the due time.
        assertNotEquals("Expired", endTime.getText().toString());
        // Time passes while the page is shown: the link's due time is now behind.
        ((UserInviteSendFragment) page.getSupportFragmentManager().findFragmentById(R.id.container)).inviteLinkResponse.invite_link.due_time =
                System.currentTimeMillis() / 1000 - 60;

        // The stored due time is now 60 s behind the clock; the assertions expect the click to
        // show "expireDialog" and to rewrite the end time text to "Expired".
        page.findViewById(R.id.SendInviteLink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("expireDialog"));
        assertEquals("Expired", endTime.getText().toString());
    }

    @Test
    public void usedUpSeatsAreShownInsteadOfTheLink() throws Exception {
        // With the seats used up, the Invite tap is expected to open the "enterprise_up" dialog on
        // the contacts page instead of starting the invite page.
        server.server.useUpSeats();
        FragmentActivity contacts = tapInvite();
        SignedInServer.await(() -> contacts.getSupportFragmentManager().findFragmentByTag("enterprise_up") != null);
        DialogFragment dialog = (DialogFragment) contacts.getSupportFragmentManager().findFragmentByTag("enterprise_up");
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> found = new ArrayList<>();
        dialog.getDialog().getWindow().getDecorView().findViewsWithText(found, "All seats of the enterprise are used up", View.FIND_VIEWS_WITH_TEXT);
        // Amounts to asserting that the list is non-empty, that is, that the used-up message
        // appears somewhere in the dialog.
        assertNotNull(found.isEmpty() ? null : found.get(0));
    }
}
