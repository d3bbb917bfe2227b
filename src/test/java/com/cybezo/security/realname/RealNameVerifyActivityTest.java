/*
 * Walks a real-name check from the mine tab to the profile and into RealNameVerifyActivity. The
 * cache folders and the CoreData tables are set up before the pages that read them are shown. The
 * profile's status label must first read "Not verified". An identity number of the wrong form is
 * refused without closing the page. A number in ID form closes it, and the result it hands back
 * turns the profile's status into "Being verified".
 */
package com.cybezo.security.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.settings.HomeMineFragmentV2;
import com.cybezo.settings.MyUserDetailActivity;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ada sends her real-name check from her profile's row.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameVerifyActivityTest {
    private SignedInServer server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCheckIsSentAndItsStatusShownOnTheRow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The cache paths point into the per-test temporary folder, so nothing is left behind
        // between runs.
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        CybezoConfiguration.cacheDir = "cache";
        CybezoConfiguration.tempDir = "temp";
        server = new SignedInServer("ada@example.test", "ada-pass");
        // The profile reads contacts and user details, so their models are registered along with
        // the transfer records.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("real_name_test.db").version(1)
                .register(new Class[]{OfflineItem.class, OfflineRecord.class, Contact.class, UserDetail.class}));
        SignedInServer.show(new HomeMineFragmentV2()).getView().findViewById(R.id.user_info_area).performClick();
        Activity profile = Robolectric.buildActivity(MyUserDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TextView status = profile.findViewById(R.id.tv_real_name_status);
        // The status label is filled asynchronously after the profile loads.
        SignedInServer.await(() -> "Not verified".equals(status.getText().toString()));
        profile.findViewById(R.id.lin_real_name).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        RealNameVerifyActivity page = Robolectric.buildActivity(RealNameVerifyActivity.class, intent).setup().get();

        // A number that is no ID number is refused and the page stays.
        ((EditText) page.findViewById(R.id.identity_name)).setText("Ada Admin");
        ((EditText) page.findViewById(R.id.identity_number)).setText("12345");
        page.findViewById(R.id.submit).performClick();
        // The submit shows a "loading_dialog" while it works, and the dialog going away marks the
        // end of the attempt. Idling afterwards lets any remaining main-thread work run before
        // finishing is checked.
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag("loading_dialog") == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.identity_number)).setText("11010519491231002X");
        page.findViewById(R.id.submit).performClick();
        SignedInServer.await(page::isFinishing);
        // Robolectric does not hand a finished page's result back on its own, so the page's code
        // and data are passed to the profile by hand.
        shadowOf(profile).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("Being verified", status.getText().toString());
    }
}
