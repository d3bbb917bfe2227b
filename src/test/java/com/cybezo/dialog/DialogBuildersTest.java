/*
 * Shows each dialog builder's fragment on a bare FragmentActivity and checks the texts it displays
 * and what its buttons do. Each test shows the dialog and runs the fragment manager's pending
 * transactions so the dialog's view exists. It then taps a button or dismisses the dialog, and
 * checks that the fragment has left the manager.
 */
package com.cybezo.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.cybezo.dialog.base.BaseDialog;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.xmut.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogBuildersTest {

    @Test
    public void aMessageDialogShowsItsTextsAndTellsWhichButtonWasPressed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the anonymous listener write the pressed button back to the
        // test.
        final int[] pressed = {0};
        DialogFragment dialog = SimpleDialogBuilder.builder().setMessage("Delete the file?").setNegativeText("Cancel").setPositiveText("Delete")
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        pressed[0] = which;
                    }
                }).build().show(activity.getSupportFragmentManager(), "confirm");
        // show commits the transaction without running it; running it now creates the dialog's
        // view, which the next lines read.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertEquals("Delete the file?", ((TextView) dialog.getView().findViewById(R.id.content)).getText().toString());
        // The ok view acts as the positive button, so the listener must get BUTTON_POSITIVE.
        dialog.getView().findViewById(R.id.ok).performClick();
        // Runs work the click posted to the main thread before the asserts read its results.
        ShadowLooper.idleMainLooper();

        assertEquals(DialogInterface.BUTTON_POSITIVE, pressed[0]);
        // Pressing the button also closes the dialog.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aLoadingDialogShowsItsMessageUntilDismissed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final boolean[] dismissed = {false};
        // The dismiss callback must run when the dialog is closed through LoadingBuilder.dismiss.
        LoadingBuilder.builder().setMessage("Uploading").setDismissCallback(new Runnable() {
            @Override
            public void run() {
                dismissed[0] = true;
            }
        }).build().show(activity.getSupportFragmentManager());
        activity.getSupportFragmentManager().executePendingTransactions();

        assertTrue(LoadingBuilder.isShown(activity.getSupportFragmentManager()));
        // show was given no tag here, yet the loading fragment is found under the loading_dialog
        // tag.
        TextView content = activity.getSupportFragmentManager().findFragmentByTag("loading_dialog").getView().findViewById(R.id.content);
        assertEquals("Uploading", content.getText().toString());

        // Dismissal goes through the fragment manager alone, with no reference to the dialog. The
        // pending transactions and the main looper are then run so that both the removal and the
        // callback have happened.
        LoadingBuilder.dismiss(activity.getSupportFragmentManager());
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertFalse(LoadingBuilder.isShown(activity.getSupportFragmentManager()));
        assertTrue(dismissed[0]);
    }

    @Test
    public void aDialogShowsItsBodyAndAButtonWithoutListenerClosesIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BaseDialog dialog = DialogBuilder.builder().setTitle("Tips").setPositiveText("OK")
                .setContent(new DialogContent.TextTips(activity).setText("No space left")).build()
                .show(activity.getSupportFragmentManager(), "nospace");
        activity.getSupportFragmentManager().executePendingTransactions();

        // The TextTips content is the first child of content_container, so its text is read from
        // child 0.
        assertEquals("No space left", ((TextView) ((android.view.ViewGroup) dialog.getView().findViewById(R.id.content_container)).getChildAt(0)).getText().toString());
        // No negative text was set, so the negative button is hidden.
        assertEquals(android.view.View.GONE, dialog.getView().findViewById(R.id.negative).getVisibility());
        // The positive button has no listener, yet tapping it must still dismiss the dialog.
        dialog.getView().findViewById(R.id.positive).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();

        assertFalse(dialog.isAdded());
    }
}
