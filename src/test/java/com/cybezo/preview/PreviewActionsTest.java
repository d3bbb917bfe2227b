/*
 * Drives the preview pages in Robolectric against a signed-in SignedInServer. setUp points the
 * cache root into a temporary folder, sets up CoreData with the listed model tables and
 * ConcealUtils, clears preview caches and signs in. openFile clicks through the files tab by row
 * text, and shown waits until a preview has content. The other helpers find TextViews by text, tap
 * dialog entries by fragment tag, and build whichever activity a page started after checking its
 * class. The tests cover the toolbar, version update and history, uploads, review file previews,
 * printing, and saving a picture to the album.
 */
package com.cybezo.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cybezo.comments.file.FileCommentListActivity;
import com.cybezo.conceal.ConcealUtils;
import com.cybezo.coredata.OfflineItemService;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.HDSupport;
import com.cybezo.model.item.ItemPreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.network.helper.UploadItemHelper;
import com.zenverel.core.CoreData;
import com.cybezo.folderlist.folderpage.feed.FeedListActivity;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.folderlist.originversion.HistoryVersionListActivity;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.message.Message;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.PreviewCacheReset;
import com.cybezo.network.restful.BookmarkApi;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.share.ShareSendActivity;
import com.cybezo.review.ReviewCommentListActivity;
import com.cybezo.tools.property.PropertyActivity;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.lowagie.text.pdf.PdfReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The preview page's toolbar and actions, from a file row of the files tab (or a review's file),
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActionsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        // Both directories are created in Robolectric's file system so that code writing beneath
        // them finds them in place.
        Environment.getExternalStorageDirectory().mkdirs();
        Environment.getDataDirectory().mkdirs();
        // The cache root sits inside the temporary folder, so each test starts with an empty cache
        // that the rule removes afterwards.
        CybezoConfiguration.cacheRootDir = folder.getRoot().getPath();
        // CoreData is initialised on a named database at version 1, with a table registered for
        // each listed model class.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("preview_actions_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class, FileItem.class, FolderItem.class, OfflineItem.class,
                        OfflineRecord.class, ItemPreviewType.class, EncryptRepretation.class, HDSupport.class}));
        ConcealUtils.init(RuntimeEnvironment.getApplication());
        // Preview caches are reset here and again in tearDown, so cached previews never leak
        // between tests.
        PreviewCacheReset.reset();
        server = new SignedInServer("ada@example.test", "ada-pass");
        // With checkActivities(true), a startActivity whose intent resolves to no activity throws,
        // rather than only being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @After
    public void tearDown() {
        PreviewCacheReset.reset();
        server.stop();
    }

    /**
     * Collects every TextView under the view depth-first in child order; any other leaf view is
     * skipped.
     */
    private static void texts(View view, List<TextView> found) {
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Returns the first TextView, in depth-first order, whose whole text equals text, or null if
     * there is none.
     */
    private static TextView withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        texts(root, found);
        for (TextView view : found) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Opens the file from the files tab: the space row, the folder row, the file row; its preview.
     */
    /**
     * A stored offline copy of the picture, which its page shows.
     */
    private static void storeOffline(long id) throws Exception {
        // File info is fetched fresh, an offline download is started, and the method waits until
        // the item is found and marked succeeded.
        FileItem file = NetEngine.request(FileFolderApi.getFileInfo(id)).execute();
        OfflineHelper.getInstance().startOfflineDownload(file);
        // findOfflineItem is checked for null first, because the item may not be registered yet
        // when polling starts.
        SignedInServer.await(() -> OfflineHelper.findOfflineItem(file) != null && OfflineHelper.findOfflineItem(file).isSucceed());
    }

    private PreviewBrowserActivity openFile(String space, String folder, String file) throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        HomeFolderStackFragment tab = new HomeFolderStackFragment();
        // commitNow adds the tab synchronously, so its view exists before the first search.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        for (String row : new String[]{space, folder, file}) {
            final View[] found = new View[1];
            SignedInServer.await(() -> {
                // The searched page is the top fragment on the tab's stack, or the tab itself
                // before anything has been pushed.
                View page = tab.getFragmentStackManager().getCurrentFragment() == null ? tab.getView() : tab.getFragmentStackManager().getCurrentFragment().getView();
                RecyclerView list = page == null ? null : page.findViewById(R.id.list);
                // The loop runs only once row 0 exists, meaning the list has loaded. It keeps the
                // last child whose subtree shows the text, and found[0] survives across polls.
                for (int i = 0; list != null && SignedInServer.row(list, 0) != null && i < list.getChildCount(); i++) {
                    found[0] = withText(list.getChildAt(i), row) != null ? list.getChildAt(i) : found[0];
                }
                return found[0] != null;
            });
            found[0].performClick();
            // Each of the 20 rounds measures, lays out and draws the tab at 1080x1920 and advances
            // the main looper by 50 ms. That is about one second of simulated time, enough for the
            // pushed page to bind its rows before the next search.
            Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
            for (int i = 0; i < 20; i++) {
                View view = tab.getView();
                view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 1080, 1920);
                view.draw(canvas);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }
        // The final click, on the file row, started the preview, and its intent builds the
        // PreviewBrowserActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return shown(Robolectric.buildActivity(PreviewBrowserActivity.class, intent).setup().get());
    }

    private static <T extends PreviewBrowserActivity> T shown(T preview) throws Exception {
        ViewGroup content = preview.findViewById(R.id.preview_content);
        // Returns only once preview_content has its first child.
        SignedInServer.await(() -> content.getChildCount() > 0);
        return preview;
    }

    private static String content(PreviewBrowserActivity preview) {
        // This works only for text previews, because it takes the first child of preview_content
        // to be a TextView.
        return ((TextView) ((ViewGroup) preview.findViewById(R.id.preview_content)).getChildAt(0)).getText().toString();
    }

    private static String toast() {
        // Returns null when no toast has been shown; otherwise the toast's view is read as a
        // TextView.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static String title(BaseActivity page) {
        return page.getActionLayoutManager().getTitleView().getText().toString();
    }

    /**
     * Taps the entry of the dialog shown under the tag.
     */
    private static void tapMenu(BaseActivity page, String tag, String entry) throws Exception {
        // The wait is needed because the dialog fragment may not be added yet when this is called.
        // After the click, idling the main looper runs the work the click posted.
        SignedInServer.await(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Dialog dialog = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        withText(dialog.getWindow().getDecorView(), entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T started(BaseActivity from, Class<T> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started intent must name the expected class before that class gets built.
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // The raw Class cast lets Robolectric build the requested page class, and the result is
        // cast back to T unchecked.
        return (T) Robolectric.buildActivity((Class) page, intent).setup().get();
    }

    @Test
    public void theToolbarMarksTheFileOpensItsCommentsSharesItAndOpensItsMenu() throws Exception {
        PreviewBrowserActivity preview = openFile("Personal space", "Ada's files", "notes.txt");
        // notes.txt in that folder has the server id 5000, and its text preview shows the file
        // content.
        assertEquals("first notes\n", content(preview));

        preview.findViewById(R.id.common_use).performClick();
        // Clicking the mark waits for the current item's flag. The server's bookmark list then
        // ends with an entry of type file.
        SignedInServer.await(() -> preview.getCurrentItem().is_frequently_used);
        List<BookMarkItem> marked = NetEngine.request(BookmarkApi.getBookmarkList(0)).execute().frequently_used_items;
        assertEquals("file", marked.get(marked.size() - 1).type);

        preview.findViewById(R.id.comment).performClick();
        // The comments page is started for the same file, carrying item_id 5000.
        assertEquals(5000, started(preview, FileCommentListActivity.class).getIntent().getLongExtra("item_id", 0));

        // The owner may share: share's menu opens the share page for the file.
        assertEquals(1f, preview.findViewById(R.id.share).getAlpha(), 0);
        preview.findViewById(R.id.share).performClick();
        // The colleague entry of ShareLinkMenuDialog opens ShareSendActivity with the file as
        // ItemInfo.
        tapMenu(preview, "ShareLinkMenuDialog", preview.getString(R.string.share_to_colleague));
        assertEquals(5000, ((FileItem) started(preview, ShareSendActivity.class).getIntent().getSerializableExtra("ItemInfo")).id);

        // More: the preview's menu of the file, which the owner may delete.
        preview.findViewById(R.id.more).performClick();
        // The main looper is idled so the more-menu dialog fragment is in place before the
        // unawaited lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        View menu = ((DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("preview_more_menu")).getDialog().getWindow().getDecorView();
        assertTrue(withText(menu, preview.getString(R.string.delete)) != null);
        assertTrue(withText(menu, preview.getString(R.string.originversion)) != null);
        // Its download keeps the file offline.
        tapMenu(preview, "preview_more_menu", preview.getString(R.string.downloaded_files_tolocal));
        // Downloading from the menu leads to OfflineItemService listing the file by id 5000.
        SignedInServer.await(() -> OfflineItemService.getInstance().exists(5000));

        preview.findViewById(R.id.more).performClick();

        // The menu's feeds entry opens the file's feeds, marked as opened from the preview.
        tapMenu(preview, "preview_more_menu", preview.getString(R.string.see_feeds));
        // The feeds page must receive the from_preview flag, and its list is awaited until it
        // shows four rows.
        FeedListActivity feeds = started(preview, FeedListActivity.class);
        assertTrue(feeds.getIntent().getBooleanExtra("from_preview", false));
        RecyclerView feedList = feeds.findViewById(R.id.list);
        SignedInServer.await(() -> feedList.getAdapter().getItemCount() == 4);
    }

    @Test
    public void aNewerVersionIsFetchedByUpdateAndAnOlderOneIsPreviewedFromTheVersionList() throws Exception {
        // An offline copy of version k1, while the server has k2.
        FileItem old = NetEngine.request(FileFolderApi.getFileInfo(5000)).execute();
        // The version key is set to k1 before the offline download, so the stored copy is marked
        // with the older key while the server has k2.
        old.setFile_version_key("k1");
        OfflineHelper.getInstance().startOfflineDownload(old);
        SignedInServer.await(() -> OfflineHelper.findOfflineItem(old) != null && OfflineHelper.findOfflineItem(old).isSucceed());

        PreviewBrowserActivity preview = openFile("Personal space", "Ada's files", "notes.txt");
        preview.findViewById(R.id.more).performClick();
        tapMenu(preview, "preview_more_menu", preview.getString(R.string.update));
        // The offline copy is fetched again at the server's version.
        SignedInServer.await(() -> OfflineHelper.findOfflineItem(old).fileSaveIn.endsWith("5000_k2_pdf"));
        SignedInServer.await(() -> preview.getString(R.string.preview_updated).equals(toast()));
        assertTrue(OfflineHelper.findOfflineItem(old).isSucceed());
        // The first copy, marked k1, held the current content; the older version is fetched anew.
        new File(OfflineHelper.findOfflineItem(old).fileSaveIn.replace("k2", "k1")).delete();

        preview.findViewById(R.id.more).performClick();
        tapMenu(preview, "preview_more_menu", preview.getString(R.string.originversion));
        HistoryVersionListActivity versions = started(preview, HistoryVersionListActivity.class);
        ListView list = versions.findViewById(R.id.list);
        // The history lists two versions with the newest, "V2 notes.txt", first, so position 1 is
        // V1.
        SignedInServer.await(() -> list.getCount() == 2);
        assertEquals("V2 notes.txt", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(1);
        SimpleBrowserActivity older = shown(started(versions, SimpleBrowserActivity.class));
        assertEquals("V1 notes.txt", title(older));
        // The older preview's current item carries the key k1, and its content is the older text.
        assertEquals("k1", older.getCurrentItem().getFile_version_key());
        assertEquals("older notes\n", content(older));
    }

    /** The file uploaded by the app into Ada's files (as a new version of target when not -1); its id. */
    private static long upload(File file, long target) throws Exception {
        // Uploads go into folder 1000. The wait ends once the record has finished either way, and
        // the id is returned without checking success.
        UploadRecord record = new UploadRecord(1000, target, file.getPath(), file.getName());
        UploadItemHelper.getInstance().addRecord(record);
        SignedInServer.await(() -> !record.isWait() && !record.isInProgress());
        return record.getFile_id();
    }

    @Test
    public void anUploadedPictureShowsAsSentAndANewVersionKeepsTheOneBefore() throws Exception {
        File picture = folder.newFile("pic.png");
        // A 3x2 RGB PNG is written, so the intrinsic width of 3 checked later shows the picture
        // was decoded at its own size.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
        upload(picture, -1);
        ViewGroup shown = openFile("Personal space", "Ada's files", "pic.png").findViewById(R.id.preview_content);
        // The test waits until an ImageView has replaced whatever the content showed while
        // loading.
        SignedInServer.await(() -> shown.getChildAt(0) instanceof ImageView);
        assertEquals(3, ((ImageView) shown.getChildAt(0)).getDrawable().getIntrinsicWidth());

        File agenda = folder.newFile("agenda.txt");
        Files.write(agenda.toPath(), "first agenda\n".getBytes());
        long id = upload(agenda, -1);
        Files.write(agenda.toPath(), "second agenda\n".getBytes());
        // Passing id as the target makes this upload a second version of the same file, so the
        // preview shows the newer text and the history lists two versions.
        upload(agenda, id);
        PreviewBrowserActivity preview = openFile("Personal space", "Ada's files", "agenda.txt");
        SignedInServer.await(() -> "second agenda\n".equals(content(preview)));
        preview.findViewById(R.id.more).performClick();
        tapMenu(preview, "preview_more_menu", preview.getString(R.string.originversion));
        ListView list = started(preview, HistoryVersionListActivity.class).findViewById(R.id.list);
        SignedInServer.await(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(1);
        // list.getContext() is the HistoryVersionListActivity, which is what started the older
        // version's preview.
        assertEquals("first agenda\n", content(shown(started((BaseActivity) list.getContext(), SimpleBrowserActivity.class))));
    }

    @Test
    public void anUpdateToANewerVersionShowsItsNumberInTheProperties() throws Exception {
        File agenda = folder.newFile("agenda.txt");
        Files.write(agenda.toPath(), "first agenda\n".getBytes());
        long id = upload(agenda, -1);
        // The first version is stored offline before the preview opens.
        storeOffline(id);
        PreviewBrowserActivity preview = openFile("Personal space", "Ada's files", "agenda.txt");
        Files.write(agenda.toPath(), "second agenda\n".getBytes());
        // The second version is uploaded after the preview opened, so the page still holds version
        // 1 until the update is run.
        upload(agenda, id);
        preview.findViewById(R.id.more).performClick();
        tapMenu(preview, "preview_more_menu", preview.getString(R.string.update));
        SignedInServer.await(() -> preview.getString(R.string.preview_updated).equals(toast()));

        preview.findViewById(R.id.more).performClick();
        tapMenu(preview, "preview_more_menu", preview.getString(R.string.property));
        ListView lines = started(preview, PropertyActivity.class).findViewById(R.id.list);
        // The last row of the properties list shows the updated version number, 2.
        assertEquals("Version: 2", lines.getItemAtPosition(lines.getCount() - 1));
    }

    private ReviewCommentListActivity review(long id) throws Exception {
        Message message = new Message();
        // For review 10 the typed id becomes "review_10". The message extra opens that review's
        // comment list.
        message.setObject_typed_id("review_" + id);
        ReviewCommentListActivity page = Robolectric.buildActivity(ReviewCommentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReviewCommentListActivity.class).putExtra("message", message)).setup().get();
        RecyclerView list = page.findViewById(R.id.list);
        // More than two rows means the list has loaded, including the file row at position 1.
        SignedInServer.await(() -> list.getAdapter().getItemCount() > 2);
        return page;
    }

    @Test
    public void aReviewsFileIsPreviewedForTheReview() throws Exception {
        ReviewCommentListActivity page = review(10);
        SignedInServer.row((RecyclerView) page.findViewById(R.id.list), 1).performClick();
        SimpleBrowserActivity preview = shown(started(page, SimpleBrowserActivity.class));
        // The preview keeps the review id it was opened for, 10.
        assertEquals(10, preview.getIntent().getLongExtra("review_id", 0));
        assertEquals("first notes\n", content(preview));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.preview_toolbar).getVisibility());
    }

    @Test
    public void aTapOnTheFileShowsTheReviewsFilesAndAThumbnailGoesToItsFile() throws Exception {
        ReviewCommentListActivity page = review(10);
        SignedInServer.row((RecyclerView) page.findViewById(R.id.list), 1).performClick();
        SimpleBrowserActivity preview = shown(started(page, SimpleBrowserActivity.class));
        // The title is the file name followed by its position among the review's two files.
        assertEquals("notes.txt (1/2)", title(preview));

        ((ViewGroup) preview.findViewById(R.id.preview_content)).getChildAt(0).performClick();
        RecyclerView thumbs = preview.findViewById(R.id.preview_thumb_grid);
        assertEquals(View.VISIBLE, thumbs.getVisibility());
        assertEquals(2, thumbs.getAdapter().getItemCount());
        SignedInServer.row(thumbs, 1).performClick();
        assertEquals("brief.txt (2/2)", title(preview));
        assertTrue(preview.getPreviewFragment(preview.getCurrentItem()) != null);
        assertEquals(View.GONE, thumbs.getVisibility());
    }

    @Test
    public void aDocumentsPagesAndAPictureAreCopiedIntoThePrintCacheAndPrinted() throws Exception {
        PreviewBrowserActivity pdf = openFile("Collaboration space", "Launch plan", "plan.pdf");
        pdf.findViewById(R.id.more).performClick();
        tapMenu(pdf, "preview_more_menu", pdf.getString(R.string.print));
        // The printable copy is written under print in the activity's cache directory, as kp1.
        File copy = new File(pdf.getCacheDir(), "print/kp1");
        // The test waits until the print dialog has gone and the copy exists.
        SignedInServer.await(() -> pdf.getSupportFragmentManager().findFragmentByTag("print_dialog") == null && copy.exists());
        PdfReader reader = new PdfReader(copy.getPath());
        // PdfReader numbers pages from 1, so this reads the second and last page, which is 300
        // points wide.
        assertEquals(2, reader.getNumberOfPages());
        assertEquals(300, reader.getPageSize(2).getWidth(), 0);

        PreviewBrowserActivity picture = openFile("Collaboration space", "Launch plan", "cover.gif");
        picture.findViewById(R.id.more).performClick();
        tapMenu(picture, "preview_more_menu", picture.getString(R.string.print));
        // The picture's copy, kc1, is checked straight after tapMenu without any await.
        assertTrue(new File(picture.getCacheDir(), "print/kc1").exists());
    }

    @Test
    public void aTextThatCannotBeMadePrintableReplacesTheLoadingDialogWithTheFailure() throws Exception {
        PreviewBrowserActivity preview = openFile("Personal space", "Ada's files", "notes.txt");
        preview.findViewById(R.id.more).performClick();
        tapMenu(preview, "preview_more_menu", preview.getString(R.string.print));
        String fault = preview.getString(R.string.loading_printable_file_fault);
        // The test waits until the failure text shows inside the print_dialog fragment's window.
        SignedInServer.await(() -> withText(((DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("print_dialog"))
                .getDialog().getWindow().getDecorView(), fault) != null);
        // Exactly one print_dialog fragment remains, so the failure is shown in the same dialog
        // rather than a second one.
        assertEquals(1, preview.getSupportFragmentManager().getFragments().stream().filter(f -> "print_dialog".equals(f.getTag())).count());
    }

    @Test
    public void aPictureIsSavedToTheAlbumButAnEncryptedOneIsRefused() throws Exception {
        // File 5021 is stored offline before its page is opened and saved to the album.
        storeOffline(5021);
        PreviewBrowserActivity preview = openFile("Collaboration space", "Launch plan", "cover.gif");
        preview.findViewById(R.id.more).performClick();
        tapMenu(preview, "preview_more_menu", preview.getString(R.string.save_to_photo));
        // ShadowContentResolver records inserts, and the test waits for exactly one MediaStore
        // row.
        SignedInServer.await(() -> shadowOf(preview.getContentResolver()).getInsertStatements().size() == 1);
        ContentValues saved = shadowOf(preview.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("cover.gif", saved.get(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/gif", saved.get(MediaStore.Images.Media.MIME_TYPE));

        FileItem encrypted = preview.getCurrentItem();
        // The current item is flagged as encrypted locally and saveToAlbum is called directly. It
        // only shows the refusal toast, so the insert count stays at 1.
        encrypted.is_encrypted = true;
        preview.saveToAlbum(encrypted);
        assertEquals(preview.getString(R.string.encrypted_not_support_save), toast());
        assertEquals(1, shadowOf(preview.getContentResolver()).getInsertStatements().size());
    }
}
