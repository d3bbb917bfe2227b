/*
 * Drives the file-collection screens under Robolectric against a local test server, with the
 * collection originator signed in at first. Helpers walk view trees to find and tap rows and
 * dialog entries, and they poll with SignedInServer.await until loads that run in the background
 * settle. The Intent each page starts is captured so the test can check its target and then build
 * that activity itself. signInAs swaps the auth token, so later API calls run as another user and
 * one test can act as originator and participant in turn. Assertions check both what the screens
 * show and what the server answers through the REST APIs.
 */
package com.cybezo.process.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.process.CollectionProcess;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.restful.ProcessApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.NetParams;
import com.cybezo.preview.PreviewBrowserActivity;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.workbench.message.MessageListFragmentV2;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * File collections against the stand-in server: started from a folder's menu, managed by their
 * originator, files handed in by a participant from the collection message.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    /**
     * Created fresh in setUp for each test and stopped in tearDown.
     */
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        // Signs in before any app code runs, so API calls made by a test start out carrying the
        // originator's token.
        server = new SignedInServer("ada@example.test", "ada-pass");
        // Gives the local database a test-only name and registers the four model classes the app
        // stores locally, so screens that cache items can open it.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("collection_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class, FileItem.class, FolderItem.class}));
        // Makes Robolectric refuse to start activities the manifest does not declare, so each
        // captured Intent must target a real screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Collects the text of every TextView under the view, depth first and in child order; views
     * that are neither text nor groups add nothing, so an empty list means no text was found.
     */
    private static List<String> texts(View view) {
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

    /**
     * Clicks the first shown TextView whose whole text equals the argument, searching depth first;
     * hidden views are skipped, and false means nothing matched.
     */
    private static boolean tapText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return true;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tapText(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the entry of the dialog shown under the tag. */
    private static void tapDialog(FragmentActivity page, String tag, String entry) throws Exception {
        // The dialog is added asynchronously, so the fragment is awaited before the cast; a
        // missing entry fails the test through the assertion.
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tapText(dialog.getDialog().getWindow().getDecorView(), entry));
        // Runs the main looper so work posted by the click, such as dismissing the dialog or
        // sending a request, happens before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row showing the text, once it shows. */
    private static View row(RecyclerView list, String text) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals, yet
        // it must hand the found row back.
        View[] found = new View[1];
        SignedInServer.await(() -> {
            // Rescans from the top on each poll, since rows are bound only after the adapter gets
            // its data; the scan stops at the first match.
            for (int i = 0; i < list.getAdapter().getItemCount() && found[0] == null; i++) {
                // A position that has not been laid out yet may give null; such rows are skipped
                // until a later poll.
                View row = SignedInServer.row(list, i);
                if (row != null && texts(row).contains(text)) {
                    found[0] = row;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        Intent[] started = new Intent[1];
        // Waits until a start is recorded; getNextStartedActivity consumes the Intent, so each
        // start can be taken only once.
        SignedInServer.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early when the Intent targets another screen, instead of building the wrong
        // activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the page is visible and its loads have begun.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The entry of the item menu of the folder row in Ada's personal space; the page it opens. */
    private static Intent fromFolderMenu(String folder, String entry) throws Exception {
        // Hosts the home folder tab in a plain activity so the real folder list and its item menu
        // run.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        HomeFolderStackFragment tab = new HomeFolderStackFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // Opening the personal space pushes a child fragment onto the tab's own stack; the await
        // that follows waits until that fragment has a view.
        row((RecyclerView) tab.getView().findViewById(R.id.list), "Personal space").performClick();
        SignedInServer.await(() -> tab.getFragmentStackManager().getCurrentFragment().getView() != null);
        // Taps the row's more button, which shows the operations dialog tagged
        // folder_file_operate_dialog.
        row((RecyclerView) tab.getFragmentStackManager().getCurrentFragment().getView().findViewById(R.id.list), folder)
                .findViewById(R.id.offline_item_more).performClick();
        tapDialog(activity, "folder_file_operate_dialog", entry);
        // The chosen entry starts a new page; its Intent is returned unopened so the caller can
        // check and build it.
        return nextStarted(activity);
    }

    /** From now on the app calls as this user. */
    private static void signInAs(String login, String password) throws Exception {
        // Logs in straight through the login endpoint with no API version prefix; only the auth
        // token of the answer is kept.
        DataTypes.RefreshTokenBundle tokens = NetEngine.request(NetParams.newBuilder().noVersion()
                .setBaseUrl("/mobile/auth/login").post().param("login", login).param("password", password)
                .setResultType(DataTypes.RefreshTokenBundle.class).build()).execute();
        NetworkManager.setAuthToken(tokens.auth_token);
    }

    private static List<CollectionProcess> collectionsOf(long folderId) throws Exception {
        // Reads only page 1 of the folder's collections.
        return NetEngine.request(ProcessApi.getCollectionList(1, folderId)).execute().items;
    }

    private static List<String> namesIn(long folderId) throws Exception {
        List<String> names = new ArrayList<>();
        // Reads at most 100 items starting at offset 0, so any names beyond those would be missed.
        for (BaseItem item : NetEngine.request(FileFolderApi.getFolderItems(folderId, null, 0, 100)).execute().getItems()) {
            names.add(item.name);
        }
        return names;
    }

    /**
     * Job 1: a named collection on Ada's files for Ben, lasting a week; an empty name is refused;
     * Ben gets the collection message and may open the collection.
     */
    @Test
    public void aCollectionStartedFromTheFolderMenuReachesTheInvited() throws Exception {
        // The folder menu's entry must open the initiate page, with no name entered yet.
        InitiateCollectionActivity page = open(InitiateCollectionActivity.class, fromFolderMenu("Ada's files", "Start a collection"));
        // Submitting with the name empty must leave the page open and create nothing on the
        // server.
        page.findViewById(R.id.collection_submit).performClick();
        assertFalse(page.isFinishing());
        assertTrue(collectionsOf(1000).isEmpty());

        ((EditText) page.findViewById(R.id.collection_name)).setText("  Receipts  ");
        ((EditText) page.findViewById(R.id.collection_description)).setText("March receipts");
        // Chooses the seven-day expiry, checked below against now plus 7 × 24 × 3600 = 604800
        // seconds.
        page.findViewById(R.id.collection_expiry_7).performClick();
        Contact ben = new Contact();
        ben.id = 101;
        ben.name = "Ben Designer";
        ArrayList<User> picked = new ArrayList<>();
        picked.add(ben);
        // The picker's answer is handed straight to the member fragment with request code 31, and
        // the picked users travel under selected_list.
        Fragment members = page.getSupportFragmentManager().findFragmentById(R.id.collection_members);
        members.onActivityResult(31, Activity.RESULT_OK, new Intent().putExtra("selected_list", picked));
        // The second submit is valid: the page must start the originator's info page and finish.
        page.findViewById(R.id.collection_submit).performClick();

        OriginatorCollectionInfoActivity info = open(OriginatorCollectionInfoActivity.class, nextStarted(page));
        assertTrue(page.isFinishing());
        // The name typed with spaces around it must come back trimmed, the description as typed,
        // and the collection must not be anonymous.
        CollectionProcess started = collectionsOf(1000).get(0);
        assertEquals("Receipts", started.name);
        assertEquals("March receipts", started.description);
        assertFalse(started.is_anonymous);
        // expired is in seconds since the epoch; a minute of slack covers the time between the
        // submit and this check.
        assertTrue(Math.abs(started.expired - (System.currentTimeMillis() / 1000 + 7 * 24 * 3600)) < 60);
        RecyclerView list = info.findViewById(R.id.recycler_view);
        assertTrue(texts(row(list, "Receipts")).contains("In progress"));

        // Switches to the invited user to check the notice from the server's side.
        signInAs("ben@example.test", "ben-pass");
        DataTypes.MessageBundle messages = NetEngine.request(MessageApi.getMessageList(MessageType.all, 1)).execute();
        boolean told = false;
        for (Message message : messages.messages) {
            // The message names the collection by the typed id process_<id>; one matching message
            // among all of them is enough.
            told |= message.isType(MessageType.process_collection) && ("process_" + started.id).equals(message.getObject_typed_id());
        }
        assertTrue(told);
        // Reading the collection as the invited user must succeed.
        assertEquals("Receipts", NetEngine.request(ProcessApi.getCollectionInfo(started.id)).execute().process.name);
    }

    /**
     * Job 2: Ada's collection where Ben handed logo.svg in and Cy has not: the originator's page
     * from "My collections" lists both tabs; the file is previewed, the folder opened, Cy removed,
     * the file deleted, and the collection stopped, then launched again.
     */
    @Test
    public void theOriginatorManagesACollection() throws Exception {
        // Builds the collection through the API rather than the screens: the folder is set by id
        // alone, and users 101 and 102 are invited.
        CollectionProcess collection = new CollectionProcess();
        collection.name = "Logos";
        collection.description = "";
        collection.item = new FolderItem();
        collection.item.id = 1000;
        long id = NetEngine.request(ProcessApi.addCollection(collection, new long[]{101, 102}, null)).execute().process.id;
        // User 101 hands in item 5001 before the originator's page opens, so the handed-in tab has
        // one entry while 102 has handed in nothing.
        signInAs("ben@example.test", "ben-pass");
        NetEngine.request(ProcessApi.submitCollection(id, new long[]{5001}, true)).execute();
        signInAs("ada@example.test", "ada-pass");

        CollectionListActivity collections = open(CollectionListActivity.class, fromFolderMenu("Ada's files", "My collections"));
        row((RecyclerView) collections.findViewById(R.id.list), "Logos").performClick();
        OriginatorCollectionInfoActivity page = open(OriginatorCollectionInfoActivity.class, nextStarted(collections));
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Waiting for the row of the user who handed in ensures the actor list has loaded before
        // the file row is looked up.
        row(list, "Ben Designer");
        View file = row(list, "logo.svg");
        assertTrue(namesIn(1000).contains("logo.svg"));

        // Tapping a handed-in file opens the preview browser.
        file.performClick();
        assertEquals(PreviewBrowserActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        // The status area of the header row opens the collection's folder in the main activity,
        // located by a SpaceLocation extra that carries folder 1000.
        row(list, "Logos").findViewById(R.id.ll_collection_status).performClick();
        Intent folder = nextStarted(page);
        assertEquals(MainActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(1000, ((SpaceLocation) folder.getSerializableExtra("spaceLocation")).getFolderId());
        ((TabLayout) row(list, "Not yet (1)").findViewById(R.id.tab_layout)).getTabAt(1).select();
        row(list, "Cy Secure").findViewById(R.id.collection_row_more).performClick();
        tapDialog(page, "CollectionMoreMenuDialog", "Remove");
        // The removal is checked on the server first: two invited users minus one removed leaves
        // one actor.
        SignedInServer.await(() -> NetEngine.request(ProcessApi.getCollectionActorList(id)).execute().actors.size() == 1);
        // Then the list must drop the removed user's row.
        SignedInServer.await(() -> !texts(list).contains("Cy Secure"));

        ((TabLayout) row(list, "Handed in (1)").findViewById(R.id.tab_layout)).getTabAt(0).select();
        // The file's menu leads to a second confirmation dialog, tagged delete_files, before the
        // file leaves folder 1000.
        row(list, "logo.svg").findViewById(R.id.collection_row_more).performClick();
        tapDialog(page, "CollectionMoreMenuDialog", "Delete");
        tapDialog(page, "delete_files", "Delete");
        SignedInServer.await(() -> !namesIn(1000).contains("logo.svg"));

        // The title bar's right action opens the collection menu; once the collection is stopped,
        // the same button reads Launch again.
        page.findViewById(R.id.action_right).performClick();
        tapDialog(page, "CollectionMoreMenuDialog", "Stop collection");
        SignedInServer.await(() -> collectionsOf(1000).get(0).is_closed);
        SignedInServer.await(() -> texts(row(list, "Logos")).contains("Closed"));
        assertEquals("Launch again", ((TextView) page.findViewById(R.id.action_right)).getText().toString());
        page.findViewById(R.id.action_right).performClick();
        // Launch again starts the initiate page for a result; submitting it with nothing typed
        // must finish it.
        InitiateCollectionActivity relaunch = open(InitiateCollectionActivity.class, shadowOf(page).getNextStartedActivityForResult().intent);
        relaunch.findViewById(R.id.collection_submit).performClick();
        SignedInServer.await(relaunch::isFinishing);
        // The result is handed back to the page by hand, with request code 45.
        page.onActivityResult(45, Activity.RESULT_OK, shadowOf(relaunch).getResultIntent());
        // Relaunching reopens the same collection, so entry 0 of the folder is no longer closed.
        assertFalse(collectionsOf(1000).get(0).is_closed);
        SignedInServer.await(() -> texts(row(list, "Logos")).contains("In progress"));
        // After the relaunch only user 101 is listed, so the removed user is not brought back.
        List<ProcessActor> actors = NetEngine.request(ProcessApi.getCollectionActorList(id)).execute().actors;
        assertEquals(101, actors.get(0).actor.id);
    }

    /**
     * Job 3: Cy opens Ben's collection from its message and hands in brief.txt from her drive and
     * a file of the device; both land in Ben's folder and show on her page.
     */
    @Test
    public void aParticipantHandsInFilesFromTheMessage() throws Exception {
        // This test starts on the participant's side; collection 40 and folder 1001 already exist
        // on the server.
        signInAs("cy@example.test", "cy-pass");
        MessageListFragmentV2 messages = SignedInServer.show(new MessageListFragmentV2());
        // The message that shows the collection's name opens the participant page.
        row((RecyclerView) messages.getView().findViewById(R.id.message_list), "Logo drafts").performClick();
        ParticipantCollectionInfoActivity page = open(ParticipantCollectionInfoActivity.class,
                nextStarted(messages.getActivity()));
        // The loading view is gone once the collection has loaded.
        SignedInServer.await(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertTrue(texts(row(list, "Logo drafts")).contains("Ben Designer"));

        // The upload button offers a source dialog; each source starts a chooser for a result,
        // with 41003 for files in the app's storage and 41001 for files on the device.
        page.findViewById(R.id.fl_upload).performClick();
        tapDialog(page, "_UPLOAD_FILE_DIAGLOG", "Files in Cybezo");
        assertEquals(41003, shadowOf(page).getNextStartedActivityForResult().requestCode);
        FileItem brief = new FileItem();
        brief.id = 5010;
        ArrayList<FileItem> chosen = new ArrayList<>();
        chosen.add(brief);
        // The chooser's answer is delivered by hand under ItemSelected: file 5010 with only its id
        // set, listed afterwards under the name the server gives it.
        page.onActivityResult(41003, Activity.RESULT_OK, new Intent().putExtra("ItemSelected", chosen));
        row(list, "brief.txt");

        // Writes a real file in the cache directory so the upload has bytes to read.
        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "draft-2.txt");
        try (FileWriter writer = new FileWriter(local)) {
            writer.write("second draft");
        }
        page.findViewById(R.id.fl_upload).performClick();
        tapDialog(page, "_UPLOAD_FILE_DIAGLOG", "Files on the device");
        assertEquals(41001, shadowOf(page).getNextStartedActivityForResult().requestCode);
        ArrayList<UploadFileBeen> files = new ArrayList<>();
        files.add(new UploadFileBeen(local.getPath()));
        // Device files travel as UploadFileBeen paths under ItemSelectedFile; the row shows Handed
        // in once the upload is done.
        page.onActivityResult(41001, Activity.RESULT_OK, new Intent().putExtra("ItemSelectedFile", files));
        SignedInServer.await(() -> texts(row(list, "draft-2.txt")).contains("Handed in"));

        // As the originator, both files must be in folder 1001, and user 102 must have exactly 2
        // items in collection 40.
        signInAs("ben@example.test", "ben-pass");
        assertTrue(namesIn(1001).contains("brief.txt"));
        assertTrue(namesIn(1001).contains("draft-2.txt"));
        assertEquals(2, NetEngine.request(ProcessApi.getCollectionActors(40, new long[]{102})).execute().actors.get(0).process_items.size());
    }

    /**
     * A stopped collection is labelled closed and takes no more files; one whose folder went to the
     * trash is invalid, and its originator's page stops loading at once.
     */
    @Test
    public void aStoppedCollectionTakesNoFilesAndAnInvalidOneStopsLoading() throws Exception {
        signInAs("ben@example.test", "ben-pass");
        // Closes collection 40 as its originator, passing the process object just read.
        NetEngine.request(ProcessApi.closeCollection(NetEngine.request(ProcessApi.getCollectionInfo(40)).execute().process)).execute();
        signInAs("cy@example.test", "cy-pass");
        CollectionProcess stopped = NetEngine.request(ProcessApi.getCollectionInfo(40)).execute().process;
        // Opens the page straight from the stopped collection object, bypassing the message list.
        ParticipantCollectionInfoActivity page = Robolectric.buildActivity(ParticipantCollectionInfoActivity.class,
                new Intent().putExtra("collection", stopped)).setup().get();
        assertTrue(texts(row((RecyclerView) page.findViewById(R.id.recycler_view), "Logo drafts")).contains("Closed"));
        // The upload button must answer with a toast instead of offering sources.
        page.findViewById(R.id.fl_upload).performClick();
        assertEquals("The collection is over: no more files can be handed in", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The server refuses as well: a submit to a stopped collection must throw a
        // NetworkException of type process_is_stopped, and reaching fail means it was accepted.
        try {
            NetEngine.request(ProcessApi.submitCollection(40, new long[]{5010}, true)).execute();
            fail();
        } catch (NetworkException e) {
            assertEquals(NetworkException.NetExcep.process_is_stopped, e.getExceptionType());
        }

        signInAs("ben@example.test", "ben-pass");
        // Deleting the collection's folder by its typed id folder_1001 must make the collection
        // invalid.
        NetEngine.request(FileFolderApi.deleteItems(new String[]{"folder_1001"})).execute();
        CollectionProcess invalid = NetEngine.request(ProcessApi.getCollectionInfo(40)).execute().process;
        assertFalse(invalid.is_valid);
        OriginatorCollectionInfoActivity info = Robolectric.buildActivity(OriginatorCollectionInfoActivity.class,
                new Intent().putExtra("collection", invalid)).setup().get();
        // For an invalid collection the page must not stay loading, and it shows the unavailable
        // row instead.
        assertFalse(((PageContainer) info.findViewById(R.id.page_content)).isLoading());
        assertTrue(texts(info.findViewById(R.id.recycler_view)).contains("This collection is no longer available"));
    }

    /**
     * The network is lost as the originator opens a collection from "My collections": the page
     * stops loading instead of spinning on.
     */
    @Test
    public void theOriginatorsPageStopsLoadingWhenItsLoadFails() throws Exception {
        CollectionProcess collection = new CollectionProcess();
        collection.name = "Logos";
        collection.description = "";
        collection.item = new FolderItem();
        collection.item.id = 1000;
        // Made through the API so that My collections has a row to open.
        NetEngine.request(ProcessApi.addCollection(collection, new long[]{101}, null)).execute();
        CollectionListActivity collections = open(CollectionListActivity.class, fromFolderMenu("Ada's files", "My collections"));
        row((RecyclerView) collections.findViewById(R.id.list), "Logos").performClick();
        // The Intent is captured while the server still runs, and the page is built from it
        // afterwards, so its own load is the one that fails.
        Intent opened = nextStarted(collections);
        // The teardown's stop of the stopped stand-in is harmless.
        server.server.stop();

        // Building the page starts its load against the stopped server; the wait passes only once
        // the container has left the loading state.
        OriginatorCollectionInfoActivity page = open(OriginatorCollectionInfoActivity.class, opened);
        SignedInServer.await(() -> !((PageContainer) page.findViewById(R.id.page_content)).isLoading());
    }

    /**
     * Cy, removed from Ben's collection, opens it from her old message: confirming the error asks
     * the server again, and once Ben has invited her back the collection shows.
     */
    @Test
    public void aRemovedParticipantConfirmsTheErrorAndTheCollectionReloads() throws Exception {
        signInAs("ben@example.test", "ben-pass");
        // User 102 is removed from collection 40 first, so the participant's load is refused.
        NetEngine.request(ProcessApi.deleteCollectionActors(40, new long[]{102})).execute();
        signInAs("cy@example.test", "cy-pass");
        MessageListFragmentV2 messages = SignedInServer.show(new MessageListFragmentV2());
        row((RecyclerView) messages.getView().findViewById(R.id.message_list), "Logo drafts").performClick();
        ParticipantCollectionInfoActivity page = open(ParticipantCollectionInfoActivity.class,
                nextStarted(messages.getActivity()));
        // The refusal shows a dialog tagged collection_error while the page stays open behind it.
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag("collection_error") != null);

        signInAs("ben@example.test", "ben-pass");
        // User 102 is added back while the error dialog is still up, so the reload that follows
        // the confirmation succeeds.
        NetEngine.request(ProcessApi.updateCollection(NetEngine.request(ProcessApi.getCollectionInfo(40)).execute().process,
                null, new long[]{102}, null)).execute();
        signInAs("cy@example.test", "cy-pass");
        // Confirming must reload instead of closing: the loading view goes, the collection row
        // shows, and the page is not finishing.
        tapDialog(page, "collection_error", "Got it");
        SignedInServer.await(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(texts(row((RecyclerView) page.findViewById(R.id.recycler_view), "Logo drafts")).contains("Ben Designer"));
        assertFalse(page.isFinishing());
    }
}
