package com.cybezo.folderlist.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.folderlist.folderpage.PersonalFolderFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;
import com.zenverel.core.CoreData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The files tab of a signed-in user, as the main page shows it, with pages opened from it checked
 * against the manifest; taps its rows, menus and the pages it opens.
 */
public class FilesTab {
    public final SignedInServer server;
    public final BaseActivity activity;
    public final HomeFolderStackFragment tab;

    public FilesTab(String login, String password) throws Exception {
        server = new SignedInServer(login, password);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("files_tab_pages.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class, FileItem.class, FolderItem.class}));
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tab = new HomeFolderStackFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    /** The page on top of the tab's stack. */
    public PersonalFolderFragment page() {
        return (PersonalFolderFragment) tab.getFragmentStackManager().getCurrentFragment();
    }

    /** Taps the first row of the shown list holding the text, once there is one, and lets the next page slide in. */
    public void tapRow(final String text) throws Exception {
        final View[] found = new View[1];
        SignedInServer.await(() -> {
            View view = tab.getFragmentStackManager().getCurrentFragment().getView();
            RecyclerView list = view == null ? null : (RecyclerView) view.findViewById(R.id.list);
            if (list != null && SignedInServer.row(list, 0) != null) {
                for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                    found[0] = find(list.getChildAt(i), text) != null ? list.getChildAt(i) : null;
                }
            }
            return found[0] != null;
        });
        found[0].performClick();
        draw();
    }

    /** The item of the shown page's list named so, once listed. */
    public BaseItem item(final String name) throws Exception {
        final BaseItem[] found = new BaseItem[1];
        SignedInServer.await(() -> {
            View view = page().getView();
            for (Object item : view == null ? new java.util.ArrayList<>() : page().listAdapter.getItems()) {
                if (item instanceof BaseItem && name.equals(((BaseItem) item).name)) {
                    found[0] = (BaseItem) item;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Chooses the entry of the page's plus menu. */
    public void add(String entry) {
        tab.getView().findViewWithTag(com.cybezo.actionbar.actions.Action.add).performClick();
        tapMenu("folder_plus", entry);
    }

    /** Taps the entry of the menu shown under the tag. */
    public void tapMenu(String tag, String entry) {
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment menu = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        find(menu.getDialog().getWindow().getDecorView(), entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the tab opened last, built and shown. */
    public <T extends Activity> T opened(Class<T> page) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(page, intent.setClass(activity, page)).setup().get();
    }

    /** Hands the finished page's result back to the tab's page that opened it. */
    public void returnResult(Activity page) {
        shadowOf(activity).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the stack's slide-in run to its end. */
    public void draw() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            View view = tab.getView();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public void stop() {
        server.stop();
    }
}
