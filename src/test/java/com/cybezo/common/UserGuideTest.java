/*
 * Checks that the common-use guide tip shows over an anchor view once and is not shown again after
 * being closed. The test initialises StorageProvider, sets a plain button as the activity's
 * content, shows the tip, closes it by tapping outside it and asks again. The second call must
 * leave UserGuide.dialog null and show no new dialog.
 */
package com.cybezo.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cybezo.storage.Config;
import com.cybezo.storage.StorageInfo;
import com.cybezo.storage.StorageProvider;
import com.cybezo.xmut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

    @Test
    public void commonUseGuideShowsOnceAndNotAgain() {
        StorageProvider.init(RuntimeEnvironment.getApplication(), 1, new Config(new StorageInfo("app_config", "group_app")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        anchor.setText("mark");
        activity.setContentView(anchor, new ViewGroup.LayoutParams(200, 100));
        // Idling lets layout run so the anchor has a size before the tip is placed against it.
        ShadowLooper.idleMainLooper();

        UserGuide.showCommonUseGuide(activity, anchor);
        ShadowLooper.idleMainLooper();
        // getLatestDialog is Robolectric's record of the most recently shown dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        TextView text = (TextView) shown.findViewById(R.id.tips_text);
        assertEquals(activity.getString(R.string.add_to_common_use), text.getText().toString());

        // Touching outside the tip closes it and frees the slot.
        ((ViewGroup) text.getParent().getParent().getParent()).performClick();
        // Idling 500 ms lets any delayed work posted by the tap run before the closed state is
        // checked.
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(shown.isShowing());
        assertNull(UserGuide.dialog);

        UserGuide.showCommonUseGuide(activity, anchor);
        ShadowLooper.idleMainLooper();
        assertNull(UserGuide.dialog);
        // The latest dialog is still the first one, so the second call showed nothing.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
