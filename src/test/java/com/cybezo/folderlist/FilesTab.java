/*
 * Hosts the files tab's HomeFolderStackFragment in a BaseActivity and drives it with taps, as a
 * user would. Rows are found by the texts in their views and then tapped. Afterwards draw runs
 * layout, drawing and the main looper for a simulated second, so the stack's page change ends
 * before the next page is read. chooseFromMenu chains these steps along a path of rows, then picks
 * an entry from the last row's item menu. texts and tapText walk a view tree to do the finding and
 * tapping.
 */
package com.cybezo.folderlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.EncryptRepretation;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.HDSupport;
import com.cybezo.model.item.ItemPreviewType;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.model.user.Contact;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The files tab (its page stack in a BaseActivity, as MainActivity hosts it) driven by taps: rows,
 * item menus and the texts shown.
 */
public class FilesTab {
    /**
     * The server the tab signed in to, or null when the test signed in itself.
     */
    public final SignedInServer server;
    /**
     * Built and set up once per FilesTab; the tab is added to its content view.
     */
    public final BaseActivity activity;
    public final HomeFolderStackFragment tab;

    public FilesTab(String dbName) {
        this(dbName, null);
    }

    /**
     * Sets up the local database under the given name with the model tables the tab uses. It then
     * adds the tab with commitNow, so the tab's view exists when the constructor returns.
     */
    protected FilesTab(String dbName, SignedInServer server) {
        this.server = server;
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name(dbName).version(1)
                .register(new Class[]{Department.class, BookMarkItem.class, FileItem.class, FolderItem.class, OfflineItem.class,
                        OfflineRecord.class, ItemPreviewType.class, EncryptRepretation.class, HDSupport.class, Contact.class}));
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tab = new HomeFolderStackFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    /**
     * The page on top of the tab's stack, which changes with each tapped row.
     */
    public Fragment page() {
        return tab.getFragmentStackManager().getCurrentFragment();
    }

    /**
     * Waits for the top page's view to exist, since a page just pushed may not have made it yet,
     * then returns that page's list.
     */
    public RecyclerView list() throws Exception {
        Fragment page = tab.getFragmentStackManager().getCurrentFragment();
        SignedInServer.await(() -> page.getView() != null);
        return page.getView().findViewById(R.id.list);
    }

    /**
     * Searches only the list's attached children, so a row out of view is not found. It returns
     * the first child, in order, whose texts include the exact string. The one-element array
     * carries the match out of the lambda.
     */
    public static View findRow(RecyclerView list, String text) throws Exception {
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

    /**
     * Taps the row showing the text, then lets the stack's slide-in end so the next page can open.
     */
    public void tapRow(RecyclerView list, String text) throws Exception {
        // The row view itself is clicked, not the view holding the text.
        findRow(list, text).performClick();
        draw();
        // A space page may show its first-use tip; a touch outside closes it, as a user does.
        Dialog tip = ShadowDialog.getLatestDialog();
        // Only a showing dialog that has a tips_text view is treated as the tip; other dialogs are
        // left alone.
        if (tip != null && tip.isShowing() && tip.findViewById(R.id.tips_text) != null) {
            ((View) tip.findViewById(R.id.tips_text).getParent().getParent().getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Lets the stack's slide-in run to its end. */
    public void draw() {
        // One 1080 by 1920 bitmap serves as the canvas for every round.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Twenty rounds of 50 ms advance the main looper one simulated second in all, with a full
        // measure, layout and draw before each step.
        for (int i = 0; i < 20; i++) {
            View view = tab.getView();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * From the home page, taps through the rows of path (a space, then folders) and picks the
     * entry of the item menu of the last row.
     */
    public void chooseFromMenu(String entry, String... path) throws Exception {
        // path[0] is looked for on the home list, read straight from the tab's view, and later
        // names are looked for through list(), which waits for the pushed page. The path needs at
        // least one name. With a single name, that row is tapped and the same text is then sought
        // on the page it opens.
        tapRow((RecyclerView) tab.getView().findViewById(R.id.list), path[0]);
        for (int i = 1; i < path.length - 1; i++) {
            tapRow(list(), path[i]);
        }
        // The last row is not tapped; its more button opens the item menu.
        findRow(list(), path[path.length - 1]).findViewById(R.id.offline_item_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The item menu is the dialog fragment tagged folder_file_operate_dialog, and its window's
        // view tree is searched for the entry's exact text.
        Fragment menu = activity.getSupportFragmentManager().findFragmentByTag("folder_file_operate_dialog");
        tapText(((DialogFragment) menu).getDialog().getWindow().getDecorView(), entry);
        // Twenty 50 ms steps give the chosen entry a simulated second to take effect.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Collects texts depth first in child order; views that are neither a TextView nor a ViewGroup
     * add nothing.
     */
    public static List<String> texts(View view) {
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
     * Clicks every TextView in the tree whose text equals the string, not only the first, and runs
     * the main looper after each view it visits.
     */
    public static void tapText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapText(((ViewGroup) root).getChildAt(i), text);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
