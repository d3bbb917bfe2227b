/*
 * Tests the "me" tab against a signed-in server with two accounts, Ada and Ben. showMineTab must
 * run first in each test: it points the cache folders at a temporary root, signs in, initializes
 * CoreData and returns the tab's view. It also assigns the server field that tearDown stops. open
 * taps a row, checks which page the tab asked for and builds that page from the recorded intent.
 * The tests cover the account header and storage bar, the settings switches, profile reload and
 * rename, and the contacts list down to a department.
 */
package com.cybezo.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.contacts.DepartmentContactMainActivity;
import com.cybezo.contacts.HomeContactActivity;
import com.cybezo.dialog.base.BaseDialog;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.utils.SettingProvider;
import com.cybezo.widget.switchbutton.SwitchButton;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import com.zenverel.core.CoreData;

import adapterdelegates.adapter.ListDelegationAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "me" tab against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMineFragmentV2Test {
    private SignedInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Signs in with the cache folders and the main database as the app's start sets them up
     * (the page counts transfers for its badge), and shows the tab.
     */
    private View showMineTab(String login, String password) throws Exception {
        // These paths are set before the server and database start, so anything they create lands
        // in the per-test folder.
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        CybezoConfiguration.cacheDir = "cache";
        CybezoConfiguration.downloadDir = "download";
        CybezoConfiguration.tempDir = "temp";
        server = new SignedInServer(login, password);
        // Registers the models the tab and the pages it opens read, including the transfer records
        // its badge counts.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("mine_tab_test.db").version(1)
                .register(new Class[]{OfflineItem.class, OfflineRecord.class, Contact.class, UserDetail.class}));
        return SignedInServer.show(new HomeMineFragmentV2()).getView();
    }

    /**
     * Clicks a row of the tab and starts the page it asks for.
     */
    private static Activity open(View page, int row, Class<? extends Activity> pageClass) {
        page.findViewById(row).performClick();
        // The application shadow records starts from any activity, so this works whichever page
        // the row belongs to.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(pageClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pageClass, intent).setup().get();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAccountAndTheSpaceItUses() throws Exception {
        View page = showMineTab("ada@example.test", "ada-pass");
        assertEquals("Ada Admin", text(page, R.id.name));
        assertEquals("ada@example.test", text(page, R.id.info));
        // 18 bytes (a trashed file counts too) of 1 MB: under 1 percent, the bar still shows 1.
        assertEquals("18 B/1 MB", text(page, R.id.server_space));
        // Even a share that rounds to 0 percent shows as 1 on the bar, so a used space is never
        // drawn as empty.
        assertEquals(1, ((ProgressBar) page.findViewById(R.id.space_progress)).getProgress());
        assertEquals("Contacts", text(page, R.id.contacts_title));
        for (int row : new int[]{R.id.lin_contacts, R.id.lin_transport, R.id.lin_setting, R.id.lin_about}) {
            assertEquals(View.VISIBLE, page.findViewById(row).getVisibility());
        }
    }

    @Test
    public void anUnlimitedSpaceHidesTheSpaceArea() throws Exception {
        // Ben's account has no space limit, so the whole space area is hidden rather than shown
        // with a bar.
        View page = showMineTab("ben@example.test", "ben-pass");
        assertEquals("Ben Designer", text(page, R.id.name));
        assertEquals(View.GONE, page.findViewById(R.id.space_area).getVisibility());
    }

    @Test
    public void theSettingsRowOpensTheSettingsWhoseSwitchesKeepTheirChoice() throws Exception {
        View page = showMineTab("ada@example.test", "ada-pass");
        Activity settings = open(page, R.id.lin_setting, SettingActivity.class);
        SwitchButton wifiOnly = settings.findViewById(R.id.wify_download_only);
        // The switch starts from the value stored in SettingProvider, and a click must write its
        // new state straight back.
        assertEquals(SettingProvider.isWifiDownload(), wifiOnly.isChecked());
        wifiOnly.performClick();
        assertEquals(wifiOnly.isChecked(), SettingProvider.isWifiDownload());
        // The language, cache and password-lock rows are visible for Ada; the lock row's own
        // behaviour is covered elsewhere.
        for (int row : new int[]{R.id.lin_language, R.id.lin_cache, R.id.lin_password_lock}) {
            assertEquals(View.VISIBLE, settings.findViewById(row).getVisibility());
        }
    }

    @Test
    public void theProfileRowOpensTheProfileWhichReloadsAndRenamesTheUser() throws Exception {
        View page = showMineTab("ada@example.test", "ada-pass");
        // Renamed elsewhere after the tab cached the account: the profile reloads it.
        NetEngine.request(UserApi.editUserName("Ada Lovelace")).execute();
        FragmentActivity profile = (FragmentActivity) open(page, R.id.user_info_area, MyUserDetailActivity.class);
        SignedInServer.await(() -> "Ada Lovelace".equals(((TextView) profile.findViewById(R.id.name)).getText().toString()));
        assertEquals("ada@example.test", ((TextView) profile.findViewById(R.id.login_name)).getText().toString());
        // "Tap to edit" is what the phone row shows for an account without a phone number.
        assertEquals("Tap to edit", ((TextView) profile.findViewById(R.id.phone)).getText().toString());
        assertEquals("Demo Works", ((TextView) profile.findViewById(R.id.complany)).getText().toString());
        assertEquals("18 B/1 MB", ((TextView) profile.findViewById(R.id.server_space)).getText().toString());

        profile.findViewById(R.id.lin_name).performClick();
        // Lets the dialog fragment's transaction commit before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The rename dialog lives in the child fragment manager of the fragment in R.id.page,
        // under the tag "update_name".
        BaseDialog dialog = DialogBuilder.find(profile.getSupportFragmentManager().findFragmentById(R.id.page).getChildFragmentManager(), "update_name");
        ((DialogContent.EditInput) dialog.getContentHolder()).getEditText().setText("Ada L.");
        dialog.getView().findViewById(R.id.positive).performClick();
        SignedInServer.await(() -> "Ada L.".equals(((TextView) profile.findViewById(R.id.name)).getText().toString()));
        // Reading the account back from the server checks that the rename was saved there, not
        // only shown in the label.
        assertEquals("Ada L.", NetEngine.request(UserApi.getAccountInfo()).execute().getName());
    }

    @Test
    public void theContactsRowListsTheOrganizationAndColleaguesAndOpensADepartment() throws Exception {
        View page = showMineTab("ben@example.test", "ben-pass");
        Activity contacts = open(page, R.id.lin_contacts, HomeContactActivity.class);
        RecyclerView list = contacts.findViewById(R.id.list);
        // The list is filled asynchronously; more than five items means the colleagues have
        // arrived after the fixed header rows.
        SignedInServer.await(() -> ((ListDelegationAdapter<?>) list.getAdapter()).getItems().size() > 5);
        List<?> items = ((ListDelegationAdapter<?>) list.getAdapter()).getItems();
        // Search, the organization title, the root and Ben's department, a divider, then the colleagues but Ben by name, each under its letter.
        assertEquals(Arrays.asList("Head Office", "Design"), Arrays.asList(((Department) items.get(2)).getName(), ((Department) items.get(3)).getName()));
        // Counting from 0, the list runs: 0 search, 1 title, 2 Head Office, 3 Design, 4 divider, 5
        // letter, 6 Ada Admin, 7 letter, 8 Cy Secure.
        assertEquals(Arrays.asList("Ada Admin", "Cy Secure"), Arrays.asList(((Contact) items.get(6)).getName(), ((Contact) items.get(8)).getName()));
        // Row 3 is Ben's department, so the intent must carry the Design department.
        SignedInServer.row(list, 3).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DepartmentContactMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Design", ((Department) intent.getSerializableExtra("department")).getName());
    }
}
