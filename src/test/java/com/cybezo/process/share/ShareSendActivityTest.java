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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.ProcessApi;
import com.cybezo.network.restful.ShareLinkApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.process.share.fragment.ColleagueShareSendFragment;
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
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Sending and managing shares from the files tab's item menu, against the stand-in server as Ada.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSendActivityTest {
    private SignedInServer server;
    private HomeFolderStackFragment tab;
    private BaseActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("share_send_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class, FileItem.class, FolderItem.class}));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tab = new HomeFolderStackFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static void tapText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapText(((ViewGroup) root).getChildAt(i), text);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry of the menu dialog shown under the tag. */
    static void tapMenu(FragmentActivity page, String tag, String entry) throws Exception {
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null);
        tapText(((DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView(), entry);
    }

    static View findRow(RecyclerView list, String text) throws Exception {
        final View[] found = new View[1];
        SignedInServer.await(() -> {
            SignedInServer.row(list, 0);
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private void tapRow(RecyclerView list, String text) throws Exception {
        findRow(list, text).performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            View view = tab.getView();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private RecyclerView pageList() throws Exception {
        SignedInServer.await(() -> tab.getFragmentStackManager().getCurrentFragment().getView() != null);
        return tab.getFragmentStackManager().getCurrentFragment().getView().findViewById(R.id.list);
    }

    /** notes.txt's item menu entry in Ada's files, then the entries of the menus it opens; the page it opens. */
    private Intent fromNotesMenu(String entry, String... subEntries) throws Exception {
        if (tab.getFragmentStackManager().getCurrentFragment() == null || !texts(pageList()).contains("notes.txt")) {
            tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Personal space");
            tapRow(pageList(), "Ada's files");
        }
        findRow(pageList(), "notes.txt").findViewById(R.id.offline_item_more).performClick();
        tapMenu(activity, "folder_file_operate_dialog", entry);
        String[] menus = {"ShareLinkMenuDialog", "ShareChannelMenuDialog"};
        for (int i = 0; i < subEntries.length; i++) {
            tapMenu(activity, menus[i], subEntries[i]);
        }
        Intent[] started = new Intent[1];
        SignedInServer.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(entry.equals("Share") ? ShareSendActivity.class.getName() : ShareListActivity.class.getName(),
                started[0].getComponent().getClassName());
        return started[0];
    }

    /** The result the page started for request hands back, as the page's own OK button makes it. */
    private static Intent answer(Activity page, int done) {
        page.findViewById(done).performClick();
        return shadowOf(page).getResultIntent();
    }

    /** From now on the app calls as this user. */
    static void signInAs(String login, String password) throws Exception {
        DataTypes.RefreshTokenBundle tokens = NetEngine.request(NetParams.newBuilder().noVersion()
                .setBaseUrl("/mobile/auth/login").post().param("login", login).param("password", password)
                .setResultType(DataTypes.RefreshTokenBundle.class).build()).execute();
        NetworkManager.setAuthToken(tokens.auth_token);
    }

    private static List<ShareProcess> sharesOfNotes() throws Exception {
        FileItem notes = new FileItem();
        notes.id = 5000;
        return NetEngine.request(ShareLinkApi.getShareList(1, notes)).execute().items;
    }

    /**
     * Share with colleagues: Ben picked, a message, a link lasting a week without download, the
     * notify switch; the share reaches Ben, who opens it.
     */
    @Test
    public void aFileSharedWithAColleagueReachesThemWithItsSettings() throws Exception {
        Intent intent = fromNotesMenu("Share", "Share with colleagues");
        ShareSendActivity page = Robolectric.buildActivity(ShareSendActivity.class, intent).setup().get();
        ColleagueShareSendFragment send = (ColleagueShareSendFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        View button = page.findViewById(R.id.share_send_button);
        assertEquals("Share", ((TextView) button).getText().toString());
        assertTrue(!button.isEnabled());

        // The colleague picker's answer.
        Contact ben = new Contact();
        ben.id = 101;
        ben.name = "Ben Designer";
        ArrayList<User> picked = new ArrayList<>();
        picked.add(ben);
        Fragment members = send.getChildFragmentManager().findFragmentById(R.id.container);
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
        send.onActivityResult(11, Activity.RESULT_OK, answer(settingPage, R.id.share_setting_done));
        page.findViewById(R.id.share_send_notify).performClick();

        button.performClick();
        SignedInServer.await(page::isFinishing);
        ShareProcess sent = (ShareProcess) shadowOf(page).getResultIntent().getSerializableExtra("process");
        ShareProcess share = sharesOfNotes().get(0);
        assertEquals(sent.id, share.id);
        assertEquals("For Monday", share.description);
        assertEquals("collaborators", share.share_link.access);
        assertTrue(share.share_link.disable_download);
        long week = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        assertTrue(Math.abs(share.share_link.due_time - week) < 60);

        signInAs("ben@example.test", "ben-pass");
        ReceiverShareInfoActivity received = Robolectric.buildActivity(ReceiverShareInfoActivity.class,
                new Intent().putExtra("unique_name", share.share_link.unique_name)).setup().get();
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
        assertEquals("open", link.share_link.access);
        ClipboardManager clipboard = (ClipboardManager) copy.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(server.server.getUrl() + "/s/" + link.share_link.unique_name, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ComponentName chat = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(copy.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(copy.getPackageManager()).addIntentFilterForActivity(chat, filter);
        ShareSendActivity other = Robolectric.buildActivity(ShareSendActivity.class,
                fromNotesMenu("Share", "Share to another app", "WeChat")).setup().get();
        other.findViewById(R.id.share_send_button).performClick();
        ShadowActivity.IntentForResult[] sent = new ShadowActivity.IntentForResult[1];
        SignedInServer.await(() -> (sent[0] = shadowOf(other).getNextStartedActivityForResult()) != null
                && Intent.ACTION_SEND.equals(sent[0].intent.getAction()));
        ShareProcess handed = sharesOfNotes().get(0);
        assertTrue(handed.id != link.id);
        assertEquals("com.tencent.mm", sent[0].intent.getPackage());
        assertTrue(sent[0].intent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/s/" + handed.share_link.unique_name));
        shadowOf(other).receiveResult(sent[0].intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
        assertEquals(handed.id, ((ShareProcess) shadowOf(other).getResultIntent().getSerializableExtra("process")).id);
    }

    /**
     * My shares: the item's share opens its details with its colleague; closing it there shuts the
     * link, which then refuses the colleague.
     */
    @Test
    public void aShareManagedFromTheItemMenuIsClosedAndThenRefused() throws Exception {
        ShareListActivity shares = Robolectric.buildActivity(ShareListActivity.class, fromNotesMenu("My shares")).setup().get();
        findRow((RecyclerView) shares.findViewById(R.id.list), "notes.txt").performClick();
        Intent opened = shadowOf(shares).getNextStartedActivity();
        assertEquals(OwnerShareInfoActivity.class.getName(), opened.getComponent().getClassName());
        OwnerShareInfoActivity info = Robolectric.buildActivity(OwnerShareInfoActivity.class, opened).setup().get();
        RecyclerView list = info.findViewById(R.id.list);
        findRow(list, "Ben Designer");
        assertTrue(texts(SignedInServer.row(list, 0)).contains("I shared a file"));
        assertTrue(texts(SignedInServer.row(list, 0)).contains("Valid"));

        info.findViewById(R.id.share_close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment confirm = info.getSupportFragmentManager().findFragmentByTag("closeShareProcess");
        confirm.getView().findViewById(R.id.ok).performClick();
        SignedInServer.await(() -> info.findViewById(R.id.share_close_button).getVisibility() == View.GONE);
        assertTrue(texts(SignedInServer.row(list, 0)).contains("Closed"));
        assertEquals("Reopen share", ((TextView) info.findViewById(R.id.share_edit)).getText().toString());
        assertTrue(sharesOfNotes().get(0).is_closed);

        signInAs("ben@example.test", "ben-pass");
        ReceiverShareInfoActivity received = Robolectric.buildActivity(ReceiverShareInfoActivity.class,
                new Intent().putExtra("unique_name", "ada-notes")).setup().get();
        SignedInServer.await(() -> received.findViewById(R.id.share_not_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, received.findViewById(R.id.share_item).getVisibility());
    }

    /** The edit page's colleague picker answers with the users. */
    private static ShareSendActivity pickOnEditPage(Intent intent, User... users) {
        ShareSendActivity page = Robolectric.buildActivity(ShareSendActivity.class, intent).setup().get();
        Fragment send = page.getSupportFragmentManager().findFragmentById(R.id.container);
        ArrayList<User> picked = new ArrayList<>(java.util.Arrays.asList(users));
        send.getChildFragmentManager().findFragmentById(R.id.container).onActivityResult(31, Activity.RESULT_OK,
                new Intent().putExtra("selected_list", picked));
        page.findViewById(R.id.share_send_button).performClick();
        return page;
    }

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
        findRow((RecyclerView) shares.findViewById(R.id.list), "notes.txt").performClick();
        OwnerShareInfoActivity info = Robolectric.buildActivity(OwnerShareInfoActivity.class, shadowOf(shares).getNextStartedActivity()).setup().get();
        findRow((RecyclerView) info.findViewById(R.id.list), "Ben Designer");
        info.findViewById(R.id.share_edit).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        assertEquals("Edit share", edit.getStringExtra("channel"));
        User ben = ((List<User>) edit.getSerializableExtra("selected_list")).get(0);
        Contact cy = new Contact();
        cy.id = 102;
        ShareSendActivity page = pickOnEditPage(edit, ben, cy);
        assertEquals("Save", ((TextView) page.findViewById(R.id.share_send_button)).getText().toString());
        SignedInServer.await(page::isFinishing);
        assertEquals(java.util.Arrays.asList(101L, 102L), actorsOf(30));

        Department design = new Department();
        design.id = 11;
        design.group_id = 11;
        ArrayList<User> colleagues = new ArrayList<>(java.util.Arrays.asList(ben, design));
        ShareSendActivity dropped = pickOnEditPage(new Intent(edit).putExtra("process", sharesOfNotes().get(0))
                .putExtra("selected_list", colleagues), ben);
        SignedInServer.await(dropped::isFinishing);
        assertEquals(java.util.Arrays.asList(101L, 102L), actorsOf(30));
    }
}
