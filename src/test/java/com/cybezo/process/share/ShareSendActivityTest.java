package com.cybezo.process.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

    /** notes.txt's item menu entry in Ada's files; the page it opens. */
    private Intent fromNotesMenu(String entry, String subEntry) throws Exception {
        tapRow((RecyclerView) tab.getView().findViewById(R.id.list), "Personal space");
        tapRow(pageList(), "Ada's files");
        findRow(pageList(), "notes.txt").findViewById(R.id.offline_item_more).performClick();
        tapMenu(activity, "folder_file_operate_dialog", entry);
        if (subEntry != null) {
            tapMenu(activity, "ShareLinkMenuDialog", subEntry);
        }
        Intent[] started = new Intent[1];
        SignedInServer.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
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
        assertEquals(ShareSendActivity.class.getName(), intent.getComponent().getClassName());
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
}
