/*
 * Covers the settings page's screen-lock row and the PasswordLockActivity behind it. clickLockRow
 * signs in, sets the enterprise plan flag and returns whatever the row started, or null. submit
 * builds a fresh lock page from the same intent for each try. Each new page therefore sees the
 * lock state left by the previous try. On a first visit a mismatched confirmation sets nothing and
 * a matching pair sets the lock. Once a lock exists the confirm field is hidden, a wrong password
 * keeps the lock and the right one clears it.
 */
package com.cybezo.security.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cybezo.AppDataCache;
import com.cybezo.settings.SettingActivity;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings page's screen-lock row and the password lock page.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockActivityTest {
    private SignedInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent clickLockRow(boolean planHasLock) throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
        // This is set after sign-in, because it writes to the user AppDataCache now holds, and
        // before the settings page is built.
        AppDataCache.getCurrentUser().getEnterprise().is_pwd_lock_enable = planHasLock;
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.lin_password_lock).performClick();
        // Returns null when the click started nothing, which the second test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Activity submit(Intent intent, String password, String confirm) {
        // Every call builds a new page, so a page that finishes doesn't block the next try.
        Activity page = Robolectric.buildActivity(PasswordLockActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.edit_password)).setText(password);
        ((EditText) page.findViewById(R.id.edit_password_confirm)).setText(confirm);
        page.findViewById(R.id.btn_password_lock).performClick();
        return page;
    }

    @Test
    public void theLockRowSetsThePasswordLockAndOnlyTheRightPasswordClearsIt() throws Exception {
        Intent intent = clickLockRow(true);
        assertEquals(PasswordLockActivity.class.getName(), intent.getComponent().getClassName());
        assertFalse(submit(intent, "1234", "4321").isFinishing());
        assertFalse(LockManager.getInstance().hasPasswordLock());
        assertTrue(submit(intent, "1234", "1234").isFinishing());
        assertTrue(LockManager.getInstance().hasPasswordLock());

        // An empty confirmation is enough here: once a lock exists the page asks for the password
        // alone.
        Activity wrong = submit(intent, "9999", "");
        assertEquals(View.GONE, wrong.findViewById(R.id.edit_password_confirm).getVisibility());
        assertFalse(wrong.isFinishing());
        assertTrue(LockManager.getInstance().hasPasswordLock());
        assertTrue(submit(intent, "1234", "").isFinishing());
        assertFalse(LockManager.getInstance().hasPasswordLock());
    }

    @Test
    public void withoutThePlanAndNoLockTheRowOpensNothing() throws Exception {
        // With neither the plan flag nor an existing lock, the row must not start the lock page.
        assertNull(clickLockRow(false));
    }
}
