package com.cybezo.folderlist.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.folderlist.folderpage.PersonalFolderFragment;
import com.cybezo.model.item.BaseItem;
import com.cybezo.workbench.SignedInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The files tab of a signed-in user, as the main page shows it, with pages opened from it checked
 * against the manifest; taps its rows, menus and the pages it opens.
 */
public class FilesTab extends com.cybezo.folderlist.FilesTab {
    public FilesTab(String login, String password) throws Exception {
        super("files_tab_pages.db", new SignedInServer(login, password));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** The page on top of the tab's stack. */
    @Override
    public PersonalFolderFragment page() {
        return (PersonalFolderFragment) super.page();
    }

    /** Taps the first row of the shown list holding the text, once there is one, and lets the next page slide in. */
    public void tapRow(final String text) throws Exception {
        tapRow(list(), text);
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

    /** The page the tab opened last, which must be the page given, built and shown. */
    public <T extends Activity> T opened(Class<T> page) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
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

    public void stop() {
        server.stop();
    }
}
