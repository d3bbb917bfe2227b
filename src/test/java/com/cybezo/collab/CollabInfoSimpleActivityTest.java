/*
 * Opens the collab info page with a link token and waits for its content to load in Ada's
 * signed-in session. It then taps Join and checks that MainActivity is started with a
 * SpaceLocation for folder 1003 and that the button's label changes to Open folder. setUp signs in
 * against a fresh server and tearDown stops it.
 */
package com.cybezo.collab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cybezo.MainActivity;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.workbench.SignedInServer;
import com.cybezo.xmut.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A public collab link of "Design reviews" opened by Ada, who is not collaborating on it yet.
 */
@RunWith(RobolectricTestRunner.class)
public class CollabInfoSimpleActivityTest {
    private SignedInServer server;

    @Before
    public void setUp() throws Exception {
        server = new SignedInServer("ada@example.test", "ada-pass");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void joiningThroughALinkOpensTheFolder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollabInfoSimpleActivity.class).putExtra("collab_token", "reviews-link");
        CollabInfoSimpleActivity page = Robolectric.buildActivity(CollabInfoSimpleActivity.class, intent).setup().get();
        TextView button = page.findViewById(R.id.btn_operate);
        // Name and button are read only after the content view turns visible; reading them earlier
        // could see views not yet filled.
        SignedInServer.await(() -> page.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Design reviews", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals("Join", button.getText().toString());
        button.performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] opened = new Intent[1];
        SignedInServer.await(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(1003, ((SpaceLocation) opened[0].getSerializableExtra("spaceLocation")).getFolderId());
        // The relabel is awaited separately because it may arrive after MainActivity has been
        // started.
        SignedInServer.await(() -> "Open folder".equals(button.getText().toString()));
    }
}
