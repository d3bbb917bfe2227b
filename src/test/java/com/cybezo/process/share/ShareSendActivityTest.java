/*
 * Covers the sharing flows reached from a file's item menu in FilesTab, signed in first as one
 * user and, where a test needs the other side, as another through signInAs. signInAs logs in
 * through the auth endpoint and replaces the global auth token. fromNotesMenu browses to notes.txt
 * when it is not already listed, opens its more menu, taps an entry and then any sub-entries in
 * the link and channel menus, and returns the intent of the page that was started. Pages built
 * from those intents are driven by clicks, while answers from pickers and input pages are handed
 * straight to the sending fragment's onActivityResult. Results are read back with sharesOfNotes
 * and actorsOf.
 */
package com.cybezo.process.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.folderlist.FilesTab;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.Group;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.ProcessApi;
import com.cybezo.network.restful.ShareLinkApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.process.share.fragment.ColleagueShareSendFragment;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.workbench.message.MessageListFragmentV2;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sending and managing shares from the files tab's item menu, against the stand-in server as Ada.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSendActivityTest {
    private SignedInServer server;
    private FilesTab files;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        files = new FilesTab("share_send_test.db");
        // The activity hosting the files tab; the menus show as dialogs on it, and it starts the
        // share pages.
        activity = files.activity;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the entry of the menu dialog shown under the tag. */
    static void tapMenu(FragmentActivity page, String tag, String entry) throws Exception {
        // Waits until a dialog is attached under the tag, then taps the view in its window that
        // shows the entry's text.
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null);
        FilesTab.tapText(((DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView(), entry);
    }

    /** notes.txt's item menu entry in Ada's files, then the entries of the menus it opens; the page it opens. */
    private Intent fromNotesMenu(String entry, String... subEntries) throws Exception {
        // Browsing happens only when no folder page is open or notes.txt is not listed, so a
        // second call in the same test reuses the open folder.
        if (files.page() == null || !FilesTab.texts(files.list()).contains("notes.txt")) {
            files.tapRow((RecyclerView) files.tab.getView().findViewById(R.id.list), "Personal space");
            files.tapRow(files.list(), "Ada's files");
        }
        FilesTab.findRow(files.list(), "notes.txt").findViewById(R.id.offline_item_more).performClick();
        tapMenu(activity, "folder_file_operate_dialog", entry);
        // Sub-entries are matched by position: the first goes to the link menu and the second to
        // the channel menu, and a third would index past the array.
        String[] menus = {"ShareLinkMenuDialog", "ShareChannelMenuDialog"};
        for (int i = 0; i < subEntries.length; i++) {
            tapMenu(activity, menus[i], subEntries[i]);
        }
        Intent[] started = new Intent[1];
        SignedInServer.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // "Share" is expected to open ShareSendActivity, and any other entry ShareListActivity.
        assertEquals(entry.equals("Share") ? ShareSendActivity.class.getName() : ShareListActivity.class.getName(),
                started[0].getComponent().getClassName());
        return started[0];
    }

    /** The result the page started for request hands back, as the page's own OK button makes it. */
    private static Intent answer(Activity page, int done) {
        // Clicking the page's done button sets its result; that intent is returned so the caller
        // can hand it to the sending fragment.
        page.findViewById(done).performClick();
        return shadowOf(page).getResultIntent();
    }

    /** From now on the app calls as this user. */
    static void signInAs(String login, String password) throws Exception {
        // Posts login and password to the unversioned auth endpoint and reads a
        // RefreshTokenBundle, of which only auth_token is used.
        DataTypes.RefreshTokenBundle tokens = NetEngine.request(NetParams.newBuilder().noVersion()
                .setBaseUrl("/mobile/auth/login").post().param("login", login).param("password", password)
                .setResultType(DataTypes.RefreshTokenBundle.class).build()).execute();
        NetworkManager.setAuthToken(tokens.auth_token);
    }

    private static List<ShareProcess> sharesOfNotes() throws Exception {
        FileItem notes = new FileItem();
        notes.id = 5000;
        // Only the id, 5000, is set on the item; the tests take element 0 as the share they have
        // just made or changed.
        return NetEngine.request(ShareLinkApi.getShareList(1, notes)).execute().items;
    }

    /**
     * Share with colleagues: Ben's group picked, a message, a link lasting a week with a password and
     * without download, the notify switch; the share reaches Ben's messages, where he opens it
     * with the password.
     */
    @Test
    public void aFileSharedWithAColleagueReachesThemWithItsSettings() throws Exception {
        Intent intent = fromNotesMenu("Share", "Share with colleagues");
        ShareSendActivity page = Robolectric.buildActivity(ShareSendActivity.class, intent).setup().get();
        ColleagueShareSendFragment send = (ColleagueShareSendFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        View button = page.findViewById(R.id.share_send_button);
        assertEquals("Share", ((TextView) button).getText().toString());
        // Send stays disabled until at least one colleague is picked.
        assertTrue(!button.isEnabled());

        // The colleague picker's answer: the group Ben is in.
        Group team = new Group();
        team.id = 20;
        team.name = "Launch team";
        ArrayList<User> picked = new ArrayList<>();
        picked.add(team);
        Fragment members = send.getChildFragmentManager().findFragmentById(R.id.container);
        // The picker's answer goes straight to the members fragment under request code 31; the
        // only entry is group 20.
        members.onActivityResult(31, Activity.RESULT_OK, new Intent().putExtra("selected_list", picked));
        assertTrue(button.isEnabled());

        page.findViewById(R.id.share_send_message).performClick();
        Intent input = shadowOf(page).getNextStartedActivityForResult().intent;
        ShareInputActivity inputPage = Robolectric.buildActivity(ShareInputActivity.class, input).setup().get();
        ((EditText) inputPage.findViewById(R.id.share_input)).setText("  For Monday  ");
        send.onActivityResult(43, Activity.RESULT_OK, answer(inputPage, R.id.share_input_done));

        page.findViewById(R.id.share_send_link_setting).performClick();
        Intent setting = shadowOf(page).getNextStartedActivityForResult().intent;
        ShareLinkSettingActivity settingPage = Robolectric.buildActivity(ShareLinkSettingActivity.class, setting).setup().get();
        ((EditText) settingPage.findViewById(R.id.share_expire_days)).setText("7");
        settingPage.findViewById(R.id.share_download_allowed).performClick();
        // One click on download-allowed and one on password-protected, which the server later
        // reports as download disabled and password on.
        settingPage.findViewById(R.id.share_password_protected).performClick();
        ((EditText) settingPage.findViewById(R.id.share_password_value)).setText("monday");
        // The settings page's result goes to the sending fragment under request code 11.
        send.onActivityResult(11, Activity.RESULT_OK, answer(settingPage, R.id.share_setting_done));
        page.findViewById(R.id.share_send_notify).performClick();

        button.performClick();
        SignedInServer.await(page::isFinishing);
        // The page's result carries the sent ShareProcess under "process", whose id must match the
        // server's latest share.
        ShareProcess sent = (ShareProcess) shadowOf(page).getResultIntent().getSerializableExtra("process");
        ShareProcess share = sharesOfNotes().get(0);
        assertEquals(sent.id, share.id);
        assertEquals("For Monday", share.description);
        assertEquals("collaborators", share.share_link.access);
        assertTrue(share.share_link.disable_download);
        assertTrue(share.share_link.password_protected);
        // One week ahead in epoch seconds, now plus 604800; the 60-second margin covers the time
        // between sending and checking.
        long week = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        assertTrue(Math.abs(share.share_link.due_time - week) < 60);

        // Ben's messages tab has the share, which opens its page.
        signInAs("ben@example.test", "ben-pass");
        MessageListFragmentV2 messages = SignedInServer.show(new MessageListFragmentV2());
        FilesTab.findRow(messages.getView().findViewById(R.id.message_list), share.share_link.unique_name).performClick();
        Intent[] opened = new Intent[1];
        // Other started intents are skipped until the receiver page is the one started.
        SignedInServer.await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && opened[0].getComponent().getClassName().equals(ReceiverShareInfoActivity.class.getName()));
        ReceiverShareInfoActivity received = Robolectric.buildActivity(ReceiverShareInfoActivity.class, opened[0]).setup().get();
        SignedInServer.await(() -> received.findViewById(R.id.share_password_panel).getVisibility() == View.VISIBLE);
        ((EditText) received.findViewById(R.id.share_password)).setText("monday");
        received.findViewById(R.id.share_password_submit).performClick();
        SignedInServer.await(() -> received.findViewById(R.id.share_item).getVisibility() == View.VISIBLE);
        assertEquals("notes.txt", ((TextView) received.findViewById(R.id.share_item_name)).getText().toString());
    }

    /**
     * Copy link: a link anyone may open, on the clipboard. Another app: a new link handed to the
     * app picked (here an installed chat app) in a share intent; back from it, the page closes.
     */
    @Test
    public void aLinkIsCopiedOrHandedToAnotherApp() throws Exception {
        ShareSendActivity copy = Robolectric.buildActivity(ShareSendActivity.class, fromNotesMenu("Share", "Copy link")).setup().get();
        copy.findViewById(R.id.share_send_button).performClick();
        SignedInServer.await(copy::isFinishing);
        ShareProcess link = sharesOfNotes().get(0);
        // Copy link makes a link with access "open", and the clipboard holds the server URL, "/s/"
        // and the link's unique name.
        assertEquals("open", link.share_link.access);
        ClipboardManager clipboard = (ClipboardManager) copy.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.server.getUrl() + "/s/" + link.share_link.unique_name, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ComponentName chat = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Registers an app with an ACTION_SEND text/plain filter, so the share intent aimed at its
        // package resolves while checking is on.
        shadowOf(copy.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(copy.getPackageManager()).addIntentFilterForActivity(chat, filter);
        ShareSendActivity other = Robolectric.buildActivity(ShareSendActivity.class,
                fromNotesMenu("Share", "Share to another app", "WeChat")).setup().get();
        other.findViewById(R.id.share_send_button).performClick();
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        // Polls the started-for-result queue until an ACTION_SEND intent comes up, skipping any
        // others.
        SignedInServer.await(() -> (sent[0] = shadowOf(other).getNextStartedActivityForResult()) != null
                && Intent.ACTION_SEND.equals(sent[0].intent.getAction()));
        ShareProcess handed = sharesOfNotes().get(0);
        // A new share was made for the other app, separate from the copied link.
        assertTrue(handed.id != link.id);
        assertEquals("com.tencent.mm", sent[0].intent.getPackage());
        assertTrue(sent[0].intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/s/" + handed.share_link.unique_name));
        // Even a RESULT_CANCELED answer from the other app closes the page, which still returns
        // the share it made.
        shadowOf(other).receiveResult(sent[0].intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertEquals(handed.id, ((ShareProcess) shadowOf(other).getResultIntent().getSerializableExtra("process")).id);
    }

    /**
     * My shares: the item's share opens its details with its colleague; closing it there shuts the
     * link, which then refuses the colleague until it is reopened.
     */
    @Test
    public void aShareManagedFromTheItemMenuIsClosedAndThenRefused() throws Exception {
        ShareListActivity shares = Robolectric.buildActivity(ShareListActivity.class, fromNotesMenu("My shares")).setup().get();
        FilesTab.findRow((RecyclerView) shares.findViewById(R.id.list), "notes.txt").performClick();
        Intent opened = shadowOf(shares).getNextStartedActivity();
        assertEquals(OwnerShareInfoActivity.class.getName(), opened.getComponent().getClassName());
        OwnerShareInfoActivity info = Robolectric.buildActivity(OwnerShareInfoActivity.class, opened).setup().get();
        RecyclerView list = info.findViewById(R.id.list);
        // Finding the colleague's row confirms that the share's colleagues have loaded into the
        // details list.
        FilesTab.findRow(list, "Ben Designer");
        assertTrue(FilesTab.texts(SignedInServer.row(list, 0)).contains("I shared a file"));
        assertTrue(FilesTab.texts(SignedInServer.row(list, 0)).contains("Valid"));

        // The page's second load (the share's process) comes in before the share is closed.
        SignedInServer.settle();
        // The close button shows a confirm dialog under the tag "closeShareProcess", and idling
        // lets that fragment attach.
        info.findViewById(R.id.share_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment confirm = info.getSupportFragmentManager().findFragmentByTag("closeShareProcess");
        confirm.getView().findViewById(R.id.ok).performClick();
        // Once closed, the close button is gone, row 0 shows "Closed", and the edit button turns
        // into reopen.
        SignedInServer.await(() -> info.findViewById(R.id.share_close_button).getVisibility() == View.GONE);
        assertTrue(FilesTab.texts(SignedInServer.row(list, 0)).contains("Closed"));
        assertEquals("Reopen share", ((TextView) info.findViewById(R.id.share_edit)).getText().toString());
        assertTrue(sharesOfNotes().get(0).is_closed);

        signInAs("ben@example.test", "ben-pass");
        ReceiverShareInfoActivity received = Robolectric.buildActivity(ReceiverShareInfoActivity.class,
                new Intent().putExtra("unique_name", "ada-notes")).setup().get();
        // A closed link shows the not-found view to the recipient and hides the item.
        SignedInServer.await(() -> received.findViewById(R.id.share_not_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, received.findViewById(R.id.share_item).getVisibility());

        // Reopened from its details, the link opens for Ben again.
        signInAs("ada@example.test", "ada-pass");
        info.findViewById(R.id.share_edit).performClick();
        ShareSendActivity reopen = Robolectric.buildActivity(ShareSendActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        reopen.findViewById(R.id.share_send_button).performClick();
        SignedInServer.await(reopen::isFinishing);
        signInAs("ben@example.test", "ben-pass");
        ReceiverShareInfoActivity again = Robolectric.buildActivity(ReceiverShareInfoActivity.class,
                new Intent().putExtra("unique_name", "ada-notes")).setup().get();
        SignedInServer.await(() -> again.findViewById(R.id.share_item).getVisibility() == View.VISIBLE);
    }

    /** The edit page's colleague picker answers with the users. */
    private static ShareSendActivity pickOnEditPage(Intent intent, User... users) {
        ShareSendActivity page = Robolectric.buildActivity(ShareSendActivity.class, intent).setup().get();
        Fragment send = page.getSupportFragmentManager().findFragmentById(R.id.container);
        ArrayList<User> picked = new ArrayList<>(java.util.Arrays.asList(users));
        // The answer goes to the members fragment under request code 31, and send is clicked at
        // once; callers wait for the page to finish.
        send.getChildFragmentManager().findFragmentById(R.id.container).onActivityResult(31, Activity.RESULT_OK,
                new Intent().putExtra("selected_list", picked));
        page.findViewById(R.id.share_send_button).performClick();
        return page;
    }

    /**
     * Collects the user ids of the process's actors, in the order the server lists them.
     */
    private static List<Long> actorsOf(long shareId) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (com.cybezo.model.process.ProcessActor actor : NetEngine.request(ProcessApi.getCollectionActorList(shareId)).execute().actors) {
            ids.add(actor.actor.id);
        }
        return ids;
    }

    /**
     * Edit from the share's details: Cy added beside Ben. A department dropped from a share's
     * colleagues is not sent as a colleague removed (id 0), so the update goes through.
     */
    @Test
    public void anExistingShareIsEditedFromItsDetails() throws Exception {
        ShareListActivity shares = Robolectric.buildActivity(ShareListActivity.class, fromNotesMenu("My shares")).setup().get();
        FilesTab.findRow((RecyclerView) shares.findViewById(R.id.list), "notes.txt").performClick();
        OwnerShareInfoActivity info = Robolectric.buildActivity(OwnerShareInfoActivity.class, shadowOf(shares).getNextStartedActivity()).setup().get();
        FilesTab.findRow((RecyclerView) info.findViewById(R.id.list), "Ben Designer");
        info.findViewById(R.id.share_edit).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        // The edit intent marks its channel as "Edit share" and carries the current colleagues
        // under "selected_list".
        assertEquals("Edit share", edit.getStringExtra("channel"));
        User ben = ((List<User>) edit.getSerializableExtra("selected_list")).get(0);
        Contact cy = new Contact();
        cy.id = 102;
        // The picked colleagues are the existing one plus contact 102, which makes share 30's
        // actors 101 and 102.
        ShareSendActivity page = pickOnEditPage(edit, ben, cy);
        assertEquals("Save", ((TextView) page.findViewById(R.id.share_send_button)).getText().toString());
        SignedInServer.await(page::isFinishing);
        assertEquals(java.util.Arrays.asList(101L, 102L), actorsOf(30));

        Department design = new Department();
        design.id = 11;
        design.group_id = 11;
        ArrayList<User> colleagues = new ArrayList<>(java.util.Arrays.asList(ben, design));
        // The share from the server goes under "process", and the starting colleagues are user 101
        // and department 11; the picker answers with 101 alone, so the department is the one
        // dropped.
        ShareSendActivity dropped = pickOnEditPage(new Intent(edit).putExtra("process", sharesOfNotes().get(0))
                .putExtra("selected_list", colleagues), ben);
        SignedInServer.await(dropped::isFinishing);
        // The actors stay as before, so the update went through and removed no one.
        assertEquals(java.util.Arrays.asList(101L, 102L), actorsOf(30));
    }

    /**
     * On the pro plan a link share's row shows how often it was opened: Ben opening Ada's folder
     * link counts once, though nothing of it was previewed.
     */
    @Test
    public void aLinkSharesRowShowsHowOftenItWasOpened() throws Exception {
        // The plan is set directly on the cached enterprise of the current user.
        AppDataCache.getCurrentUser().getEnterprise().plan_functional_type = "pro";
        signInAs("ben@example.test", "ben-pass");
        // Fetching the link's info with its password as the recipient counts as one open, with no
        // preview or save.
        NetEngine.request(ShareLinkApi.getShareLinkInfo("ada-files", "open-sesame")).execute();
        signInAs("ada@example.test", "ada-pass");
        FolderItem folder = new FolderItem();
        folder.id = 1000;
        folder.type = "folder";
        // The folder is passed straight under "ItemInfo", without going through the item menu.
        ShareListActivity shares = Robolectric.buildActivity(ShareListActivity.class, new Intent().putExtra("ItemInfo", folder)).setup().get();
        View row = FilesTab.findRow((RecyclerView) shares.findViewById(R.id.list), "Ada's files");
        // The three counters are joined by a spaced middle dot: opened 1, viewed 0, saved or
        // downloaded 0.
        assertEquals("Opened 1   ·   Viewed 0   ·   Saved or downloaded 0",
                ((TextView) row.findViewById(R.id.tv_progress)).getText().toString());
    }
}
