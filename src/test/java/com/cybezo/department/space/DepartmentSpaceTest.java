package com.cybezo.department.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.user.Contact;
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
 * The department space the files tab's department row opens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartmentSpaceTest {
    private SignedInServer server;
    private HomeFolderStackFragment tab;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        CoreData.init(RuntimeEnvironment.getApplication(), CoreData.Builder.create().name("department_space_test.db").version(1)
                .register(new Class[]{Department.class, BookMarkItem.class, FileItem.class, FolderItem.class, Contact.class}));
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        tab = new HomeFolderStackFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Lays out and draws the tab a while, so that pushed pages slide in and pager pages are made.
     */
    private void settle() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            View view = tab.getView();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof BaseItem) {
                names.add(((BaseItem) item).name);
            } else if (item instanceof Contact) {
                names.add(((Contact) item).getName());
            }
        }
        return names;
    }

    @Test
    public void theDepartmentRowOpensTheDepartmentsFilesAndMembers() throws Exception {
        final RecyclerView home = tab.getView().findViewById(R.id.list);
        final View[] row = new View[1];
        SignedInServer.await(() -> {
            SignedInServer.row(home, 0);
            for (int i = 0; i < home.getChildCount() && row[0] == null; i++) {
                List<String> texts = new ArrayList<>();
                collectTexts(home.getChildAt(i), texts);
                if (texts.contains("Head Office")) {
                    row[0] = home.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        // The row's content (inside the swipe holder) takes the tap.
        View content = row[0].findViewById(R.id.depart_name);
        while (!content.hasOnClickListeners()) {
            content = (View) content.getParent();
        }
        content.performClick();
        settle();
        final DepartmentSpaceFragment page = (DepartmentSpaceFragment) tab.getFragmentStackManager().getCurrentFragment();
        assertEquals("Head Office", page.department.getName());

        // The files tab: the department's top-level folder, not the user's own ones.
        SignedInServer.await(() -> {
            settle();
            DepartmentSpaceFolderListFragment files = (DepartmentSpaceFolderListFragment) page.getTabManager().getFragment("tag1");
            return files != null && names(files.listAdapter.getItems()).contains("Design reviews");
        });
        DepartmentSpaceFolderListFragment files = (DepartmentSpaceFolderListFragment) page.getTabManager().getFragment("tag1");
        assertEquals(1, names(files.listAdapter.getItems()).size());

        // The members tab: everyone in the department and the departments below it.
        page.getViewPager().setCurrentItem(1);
        SignedInServer.await(() -> {
            settle();
            DepartmentSpaceMemberListFragment members = (DepartmentSpaceMemberListFragment) page.getTabManager().getFragment("tag2");
            return members != null && members.memberAdapter.contacts.size() > 0;
        });
        DepartmentSpaceMemberListFragment members = (DepartmentSpaceMemberListFragment) page.getTabManager().getFragment("tag2");
        assertTrue(names(members.memberAdapter.contacts).containsAll(java.util.Arrays.asList("Ada Admin", "Ben Designer", "Cy Secure")));
        assertEquals("Members 3", members.getTitle().toString());
    }
}
