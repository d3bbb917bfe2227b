/*
 * Opens file search from the files tab's search row in a bare BaseActivity, then drives the
 * SearchActivity that the row starts. Each test creates its own server, and tearDown stops it.
 * openSearch keeps the search page's controller in searchPage, so the recreate tests can rebuild
 * that same page. The checks cover highlighted matches, opening a preview, "No results", keywords
 * with '&', and dialogs that must be gone after recreation.
 */
package com.cybezo.search.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.search.SearchActivity;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * File search, opened from the files tab's search row, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSearchFragmentTest {
    private SignedInServer server;
    /**
     * The search page openSearch opened last.
     */
    private static ActivityController<SearchActivity> searchPage;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The file search, opened as its own page from the files tab's search row.
     */
    private static FileSearchTabFragment openSearch() throws Exception {
        // Sets up CoreData's database with Department and BookMarkItem registered before the files
        // tab is shown.
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("file_search_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class}));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        HomeFolderStackFragment tab = new HomeFolderStackFragment();
        // commitNow adds the tab synchronously, so getView is non-null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView home = tab.getView().findViewById(R.id.list);
        // Polls until the first row is bound and contains the search row.
        SignedInServer.await(() -> SignedInServer.row(home, 0) != null && SignedInServer.row(home, 0).findViewById(R.id.search_layout) != null);
        SignedInServer.row(home, 0).findViewById(R.id.search_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The search opens as its own page.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("fangcloud.action.search.file_folder", opened.getAction());
        searchPage = Robolectric.buildActivity(SearchActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The started search page holds FileSearchTabFragment in android.R.id.content.
        return (FileSearchTabFragment) searchPage.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void theSearchRowOpensFileSearchWhichListsHighlightedMatchesAndPreviewsATappedFile() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        FileSearchTabFragment search = openSearch();
        SearchActivity page = (SearchActivity) search.getActivity();
        EditText box = search.getView().findViewById(R.id.searchContent);
        // The uppercase keyword still matches "notes.txt", and the highlight covers characters 0
        // to 4, "note".
        box.setText("NOTE");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Results for the whole drive are in the fragment kept under allFolder's tag value.
        FileSearchFragment results = (FileSearchFragment) search.getTabManager().getFragment(FileSearchTabFragment.TAG.allFolder.getValue());
        RecyclerView list = results.getView().findViewById(R.id.list);
        SignedInServer.await(() -> results.getAdapter().getItemCount() > 0);

        assertEquals(1, results.getAdapter().getItemCount());
        // The loading state the search set is cleared with the results; "No results" is not shown.
        assertFalse(((PageContainer) results.getView().findViewById(R.id.page_content)).isLoading());
        assertFalse(showsNoResults(results.getView()));
        View row = SignedInServer.row(list, 0);
        TextView name = row.findViewById(R.id.album_name);
        assertEquals("notes.txt", name.getText().toString());
        Spanned spanned = (Spanned) name.getText();
        // Takes the first foreground-colour span as the keyword highlight.
        ForegroundColorSpan span = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, spanned.getSpanStart(span));
        assertEquals(4, spanned.getSpanEnd(span));

        row.performClick();
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals("com.cybezo.preview.PreviewBrowserActivity", preview.getComponent().getClassName());
        // The preview receives the tapped file, id 5000, as "ItemInfo".
        assertEquals(5000, ((FileItem) preview.getSerializableExtra("ItemInfo")).id);

        // A keyword with no hits shows "No results".
        box.setText("nowhere");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SignedInServer.await(() -> showsNoResults(results.getView()));
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void aKeywordWithAnAmpersandIsSearchedWhole() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        // Renames file 5000 so that it contains '&'. The single hit and the full name below show
        // the whole keyword was searched.
        NetEngine.request(FileFolderApi.renameFile(5000, "R&D notes.txt")).execute();
        FileSearchTabFragment search = openSearch();
        EditText box = search.getView().findViewById(R.id.searchContent);
        box.setText("R&D");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FileSearchFragment results = (FileSearchFragment) search.getTabManager().getFragment(FileSearchTabFragment.TAG.allFolder.getValue());
        SignedInServer.await(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(1, results.getAdapter().getItemCount());
        TextView name = SignedInServer.row((RecyclerView) results.getView().findViewById(R.id.list), 0).findViewById(R.id.album_name);
        assertEquals("R&D notes.txt", name.getText().toString());
    }

    @Test
    public void aFileMenuOpenWhenThePageIsRecreatedClosesInsteadOfCrashing() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        FileSearchTabFragment search = openSearch();
        EditText box = search.getView().findViewById(R.id.searchContent);
        box.setText("NOTE");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FileSearchFragment results = (FileSearchFragment) search.getTabManager().getFragment(FileSearchTabFragment.TAG.allFolder.getValue());
        SignedInServer.await(() -> results.getAdapter().getItemCount() > 0);
        // The row's "more" button opens a ConfigurableMenuDialogFragment, which the check after
        // recreation expects to be gone.
        SignedInServer.row((RecyclerView) results.getView().findViewById(R.id.list), 0).findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        searchPage.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownDialog(searchPage.get().getSupportFragmentManager().getFragments(), ConfigurableMenuDialogFragment.class));
    }

    @Test
    public void aDepartmentsInfoOpenWhenThePageIsRecreatedClosesInsteadOfCrashing() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        FileSearchTabFragment search = openSearch();
        EditText box = search.getView().findViewById(R.id.searchContent);
        box.setText("Design");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FileSearchFragment results = (FileSearchFragment) search.getTabManager().getFragment(FileSearchTabFragment.TAG.allFolder.getValue());
        // Results can hold more than files, so the poll waits until the first item is a Department
        // before tapping its icon.
        SignedInServer.await(() -> results.getAdapter().getItemCount() > 0 && results.getAdapter().getItems().get(0) instanceof Department);
        SignedInServer.row((RecyclerView) results.getView().findViewById(R.id.list), 0).findViewById(R.id.company_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        searchPage.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownDialog(searchPage.get().getSupportFragmentManager().getFragments(), DepartmentInfoDialogFragment.class));
    }

    /**
     * The dialog of this kind among the fragments or their children, or null.
     */
    private static Fragment shownDialog(java.util.List<Fragment> fragments, Class<?> kind) {
        for (Fragment fragment : fragments) {
            // Checks each fragment, then recurses into its child fragment manager, and returns the
            // first instance of kind in that depth-first order.
            Fragment found = kind.isInstance(fragment) ? fragment : shownDialog(fragment.getChildFragmentManager().getFragments(), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Whether the page shows its "No results" text.
     */
    public static boolean showsNoResults(View view) {
        if (view instanceof TextView) {
            // Matches the exact text "No results". isShown also requires every ancestor to be
            // visible.
            return view.isShown() && "No results".equals(((TextView) view).getText().toString());
        }
        // The instanceof test in the loop condition makes any view that is neither a TextView nor
        // a ViewGroup return false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsNoResults(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}

