/*
 * Shows a message toast of the error type and checks, through Robolectric's record of the latest
 * toast, that its view is a TextView holding the message unchanged.
 */
package com.cybezo.dialog.toast;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageToastTest {

    @Test
    public void showPutsUpAToastWithTheMessage() {
        MessageToast.show(RuntimeEnvironment.getApplication(), "Saved", ToastType.error);

        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ((TextView) toast.getView()).getText().toString());
    }
}
